/*
 * Runs one soldier character each tick. updateAlive picks a target from the house's objects and
 * sets mode: 0 beside the player, 1 moving, 2 engaging, 3 chasing. It writes the destination into
 * targetPosition, which updateBehavior and turnToward then act on. tryShoot fires a Bullet through
 * shoot when the line is clear, the aim is within 13 degrees and the age is a multiple of
 * fireInterval. render repeats that test, so the muzzle flash and a light appear on the ticks a
 * shot is due. On level 5 the destination comes from a fixed route of ten waypoints, and
 * updateDead reports the loss once and drops a rifle.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

public final class FriendlySoldier extends SettingsBot {

	/**
	 * Drawn from 0 to 4 on respawn and every 20 ticks in updateBehavior: 0 holds still, 1 backs
	 * off, 2 advances, and 3 and 4 move sideways in opposite directions, each at speed 180.
	 */
	public int strafeMode;
	// pose and behaviour state kept by the level save
	public int hitPoints, blockX, blockY, hand1Drop, hand2Drop, handsPush, hand1Push, hand2Push, surrender;
	public boolean emptyClip, busyWithCig;
	/**
	 * Set by checkAim when the heading is within 13 degrees of the target; tryShoot and render
	 * both require it.
	 */
	public boolean hasAim;
	/**
	 * Destination and facing point; updateAlive writes into this same object through its local
	 * alias dest, and turnToward reads it.
	 */
	public Vector3D targetPosition;
	public Vector3D lookPoint;
	public MeshImage bodyMesh;
	public MeshImage gunMesh;
	public GameObject target;
	public boolean isHostile;
	public boolean isAlerted;
	public boolean isPaused;
	/**
	 * -1 after construction and death, 0 standing by the player, 1 moving, 2 engaging the target,
	 * 3 chasing the target's position; only mode 3 survives the fallback in updateAlive when no
	 * engagement starts.
	 */
	public int mode;
	/**
	 * Result of hasClearLine against the current target, refreshed on each AI tick while a target
	 * is held.
	 */
	public boolean canShoot;
	public SpriteAdd3D muzzleFlash;
	public boolean isSitting;
	public Blood bloodEffect;
	/**
	 * render draws bloodEffect once at head height and clears this flag; while the soldier fails
	 * the view test the flag stays set.
	 */
	public boolean bloodPending;
	public static int soldierCount;
	public static Texture sharedTexture;
	public static String displayName;
	public String name;
	public boolean isAllied;
	public Vertex screenPoint;
	public Matrix cameraMatrix;
	/**
	 * While nonzero, the whole targeting and movement block of updateAlive is skipped; it counts
	 * down by MainGameCanvas.FPS(5) per update and stops at 0.
	 */
	public int stunTimer;
	/**
	 * Built only when the constructor sees level 5; the level-5 branch of updateAlive indexes it
	 * and needs it non-null.
	 */
	public Vector3D[] waypoints;
	public int waypointIndex;
	public GameObject spareTarget;
	/**
	 * Cleared by updateDead after the loss is reported, so that report runs once per death;
	 * respawn sets it back to true.
	 */
	public boolean alive;
	public int soldierType;

	/**
	 * respawn sets weaponType 1, fireInterval 2, spread 100, reloadTime 30 and maxShots 40 and
	 * leaves shotCount alone; fireInterval is a modulus in tryShoot and render, so it must stay
	 * above zero.
	 */
	public int weaponType, fireInterval, spread, reloadTime, shotCount, spareCounter, maxShots;

	public FriendlySoldier(Vector3D characterPos, boolean isAlly, int soldierType,String name) {
		isAllied = isAlly;
		this.soldierType =soldierType;
		this.name = name;
		waypointIndex = 0;
		isSitting = false;
		// On any other level waypoints stays null.
		if (GameAction.level == 5) {

			waypoints = new Vector3D[] {

					new Vector3D(-220, 6818, -72837),
					new Vector3D(10948, 7114, -68085),
					new Vector3D(8864, 2951, -30905),
					new Vector3D(6519, 1486, -13089),
					new Vector3D(-11470, 587, 10353),
					new Vector3D(-23527, -3191, 37770),
					new Vector3D(-25712, 310, 67767),
					new Vector3D(-6066, 12789, 79312),
					new Vector3D(4501, 19262, 73854),
					new Vector3D(4534, 20934, 59085)
					};
		}

		this.screenPoint = new Vertex();
		this.targetPosition = new Vector3D();
		this.lookPoint = new Vector3D();
		this.bloodEffect = new Blood();
		// Each soldier gets its own AnimationController over the shared Soldier mesh, so frames
		// and elapsed time are per soldier.
		this.bodyMesh = new MeshImage(Soldier.bodyMesh, new AnimationController(Soldier.walkingWithRifle, Soldier.bodyMesh));
		this.gunMesh = new MeshImage(Soldier.rifleMesh,null);
		this.muzzleFlash = new SpriteAdd3D(5);
		this.muzzleFlash.setTextures(new Texture[] {
				Soldier.fireTexture
				});
		// Because -1 is below 3, the first AI tick falls back to mode 1 or 0 unless a target is
		// already in range.
		this.mode = -1;
		// respawn runs before the texture override, so every field it sets is in place first; the
		// meshes must already exist at this point.
		respawn(characterPos);
		this.bodyMesh.textureOverride = new Texture[] { FriendlySoldier.sharedTexture };

		this.cameraMatrix = new Matrix();
	}

	/**
	 * Restores fighting state at position: health 100 and a bound size of 2000, which setBoundSize
	 * turns into a body size of 800 by 1500 (2000 / 2.5 and 2000 * 0.75).
	 */
	public void respawn(Vector3D position) {
		super.respawn(position);
		setHealth(100);
		setBoundSize(2000);
		weaponType = 1;
		fireInterval = 2;
		spread = 100;
		reloadTime = 30;
		maxShots = 40;
		strafeMode = ProjectBeta.random.nextInt(5);
		alive = true;
		stunTimer = 0;
	}

	/**
	 * Drops the name, vectors, blood effect and meshes; render and updateAlive dereference these,
	 * so the soldier must not be updated or drawn after this call.
	 */
	public final void idle() {
		name = null;
		targetPosition = null;
		lookPoint = null;
		bloodEffect.dispose();
		bloodEffect = null;
		bodyMesh.reset();
		bodyMesh = null;
		gunMesh.reset();
		gunMesh = null;
	}

	public void render(Graphics3D g3d, int clipX, int clipY, int clipWidth, int clipHeight) {

		// Same firing test as tryShoot, so a light is queued at head height on the ticks a shot is
		// due; it runs before the view test, so off-screen shots still add a light.
		if(canShoot &&stunTimer <2) {
		if(mode ==2 && hasAim) {

			if(getAge() % fireInterval == 0) {

				Texture.pendingLights.addElement(new LightGame( getBody().getTransform().tx,  getBody().getTransform().ty + getBody().getHeight(), getBody().getTransform().tz));

				}

			 }
               }
		Matrix view = g3d.combineWithView(getBody().getTransform());

		// Culled soldiers return here, before any mesh, flash or blood is queued.
		if (!Soldier.hitBox.isInView(g3d, view, clipX, clipY, clipWidth, clipHeight)) {
			return;
		}
		this.bodyMesh.applyTransform(view);
		g3d.addObject(this.bodyMesh);

		this.bodyMesh.alternateTransform = getBody().getTransform();
		// The bias is added after applyTransform has set this frame's depth.
		this.bodyMesh.depth += 2500;

		// soldierType 32 gets no gun and no muzzle flash.
		if (soldierType != 32) {

			if (this.mode == 0 || this.mode == 1 || this.mode == 3 || this.mode == 2) {
				if (isSitting == false) {

					this.gunMesh.setTransform(view, 0, 0, 0);
				}

				if (isSitting == true) {

					// Sitting lowers the gun 450 units to match the sitting animation.
					this.gunMesh.setTransform(view, 0, -450, 0);
				}
				this.gunMesh.applyTransform(view);
				g3d.addObject(this.gunMesh);
				this.gunMesh.alternateTransform = getBody().getTransform();
				this.gunMesh.depth += 2500;
			}

            if(canShoot &&stunTimer <2) {
			if(mode ==2 && hasAim) {

				if(getAge() % fireInterval == 0) {

					// The flash sits at (-15, 1680, 1080), dropped to 1225 (455 lower) when
					// sitting; its depth bias of 5000 is twice the 2500 given to the meshes.
					this.muzzleFlash.setOffset(0, -this.muzzleFlash.getWidth() / 2 - 0 * 40);
					muzzleFlash.getTopLeft().set(-15, 1680, 1080);
				if(isSitting == true) {

						muzzleFlash.getTopLeft().set(-15, 1225, 1080);

					}
				muzzleFlash.project(view,g3d);
				g3d.addObject(this.muzzleFlash);
				this.muzzleFlash.depth += 5000;

					}

				 }
               }
			// With maxShots 40 the count returns to 0 when drawn at 41, so the wrap happens at
			// draw time, not in shoot.
			if (this.shotCount > this.maxShots) {

				this.shotCount = 0;
			}
		}
		if (this.bloodPending) {

			this.bloodEffect.setPosition(getBody().getTransform().tx, getBody().getTransform().ty + getBody().getHeight(), getBody().getTransform().tz);
			this.bloodEffect.render(g3d, 7000);
			this.bloodPending = false;
		}
	}

	/**
	 * Per-tick AI. The target and movement block needs stunTimer at 0; soldierType 32 skips all of
	 * it and just faces the player, soldierType -1 also drives the camera, and Player.trackAlly
	 * runs for every type.
	 */
	protected void updateAlive(World w) {
		if (soldierType != 32) {
			if (mode == 0 || mode == 1) {
				isSitting = false;

				bodyMesh.animation.frames = Soldier.walkingWithRifle;
			}

	    if(GameAction.level ==3){

		// On level 3 health is set back to 100 every tick.
		setHealth(100);
		}

		if(stunTimer ==0){

		House h = w.getHouse();
		// A new target is searched only when none is held; a held target is kept until it dies.
		if (this.target == null) {
			this.target = findNearestTarget(h.getObjects());
		}
		if(target != null) {
			if(target.isDead()) {

				this.target = null;
				mode = 1;
				isSitting = false;
				bodyMesh.animation.frames = Soldier.walkingWithRifle;
			}

		}
		// dest is the same object as targetPosition, so every dest.set below moves the point
		// turnToward faces.
		Vector3D dest = this.targetPosition;
		boolean engaging = false;
		if (target != null) {
			canShoot = hasClearLine(h, target);
			long squaredDist = this.getBody().distanceSquared(target.getBody());
			// Squared distances avoid a square root: alertRange scales the squared sum of radii,
			// and the target must also be less than 120 degrees off the heading.
			if (canShoot && squaredDist <= square(this.getBody().getRadius() + target.getBody().getRadius()) * Soldier.alertRange
					&& isTargetBehind() == false) {
				this.mode = 2;
				engaging = true;
			}
		}
		// Modes below 3, -1 included, fall back to 1; the factor 4.0 on squared radii means the
		// player must be within twice the combined radius for mode 0.
		if (!engaging && mode <3) {
			this.mode = 1;
			if (isAllied && GameAction.squadOrder == 2 && this.getBody().distanceSquared(Player.instance.getBody()) <=
					square(this.getBody().getRadius() + Player.instance.getBody().getRadius()) * 4.0F) {
			this.mode = 0;
			}
		}

		if (this.mode == 1) {
			// The target point uses this soldier's own height, so only horizontal distance counts.
			if (MainGameCanvas.game.isInRange(getBody().getTransform().tx, getBody().getTransform().ty, getBody().getTransform().tz, targetPosition.x, getBody().getTransform().ty,
					targetPosition.z, getBody().getRadius()) == false) {

				if (isAllied && GameAction.squadOrder == 1 && isSitting == false) {

					// Animation time is age times the walk speed, keeping the walk cycle in step
					// with movement; every setSpeed below uses the same pairing.
					this.bodyMesh.animation.setElapsed(getAge() * 180);
					setSpeed(180);
				}
			}
			if (isAllied && GameAction.squadOrder == 2 && isSitting == false) {
				this.bodyMesh.animation.setElapsed(getAge() * 180);
				this.setSpeed(180);
				Matrix mP = Player.instance.getBody().getTransform();
				dest.set(mP.tx, mP.ty, mP.tz);

				Portal portal = null;
				// When findPortal returns a portal between this soldier's state and the player's,
				// its center replaces the player as destination.
				if (( portal = Soldier.findPortal(h, getState(), Player.instance.getState())) != null) {

					Soldier.computeCenter(portal,dest);
				}
			}
		}
		// escort route: walk while the player is near, advance once a waypoint is reached
		if(GameAction.level ==5){

		// With ten waypoints this holds while heading for index 9, so isAllied is set and the
		// message cleared and shown on each such tick; reaching that waypoint moves the index to
		// 10 and both blocks stop.
		if(waypointIndex == waypoints.length -1){

			isAllied = true;
			MainGameCanvas.clearMessages();
			MainGameCanvas.showMessage(MainGameCanvas.messages[78]);

		}
		// This destination overwrites what mode 1 chose above, while modes 2 and 3 still replace
		// it below.
		if(waypointIndex < waypoints.length) {
			Vector3D waypoint = waypoints[waypointIndex];
			dest.set(waypoint.x, waypoint.y, waypoint.z);
			Matrix mP = Player.instance.getBody().getTransform();

// Speed is applied here only while the player is within 5000 and the soldier is standing.
if(MainGameCanvas.game.isInRange(getBody().getTransform().tx, getBody().getTransform().ty, getBody().getTransform().tz, mP.tx, mP.ty, mP.tz, 5000)) {

	if(isSitting == false) {

				this.bodyMesh.animation.setElapsed(getAge() * 150);
				this.setSpeed(150);
				}

			}

// A waypoint counts as reached within 5000; the index becoming 1 and 5 triggers the two message
// groups.
if(MainGameCanvas.game.isInRange(getBody().getTransform().tx, getBody().getTransform().ty, getBody().getTransform().tz, waypoint.x, waypoint.y, waypoint.z, 5000)){

	waypointIndex = waypointIndex + 1;
	if (waypointIndex == 1) {
		MainGameCanvas.clearMessages();
		MainGameCanvas.showMessage(MainGameCanvas.messages[79]);
		MainGameCanvas.showMessage(MainGameCanvas.messages[80]);
		MainGameCanvas.showMessage(MainGameCanvas.messages[81]);
	}
	if (waypointIndex == 5) {
		MainGameCanvas.clearMessages();
		MainGameCanvas.showMessage(MainGameCanvas.messages[82]);
		MainGameCanvas.showMessage(MainGameCanvas.messages[83]);
	}

	}

	Portal portal = null;
	if (( portal = Soldier.findPortal(h, getState(), getState())) != null) {

		Soldier.computeCenter(portal,dest);
}



			}
			}


		// Mode 3 heads straight for the target, or for a portal center on the way to it.
		if (target != null && this.mode == 3) {
			Matrix mP = target.getBody().getTransform();
			this.targetPosition.set(mP.tx, mP.ty, mP.tz);
			this.setSpeed(180);
			this.bodyMesh.animation.setElapsed(getAge() * 180);
			Portal portal = null;
			if (( portal = Soldier.findPortal(h, getState(), target.getState())) != null) {

				Soldier.computeCenter(portal,dest);
			}
		}
		// Aim is checked before firing so tryShoot sees this tick's hasAim.
		if (target != null && this.mode == 2) {

			Matrix mP = target.getBody().getTransform();
			dest.set(mP.tx, mP.ty, mP.tz);
			checkAim();
			tryShoot();
		}
		updateBehavior();
		// SettingsBot.turnToward turns the heading toward x and z; it does not move the body.
		turnToward(this.targetPosition.x,this.targetPosition.z );
		renderTo(World.instance.graphics, 0);
		}
		if (stunTimer != 0) {
			// A step larger than the remaining time clamps to 0, e.g. 3 minus 5 gives 0, not -2.
			stunTimer = Math.max(stunTimer - MainGameCanvas.FPS(5), 0);
		}
		// camera follows this soldier
		if (soldierType == -1) {
								// The camera sits 1800 above the soldier and is aimed at
								// targetPosition with 2000 passed to traceCamera; the current room
								// then follows this soldier's state.
								Matrix ct = this.getBody().getTransform();
								cameraMatrix.setTranslation(ct.tx, ct.ty + 1800, ct.tz);
								 Camera.traceCamera(cameraMatrix, this.targetPosition.x, this.targetPosition.y, this.targetPosition.z,
								 2000);
								World.instance.graphics.applyMatrix(cameraMatrix);
								World.instance.setCurrentRoom(getState());
				                }
				}
				
				// this soldier just follows the player
				if (soldierType == 32) {

				// Faces the player every tick with the Normal animation; no speed is set here.
				Matrix m = Player.instance.getBody().getTransform();
				this.targetPosition.set(m.tx, m.ty, m.tz);
				turnToward(this.targetPosition.x,this.targetPosition.z );
				this.bodyMesh.animation.frames = Soldier.Normal;

					}
				    Player.trackAlly(this);
			}
	protected void updateDead(World w) {

		// mode is -1 before the test below, so the inner check always passes and the alive flag
		// alone limits the report, the rifle drop and the alliesLost count to the first dead tick.
		mode = -1;
		if (alive == true) {

			bodyMesh.animation.frames = Soldier.Normal;
			bodyMesh.animation.setElapsed(0);
			if (mode == -1) {

				GameAction.onAllyKilled();
				MainGameCanvas.showMessage(MainGameCanvas.replace(MainGameCanvas.messages[84], name, "#DEAD"));
				// The dropped rifle takes this soldier's weapon type, and the contains check keeps it
				// from being added twice.
				Gun g = new Gun(Soldier.rifleMesh, this.getBody().getTransform(), weaponType, 0, false);
				g.amount = 1;
				g.variant = 0;

				if (w.getHouse().objects.contains(g) == false) {
					w.getHouse().objects.addElement(g);
				}
				MainGameCanvas.alliesLost = (MainGameCanvas.alliesLost + 1);
				alive = false;
			}
		}
		super.updateDead(w);
	}

	/**
	 * Plays the rifle sound scaled by distance and adds one Bullet aimed at targetPosition.
	 */
	public void shoot(World w) {

		if (SoundEngine.sfxEnabled) {

			SoundEffects s = MainGameCanvas.loadSound("/sounds/effects/fx_m4.wav");
			// Volume is volume * 100 divided by a fifth of the distance: at volume 1.0 and
			// distance 50 that is 100 / 10 = 10.
			s.setVolume((int)(MainGameCanvas.volume * 100.0F / (MainGameCanvas.game.getDistance(this.getBody().getTransform().tx,  this.getBody().getTransform().ty,getBody().getTransform().tz, World.instance.graphics.getModelMatrix()) / 5.0F)));
			s.start();
		}
		// tempMatrix is a static scratch matrix shared by all GameObjects; it is filled from this
		// body and turned toward targetPosition just before the Bullet is built from it.
		tempMatrix.copyFrom(this.getBody().getTransform());
		Graphics3D.lookAt(tempMatrix, targetPosition.x, targetPosition.y, targetPosition.z);
		World.instance.getHouse().objects.addElement(new Bullet(tempMatrix, 5, 30000, 1, spread, spread, spread, getBody().getHeight(), this));
		shotCount++;
	}

	/**
	 * Sets the bound size on every call (1500 sitting, 2000 standing) and in mode 2 varies stance
	 * and movement.
	 */
	public void updateBehavior() {


		setBoundSize(2000);
		if(isSitting == true){

			setBoundSize(1500);
		}

		if (mode == 2) {

		// every 20 ticks pick a new stance and strafe direction
		if(getAge() % 20 == 0) {

			isSitting = false;
			// Values 12 to 19 of 0 to 19 sit, so each roll sits 8 times in 20.
			int request = ProjectBeta.random.nextInt(20);

			bodyMesh.animation.frames = Soldier.walkingWithRifle;
			this.bodyMesh.animation.setElapsed(0);

			if(request > 11) {

				bodyMesh.animation.frames = Soldier.sittingWithRifle;
				isSitting = true;
				bodyMesh.animation.setElapsed(0);
			}

			 strafeMode = ProjectBeta.random.nextInt(5);

			}

		// Movement applies only while standing; strafeMode 0 moves nothing.
		if(isSitting == false) {

		  if(strafeMode==1) {
		this.setSpeed(-180);
		this.bodyMesh.animation.setElapsed(getAge() * -180);
		   }

		  if(strafeMode==2) {
		this.setSpeed(180);
		this.bodyMesh.animation.setElapsed(getAge() * 180);
		   }

		  if(strafeMode==3) {
		this.getBody().accelerateSideways(-180);
		this.bodyMesh.animation.setElapsed(getAge() * -180);
		   }

		  if(strafeMode==4) {
		this.getBody().accelerateSideways(180);
		this.bodyMesh.animation.setElapsed(getAge() * 180);
		  }


		  }

		}
	}

	/**
	 * Compares the heading, taken from the m02 and m22 terms, with the angle to the target; a
	 * difference of 120 or more counts as behind. Heading 90 and target at 200 differ by 110 and
	 * return false. target must be non-null.
	 */
	public boolean isTargetBehind() {
		// Positions and axes are divided by WorldLoader.worldScale before the angles are taken.
		int originAngle = Matrix.normalizeDegrees(Matrix.computeAngle(0, 0, (int) (getBody().getTransform().m02 / WorldLoader.worldScale), (int) (getBody().getTransform().m22 / WorldLoader.worldScale)));
		int angleToTarget = MathUtils.getAnglez((int) (getBody().getTransform().tx / WorldLoader.worldScale), (int) (getBody().getTransform().tz / WorldLoader.worldScale), (int) (target.getBody().getTransform().tx / WorldLoader.worldScale), (int) (target
				.getBody().getTransform().tz / WorldLoader.worldScale));

		if (Math.abs(angleToTarget - originAngle) < 120) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same angle test as isTargetBehind, on unscaled values with a 13-degree window: heading 40
	 * and target at 50 differ by 10, so hasAim becomes true.
	 */
	public void checkAim() {
		this.hasAim = false;
		int originAngle = Matrix.normalizeDegrees(Matrix.computeAngle(0, 0, getBody().getTransform().m02, getBody().getTransform().m22));
		int angleToTarget = MathUtils.getAnglez(getBody().getTransform().tx, getBody().getTransform().tz, target.getBody().getTransform().tx, target.getBody().getTransform().tz);
		if (Math.abs(angleToTarget - originAngle) < 13) {
			this.hasAim = true;
		}
	}

	/**
	 * Fires when the line is clear, stunTimer is below 2, mode is 2 with aim, and age is a
	 * multiple of fireInterval, which is every second tick at 2.
	 */
	void tryShoot() {
		 if(canShoot &&stunTimer <2) {
			if(mode ==2 && hasAim) {

				if(getAge() % fireInterval == 0) {
					shoot(World.instance);
				    }
				}
			   }

	}

	/**
	 * Projects the point at body height into screen space and leaves it in screenPoint; nothing is
	 * drawn here.
	 */
	public void paintOverlay(Graphics3D g3d, Graphics g2d, int sx, int sy) {

		this.screenPoint.set(getBody().getTransform().tx, getBody().getTransform().ty + getBody().getHeight(), getBody().getTransform().tz);
		World.instance.graphics.projectVertex(this.screenPoint, World.instance.graphics.getViewMatrix());
	}


	public void paint(Graphics g) {
		if (GameAction.debugDraw == true) {

			// isInView is called only for the bounds it leaves in hitBox; its result is ignored
			// and the green rectangle is offset by the viewport.
			Soldier.hitBox.isInView(World.instance.graphics, World.instance.graphics.combineWithView(getBody().getTransform()), 0, 0, World.instance.graphics.width, World.instance.graphics.height);
			int x = Soldier.hitBox.getMinX();
			int y = Soldier.hitBox.getMinY();
			int boxWidth = Soldier.hitBox.getMaxX() - x;
			int boxHeight = Soldier.hitBox.getMaxY() - y;
			g.setColor(0, 255, 0);
			g.drawRect(x + MainGameCanvas.viewportX, y + MainGameCanvas.viewportY, boxWidth, boxHeight);

		}

	}
}
