package SyroRel;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The game's canvas and frame loop: the menus, the level in play, and the shared settings and
 * state that the engine reads.
 */
public final class MainGameCanvas extends GameCanvas implements Runnable {
	// ---- timing ----
	public static int frameTime, gameState, deathCause, cutSceneTimer, introScrollX, introScrollY, cameraShake, fovStep;
	public static boolean secondTick, godMode;
	public static long waitBeforeRestart;

	// ---- screen ----
	public static Graphics graphics;
	public static DirectGraphics directGraphics;
	public static int screenWidth, screenHeight, viewportX, viewportY;
	public static Image flareImage;

	// ---- settings read by the renderer and the effects ----
	public static int zBufferShift, renderMode, aspectMode, quality, textureQuality, qualityMode, detailLevel,
			perspectiveLevel, bloodDecalMode, bulletDecalMode, traceLevel, flareScaling;
	public static float aspectScale = 1, imageScale = 1;
	public static boolean perspectiveEnabled, fogEnabled, lightingEnabled, secondaryLight, alternateTransformEnabled,
			drawLinked, jitterEnabled, heavyBlur, lowResTextures, scaleImages, decalsEnabled, splintersEnabled,
			detailedEffects, showBullets, showCorpses, showSmoke, fastMode, infighting;

	// ---- weapons ----
	public static Weapon Weapons_Now, Pistol, Gun_1, Gun_2;
	public static int[] Pistols, AssaultRifles, Shotguns;
	public static Object[] weaponCache = new Object[0];
	public static Image[] weaponIcons;

	// ---- text ----
	public static String[] messages, controlLabels, gameLabels, graphicsLabels, missionNames, menuLabels, pauseLabels,
			optionPages, continueLabels, deathTexts, valueNames, resultLabels, orderLabels;

	// ---- ordered support ----
	public static boolean rocketOrdered, strikeRecharging;
	public static int rocketsLaunched, strikeRunPosition, rechargeSeconds;
	public static String[] rocketMessages = new String[4], rechargeMessages = new String[4];

	// ---- store, sound, statistics ----
	public static int savedOption, savedProgress, maxVolume = 100, sfxVolume = 100;
	public static float volume = 1;
	public static Vector error = new Vector();
	public static int kills, headshots, helicoptersDestroyed, alliesLost;

	/** The level in play, or null in the menus. */
	public static GameAction game;
	public static Keyboard keyboard;

