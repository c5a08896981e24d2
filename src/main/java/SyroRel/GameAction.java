package SyroRel;

/**
 * The level in play: its number, script and mission state, the player's input and view state, and
 * the effect flags the renderer reads. One instance (MainGameCanvas.game) exists while a level runs.
 */
public final class GameAction {
	// ---- level and script ----
	public static int level, mode, state, phase, phaseTimer, missionPhase, sceneMode, countdown, frameCount,
			currentAction, lastAction = -1, actionState, triggerState, holdTicks, squadOrder, key, timeCounter,
			converterCheat, secondsTotal, secondsSinceLastSpawn, difficulty;
	public static int[] scriptState = new int[4], scenarioSteps = new int[3], taskProgress = new int[2],
			actionFlags = new int[2], keyStates = new int[1];
	public static boolean cutscene, cutSceneDone, introDone, targetTaskActive, actionLock, sideFlag, cameraFollow,
			doorsLocked, lostTheGame, doingOnLevel, spaceHold, levelZeroHelmet;
	public static String pendingMessage, missionText = "";
	public static Matrix orderedRocketMatrix = new Matrix();
	/** The scripted helicopter of the level, or null. */
	public static ApacheWorldObject helicopter;

	// ---- pause, UI and effects ----
	public static boolean paused, mapView, cameraMode, weaponVisible = true, fadeActive, grayscaleActive, blurActive,
			noDistanceCull, debugDraw, explosionNear, hurt, invulnerable;
	public static int menuState, dialogOpen, flashAlpha, fadeLevel, alertGauge;

	// ---- player, view, weapon and input ----
	public static boolean aiming, weaponSwitching, chargeActive, zoomBlocked, crouched, crouchedLC, crouchedRC,
			crouchedRL, crouchedRR, crouchedLS, keyFire, keyUp, keyDown, keyLeft, keyRight, reloadStarted,
			reloadPending, forceReload;
	public static int legOffset, fovAnimation, cameraPositionZ, cameraPositionY, zoomMode, zoomFactor = 4096,
			viewMode, jumpFlag, jumpState, limbA1, limbA2, limbAR, limbAC, dropOffset, dropOffsetA1, pickupCount,
			pickupTimer, useCount, useTimer, dropCount, dropTimer, actionCount, actionTimer, actionLimit, medicineChests,
			healthAdded, killCount, hitCount, headshotCount, headshotFlag, capacityBonus;
	public static float fov;
	/** Scratch line-of-sight ray shared by bullets, grenades and rockets. */
	public static Ray ray = new Ray();
	/** The airstrike in play (mode 18), or null; MeshImage spins its rotorImage by rotation about transform. */
	public static AirStrike airStrike;

	/** What wins the mission, from the level file's GOAL: KILL,n / REACH,x,y,z,r / TARGETS / SCRIPT. */
	public static String[] goal;

	/** The weapons of the level in play. */
	public Arsenal arsenal;
	public final boolean survival;
	/** 0 while the mission runs, WON or LOST once it ends. */
	public int result;
	public static final int WON = 1, LOST = 2;
	/** The bot each spawn point has brought into play, and the point to try next. */
	private SettingsBot[] spawned = new SettingsBot[0];
	private int spawnIndex;
	/** The script step of the last frame, and how long (ms) it has lasted. */
	private int lastStep, stepTime;

