package SyroRel;

/**
 * The level in play: its number, script and mission state, the player's input and view state, and
 * the effect flags the renderer reads. One instance (MainGameCanvas.game) exists while a level runs.
 */
public final class GameAction {
	// ---- level and script ----
	public static int level, mode, state, phase, phaseTimer, missionPhase, sceneMode, countdown, frameCount,
			currentAction, lastAction, actionState, triggerState, holdTicks, squadOrder, key, timeCounter,
			converterCheat, secondsTotal, secondsSinceLastSpawn, difficulty;
	public static int[] scriptState = new int[4], scenarioSteps = new int[3], taskProgress = new int[2],
			actionFlags = new int[2], keyStates = new int[1], objectStates;
	public static boolean cutscene, cutSceneDone, introDone, targetTaskActive, actionLock, sideFlag, cameraFollow,
			doorsLocked, lostTheGame, doingOnLevel, spaceHold, levelZeroHelmet;
	public static String pendingMessage, missionText = "";
	public static Matrix orderedRocketMatrix = new Matrix();
	/** The scripted helicopter of the level, or null. */
	public static ApacheWorldObject helicopter;

	// ---- pause, UI and effects ----
	public static boolean paused, mapView, cameraMode, weaponVisible = true, fadeActive, grayscaleActive, blurActive,
			fogDisabled, noDistanceCull, debugDraw, explosionNear, hurt, invulnerable;
	public static int menuState, dialogOpen, flashAlpha, fadeLevel, alertGauge;

	// ---- player, view, weapon and input ----
	public static boolean aiming, weaponSwitching, chargeActive, zoomBlocked, crouched, crouchedLC, crouchedRC,
			crouchedRL, crouchedRR, crouchedLS, keyFire, keyUp, keyDown, keyLeft, keyRight, reloadStarted,
			reloadPending, forceReload;
	public static int legOffset, fovAnimation, cameraPositionZ, cameraPositionY, zoomMode, zoomFactor = 4096,
			viewMode, jumpFlag, jumpState, limbA1, limbA2, limbAR, limbAC, dropOffset, dropOffsetA1, pickupCount,
			pickupTimer, useCount, useTimer, dropCount, dropTimer, actionCount, actionTimer, actionLimit, health,
			healthAdded, killCount, hitCount, headshotCount, headshotFlag, capacityBonus;
	public static float fov;
	/** Scratch line-of-sight ray shared by bullets, grenades and rockets. */
	public static Ray ray = new Ray();
	/** The airstrike in play (mode 18), or null; MeshImage spins its trailImage by rotation about transform. */
	public static AirStrike linked;

	/** The weapons of the level in play. */
	public Arsenal arsenal;
	public final boolean survival;

	/** Loads level n (a campaign level, or a survival level) and puts the player in it. */
	public GameAction(int n, boolean survival) throws java.io.IOException {
		level = n;
		this.survival = survival;
		MainGameCanvas.game = this;
		WorldLoader.load((survival ? "/txt/survive/level_" : "/txt/level_") + n + ".txt");
		Weapon.loadTable();
		new Player();
		arsenal = new Arsenal(n, 0);
		// the health carried over from the last level, or 100
		Player.instance.setHealth(Arsenal.savedValue);
	}

	/** One frame of play: the world, the player and the weapons, then the mission's rules. */
	public void update() {
		World.instance.update();
		arsenal.update(level, 0);
		MainGameCanvas.Weapons_Now.update();
	}

	/** Draws the frame: the world from the player's eyes, then the HUD and the messages. */
	public void draw(javax.microedition.lcdui.Graphics g) {
		World.instance.render();
		arsenal.drawWeapon(g, MainGameCanvas.viewportY, World.instance.graphics.getWidth(), World.instance.graphics.getHeight());
		Player.instance.drawHud(g);
	}

	/** Scratch vertices for the radar markers and the flare. */
	public Vertex markerVertex = new Vertex(), flareVertex = new Vertex();

	public static boolean canReload() {
		return true;
	}

	public static void addPoint(int x, int y, int z) {
	}

	public static void onAllyKilled() {
	}

	/** True when the two points are within r of each other (long arithmetic: coordinates reach 400000). */
	public boolean isInRange(int x1, int y1, int z1, int x2, int y2, int z2, int r) {
		long dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
		if (Math.abs(dx) > r || Math.abs(dy) > r || Math.abs(dz) > r) {
			return false;
		}
		return dx * dx + dy * dy + dz * dz <= (long) r * r;
	}

	/** Distance from a point to the listener (a matrix's translation). */
	public float getDistance(int x, int y, int z, Matrix listener) {
		long dx = x - listener.tx, dy = y - listener.ty, dz = z - listener.tz;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