	// ---- options: a value per label of controlLabels, gameLabels and graphicsLabels, in that order ----
	private static final byte[] OPTION_VALUES = {4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 2, 3, 2, 3, 2, 2, 2, 2, 2, 2, 2, 3, 2,
			3, 2, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
	public static final int[] options = {1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1};
	/** Options read by the player, the canvas and the HUD. */
	public static int cameraSpeed, brightness = 256;
	public static boolean inertia, touchButtons, showFps, vibration, radarEnabled, frameSync, thermalImager;
	/** The options that do not fit in savedOption, kept beside it in the record store. */
	public static int savedOption2;

	// ---- screens ----
	private static final int MENU = 0, MISSIONS = 1, SURVIVAL = 2, OPTIONS = 3, OPTION_PAGE = 4, ABOUT = 5, PLAY = 6,
			RESULT = 7, CONTINUE = 8;
	private int screen, cursor, page, fps, frames, touched;
	private boolean running;
	private long secondStart;
	private List about;
	/** The result of the last mission or survival round, and the mission to go on with. */
	private String[] result;
	private int chosen, next;
	private final Vector shownMessages = new Vector();
	private long messageTime;

	public MainGameCanvas() {
		super(false);
		setFullScreenMode(true);
	}

	public void run() {
		synchronized (this) {
			// startApp runs again on every resume; the loop that runs already goes on
			if (running) {
				return;
			}
			running = true;
		}
		init();
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// A long gap between frames, such as a resume, counts as at most 200 ms, so FPS()
			// scales movement by no more than 4 design frames.
			frameTime = (int) Math.min(now - last, 200);
			last = now;
			// secondTick is true for one frame each second, and fps then holds the frame count of
			// the second just ended.
			secondTick = now - secondStart >= 1000;
			if (secondTick) {
				secondStart = now;
				fps = frames;
				frames = 0;
			}
			frames++;
			try {
				frame();
			} catch (RuntimeException e) {
				error.addElement(e.toString());
				e.printStackTrace();
			}
			flushGraphics();
			// With frameSync on, a frame aims at 50 ms (20 per second), otherwise at 10 ms. The
			// sleep is at least 1 ms even when the frame ran late.
			long wait = (frameSync ? 50 : 10) - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(Math.max(wait, 1));
			} catch (InterruptedException e) {
			}
		}
	}

	/** Sets what the game reads before anything draws. */
	private void init() {
		ProjectBeta.random = new Random();
		ProjectBeta.soundEngine = new SoundEngine();
		graphics = getGraphics();
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// the weapon art is drawn for a 240-pixel-wide screen
		imageScale = screenWidth / 240f;
		CreatorFonts.addFont("default", javax.microedition.lcdui.Font.STYLE_PLAIN, 15, 16);
		keyboard = new Keyboard(this);
		ProjectBeta.English();
		loadOptions();
		secondStart = System.currentTimeMillis();
	}

	private void frame() {
		if (screen == PLAY) {
			if (!GameAction.paused) {
				game.update();
			}
			// endLevel clears game, so this frame draws nothing more.
			if (game.result != 0) {
				endLevel();
				return;
			}
			// Camera Position Off: the view does not shake
			if (options[5] != 0) {
				cameraShake = 0;
			}
			if (vibration && Player.instance.wasHit) {
				ProjectBeta.display.vibrate(100);
			}
			game.draw(graphics);
			drawMessages();
			if (showFps) {
				text("FPS " + fps, 2, 2, 0);
			}
			if (Player.instance.isDead()) {
				text(deathTexts[deathCause], screenWidth / 2, screenHeight / 2, 12);
			}
			if (GameAction.paused) {
				drawList(messages[88], pauseItems(), screenHeight / 3);
			}
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (screen) {
		case MENU:
			drawList(messages[89], menuLabels, screenHeight / 3);
			if (ProjectBeta.savedScore > 0) {
				text(messages[90] + ProjectBeta.savedScore, screenWidth / 2, screenHeight - 20, 8);
			}
			break;
		case MISSIONS:
			String[] names = new String[ProjectBeta.instance.getAvailableLevelCount()];
			System.arraycopy(missionNames, 0, names, 0, names.length);
			drawList(menuLabels[0], names, 40);
			break;
		case SURVIVAL:
			String[] levels = new String[ProjectBeta.survivalLevelCount];
			for (int i = 0; i < levels.length; i++) {
				levels[i] = menuLabels[1] + " " + (i + 1);
			}
			drawList(menuLabels[1], levels, 40);
			break;
		case OPTIONS:
			String[] pages = new String[optionPages.length];
			System.arraycopy(optionPages, 0, pages, 0, pages.length);
			// The labels are copied so that appending the sound state leaves optionPages
			// unchanged.
			pages[3] += ": " + valueNames[ProjectBeta.instance.soundEnabled ? 1 : 0];
			drawList(menuLabels[2], pages, screenHeight / 3);
			break;
		case OPTION_PAGE:
			String[] labels = pageLabels();
			String[] rows = new String[labels.length];
			int first = pageStart();
			for (int i = 0; i < rows.length; i++) {
				rows[i] = labels[i] + " " + valueName(first + i);
			}
			// long pages scroll so that the cursor stays on screen
			int line = CreatorFonts.lineHeight() + 2, visible = (screenHeight - 40) / line;
			// Math.max is applied last, so a list shorter than the screen starts at row 0. With 10
			// rows, 6 visible and the cursor on 9, top is 4.
			int top = Math.max(0, Math.min(cursor - visible / 2, rows.length - visible));
			text(optionPages[page], screenWidth / 2, 6, 8);
			for (int i = top; i < rows.length && i < top + visible; i++) {
				graphics.setColor(0x444444);
				if (i == cursor) {
					graphics.fillRect(0, 30 + (i - top) * line - 1, screenWidth, line);
				}
				text(rows[i], 4, 30 + (i - top) * line, 0);
			}
			break;
		case ABOUT:
			// the credits scroll while Down or Up is held
			if (keyboard.isDownPressed()) {
				about.scrollDown(FPS(100));
			} else if (keyboard.isUpPressed()) {
				about.scrollUp(FPS(100));
			}
			about.draw();
			break;
		case RESULT:
			for (int i = 0; i < result.length; i++) {
				text(result[i], screenWidth / 2, screenHeight / 4 + i * (CreatorFonts.lineHeight() + 4), 8);
			}
			break;
		case CONTINUE:
			drawList(missionNames[chosen - 1], continueLabels, screenHeight / 3);
			break;
		}
	}

	private void drawList(String title, String[] items, int y) {
		int line = CreatorFonts.lineHeight() + 4;
		// long lists scroll so that the cursor stays on screen, as the option pages do
		int visible = (screenHeight - y) / line, top = Math.max(0, Math.min(cursor - visible / 2, items.length - visible));
		text(title, screenWidth / 2, y - 2 * line, 8);
		for (int i = top; i < items.length && i < top + visible; i++) {
			if (i == cursor) {
				graphics.setColor(0x444444);
				graphics.fillRect(screenWidth / 6, y + (i - top) * line - 2, screenWidth * 2 / 3, line);
			}
			text(items[i], screenWidth / 2, y + (i - top) * line, 8);
		}
	}

	private static void text(String s, int x, int y, int align) {
		CreatorFonts.drawAligned(s, x, y, 0, align, graphics);
	}

	protected void keyPressed(int keyCode) {
		keyboard.keyPressed(keyCode);
		// '0' means back in the menus but aiming in play; the play branch below is tested first.
		boolean back = keyCode == keyboard.keySoftRight || keyCode == '0', select = keyCode == keyboard.keySoftLeft
				|| keyCode == keyboard.keyFire || keyCode == '5';
		if (screen == PLAY) {
			if (keyCode == keyboard.keySoftLeft || keyCode == keyboard.keySoftRight) {
				// Cursor 0 is the pause entry that resumes.
				GameAction.paused = !GameAction.paused;
				cursor = 0;
			} else if (GameAction.paused) {
				pauseKey(keyCode, select);
				// the key that picks an entry is not held on into play
				keyboard.keyReleased(keyCode);
			} else if (keyCode == '0') {
				GameAction.aiming = !GameAction.aiming;
			} else if (keyCode == '*') {
				GameAction.crouched = !GameAction.crouched;
			} else if (keyCode == '#') {
				GameAction.jumpFlag = 1;
			}
			return;
		}
		int count = itemCount();
		if (keyCode == keyboard.keyUp || keyCode == '2') {
			// Adding count - 1 keeps the result from going negative. Math.max avoids a modulo by 0
			// on an empty list.
			cursor = (cursor + count - 1) % Math.max(count, 1);
		} else if (keyCode == keyboard.keyDown || keyCode == '8') {
			cursor = (cursor + 1) % Math.max(count, 1);
		} else if (screen == OPTION_PAGE && (keyCode == keyboard.keyLeft || keyCode == '4'
				|| keyCode == keyboard.keyRight || keyCode == '6')) {
			// options and OPTION_VALUES run over the control, game and graphics pages in that
			// order, so the page start plus the cursor is the option index.
			int i = pageStart() + cursor, n = OPTION_VALUES[i];
			// Left adds n - 1, one step back modulo n. A three-valued option at 0 goes to 2.
			options[i] = (options[i] + (keyCode == keyboard.keyLeft || keyCode == '4' ? n - 1 : 1)) % n;
			applyOptions();
			saveOptions();
		} else if (back) {
			open(screen == OPTION_PAGE ? OPTIONS : MENU);
		} else if (select) {
			select();
			// This drops the select key, so it is not held on into the screen or level it opened.
			keyboard.keyReleased(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		keyboard.keyReleased(keyCode);
	}

	/** Touch Buttons: the edges of the screen are the arrows, its middle is fire. */
	private int touchKey(int x, int y) {
		// The sides are tested first, so the corners count as left or right.
		return x < screenWidth / 4 ? '4' : x > screenWidth * 3 / 4 ? '6' : y < screenHeight / 4 ? '2'
				: y > screenHeight * 3 / 4 ? '8' : '5';
	}

	protected void pointerPressed(int x, int y) {
		if (touchButtons && screen == PLAY) {
			touched = touchKey(x, y);
			keyboard.keyPressed(touched);
		}
	}

	protected void pointerReleased(int x, int y) {
		keyboard.keyReleased(touched);
	}

	private void select() {
		switch (screen) {
		case MENU:
			// Entry 4 quits and entry 3 shows the credits. Entries 0 to 2 map by cursor + 1 onto
			// MISSIONS, SURVIVAL and OPTIONS.
			if (cursor == 4) {
				running = false;
				ProjectBeta.instance.notifyDestroyed();
			} else if (cursor == 3) {
				about = new List(4, 4, screenWidth - 12, screenHeight - 8, ProjectBeta.aboutText);
				open(ABOUT);
			} else {
				open(cursor + 1);
			}
			break;
		case MISSIONS:
			// Missions are numbered from 1.
			chosen = cursor + 1;
			if (MeshClone.getRecordCount(SAVE + chosen) != 0) {
				open(CONTINUE);
			} else {
				startLevel(chosen, false);
			}
			break;
		case CONTINUE:
			// Entry 1 deletes the save first, so the mission starts without it. Entry 0 keeps the
			// save.
			if (cursor == 1) {
				deleteSave(chosen);
			}
			startLevel(chosen, false);
			break;
		case SURVIVAL:
			startLevel(cursor + 1, true);
			break;
		case RESULT:
			if (next > 0) {
				startLevel(next, false);
			} else {
				open(MENU);
			}
			break;
		case OPTIONS:
			if (cursor == 3) {
				ProjectBeta.instance.soundEnabled = !ProjectBeta.instance.soundEnabled;
				SoundEngine.soundEnabled = SoundEngine.sfxEnabled = ProjectBeta.instance.soundEnabled;
				ProjectBeta.instance.saveSettingToStore();
			} else {
				page = cursor;
				open(OPTION_PAGE);
			}
			break;
		}
	}

	/** The pause menu, then the orders the level offers (GameAction.orders). */
	private static String[] pauseItems() {
		String[] orders = GameAction.orders(), items = new String[pauseLabels.length + orders.length];
		System.arraycopy(pauseLabels, 0, items, 0, pauseLabels.length);
		System.arraycopy(orders, 0, items, pauseLabels.length, orders.length);
		return items;
	}

	private void pauseKey(int keyCode, boolean select) {
		String[] items = pauseItems();
		if (keyCode == keyboard.keyUp || keyCode == '2' || keyCode == keyboard.keyDown || keyCode == '8') {
			cursor = (cursor + (keyCode == keyboard.keyUp || keyCode == '2' ? items.length - 1 : 1)) % items.length;
		} else if (select && cursor == 0) {
			GameAction.paused = false;
		} else if (select && cursor == 1) {
			// a lost level is not saved: its save would lose again at once on every restart
			if (!Player.instance.isDead() && !GameAction.lostTheGame) {
				game.arsenal.SaveLevel();
				showMessage(messages[87]);
			}
			GameAction.paused = false;
		} else if (select && cursor == 2) {
			backToMenu();
		} else if (select) {
			GameAction.order(items[cursor]);
			GameAction.paused = false;
		}
	}

	private void open(int next) {
		screen = next;
		cursor = 0;
	}

	private int itemCount() {
		switch (screen) {
		case MENU:
			return menuLabels.length;
		case MISSIONS:
			return ProjectBeta.instance.getAvailableLevelCount();
		case SURVIVAL:
			return ProjectBeta.survivalLevelCount;
		case OPTIONS:
			return optionPages.length;
		case OPTION_PAGE:
			return pageLabels().length;
		case CONTINUE:
			return continueLabels.length;
		}
		return 1;
	}

	private String[] pageLabels() {
		return page == 0 ? controlLabels : page == 1 ? gameLabels : graphicsLabels;
	}

	private int pageStart() {
		return page == 0 ? 0 : page == 1 ? controlLabels.length : controlLabels.length + gameLabels.length;
	}

	private static String valueName(int i) {
		int v = options[i];
		if (OPTION_VALUES[i] == 2) {
			return valueNames[v];
		}
		// Two-valued options use valueNames 0 and 1, and three-valued ones use 2 to 4. Any other
		// option shows its value counted from 1, so 0 shows "1".
		return OPTION_VALUES[i] == 3 ? valueNames[2 + v] : String.valueOf(v + 1);
	}

	/** Starts level n of the campaign or of survival. */
	public void startLevel(int n, boolean survival) {
		clearMessages();
		kills = headshots = helicoptersDestroyed = alliesLost = 0;
		deathCause = 0;
		GameAction.paused = false;
		// a mission starts with the default weapons or those its level carries over
		Pistol = Gun_1 = Gun_2 = null;
		try {
			new GameAction(n, survival);
			// the Lighting option takes the level's ambient light away
			WorldLoader.ambientEnabled &= options[20] != 0;
			showMessage(GameAction.missionText);
			screen = PLAY;
		} catch (Exception e) {
			e.printStackTrace();
			game = null;
			open(MENU);
		}
	}

	/** The record of a mission saved in play (Arsenal.SaveLevel). */
	private static final String SAVE = "PBAW_level_action_";

	private static void deleteSave(int level) {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(SAVE + level);
		} catch (Exception e) {
		}
	}

	/**
	 * A won mission unlocks the next, carries the weapons over and shows its statistics; a lost one
	 * starts again; a survival round ends with its score, the best one kept.
	 */
	void endLevel() {
		int level = GameAction.level;
		// With 125 seconds this gives "2:05".
		String time = GameAction.secondsTotal / 60 + ":" + (GameAction.secondsTotal % 60 < 10 ? "0" : "") + GameAction.secondsTotal % 60;
		next = 0;
		if (game.survival) {
			// Only a strictly higher kill count replaces the best score.
			boolean best = kills > ProjectBeta.savedScore;
			if (best) {
				ProjectBeta.savedScore = kills;
				ProjectBeta.instance.saveSettingToStore();
			}
			// the round is over: its save would bring it back
			deleteSave(level);
			result = new String[] {resultLabels[0], resultLabels[1] + kills, best ? resultLabels[2] : resultLabels[3] + ProjectBeta.savedScore,
					resultLabels[4] + time};
		} else if (game.result == GameAction.LOST) {
			// A lost mission starts again at once, with no result screen; startLevel sets up the
			// new game.
			startLevel(level, false);
			return;
		} else {
			ProjectBeta.instance.addAvailableLevel(level);
			game.arsenal.saveWeaponState();
			deleteSave(level);
			boolean last = ProjectBeta.instance.isLastLevel(level);
			// next is 0 after the last mission, so the result screen leads back to the menu.
			next = last ? 0 : level + 1;
			result = new String[] {resultLabels[last ? 5 : 6], resultLabels[7] + kills, resultLabels[8] + headshots,
					resultLabels[9] + helicoptersDestroyed, resultLabels[10] + alliesLost, resultLabels[4] + time};
		}
		game = null;
		open(RESULT);
	}

	/** Leaves the level in play for the main menu. */
	public void backToMenu() {
		game = null;
		GameAction.paused = false;
		SoundEngine.stop();
		open(MENU);
	}

	// ---- options ----

	/** Sets what the engine reads for each option. */
	static void applyOptions() {
		int[] o = options;
		cameraSpeed = o[0] + 1;
		inertia = o[1] != 0;
		touchButtons = o[2] != 0;
		scaleImages = o[3] != 0;
		showFps = o[4] != 0;
		vibration = o[6] != 0;
		radarEnabled = o[7] != 0;
		// renderMode is 0 when option 8 is off, otherwise 2 with option 22 on and 1 without.
		renderMode = o[8] == 0 ? 0 : o[22] != 0 ? 2 : 1;
		if (ProjectBeta.instance != null) {
			ProjectBeta.instance.setDisplaySize(o[9]);
		}
		aspectMode = o[10];
		// aspectScale is always 1.25, whatever aspectMode holds.
		aspectScale = 1.25f;
		// The three values give 192, 256 and 320, and 256 is the starting brightness.
		brightness = 192 + 64 * o[11];
		frameSync = o[12] != 0;
		textureQuality = o[13];
		// Option 14 takes precedence over option 16.
		detailLevel = o[14] != 0 ? 0 : o[16] != 0 ? 1 : 2;
		perspectiveEnabled = o[15] != 0;
		perspectiveLevel = o[15];
		lowResTextures = o[17] != 0;
		alternateTransformEnabled = o[18] != 0;
		lightingEnabled = o[19] != 0;
		secondaryLight = o[21] != 0;
		fogEnabled = o[23] != 0;
		qualityMode = o[23];
		showBullets = o[24] != 0;
		bloodDecalMode = o[25];
		jitterEnabled = decalsEnabled = o[26] != 0;
		bulletDecalMode = o[27];
		traceLevel = o[27] > 0 ? 1 : 0;
		drawLinked = o[28] != 0;
		detailedEffects = o[29] != 0;
		showCorpses = o[30] != 0;
		showSmoke = o[31] != 0;
		splintersEnabled = o[32] != 0;
		quality = o[33];
		heavyBlur = o[34] != 0;
		Graphics3D.skyEnabled = o[35] != 0;
		thermalImager = o[36] != 0;
		zBufferShift = o[37];
	}

	/** Packs the options into savedOption and savedOption2; the top bit marks them as saved. */
	static void saveOptions() {
		long packed = 0;
		for (int i = options.length - 1; i >= 0; i--) {
			// Options with more than two values take 2 bits and the rest take 1, which is 47 bits
			// for the 38 options. Packing from the last option puts option 0 in the lowest bits,
			// where loadOptions reads first. A value must fit its bits or it spills into the next
			// option.
			packed = (packed << (OPTION_VALUES[i] > 2 ? 2 : 1)) | options[i];
		}
		savedOption = (int) packed;
		// The set top bit makes savedOption2 negative, which loadOptions takes as "saved". A store
		// that never held options keeps the defaults.
		savedOption2 = (int) (packed >>> 32) | 0x80000000;
		ProjectBeta.instance.saveSettingToStore();
	}

	static void loadOptions() {
		if (savedOption2 < 0) {
			// The mask stops the low word from sign-extending over the high one.
			long packed = ((long) savedOption2 << 32) | (savedOption & 0xFFFFFFFFL);
			for (int i = 0; i < options.length; i++) {
				int bits = OPTION_VALUES[i] > 2 ? 2 : 1;
				// A stored value past the option's range, such as 3 in 2 bits for a three-valued
				// option, is clamped to the last value.
				options[i] = (int) Math.min(packed & ((1 << bits) - 1), OPTION_VALUES[i] - 1);
				packed >>>= bits;
			}
		}
		applyOptions();
		SoundEngine.soundEnabled = SoundEngine.sfxEnabled = ProjectBeta.instance.soundEnabled;
	}

	// ---- frame ----

	/** Scales a per-frame amount by the length of the last frame (50 ms is one design frame); never 0 for a positive amount. */
	public static int FPS(int amount) {
		// With frameTime 25, FPS(10) is 5. With frameTime 20, FPS(1) would be 0 and becomes 1. A
		// negative amount is not clamped and can come out as 0.
		int scaled = amount * frameTime / 50;
		return amount > 0 ? Math.max(scaled, 1) : scaled;
	}

	/** Centres the 3D view on the screen. */
	public static void updateViewport(Graphics3D g3d) {
		viewportX = (screenWidth - g3d.getWidth()) / 2;
		viewportY = (screenHeight - g3d.getHeight()) / 2;
	}

	public static void startGame() {
		GameAction.paused = false;
	}

	/** The final cut scene ends the last mission. */
	public static void endCutScene() {
		game.result = GameAction.WON;
	}

	// ---- messages: one queue, each shown for a few seconds ----

	public static void showMessage(String text) {
		MainGameCanvas c = ProjectBeta.gameCanvas;
		// null is ignored, and a text already queued is not queued again.
		if (text != null && !c.shownMessages.contains(text)) {
			// The timer starts only for the first message, so one queued behind another waits its
			// turn.
			if (c.shownMessages.isEmpty()) {
				c.messageTime = System.currentTimeMillis();
			}
			c.shownMessages.addElement(text);
		}
	}

	public static void clearMessages() {
		ProjectBeta.gameCanvas.shownMessages.removeAllElements();
	}

	private void drawMessages() {
		// Each message stays 3 seconds, and then the next one's time starts.
		if (!shownMessages.isEmpty() && System.currentTimeMillis() - messageTime > 3000) {
			shownMessages.removeElementAt(0);
			messageTime = System.currentTimeMillis();
		}
		if (!shownMessages.isEmpty()) {
			String[] lines = CreatorFonts.wrapTextLines((String) shownMessages.elementAt(0), screenWidth - 8);
			for (int i = 0; i < lines.length; i++) {
				text(lines[i], screenWidth / 2, 20 + i * CreatorFonts.lineHeight(), 10);
			}
		}
	}

	/** Puts value where the placeholder stands in text. */
	public static String replace(String text, String value, String placeholder) {
		int i = text.indexOf(placeholder);
		// Only the first placeholder is replaced.
		return i < 0 ? text : text.substring(0, i) + value + text.substring(i + placeholder.length());
	}

	/** A message of the strike in flight, shown now and again when a save brings the strike back. */
	public static void addRocketMessage(String text) {
		showMessage(text);
		rocketMessages = add(rocketMessages, text);
	}

	public static void addRechargeMessage(String text) {
		rechargeMessages = add(rechargeMessages, text);
	}

	/**
	 * This fills the first empty slot, or doubles the array when it is full. Callers must keep the
	 * array returned. The list must not be empty, or the doubled length is still 0.
	 */
	private static String[] add(String[] list, String text) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				list[i] = text;
				return list;
			}
		}
		String[] longer = new String[list.length * 2];
		System.arraycopy(list, 0, longer, 0, list.length);
		longer[list.length] = text;
		return longer;
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	// ---- resources ----

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (java.io.IOException e) {
			error.addElement(path);
			return null;
		}
	}

	public static InputStream openResource(String path) {
		return MainGameCanvas.class.getResourceAsStream(path);
	}

	/** One player per sound file, so that a sound still playing is not started again (SoundEffects.start). */
	private static final java.util.Hashtable sounds = new java.util.Hashtable();

	public static SoundEffects loadSound(String path) {
		try {
			// A sound whose player fails to load gives null and is not cached, so the next call
			// tries again.
			if (!sounds.containsKey(path)) {
				sounds.put(path, new SoundEffects(path));
			}
			return (SoundEffects) sounds.get(path);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- sprite drawing with scale and alpha (LensFlare, ScreenBlood) ----
	public int alpha = 255;
	private int scaleX = 256, scaleY = 256;

	public void setScale(int scaleX, int scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/** The source factor is the alpha of the next regions drawn. */
	public void setBlend(int source, int destination) {
		alpha = source;
	}

	/** As below, with the alpha lowered by fade (0 or less): ScreenBlood fades out this way. */
	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor, int fade) {
		int a = alpha;
		// The alpha is lowered by fade, floored at 0, and put back after drawing.
		alpha = Math.max(a + fade, 0);
		drawRegion(image, x, y, width, height, transform, dx, dy, anchor);
		alpha = a;
	}

	/** Graphics.drawRegion, drawn with the current scale (256 is 1.0) and alpha. */
	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {
		// The scale is 8.8 fixed point: a width of 40 at scaleX 128 draws 20 wide. It is never
		// less than 1 pixel.
		int w = Math.max(width * scaleX >> 8, 1), h = Math.max(height * scaleY >> 8, 1);
		int[] src = new int[width * height], dst = new int[w * h];
		image.getRGB(src, 0, width, x, y, width, height);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Each pixel is sampled by nearest neighbour.
				int p = src[(j * height / h) * width + i * width / w];
				// alpha scales the pixel's own alpha: 255 keeps it and 128 about halves it.
				dst[j * w + i] = ((p >>> 24) * alpha / 255) << 24 | (p & 0xFFFFFF);
			}
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			dx -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			dx -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			dy -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			dy -= h;
		}
		// MicroEmulator's drawRGB does not clip to the screen
		int cx = Math.max(dx, 0), cy = Math.max(dy, 0);
		int cw = Math.min(dx + w, screenWidth) - cx, ch = Math.min(dy + h, screenHeight) - cy;
		if (cw > 0 && ch > 0) {
			// The offset skips the rows and columns clipped at the top and left, while the
			// scanlength stays w. With dx -5 and dy 0 the data starts at 5.
			graphics.drawRGB(dst, (cy - dy) * w + cx - dx, w, cx, cy, cw, ch, true);
		}
	}
}