	/** Loads level n (a campaign level, or a survival level) and puts the player in it. */
	public GameAction(int n, boolean survival) throws java.io.IOException {
		// survival levels take numbers of their own, so no mission's script or save applies to them
		level = survival ? 100 + n : n;
		secondsTotal = secondsSinceLastSpawn = 0;
		introDone = lostTheGame = cutSceneDone = targetTaskActive = false;
		taskProgress[0] = taskProgress[1] = scenarioSteps[2] = scriptState[2] = scriptState[3] = 0;
		cutscene = false;
		state = phase = phaseTimer = 0;
		// Levels 1 and 2 start under the scripted camera, before the first update runs.
		cameraMode = level <= 2;
		squadOrder = 0;
		mapView = MainGameCanvas.rocketOrdered = MainGameCanvas.strikeRecharging = false;
		MainGameCanvas.rocketMessages = new String[4];
		MainGameCanvas.waitBeforeRestart = 0;
		this.survival = survival;
		// This is set before the level loads, so the game can be reached through
		// MainGameCanvas.game while the level builds.
		MainGameCanvas.game = this;
		WorldLoader.load((survival ? "/txt/survive/level_" : "/txt/level_") + n + ".txt");
		Weapon.loadTable();
		new Player();
		// Takes n, not level; for survival the two differ by 100.
		arsenal = new Arsenal(n, 0);
		// the health carried over from the last level, or 100
		Player.instance.setHealth(Arsenal.savedHealth);
		// a saved strike flies on from where it was
		if (MainGameCanvas.rocketOrdered) {
			fly();
		}
		// a dog level's dog is in play from the start (a save brings it back itself)
		House house = World.instance.getHouse();
		if (WorldLoader.dogLevel && !house.getObjects().contains(World.instance.bots[5])) {
			World.instance.bots[5].respawn(World.instance.spawners[0].position);
			house.add(World.instance.bots[5]);
		}
	}

	/** One frame of play: the world, the player and the weapons, then the mission's rules. */
	public void update() {
		World.instance.update();
		arsenal.update(level, 0);
		MainGameCanvas.Weapons_Now.update();
		if (MainGameCanvas.secondTick) {
			secondsTotal++;
			secondsSinceLastSpawn++;
		}
		if (level == 1) {
			training();
		}
		script();
		// while a scripted camera shows the level, the player neither holds a weapon nor is hurt
		cameraMode = cutscene || level <= 2 && !introDone;
		// a script's fade in from 255 runs down with the frames
		fadeLevel = Math.max(fadeLevel - MainGameCanvas.FPS(10), 0);
		fadeActive = fadeLevel > 0;
		spawnBots();
		strike();
		if (Player.instance.isDead() || lostTheGame) {
			// A waitBeforeRestart of 0 means no countdown yet. The first losing frame sets a
			// deadline 3 seconds ahead, and LOST follows only after it.
			if (MainGameCanvas.waitBeforeRestart == 0) {
				MainGameCanvas.waitBeforeRestart = System.currentTimeMillis() + 3000;
			}
			if (System.currentTimeMillis() > MainGameCanvas.waitBeforeRestart) {
				result = LOST;
			}
		} else if (!survival && won()) {
			result = WON;
		}
	}

	/** The mission's objective, as its level file sets it. */
	boolean won() {
		if (goal == null) {
			return false;
		}
		if (goal[0].equals("KILL")) {
			// The goal's numbers are parsed on every frame; a value that is not a number throws
			// NumberFormatException.
			return MainGameCanvas.kills >= Integer.parseInt(goal[1]);
		}
		if (goal[0].equals("REACH")) {
			Matrix m = Player.instance.getBody().getTransform();
			return isInRange(m.tx, m.ty, m.tz, Integer.parseInt(goal[1]), Integer.parseInt(goal[2]), Integer.parseInt(goal[3]),
					Integer.parseInt(goal[4]));
		}
		if (goal[0].equals("SCRIPT")) {
			// 3: the player at the downed helicopter; 5: the escort past his last waypoint; 22 ends in endCutScene
			Matrix m = Player.instance.getBody().getTransform();
			if (level == 3) {
				Matrix h = helicopter.transform;
				return scenarioSteps[2] == 9 && isInRange(m.tx, m.ty, m.tz, h.tx, h.ty, h.tz, 10000);
			}
			java.util.Vector v = World.instance.getHouse().getObjects();
			for (int i = 0; i < v.size(); i++) {
				if (v.elementAt(i) instanceof FriendlySoldier) {
					FriendlySoldier escort = (FriendlySoldier) v.elementAt(i);
					// A waypointIndex equal to the length means the escort has passed his last
					// waypoint.
					if (escort.waypoints != null && escort.waypointIndex == escort.waypoints.length) {
						return true;
					}
				}
			}
			return false;
		}
		// The other goals, such as TARGETS, win when taskProgress[0] reaches 5.
		return taskProgress[0] == 5;
	}

