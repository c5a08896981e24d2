package SyroRel;

/**
 * A weapon dropped by a dead soldier: falls and bounces, explosions push it, and the player picks
 * it up by walking over it.
 */
public class Gun {
	/** Radius of its sphere against the House, and the vertical speed lost per tick in the air. */
	static final int RADIUS = 200, GRAVITY = 30;

	public Mesh mesh;
	public MeshImage image;
	public Matrix matrix = new Matrix();
	public Vector3D velocity = new Vector3D(), oldPosition = new Vector3D();
	public boolean deleted, initialized;
	/** kind is the weapon's kind (0 pistol, 1 rifle, 2 shotgun), variant picks the weapon of that kind, amount the magazines in it. */
	public int kind, variant, bounces, spin, amount = 1;

	public Gun(Mesh mesh, Matrix at, int weaponId, int variant, boolean unused) {
		this.mesh = mesh;
		image = new MeshImage(mesh, null);
		if (at != null) {
			matrix.copyFrom(at);
		}
		this.kind = weaponId;
		this.variant = variant;
	}

	/**
	 * One tick: it is tossed up spinning when dropped, falls, is kept out of walls, bounces on the
	 * floor until it rests, and is taken when the living player reaches it.
	 */
	public void update() {
		// On the first tick the gun is tossed up by 150 and given a spin of -20 to 20 degrees per
		// tick.
		if (!initialized) {
			initialized = true;
			velocity.y += 150;
			spin = ProjectBeta.random.nextInt(41) - 20;
		}
		oldPosition.set(matrix.tx, matrix.ty, matrix.tz);
		velocity.y -= GRAVITY;
		// as for a grenade, a step is at most 0.8 of the radius, so a push cannot carry it through a wall
		Vector3D step = Character.tempVector;
		step.set(MainGameCanvas.FPS(velocity.x), MainGameCanvas.FPS(velocity.y), MainGameCanvas.FPS(velocity.z));
		// The limit is 200 * 200 * 16 / 25 = 25600 = 160 squared, so no step is longer than 160.
		if (step.lengthSquared() > RADIUS * RADIUS * 16 / 25) {
			step.setLength(RADIUS * 4 / 5);
		}
		matrix.tx += step.x;
		matrix.ty += step.y;
		matrix.tz += step.z;
		House house = World.instance.getHouse();
		int room = house.findRoom(-1, matrix.tx, matrix.tz);
		// The matrix sits at the gun's bottom; the sphere's centre is one radius above it.
		Vector3D centre = new Vector3D(matrix.tx, matrix.ty + RADIUS, matrix.tz);
		if (house.collideSphere(room, centre, RADIUS)) {
			matrix.setTranslation(centre.x, centre.y - RADIUS, centre.z);
		}
		// The floor is looked for from the sphere's centre downward.
		int ground = house.getFloorHeight(room, matrix.tx, matrix.ty + RADIUS, matrix.tz);
		if (ground != Integer.MAX_VALUE && ground >= matrix.ty) {
			matrix.ty = ground;
			// each bounce keeps half the speed; a slow one ends the bouncing
			velocity.y = velocity.y < -2 * GRAVITY ? -velocity.y / 2 : 0;
			// Each ground contact takes a quarter of the sideways speed: 100 becomes 75.
			velocity.x -= velocity.x >> 2;
			velocity.z -= velocity.z >> 2;
			if (velocity.y != 0) {
				bounces++;
			}
		}
		// It spins only while moving up or down, so a resting gun stays still.
		if (velocity.y != 0) {
			matrix.rotateY(spin);
		}
		Matrix at = Player.instance.getBody().getTransform();
		if (!Player.instance.isDead() && MainGameCanvas.game.isInRange(matrix.tx, matrix.ty, matrix.tz, at.tx, at.ty, at.tz,
				2 * Player.instance.getBody().getRadius())) {
			pickUp(MainGameCanvas.game.arsenal);
		}
	}

	/**
	 * The weapon of its kind (the variant picks among MainGameCanvas.Pistols, AssaultRifles or
	 * Shotguns) goes to the slot of that kind: the player takes its magazines when the slot holds
	 * the same weapon, and else takes the weapon in place of the slot's.
	 */
	void pickUp(Arsenal arsenal) {
		int[] ids = kind == 0 ? MainGameCanvas.Pistols : kind == 1 ? MainGameCanvas.AssaultRifles : MainGameCanvas.Shotguns;
		// The modulo maps any variant into the table.
		int id = ids[variant % ids.length];
		Weapon held = kind == 0 ? MainGameCanvas.Pistol : kind == 1 ? MainGameCanvas.Gun_1 : MainGameCanvas.Gun_2;
		if (held.id == id) {
			held.setReserve(held.getReserve() + amount);
		} else {
			Weapon taken = ChoiceWeapons.createWeapon(id);
			taken.setReserve(amount);
			held.unload();
			// Arsenal slots are indexed by weapon id, so the old id's slot is emptied.
			arsenal.weapons[held.id] = null;
			arsenal.weapons[id] = taken;
			if (kind == 0) {
				MainGameCanvas.Pistol = taken;
			} else if (kind == 1) {
				MainGameCanvas.Gun_1 = taken;
			} else {
				MainGameCanvas.Gun_2 = taken;
			}
			arsenal.loadWeaponIcons();
			// Selections that pointed at the dropped weapon move to the new one.
			if (arsenal.weaponIndex == held.id) {
				arsenal.weaponIndex = id;
			}
			if (arsenal.currentIndex == held.id) {
				arsenal.currentIndex = id;
				if (ChoiceWeapons.selected == held.id) {
					ChoiceWeapons.selected = id;
				}
				taken.activate(0, 0);
				MainGameCanvas.Weapons_Now = taken;
			}
		}
		deleted = true;
		World.instance.getHouse().objects.removeElement(this);
	}

	public void render(Graphics3D g) {
		image.applyTransform(g.combineWithView(matrix));
		g.addObject(image);
	}
}
