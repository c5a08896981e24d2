/*
 * Moves and draws a scripted helicopter that is not a GameObject. It reuses Apache's static body
 * and rotor meshes, so Apache.loadMeshes must run first. render advances the per-level script in
 * updateScenario before culling, so movement continues off screen, and then queues the body and
 * rotor. On level 3 the script is a state machine kept in GameAction.scenarioSteps[2]; on levels
 * 10 and 11 it flies forward and wraps back to a start point.
 */
package SyroRel;

import java.util.Vector;

public final class ApacheWorldObject {
	public MeshImage bodyImage;
	public MeshImage rotorImage;
	public Matrix transform;
	public Matrix rotation;
	public BoundingBox bounds;
	public int variant;
	// landing state, kept by the level save
	public boolean landed, active;

	/**
	 * Yaw is applied first and pitch is multiplied in after it; the translation is set last.
	 */
	public ApacheWorldObject(int startX, int startY, int startZ, int yaw, int pitch, int variant) {
		this.variant = variant;
		transform = new Matrix();
		rotation = new Matrix();
		Matrix matrix = new Matrix();
		transform.rotateY(yaw);
		matrix.setRotX(pitch);
		transform.multiplyBy(matrix);
		transform.setTranslation(startX, startY, startZ);
		bodyImage = new MeshImage(Apache.bodyMesh, null);
		rotorImage = new MeshImage(Apache.rotorMesh, null);
		bounds = new BoundingBox(AnimationController.packVertices(new Mesh[] { Apache.bodyMesh }));
	}

	public final void render(Graphics3D graphics) {
		updateScenario();
		Matrix matrix = graphics.combineWithView(transform);
		if (!bounds.isInView(graphics, matrix, 0, 0, graphics.width, graphics.height)) {
			return;
		}
		bodyImage.applyTransform(matrix);
		graphics.addObject(bodyImage);
		bodyImage.depth += 5000;
		rotorImage.applyTransform(matrix);
		graphics.addObject(rotorImage);
	}

	public void dispose() {
		bodyImage.reset();
		rotorImage.reset();
		bodyImage = null;
		rotorImage = null;
		transform = null;
		rotation = null;
		bounds.clearVertices();
		bounds = null;
	}

	public void advance(int speed) {
		int step = MainGameCanvas.FPS(speed);
		transform.tx += (transform.m02 * step >> 14);
		transform.tz += (transform.m22 * step >> 14);
	}

