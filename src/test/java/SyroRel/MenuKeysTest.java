/*
 * Drives the menus of the live canvas with key codes and checks what its loop then does: the
 * frames it paints, the pause flag, the game in play, the ammunition and the loaded sounds. Tests
 * change shared state of ProjectBeta and MainGameCanvas, such as unlocked levels, the keyboard and
 * the game, and put it back in finally blocks, leaving the menu where the next test expects it.
 */
package SyroRel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuKeysTest {
	private static MainGameCanvas canvas;

	@BeforeClass
	public static void start() {
		Emulator.start();
		canvas = ProjectBeta.gameCanvas;
	}

	/** Whether a frame the canvas loop draws shows the highlight bar of the chosen item, across both its ends. */
	private static boolean cursorShown() throws InterruptedException {
		int w = MainGameCanvas.screenWidth, h = MainGameCanvas.screenHeight;
		Image screen = Image.createImage(w, h);
		int[] px = new int[w * h];
		// Up to 20 frames 20 ms apart, so the loop has time to move the list; the first frame that
		// shows the bar ends the search.
		for (int frame = 0; frame < 20; frame++) {
			Thread.sleep(20);
			canvas.paint(screen.getGraphics());
			screen.getRGB(px, 0, w, 0, 0, w, h);
			for (int y = 0; y < h; y++) {
				// Alpha is masked off; both columns must hold 0x444444 on one row, e.g. columns 40
				// and 199 when the screen is 240 wide.
				if ((px[y * w + w / 6] & 0xFFFFFF) == 0x444444 && (px[y * w + w * 5 / 6 - 1] & 0xFFFFFF) == 0x444444) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theLastOfTwentyTwoMissionsScrollsIntoView() throws Exception {
		// Twenty-two missions, all unlocked, make the list longer than the screen.
		ProjectBeta.instance.levelCount = ProjectBeta.instance.unlockedLevels = 22;
		Emulator.keys('0', '0', '5', '2');	// Missions, up to the last one
		try {
			assertTrue(cursorShown());
		} finally {
			Emulator.keys('0');
			ProjectBeta.instance.unlockedLevels = 1;
		}
	}

	@Test
	public void theSoftKeysOfEachLayoutPauseAndSelectAndDownNeverPauses() {
		Keyboard own = MainGameCanvas.keyboard;
		// Each code is named SELECT by the canvas built below, so each pass tries a different
		// layout.
		int[] selectCodes = {-26, -20, 0};
		try {
			for (int i = 0; i < selectCodes.length; i++) {
				final int selectCode = selectCodes[i];
				// Set as the live keyboard, so the canvas reads every key through this layout.
				Keyboard k = MainGameCanvas.keyboard = new Keyboard(new GameCanvas(false) {
					public String getKeyName(int keyCode) {
						return keyCode == selectCode ? "SELECT" : "";
					}
				});
				Emulator.keys(k.keySoftRight, k.keySoftRight, k.keySoftLeft, k.keySoftLeft);	// back to the menu, Missions, the first
				assertNotNull(MainGameCanvas.game);
				// Down in play must leave the game unpaused.
				Emulator.keys(k.keyDown);
				assertFalse(GameAction.paused);
				Emulator.keys(k.keySoftRight);
				assertTrue(GameAction.paused);
				Emulator.keys(k.keySoftLeft);
				assertFalse(GameAction.paused);
				Emulator.keys(k.keySoftLeft, k.keyDown, k.keyDown, k.keyFire);	// Main menu
				assertNull(MainGameCanvas.game);
			}
		} finally {
			MainGameCanvas.keyboard = own;
			MainGameCanvas.game = null;
		}
	}

	@Test
	public void theKeyThatStartsAMissionOrResumesItFiresNoShot() throws Exception {
		Keyboard k = MainGameCanvas.keyboard;
		ProjectBeta.instance.levelCount = ProjectBeta.instance.unlockedLevels = 6;
		Emulator.keys('0', '0', '5', '2');	// Missions, the last one: mission 6 has no intro that holds the keys
		try {
			canvas.keyPressed('5');	// the key still held as play begins
			// The loop runs frames while '5' is still held; the magazine must not drop.
			Thread.sleep(300);
			int magazine = MainGameCanvas.Weapons_Now.getAmmo();
			canvas.keyReleased('5');
			Emulator.keys(k.keySoftRight);
			// Fire pressed to resume, and still held while play goes on.
			canvas.keyPressed(k.keyFire);	// Resume
			Thread.sleep(300);
			assertFalse(GameAction.paused);
			assertEquals(magazine, MainGameCanvas.Weapons_Now.getAmmo());
			canvas.keyReleased(k.keyFire);
			// The magazine must still be full: the CAPACITY entry of the config for this weapon's
			// id.
			assertEquals(Integer.parseInt(WorldLoader.config.getStringArray("CAPACITY", '\n')[MainGameCanvas.Weapons_Now.id]), magazine);
		} finally {
			Emulator.keys(k.keySoftRight, '8', '8', '5');	// Main menu
			ProjectBeta.instance.unlockedLevels = 1;
		}
	}

	@Test
	public void aHundredShotsLeaveOnePlayerPerSoundFile() throws Exception {
		// The sound setting is kept and restored in finally, so other tests run with their own.
		boolean sfx = SoundEngine.sfxEnabled;
		SoundEngine.sfxEnabled = true;
		try {
			new GameAction(1, false);
			for (int i = 0; i < 100; i++) {
				MainGameCanvas.Weapons_Now.fire();
			}
			java.util.Vector files = SoundEffects.loadedSounds;
			for (int i = 0; i < files.size(); i++) {
				// indexOf gives the first match, so it equals i for every entry only if no file is
				// loaded twice: in [a, b, a] the third entry gives 0.
				assertEquals(i, files.indexOf(files.elementAt(i)));
			}
		} finally {
			SoundEngine.sfxEnabled = sfx;
			MainGameCanvas.game = null;
		}
	}
}