	/** Level 1: a look at the player from behind, then two rounds of 15 hits on the targets. */
	private void training() {
		// Step 2 waits until something else sets 3.
		if (taskProgress[0] == 0 && secondsTotal >= 3) {
			introDone = true;
			taskProgress[0] = 2;
			MainGameCanvas.showMessage(MainGameCanvas.messages[85]);
		} else if (taskProgress[0] == 3) {
			taskProgress[0] = 4;
			targetTaskActive = true;
			MainGameCanvas.showMessage(MainGameCanvas.messages[86]);
		}
	}

	/**
	 * The steps of the scripted sequences that their own code leaves to the level: the level-3
	 * helicopter flies in, lands, takes off a while after and is shot down; the level-4 cut scene
	 * goes from the strike on target 0 to the views of the ground before control returns; level 22
	 * is the final cut scene.
	 */
	private void script() {
		// Levels other than 3 and 4 use step -1. stepTime is the ms spent in the step, reset to 0
		// on the frame it changes. At 50 ms a frame, a wait of "> 3000" passes on the 62nd frame
		// of the step.
		int step = level == 3 ? scenarioSteps[2] : level == 4 ? scriptState[2] : -1;
		stepTime = step == lastStep ? stepTime + MainGameCanvas.frameTime : 0;
		lastStep = step;
		if (level == 3) {
			if (step == 0) {
				scenarioSteps[2] = 1;
			} else if (step == 5 && stepTime > 3000 || step == 6 && helicopter.transform.ty > 40000) {
				scenarioSteps[2] = step + 1;
			}
		} else if (level == 4) {
			if (step == 0) {
				cutscene = true;
				scriptState[2] = 6;
			} else if ((step == 7 || step == 8) && stepTime > 2000 || step == 15 && stepTime > 1000) {
				// Step 8 jumps to 14, skipping 9 to 13. Steps 7 and 15 go to the next step.
				scriptState[2] = step == 8 ? 14 : step + 1;
			}
		} else if (level == 22) {
			// the final cut scene shows the level from the camera until it ends the mission
			cutscene = !cutSceneDone;
		}
	}

	/**
	 * Brings bots from the pool into play at the spawn points that are on (cmode -117), not while a
	 * scripted camera runs. In a mission each point brings one, and again after its bot is gone if
	 * it respawns; in survival the waves come faster as time goes on, each bot at a random point,
	 * until the whole pool is in play.
	 */
	private void spawnBots() {
		World w = World.instance;
		// Resizing keeps each point's bot by index, so entries for points that still exist
		// survive.
		if (spawned.length != w.spawners.length) {
			// a script added a point, or a loaded save brought its own
			SettingsBot[] bots = new SettingsBot[w.spawners.length];
			System.arraycopy(spawned, 0, bots, 0, Math.min(spawned.length, bots.length));
			spawned = bots;
		}
		// Survival waits 8 s at first and one second less every 30 s, down to 2 s from 180 s on.
		// For example, at 90 s the wait is 5 s. A mission always waits 5 s.
		int wait = survival ? Math.max(2, 8 - secondsTotal / 30) : 5;
		if (cameraMode || secondsSinceLastSpawn < wait || w.spawners.length == 0) {
			return;
		}
		// In a mission the index advances even when the point is then skipped, so each try moves
		// on to the next point.
		int i = survival ? ProjectBeta.random.nextInt(w.spawners.length) : spawnIndex++ % w.spawners.length;
		WorldLoader point = w.spawners[i];
		// In a mission a point is skipped while its last bot is still in play, and for good once
		// used unless it respawns. Survival ignores spawned.
		if (point.cmode != -117 || !survival && (spawned[i] != null && (!point.respawn || w.getHouse().getObjects().contains(spawned[i])))) {
			return;
		}
		// When the whole pool is in play nothing spawns, and the timer is not reset, so the next
		// frame tries again.
		for (int b = 0; b < w.bots.length; b++) {
			SettingsBot bot = w.bots[b];
			if (bot != null && !w.getHouse().getObjects().contains(bot)) {
				bot.respawn(point.position);
				w.getHouse().add(bot);
				spawned[i] = bot;
				secondsSinceLastSpawn = 0;
				return;
			}
		}
	}