	/**
	 * Same horizontal steering as Apache.turnToward, except the positions are subtracted before
	 * dividing by worldScale.
	 */
	public void turnTowards(int targetX, int targetZ) {
		SettingsBot.scratchA.set(transform.m02, 0, transform.m22);
		SettingsBot.scratchB.set((int) ((targetX - transform.tx) / WorldLoader.worldScale), 0, (int) ((targetZ - transform.tz) / WorldLoader.worldScale));
		SettingsBot.scratchB.setLengthInfinity(16384);
		SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, MainGameCanvas.FPS(1024));
		SettingsBot.applyRotation(transform);
	}

	public void updateScenario() {
		if (!GameAction.paused) {
			if (GameAction.level == 3) {
				// on the ground at the landing zone or the crash site; flying the scenario in between
				landed = GameAction.scenarioSteps[2] == 3 || GameAction.scenarioSteps[2] >= 8;
				active = GameAction.scenarioSteps[2] > 0 && GameAction.scenarioSteps[2] < 8;
				// Handled before the flight steps, so when step 7 sets 8 the move to the crash
				// site happens on the next call. Setting the step to 9 afterwards makes this block
				// run only once.
				if (GameAction.scenarioSteps[2] == 8) {
					transform.setIdentity();
					transform.setTranslation(-40200, 0, 12295);
					transform.rotateY(90);
					GameAction.addPoint(-34141, -4375, 12266);
					GameAction.addPoint(-40944, -4375, 16557);
					GameAction.addPoint(-42390, -4375, 9272);
					GameAction.addPoint(-39996, -4375, 12299);
					Vector objects = World.instance.getHouse().getObjects();
					// Walks backward so that removing an entry doesn't shift the ones still to be
					// visited.
					for (int i = objects.size() - 1; i >= 0; i--) {
						GameObject object = (GameObject) objects.elementAt(i);
						if (!object.isDead() && object instanceof Soldier) {
							World.instance.getHouse().removeObject(object);
						}
					}
					World.instance.spawners[0].cmode = -127;
					World.instance.spawners[1].cmode = -127;
					GameAction.scenarioSteps[2] = 9;
				}
				if (GameAction.scenarioSteps[2] > 0 && GameAction.scenarioSteps[2] < 8) {
					// Steps 1 and 2 fly to waypoints, step 3 waits for the player within 10000 of
					// the landing zone, and step 4 spins down 1000 per call until below 25000.
					// Step 6 climbs 500 while moving forward, step 7 spirals down 2000 with smoke
					// until at or below 20000, and step 5 has no action here.
					if (GameAction.scenarioSteps[2] == 1) {
						turnTowards(-40465, -13552);
						advance(2000);
						if (MainGameCanvas.game.isInRange(transform.tx, 0, transform.tz, -40465, 0, -13552, 30000)) {
							GameAction.scenarioSteps[2] = 2;
						}
					}
					if (GameAction.scenarioSteps[2] == 2) {
						turnTowards(-30282, 9594);
						advance(1000);
						if (MainGameCanvas.game.isInRange(transform.tx, 0, transform.tz, -30282, 0, 9594, 1500)) {
							GameAction.scenarioSteps[2] = 3;
							MainGameCanvas.showMessage(MainGameCanvas.messages[72]);
						}
					}
					if (GameAction.scenarioSteps[2] == 3 && MainGameCanvas.game.isInRange(Player.instance.getBody().getTransform().tx,
							Player.instance.getBody().getTransform().ty, Player.instance.getBody().getTransform().tz, -30209, -3969, 9981, 10000)) {
						GameAction.scenarioSteps[2] = 4;
					}
					if (GameAction.scenarioSteps[2] == 4) {
						transform.ty -= 1000;
						transform.rotateY(10);
						if (transform.ty < 25000) {
							GameAction.scenarioSteps[2] = 5;
							MainGameCanvas.showMessage(MainGameCanvas.messages[73]);
							GameAction.cameraFollow = true;
						}
					}
					if (GameAction.scenarioSteps[2] == 6) {
						advance(250);
						transform.ty += 500;
					}
					if (GameAction.scenarioSteps[2] == 7) {
						if (transform.ty <= 20000) {
							GameAction.scenarioSteps[2] = 8;
						}
						if (transform.ty > 20000) {
							World.instance.getHouse().objects.addElement(new Smoke2(transform.tx, transform.ty, transform.tz, 50));
							transform.rotateY(20);
							transform.ty -= 2000;
						}
					}
					rotation.rotateY(30);
				}
			}
			if (GameAction.level == 10) {
				advance(4000);
				rotation.rotateY(30);
				// The variant selects the lane: 0 wraps at z -50000 and 1 at z -80000, each back
				// to x 200000 once within 8000 of x -400000.
				if (variant == 0 && MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, -400000, 30000, -50000, 8000)) {
					transform.setTranslation(200000, 30000, -50000);
				}
				if (variant == 1 && MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, -400000, 30000, -80000, 8000)) {
					transform.setTranslation(200000, 30000, -80000);
				}
			}
		}
		if (GameAction.level == 11) {
			advance(4000);
			rotation.rotateY(30);
			// nextInt() % 40000 lies in -39999..39999, so the respawn z ranges from -145999 to
			// -66001.
			if (transform.tx < -250000) {
				transform.setTranslation(150000, 40000, -106000 + ProjectBeta.random.nextInt() % 40000);
			}
		}
	}
}
