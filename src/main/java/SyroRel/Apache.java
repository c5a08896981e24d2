/*
 * Runs one enemy attack helicopter, doing both its drawing and its behaviour each frame in render.
 * loadMeshes fills the static meshes, texture, height and vertex frames that the constructor
 * reads, so it has to run before an Apache is built. While alive, render picks the nearest
 * eligible target, chases and strafes around it, steers toward it and fires bullets and occasional
 * rockets. Once dead, it flies toward a per-level crash point and sets arrived, which makes
 * isRemovable true and stops further drawing. The velocity, smoothedRotation and targetRotation
 * matrices are static, so all Apaches share them and each constructor replaces them.
 */
package SyroRel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Apache extends GameObject {
	/**
	 * Packed vertices of all the Apache meshes, set by loadMeshes; the constructor builds its
	 * bounding box from them and then sets this to null.
	 */
	public static short[][] animationFrames;
	public BoundingBox boundingBox;
	/**
	 * Becomes true once the wreck is within 2500 units of the crash point; after that render
	 * returns at once and isRemovable reports true.
	 */
	public boolean arrived;
	/**
	 * 0 hovers level, 1 strafes along the positive local X axis with a -20 roll, 2 strafes the
	 * opposite way with a +20 roll; it is rerolled every 50 ages while chasing.
	 */
	public int strafeDirection;
	public static Mesh bodyMesh;
	public static Mesh rotorMesh;
	public static Mesh turretMesh;
	public MeshImage bodyImage;
	public MeshImage rotorImage;
	public boolean swayDescending;
	public boolean hoverDescending;
	public int hoverOffset;
	public int swayOffset;
	public GameObject target;
	public Vector3D targetPosition;
	public boolean isFiring;
	public static Texture texture;
	/**
	 * crashX, crashY and crashZ are the point the wreck flies to; they are set only for levels 5,
	 * 6, 10 and 15, so on other levels they keep their default of 0.
	 */
	public int crashY;
	public boolean isChasing;
	public int crashX;
	public int crashZ;
	/**
	 * Vertical extent of the body mesh, reapplied as the bound size every frame.
	 */
	public static int meshHeight;
	/**
	 * The third column is the wreck's travel direction, and in fireRocket it is the rocket
	 * heading; being static, it is shared by every Apache.
	 */
	public static Matrix velocity;
	public static Matrix smoothedRotation;
	public static Matrix targetRotation;
	public Matrix bodyRotation;
	public Apache() {
		boundingBox = new BoundingBox(animationFrames);
		bodyRotation = new Matrix();
		// Levels 5 and 6 share one spawn and crash point, level 14 only moves the spawn, and level
		// 15 spawns 250000 along X and 30000 up from the world spawn; other levels keep the body's
		// existing translation.
		if (GameAction.level == 5) {
			getBody().getTransform().setTranslation(-30590, 40360, 60906);
			crashX = 50879;
			crashY = 6623;
			crashZ = -200000;
		}
		if (GameAction.level == 6) {
			getBody().getTransform().setTranslation(-30590, 40360, 60906);
			crashX = 50879;
			crashY = 6623;
			crashZ = -200000;
		}
		if (GameAction.level == 10) {
			getBody().getTransform().setTranslation(-40000, 40000, -150000);
			crashX = 46698;
			crashY = 0;
			crashZ = -13503;
		}
		if (GameAction.level == 14) {
			getBody().getTransform().setTranslation(-195944, -1880, -40048);
		}
		if (GameAction.level == 15) {
			getBody().getTransform().setTranslation(WorldLoader.spawnData.position.x + 250000,
					WorldLoader.spawnData.position.y + 30000, WorldLoader.spawnData.position.z);
			crashX = -100000;
			crashY = -100000;
			crashZ = -300000;
		}
		// Each new Apache replaces these shared matrices, which discards whatever rotation any
		// other Apache had built up in them.
		targetRotation = new Matrix();
		smoothedRotation = new Matrix();
		targetPosition = new Vector3D();
		velocity = new Matrix();
		// Starting at 110 means the smoke in render (health below 100) only appears after more
		// than 10 points of damage.
		setHealth(110);
		isChasing = false;
		arrived = false;
		isFiring = false;
		setBoundSize(meshHeight);
		getBody().disabled = true;
		animationFrames = null;
		bodyImage = new MeshImage(bodyMesh, null);
		rotorImage = new MeshImage(rotorMesh, null);
	}

	public void render(Graphics3D g3d, int x, int y, int width, int height) {
		if (arrived) {
			return;
		}
		// Each frame first queues the body, turret and rotor. It then runs the AI only when the
		// game is not paused, not in a cutscene and not showing a dialog.
		bodyImage.alternateTransform = getBody().getTransform();
		// The target is re-picked every frame, so the helicopter switches to whichever eligible
		// object is closest now; a null result skips the AI branch below.
		target = findNearestTarget(World.instance.getHouse().getObjects());
		Matrix transformMatrix = g3d.combineWithView(getBody().getTransform());
		boundingBox.isInView(g3d, transformMatrix, 0, 0, 0, 0);
		bodyImage.applyTransform(transformMatrix);
		g3d.addObject(bodyImage);
		// Shifts the body's sort depth by 5000 after it has been queued, relative to the turret
		// and rotor added next.
		bodyImage.depth = bodyImage.depth + 5000;
		g3d.projectMesh(turretMesh, transformMatrix);
		g3d.addMesh(turretMesh, x, y, width, height);
		if (!GameAction.paused && !GameAction.cutscene && GameAction.dialogOpen == 0) {
			if (super.health < 100) {
				World.instance.getHouse().objects
						.addElement(new Smoke2(getBody().getTransform().tx, getBody().getTransform().ty, getBody().getTransform().tz, 50));
				// Rotation entries are shifted down to 4096 scale so that each offset*m >> 12
				// below gives the offset rotated into world space. With an unrotated body (m22 =
				// 16384) the second smoke lands at tz - 14000.
				int m00 = getBody().getTransform().m00 >> 2;
				int m01 = getBody().getTransform().m01 >> 2;
				int m02 = getBody().getTransform().m02 >> 2;
				int m10 = getBody().getTransform().m10 >> 2;
				int m11 = getBody().getTransform().m11 >> 2;
				int m12 = getBody().getTransform().m12 >> 2;
				int m20 = getBody().getTransform().m20 >> 2;
				int m21 = getBody().getTransform().m21 >> 2;
				int m22 = getBody().getTransform().m22 >> 2;
				int offsetX = 0;
				int offsetY = 0;
				int offsetZ = -14000;
				World.instance.getHouse().objects
						.addElement(new Smoke2((offsetX * m00 >> 12) + (offsetY * m01 >> 12) + (offsetZ * m02 >> 12) + getBody().getTransform().tx,
						(offsetX * m10 >> 12) + (offsetY * m11 >> 12) + (offsetZ * m12 >> 12) + getBody().getTransform().ty,
						(offsetX * m20 >> 12) + (offsetY * m21 >> 12) + (offsetZ * m22 >> 12) + getBody().getTransform().tz, 50));
			}
			bodyRotation.rotateY(30);
		}
		rotorImage.applyTransform(transformMatrix);
		g3d.addObject(rotorImage);
		if (target != null && !isDead() && !GameAction.paused && !GameAction.cutscene && GameAction.dialogOpen == 0) {
			setBoundSize(meshHeight);
			getBody().disabled = true;
			// While chasing but farther than 45000 units away, it closes in at speed 200 instead
			// of the approach speed of 500.
			if (isChasing && !isNearTarget()) {
				advance(200);
			}
			if (!isChasing) {
				// On approach it flies at full speed and switches to chase mode once within 45000
				// units; rotX(6) accumulates into targetRotation every frame while m12 stays above
				// -5000.
				advance(500);
				isChasing = isNearTarget();
				if (getBody().getTransform().m12 > -5000) {
					targetRotation.rotX(6);
				}
			}
			if (isChasing) {
				animateBob();
				// nextInt(3) only returns 0, 1 or 2, so exactly one of the three cases below
				// applies.
				if (getAge() % 50 == 0) {
					strafeDirection = ProjectBeta.random.nextInt(3);
				}
				if (strafeDirection == 0) {
					targetRotation.setIdentity();
				}
				if (strafeDirection == 1) {
					strafe(1000);
					targetRotation.setRotZ(-20);
				}
				if (strafeDirection == 2) {
					strafe(-1000);
					targetRotation.setRotZ(20);
				}
				// Adds the opposite pitch, rotX(-6), whenever m12 is negative.
				if (getBody().getTransform().m12 < 0) {
					targetRotation.rotX(-6);
				}
			}
			setSpeed(20);
			Matrix targetTransform = target.getBody().getTransform();
			targetPosition.set(targetTransform.tx, targetTransform.ty, targetTransform.tz);
			// Yaw follows only the target's X and Z. smoothedRotation then eases toward
			// targetRotation and is multiplied into the body every frame, so it acts as a
			// per-frame increment on top of the steering.
			turnToward(targetPosition.x, targetPosition.z);
			smoothRotation();
			getBody().getTransform().multiplyBy(smoothedRotation);
			fire();
		}
		// Once destroyed, spin down towards the crash point until it is reached
		if (isDead() && !GameAction.paused && !GameAction.cutscene) {
			if (MainGameCanvas.game.isInRange(getBody().getTransform().tx, getBody().getTransform().ty,
					getBody().getTransform().tz, crashX, crashY, crashZ, 2500)) {
				arrived = true;
			}
			// Arrival is tested before this frame's move, so the wreck moves once more on the
			// frame where arrived becomes true.
			flyToCrashPoint();
			getBody().getTransform().rotateY(-30);
			if (getBody().getTransform().m12 > -7000) {
				smoothedRotation.rotX(10);
			}
		}
	}

	/** Shot down, it stays in play until it reaches its crash point. */
	public boolean isRemovable() {
		return arrived;
	}

	public static void loadMeshes() {
		texture = Texture.load("/textures/objects.png");
		// Index 0 is the body, 1 the turret and 2 the rotor; all three use the same objects
		// texture.
		Mesh[] meshes = Room.loadMeshes("/3d/apache.3d", -5.0f, 5.0f, -5.0f, texture.width, texture.height);
		Mesh bodyMesh = meshes[0];
		bodyMesh.setTextures(new Texture[] { texture });
		meshHeight = bodyMesh.maxY() - bodyMesh.minY();
		Apache.bodyMesh = bodyMesh;
		Apache.bodyMesh.setTextures(new Texture[] { texture });
		rotorMesh = meshes[2];
		rotorMesh.setTextures(new Texture[] { texture });
		turretMesh = meshes[1];
		turretMesh.setTextures(new Texture[] { texture });
		// Packed from all three meshes, so the bounding box the constructor builds spans the
		// turret and rotor too.
		animationFrames = AnimationController.packVertices(meshes);
	}

	/**
	 * Steers only in the horizontal plane. scratchA is the current forward axis (third column with
	 * Y zeroed), and scratchB is the direction to (x, z), with both positions divided by
	 * worldScale and rescaled to 16384. scratchA is blended toward scratchB, and
	 * SettingsBot.applyRotation is then applied to the transform.
	 */
	public void turnToward(int x, int z) {
		SettingsBot.scratchA.set(getBody().getTransform().m02, 0, getBody().getTransform().m22);
		SettingsBot.scratchB.set((int) (x / WorldLoader.worldScale) - (int) (getBody().getTransform().tx / WorldLoader.worldScale), 0,
				(int) (z / WorldLoader.worldScale) - (int) (getBody().getTransform().tz / WorldLoader.worldScale));
		SettingsBot.scratchB.setLengthInfinity(16384);
		SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, MainGameCanvas.FPS(1024));
		SettingsBot.applyRotation(getBody().getTransform());
	}

	/**
	 * Moves along the local forward axis without touching Y. Rows are 16384-scaled, so when facing
	 * along +Z (m22 = 16384) a step of 500 adds exactly 500 to tz.
	 */
	public void advance(int speed) {
		int step = MainGameCanvas.FPS(speed);
		getBody().getTransform().tx += (getBody().getTransform().m02 * step >> 14);
		getBody().getTransform().tz += (getBody().getTransform().m22 * step >> 14);
	}

	/**
	 * True when the target lies within a straight-line distance of 45000; false when there is no
	 * target.
	 */
	public boolean isNearTarget() {
		if (target != null) {
			Matrix targetTransform = target.getBody().getTransform();
			Matrix bodyTransform = getBody().getTransform();
			int tx = targetTransform.tx;
			int ty = targetTransform.ty;
			int tz = targetTransform.tz;
			int bx = bodyTransform.tx;
			int by = bodyTransform.ty;
			int bz = bodyTransform.tz;
			int threshold = 45000;
			int dx = bx - tx;
			int dy = by - ty;
			int dz = bz - tz;
			// The per-axis check rejects far targets before squaring; within 45000 per axis the sum
			// is at most about 6.1e9, so it is taken in long, and the 45000 squared limit of
			// 2.025e9 fits.
			if ((Math.abs(dx) <= threshold && Math.abs(dy) <= threshold && Math.abs(dz) <= threshold
					? ((long) dx * dx + (long) dy * dy + (long) dz * dz) <= threshold * threshold ? 1 : 0 : 0) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as advance, but along the local X axis (first column); a negative speed moves the
	 * opposite way.
	 */
	public void strafe(int speed) {
		int step = MainGameCanvas.FPS(speed);
		getBody().getTransform().tx += (getBody().getTransform().m00 * step >> 14);
		getBody().getTransform().tz += (getBody().getTransform().m20 * step >> 14);
	}

	public void fire() {
		if (target != null) {
			// isFiring latches: once the target first comes within 45000 nothing here clears it,
			// so firing continues at any range afterwards.
			if (!isFiring) {
				isFiring = isNearTarget();
			}
			if (isFiring) {
				fireRocket();
				// Bullets and the gunfire sound come every second age, while fireRocket is tried
				// every frame and launches only on a 1 in 80 roll.
				if (getAge() % 2 == 0) {
					if (SoundEngine.sfxEnabled) {
						SoundEffects sound = MainGameCanvas.loadSound("/sounds/effects/fx_mp5.wav");
						// Volume falls off with one fifth of the distance to the model matrix's
						// position: at distance 500 with volume 1.0 it is 100 / 100 = 1.
						sound.setVolume(
								(int) (MainGameCanvas.volume * 100.0f
										/ (MainGameCanvas.game.getDistance(getBody().getTransform().tx, getBody().getTransform().ty,
												getBody().getTransform().tz, World.instance.graphics.getModelMatrix())
												/ 5.0f)));
						sound.start();
					}
					// A fresh matrix per bullet, copied from the body, so lookAt can aim it
					// without turning the helicopter.
					Matrix bulletMatrix = new Matrix();
					bulletMatrix.copyFrom(getBody().getTransform());
					// The bullet is aimed at the target's position.
					Graphics3D.lookAt(bulletMatrix, targetPosition.x, targetPosition.y, targetPosition.z);
					World.instance.getHouse().objects
							.addElement(new Bullet(bulletMatrix, 1, 30000, 2, 250, 250, 250, 0, this));
				}
			}
		}
	}

	/**
	 * Outlines the screen bounds in red only while weapon 14 is selected and the helicopter is
	 * alive; with debugDraw on, the same rectangle is redrawn in green over the red.
	 */
	public void paint(Graphics graphics) {
		if (ChoiceWeapons.selected == 14 && !isDead()) {
			int x = boundingBox.getMinX();
			int y = boundingBox.getMinY();
			int width = boundingBox.getMaxX() - x;
			int height = boundingBox.getMaxY() - y;
			graphics.setColor(255, 0, 0);
			graphics.drawRect(x + MainGameCanvas.viewportX, y + MainGameCanvas.viewportY, width, height);
			if (GameAction.debugDraw) {
				graphics.setColor(0, 255, 0);
				graphics.drawRect(x + MainGameCanvas.viewportX, y + MainGameCanvas.viewportY, width, height);
			}
		}
	}

	/**
	 * Two ping-pong counters: swayOffset runs 0 to 5000 and back in steps of 250, and hoverOffset
	 * runs 0 to 1000 in steps of 100 while moving the body up or down 100 per call. The reversals
	 * test for exact equality, so each step must divide its range evenly and both counters must
	 * start at 0, or they never turn.
	 */
	void animateBob() {
		if (swayOffset == 5000) {
			swayDescending = true;
		}
		if (swayOffset == 0) {
			swayDescending = false;
		}
		if (!swayDescending) {
			swayOffset += 250;
		}
		if (swayDescending) {
			swayOffset -= 250;
		}
		if (hoverOffset == 1000) {
			hoverDescending = true;
		}
		if (hoverOffset == 0) {
			hoverDescending = false;
		}
		if (!hoverDescending) {
			hoverOffset += 100;
			getBody().getTransform().ty += 100;
		}
		if (hoverDescending) {
			hoverOffset -= 100;
			getBody().getTransform().ty -= 100;
		}
	}

	public void dispose() {
		bodyImage.reset();
		bodyImage = null;
		rotorImage.reset();
		rotorImage = null;
		target = null;
		boundingBox.clearVertices();
		boundingBox = null;
		targetPosition = null;
	}

	/**
	 * Moves 1500 units per call along velocity's third column, with no FPS scaling. It then blends
	 * that direction toward the crash point with weight 1024, so the heading changes gradually
	 * rather than snapping.
	 */
	public void flyToCrashPoint() {
		getBody().getTransform().tx += (velocity.m02 * 1500 >> 14);
		getBody().getTransform().ty += (velocity.m12 * 1500 >> 14);
		getBody().getTransform().tz += (velocity.m22 * 1500 >> 14);
		SettingsBot.scratchA.set(velocity.m02, velocity.m12, velocity.m22);
		SettingsBot.scratchB.set((int) ((crashX - getBody().getTransform().tx) / WorldLoader.worldScale),
				(int) ((crashY - getBody().getTransform().ty) / WorldLoader.worldScale),
				(int) ((crashZ - getBody().getTransform().tz) / WorldLoader.worldScale));
		SettingsBot.scratchB.setLength(16384);
		SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, 1024);
		SettingsBot.applyRotation(velocity);
	}

	/**
	 * Launches from one of two points, 4000 out along local +X or -X and 4000 along -Z, chosen by
	 * a coin flip. The aim is the target position jittered by -3999..3999 per axis (nextInt() %
	 * 4000) and divided by worldScale. velocity is blended toward it with weight 8162, and the
	 * Rocket takes that shared matrix.
	 */
	public void fireRocket() {
		if (target != null && ProjectBeta.random.nextInt(80) == 50) {
			Matrix targetTransform = target.getBody().getTransform();
			SettingsBot.scratchA.set(velocity.m02, velocity.m12, velocity.m22);
			Matrix transform = getBody().getTransform();
			int m00 = transform.m00 >> 2;
			int m01 = transform.m01 >> 2;
			int m02 = transform.m02 >> 2;
			int m10 = transform.m10 >> 2;
			int m11 = transform.m11 >> 2;
			int m12 = transform.m12 >> 2;
			int m20 = transform.m20 >> 2;
			int m21 = transform.m21 >> 2;
			int m22 = transform.m22 >> 2;
			int offsetX = 4000;
			int offsetY = 0;
			int offsetZ = -4000;
			int offsetXOut = (offsetX * m00 >> 12) + (offsetY * m01 >> 12) + (offsetZ * m02 >> 12);
			int offsetYOut = (offsetX * m10 >> 12) + (offsetY * m11 >> 12) + (offsetZ * m12 >> 12);
			int offsetZOut = (offsetX * m20 >> 12) + (offsetY * m21 >> 12) + (offsetZ * m22 >> 12);
			if (ProjectBeta.random.nextInt(2) == 0) {
				offsetX = -4000;
				offsetY = 0;
				offsetZ = -4000;
				offsetXOut = (offsetX * m00 >> 12) + (offsetY * m01 >> 12) + (offsetZ * m02 >> 12);
				offsetYOut = (offsetX * m10 >> 12) + (offsetY * m11 >> 12) + (offsetZ * m12 >> 12);
				offsetZOut = (offsetX * m20 >> 12) + (offsetY * m21 >> 12) + (offsetZ * m22 >> 12);
			}
			int targetOffsetX = (int) ((targetTransform.tx + ProjectBeta.random.nextInt() % 4000
					- (getBody().getTransform().tx + offsetXOut)) / WorldLoader.worldScale);
			int targetOffsetY = (int) ((targetTransform.ty + ProjectBeta.random.nextInt() % 4000
					- (getBody().getTransform().ty + offsetYOut)) / WorldLoader.worldScale);
			int targetOffsetZ = (int) ((targetTransform.tz + ProjectBeta.random.nextInt() % 4000
					- (getBody().getTransform().tz + offsetZOut)) / WorldLoader.worldScale);
			SettingsBot.scratchB.set(targetOffsetX, targetOffsetY, targetOffsetZ);
			SettingsBot.scratchB.setLength(16384);
			SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, 8162);
			SettingsBot.applyRotation(velocity);
			World.instance.getHouse().objects.addElement(new Rocket(velocity, getBody().getTransform().tx + offsetXOut,
					getBody().getTransform().ty + offsetYOut, getBody().getTransform().tz + offsetZOut));
		}
	}

	/**
	 * Each entry moves 1/FPS(6) of the way to targetRotation; with a divisor of 6, an entry at 0
	 * heading for 16384 gains 2730. Each row is then rescaled to length 16384 so that multiplying
	 * the body by it neither shrinks nor grows the transform. The rows are not re-orthogonalized.
	 */
	public void smoothRotation() {
		Matrix smoothedRotation = Apache.smoothedRotation;
		Matrix targetRotation = Apache.targetRotation;
		smoothedRotation.m00 += (targetRotation.m00 - smoothedRotation.m00) / MainGameCanvas.FPS(6);
		smoothedRotation.m01 += (targetRotation.m01 - smoothedRotation.m01) / MainGameCanvas.FPS(6);
		smoothedRotation.m02 += (targetRotation.m02 - smoothedRotation.m02) / MainGameCanvas.FPS(6);
		smoothedRotation.m10 += (targetRotation.m10 - smoothedRotation.m10) / MainGameCanvas.FPS(6);
		smoothedRotation.m11 += (targetRotation.m11 - smoothedRotation.m11) / MainGameCanvas.FPS(6);
		smoothedRotation.m12 += (targetRotation.m12 - smoothedRotation.m12) / MainGameCanvas.FPS(6);
		smoothedRotation.m20 += (targetRotation.m20 - smoothedRotation.m20) / MainGameCanvas.FPS(6);
		smoothedRotation.m21 += (targetRotation.m21 - smoothedRotation.m21) / MainGameCanvas.FPS(6);
		smoothedRotation.m22 += (targetRotation.m22 - smoothedRotation.m22) / MainGameCanvas.FPS(6);
		float factorR0 = inverseLength(smoothedRotation.m00, smoothedRotation.m01, smoothedRotation.m02) * 16384.0f;
		smoothedRotation.m00 = (int) (smoothedRotation.m00 * factorR0);
		smoothedRotation.m01 = (int) (smoothedRotation.m01 * factorR0);
		smoothedRotation.m02 = (int) (smoothedRotation.m02 * factorR0);
		float factorR1 = inverseLength(smoothedRotation.m10, smoothedRotation.m11, smoothedRotation.m12) * 16384.0f;
		smoothedRotation.m10 = (int) (smoothedRotation.m10 * factorR1);
		smoothedRotation.m11 = (int) (smoothedRotation.m11 * factorR1);
		smoothedRotation.m12 = (int) (smoothedRotation.m12 * factorR1);
		float factorR2 = inverseLength(smoothedRotation.m20, smoothedRotation.m21, smoothedRotation.m22) * 16384.0f;
		smoothedRotation.m20 = (int) (smoothedRotation.m20 * factorR2);
		smoothedRotation.m21 = (int) (smoothedRotation.m21 * factorR2);
		smoothedRotation.m22 = (int) (smoothedRotation.m22 * factorR2);
	}

	public static float inverseLength(int x, int y, int z) {
		// x*x+y*y+z*z is taken in int and can wrap for rows much larger than 16384.
		return MathUtils.invSqrt((float) (x * x + y * y + z * z));
	}

	/**
	 * soldierSign and dogSign are always 1 or -1, so without infighting they never equal 0 and
	 * only living FriendlySoldier and Player objects qualify; with infighting, Soldier and Dog
	 * objects qualify too. Among equally close candidates the first wins, and null means none
	 * qualified.
	 */
	public GameObject findNearestTarget(Vector objects) {
		long minDistance = Long.MAX_VALUE;
		GameObject nearestTarget = null;
		for (int i = 0; i < objects.size(); i++) {
			GameObject gameObject;
			if (!(gameObject = (GameObject) objects.elementAt(i)).isDead()) {
				int soldierSign = 1;
				int dogSign = 1;
				if (!(gameObject instanceof Soldier)) {
					soldierSign = -1;
				}
				if (!(gameObject instanceof Dog)) {
					dogSign = -1;
				}
				if ((dogSign == (MainGameCanvas.infighting ? 1 : 0) || soldierSign == (MainGameCanvas.infighting ? 1 : 0)
						|| gameObject instanceof FriendlySoldier || gameObject instanceof Player) && gameObject != this) {
					long distance = getBody().distanceSquared(gameObject.getBody());
					if (distance < minDistance) {
						minDistance = distance;
						nearestTarget = gameObject;
					}
				}
			}
		}
		return nearestTarget;
	}
}