	/** The orders the pause menu offers: the air strike, the squad's orders and map, the doors by the player. */
	public static String[] orders() {
		String[] labels = MainGameCanvas.orderLabels;
		java.util.Vector v = new java.util.Vector();
		if (airStrike != null) {
			v.addElement(labels[0]);
		}
		if (allies(null)) {
			v.addElement(labels[1]);
			v.addElement(labels[2]);
			v.addElement(labels[3]);
		}
		if (doors(false)) {
			v.addElement(labels[4]);
		}
		String[] orders = new String[v.size()];
		v.copyInto(orders);
		return orders;
	}

	/**
	 * Gives an order of orders(): the air strike on the point the player looks at (once the last
	 * run is over and the aircraft is ready again), the allies follow him or go to that point, the
	 * map view shows or hides their lines to their points, the doors by him open or close.
	 */
	public static void order(String order) {
		Vector3D point = new Vector3D();
		aimPoint(point);
		String[] labels = MainGameCanvas.orderLabels;
		if (order.equals(labels[0])) {
			if (MainGameCanvas.rocketOrdered || MainGameCanvas.strikeRecharging) {
				MainGameCanvas.showMessage(MainGameCanvas.messages[94]);
				return;
			}
			orderedRocketMatrix.copyFrom(Player.instance.getBody().getTransform());
			orderedRocketMatrix.setTranslation(point.x, point.y, point.z);
			MainGameCanvas.rocketOrdered = true;
			MainGameCanvas.rocketsLaunched = 0;
			// The run starts 200000 from zero on the axis that fly moves along: z in mode 18, x
			// otherwise.
			MainGameCanvas.strikeRunPosition = mode == 18 ? 200000 : -200000;
			MainGameCanvas.addRocketMessage(MainGameCanvas.messages[93]);
			fly();
		} else if (order.equals(labels[3])) {
			mapView = !mapView;
		} else if (order.equals(labels[4])) {
			doors(true);
		} else {
			// labels[1] makes the allies follow (2, no point); labels[2] sends them to the point
			// (1).
			squadOrder = order.equals(labels[1]) ? 2 : 1;
			allies(squadOrder == 1 ? point : null);
		}
	}

