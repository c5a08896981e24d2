package SyroRel;

import java.util.Vector;

/**
 * An enemy tank with a turret.
 * It turns its turret to the nearest enemy (the player or an ally) within RANGE that it can see
 * from twice its body height, and fires a shell at it every SHELL_TICKS ticks while the turret
 * points at it. An active tank keeps turning to the nearest
 * enemy even out of sight; an inactive one waits until it sees one, and is active from then on.
 * Only blasts hurt it (rockets, air strikes); it blows up once and its wreck stays and smokes.
 */
public class Abrams extends GameObject {
	/**
	 * RANGE is compared squared in long: 45000 squared is 2,025,000,000, already close to the int
	 * limit.
	 */
	private static final int RANGE = 45000, SHELL_TICKS = 60, SHELL_DAMAGE = 50, HEALTH = 300;
	public Matrix turretMatrix = new Matrix();
	public boolean active;
	/** Stun countdown: a grenade sets it to 255. */
	public int stunTimer;
	private final Mesh hull, turret;

	/**
	 * Model /3d/map_objects/abrams.3d: the hull, then the turret above it, in the tank's own space
	 * with the gun along +z; texture /textures/map_objects/abrams.png. heading is the yaw in degrees.
	 */
	public Abrams(int x, int y, int z, boolean active, int heading) {
		getBody().getTransform().setTranslation(x, y, z);
		getBody().getTransform().rotateY(heading);
		// The turret starts along the hull's heading; from then on only turretMatrix turns, and
		// the hull keeps its heading.
		turretMatrix.copyFrom(getBody().getTransform());
		this.active = active;
		Texture texture = Texture.load("/textures/map_objects/abrams.png");
		Mesh[] meshes = Room.loadMeshes("/3d/map_objects/abrams.3d", 18.0f, 18.0f, 18.0f, 0, 0);
		hull = meshes[0];
		turret = meshes[1];
		hull.setTextures(new Texture[]{texture});
		turret.setTextures(new Texture[]{texture});
		setBoundSize(hull.maxY() - hull.minY());
		setHealth(HEALTH);
	}

	public void updatePhysics(World world) {
		super.updatePhysics(world);
		Matrix body = getBody().getTransform();
		// Heavy: whatever pushed it, it stands on the floor under it.
		body.ty = getBody().groundY;
		// The turret follows the hull's position every tick but keeps its own rotation.
		turretMatrix.setTranslation(body.tx, body.ty, body.tz);
		if (isDead()) {
			// applyDamage set age back to 0 on the killing hit, so this is the first tick after it.
			if (getAge() == 1) {
				world.getHouse().objects.addElement(new Explosion(body.tx, body.ty + getBody().getHeight(), body.tz));
			}
			// Smoke rises every third frame for as long as the wreck stays, each puff sized 15 to
			// 50.
			if (GameAction.frameCount % 3 == 0) {
				world.getHouse().objects.addElement(new Smoke2(body.tx, body.ty + getBody().getHeight(), body.tz,
						ProjectBeta.random.nextInt(36) + 15));
			}
			return;
		}
		if (stunTimer != 0) {
			// Stunned: counts down as a soldier's cooldown does, and neither aims nor fires.
			stunTimer = Math.max(stunTimer - MainGameCanvas.FPS(5), 0);
			return;
		}
		GameObject target = findTarget(world.getHouse().getObjects());
		if (target == null) {
			return;
		}
		boolean seen = canSee(world.getHouse(), target);
		// Once set, active is never cleared here, so a tank that has seen an enemy stays active.
		active |= seen;
		if (!active) {
			return;
		}
		Matrix t = target.getBody().getTransform();
		// The target's height is replaced by the turret's own, so the turret turns only about the
		// vertical axis.
		Graphics3D.lookAt(turretMatrix, t.tx, turretMatrix.ty, t.tz);
		// It fires only on ticks whose age is a multiple of 60, and only while it sees the target;
		// an active tank out of sight turns but holds fire.
		if (seen && getAge() % SHELL_TICKS == 0 && isAimed(t)) {
			fire(target);
		}
	}

	/** Tanks are never removed: the wreck stays. */
	public boolean isRemovable() {
		return false;
	}

	/** The nearest living Player or FriendlySoldier within RANGE, or null. */
	private GameObject findTarget(Vector objects) {
		GameObject nearest = null;
		long min = (long) RANGE * RANGE;
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			if (!o.isDead() && (o instanceof Player || o instanceof FriendlySoldier)) {
				long d = getBody().distanceSquared(o.getBody());
				if (d < min) {
					min = d;
					nearest = o;
				}
			}
		}
		return nearest;
	}

	/** A ray from twice the body height to the target's head meets no wall. */
	private boolean canSee(House house, GameObject target) {
		Matrix m = getBody().getTransform(), t = target.getBody().getTransform();
		int eye = m.ty + 2 * getBody().getHeight();
		GameAction.ray.reset();
		GameAction.ray.getStart().set(m.tx, eye, m.tz);
		GameAction.ray.getEnd().set(t.tx - m.tx, t.ty + target.getBody().getHeight() - eye, t.tz - m.tz);
		house.raycast(getState(), GameAction.ray);
		return !GameAction.ray.isHit();
	}

	/** The turret points within 10 degrees of the target's bearing. */
	private boolean isAimed(Matrix t) {
		// The gun lies along +z, so m02 and m22 give the turret's heading on the ground.
		int heading = Matrix.computeAngle(0, 0, turretMatrix.m02, turretMatrix.m22);
		int bearing = MathUtils.getAnglez((int) (turretMatrix.tx / WorldLoader.worldScale), (int) (turretMatrix.tz / WorldLoader.worldScale),
				(int) (t.tx / WorldLoader.worldScale), (int) (t.tz / WorldLoader.worldScale));
		// Within 10 degrees on either side counts as aimed. Example: bearing 3 and heading 358
		// give 5, which is aimed.
		int d = Matrix.normalizeDegrees(bearing - heading);
		return d < 10 || d > 350;
	}

	/**
	 * A shell from the gun's muzzle (the turret's front, at twice the body height) straight at the
	 * target's middle: a Bullet of the enemies' kind (type 2) that takes SHELL_DAMAGE.
	 */
	private void fire(GameObject target) {
		Matrix t = target.getBody().getTransform();
		int reach = turret.maxZ();
		// A copy, so firing never moves the turret.
		Matrix m = new Matrix(turretMatrix);
		// The muzzle is at the turret's front edge, at the same height as the eye that canSee
		// uses.
		m.translateLocal(0, 2 * getBody().getHeight(), reach);
		SettingsBot.scratchA.set(t.tx - m.tx, t.ty + target.getBody().getHeight() / 2 - m.ty, t.tz - m.tz);
		SettingsBot.applyRotation(m);
		if (SoundEngine.sfxEnabled) {
			SoundEffects sound = MainGameCanvas.loadSound("/sounds/effects/fx_explosion.wav");
			sound.setVolume(MainGameCanvas.sfxVolume);
			sound.start();
		}
		World.instance.getHouse().objects.addElement(new Bullet(m, SHELL_DAMAGE, 30000, 2, 0, 0, 0, 0, this));
	}

	public void render(Graphics3D g, int x, int y, int width, int height) {
		g.projectMesh(hull, g.combineWithView(getBody().getTransform()));
		g.addMesh(hull, x, y, width, height);
		g.projectMesh(turret, g.combineWithView(turretMatrix));
		g.addMesh(turret, x, y, width, height);
	}
}