	/** True when an ally lives; each one's point is set to point unless it is null. */
	private static boolean allies(Vector3D point) {
		boolean any = false;
		java.util.Vector objects = World.instance.getHouse().getObjects();
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof FriendlySoldier && ((FriendlySoldier) o).isAllied && !((FriendlySoldier) o).isDead()) {
				any = true;
				if (point != null) {
					((FriendlySoldier) o).targetPosition.copy(point);
				}
			}
		}
		return any;
	}

	/** True when a door is by the player; each such door opens or closes when toggle is set. */
	private static boolean doors(boolean toggle) {
		boolean any = false;
		java.util.Vector objects = World.instance.getHouse().objects;
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof Door && ((Door) o).playerNear) {
				any = true;
				((Door) o).opening ^= toggle;
			}
		}
		return any;
	}

	/**
	 * Where the player looks: the first wall, door or vehicle within 60000 along his view, or the
	 * first enemy or tank in play that stands within 3000 of the view before it; else the
	 * ground that far ahead.
	 */
	static void aimPoint(Vector3D point) {
		Matrix p = Player.instance.getBody().getTransform();
		ray.reset();
		ray.getStart().set(p.tx, p.ty + Player.instance.getBody().getHeight(), p.tz);
		// the view looks along -z
		ray.getEnd().set(-p.m02 * 60000 >> 14, 0, -p.m22 * 60000 >> 14);
		World.instance.getHouse().raycast(Player.instance.getState(), ray);
		Vector3D end = ray.isHit() ? ray.getHitVector() : ray.getEnd();
		point.set(p.tx + end.x, p.ty, p.tz + end.z);
		// reach is how far the wall hit, or the end, lies along the view.
		long reach = -((long) end.x * p.m02 + (long) end.z * p.m22) >> 14;
		java.util.Vector objects = World.instance.getHouse().getObjects();
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			Matrix m = o.getBody().getTransform();
			// along is the distance ahead along the view and the cross product is the sideways
			// distance; height is ignored.
			long x = m.tx - p.tx, z = m.tz - p.tz, along = -(x * p.m02 + z * p.m22) >> 14;
			if (o != Player.instance && !(o instanceof FriendlySoldier) && !o.isDead() && along > 0 && along < reach && Math.abs(x * p.m22 - z * p.m02) >> 14 < 3000) {
				reach = along;
				point.set(m.tx, m.ty, m.tz);
			}
		}
	}

	/** Sends the aircraft on its run at the ordered point, from the place along it that the order holds. */
	private static void fly() {
		Matrix m = orderedRocketMatrix;
		airStrike.target.set(m.tx, m.ty, m.tz);
		airStrike.launchCount = MainGameCanvas.rocketsLaunched;
		// The aircraft flies at height 30000. It starts at strikeRunPosition on its run's axis, at
		// the target's coordinate on the other.
		airStrike.transform.setTranslation(mode == 18 ? m.tx : MainGameCanvas.strikeRunPosition, 30000,
				mode == 18 ? MainGameCanvas.strikeRunPosition : m.tz);
		airStrike.active = true;
	}

	/**
	 * The order follows its aircraft (rockets fired, place along the run) until the aircraft
	 * switches itself off; then the next can be called after 10 seconds.
	 */
	private void strike() {
		if (MainGameCanvas.rocketOrdered) {
			MainGameCanvas.rocketsLaunched = airStrike.launchCount;
			// The order keeps the aircraft's progress, so the constructor's fly() can resume a
			// saved strike.
			MainGameCanvas.strikeRunPosition = mode == 18 ? airStrike.transform.tz : airStrike.transform.tx;
			if (!airStrike.active) {
				MainGameCanvas.rocketOrdered = false;
				MainGameCanvas.rocketMessages = new String[4];
				MainGameCanvas.strikeRecharging = true;
				MainGameCanvas.rechargeSeconds = 10;
			}
		} else if (MainGameCanvas.strikeRecharging && MainGameCanvas.secondTick && --MainGameCanvas.rechargeSeconds <= 0) {
			MainGameCanvas.strikeRecharging = false;
			MainGameCanvas.showMessage(MainGameCanvas.messages[95]);
		}
	}

	/** Draws the frame: the world from the player's eyes, then the HUD and the messages. */
	public void draw(javax.microedition.lcdui.Graphics g) {
		World.instance.render();
		Player.instance.drawHud(g);
	}

	/** Scratch vertices for the radar markers and the flare. */
	public Vertex markerVertex = new Vertex(), flareVertex = new Vertex();

	/** A reload can start while the current weapon has a magazine in reserve. */
	public static boolean canReload() {
		return MainGameCanvas.Weapons_Now.getReserve() > 0;
	}

	/** A new spawn point that brings bots in, again and again (the level-3 crash site). */
	public static void addPoint(int x, int y, int z) {
		World w = World.instance;
		WorldLoader point = new WorldLoader(new Vector3D(x, y, z), w.getHouse());
		point.cmode = -117;
		point.respawn = true;
		WorldLoader[] points = new WorldLoader[w.spawners.length + 1];
		System.arraycopy(w.spawners, 0, points, 0, w.spawners.length);
		points[w.spawners.length] = point;
		w.spawners = points;
	}

	/** The escort of mission 5 fails when the escorted soldier dies. */
	public static void onAllyKilled() {
		if (level == 5) {
			lostTheGame = true;
		}
	}

	/** True when the two points are within r of each other (long arithmetic: coordinates reach 400000). */
	public boolean isInRange(int x1, int y1, int z1, int x2, int y2, int z2, int r) {
		long dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
		// The per-axis test rejects far points before any squaring. Long is needed because 400000
		// squared is 1.6e11.
		if (Math.abs(dx) > r || Math.abs(dy) > r || Math.abs(dz) > r) {
			return false;
		}
		return dx * dx + dy * dy + dz * dz <= (long) r * r;
	}

	/** Distance from a point to the listener (a matrix's translation), in units of 256 world units. */
	public float getDistance(int x, int y, int z, Matrix listener) {
		long dx = x - listener.tx, dy = y - listener.ty, dz = z - listener.tz;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / 256;
	}
}
