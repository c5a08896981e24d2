package SyroRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of the weapon table (/txt/weapons.txt): fires bullets from the view, keeps its magazine
 * and reserve, and draws itself and its sight on the HUD. Per weapon: WEAPONS its name (its image
 * is /image2d/weapons/name.png), FIRE_X_Y the spread of a shot, DAMAGE_VALUE, DELAY the ticks
 * between shots, CAPACITY, CROSSHAIR, BULLET the bullets per shot, BALLISTICS their step per tick,
 * EXPLOSION makes them explode, SOUND the shot, DATA the kind (0 pistol, 1 rifle, 2 shotgun).
 * Arsenal gives the last row 100 rounds and 100 magazines, and its magazine never runs dry.
 */
public class Weapon {
	public static Image[] weaponImages, bloodImages;
	public static int switchOffset, gripType, drawMode;
	/** Ticks a reload takes, and the magazines a new weapon comes with. */
	static final int RELOAD_TICKS = 30, START_MAGAZINES = 3;

	public final int id;
	public Image sightImage;
	public int Scale, fireTimer, aimX, aimY, aimZ;
	public boolean firing;
	public Ammunition magazine;

	private final int spreadX, spreadY, damage, delay, bullets, speed;
	private final boolean crosshair, explosion;
	private final String sound;

	public Weapon(float fireX, float fireY, float damage, float delay, float recoil, boolean twoHands, int capacity,
			int unused, boolean crosshair, int bullet, int ballistics, boolean explosion, String sound, int id,
			String sight, int data) {
		this.id = id;
		// The casts drop fractions: a FIRE_X of 2.7 gives a spread of 2.
		spreadX = (int) fireX;
		spreadY = (int) fireY;
		this.damage = (int) damage;
		this.delay = (int) delay;
		this.crosshair = crosshair;
		bullets = bullet;
		speed = ballistics;
		this.explosion = explosion;
		this.sound = sound;
		magazine = new Ammunition(id, RELOAD_TICKS);
		// Ammunition's capacity holds the rounds in the magazine and its ammo the magazines in
		// reserve; getAmmo and getReserve below map them back.
		magazine.setCapacity(capacity);
		magazine.setAmmo(START_MAGAZINES);
	}

	/**
	 * After WorldLoader.load: sizes the tables Arsenal fills by the weapon table, and groups the
	 * weapon ids by their kind (DATA) into MainGameCanvas.Pistols, AssaultRifles and Shotguns.
	 */
	public static void loadTable() {
		String[] kinds = WorldLoader.config.getStringArray("DATA", '\n');
		Arsenal.slotCount = kinds.length;
		// before the Arsenal, whose carry-over unloads the weapons it replaces
		weaponImages = new Image[kinds.length];
		MainGameCanvas.weaponIcons = new Image[kinds.length + 4];
		MainGameCanvas.Pistols = idsOfKind(kinds, 0);
		MainGameCanvas.AssaultRifles = idsOfKind(kinds, 1);
		MainGameCanvas.Shotguns = idsOfKind(kinds, 2);
	}

	/**
	 * Counts first, then fills, so the array is exactly as long as the matches. Ids keep table
	 * order, and a kind with no rows gives an empty array.
	 */
	private static int[] idsOfKind(String[] kinds, int kind) {
		int n = 0;
		for (int i = 0; i < kinds.length; i++) {
			if (Integer.parseInt(kinds[i]) == kind) {
				n++;
			}
		}
		int[] ids = new int[n];
		n = 0;
		for (int i = 0; i < kinds.length; i++) {
			if (Integer.parseInt(kinds[i]) == kind) {
				ids[n++] = i;
			}
		}
		return ids;
	}

	/**
	 * Run by Arsenal once the icons are loaded: the table of weapon images (each weapon's WEAPONS
	 * name under /image2d/weapons/, loaded on activation), and the models of the bullets (the
	 * player's and the others' tracers) and of the grenades (as Soldier.loadAssets builds its grenade),
	 * and the splashes of blood that a hit puts on the screen (ScreenBlood).
	 */
	public static void initAll() {
		if (bloodImages == null) {
			bloodImages = new Image[3];
			for (int i = 0; i < bloodImages.length; i++) {
				bloodImages[i] = MainGameCanvas.loadImage("/image2d/blood/blood_" + i + ".png");
			}
		}
		if (Bullet.bulletMesh == null) {
			// Loaded twice so that bulletMesh and traceMesh are separate meshes; they share one
			// texture array.
			Bullet.bulletMesh = Room.loadMeshes("/3d/bullet.3d", 1, 1, 1, 0, 0)[0];
			Bullet.traceMesh = Room.loadMeshes("/3d/bullet.3d", 1, 1, 1, 0, 0)[0];
			Bullet.bulletMesh.setTextures(new Texture[] {Texture.load("/textures/bullet.png")});
			Bullet.traceMesh.setTextures(Bullet.bulletMesh.getTextures());
		}
		if (Grenade.mesh == null) {
			Grenade.mesh = Room.loadMeshes("/3d/plank.3d", 2, 2, 15, 0, 0)[0];
			Grenade.mesh.setTextures(new Texture[] {Texture.load("/textures/grenade.png")});
		}
	}

	/** Takes the weapon in hand: its image is loaded and it starts ready to fire. */
	public void activate(int a, int b) {
		if (weaponImages[id] == null) {
			String name = WorldLoader.config.getStringArray("WEAPONS", '\n')[id];
			weaponImages[id] = Arsenal.scaleImage(MainGameCanvas.loadImage("/image2d/weapons/" + name + ".png"),
					MainGameCanvas.imageScale, MainGameCanvas.imageScale);
		}
		firing = false;
		fireTimer = 0;
		GameAction.aiming = false;
	}

	public void destroy() {
		unload();
		sightImage = null;
	}

	/** Drops the weapon's image; it is loaded again when the weapon is next activated. */
	public void unload() {
		weaponImages[id] = null;
	}

	/** A weapon charges while its magazine reloads: it can neither fire nor aim, nor be switched. */
	public boolean isCharging() {
		return magazine.isReloading();
	}

	public int getCharge() {
		return magazine.getReloadPercent();
	}

	/** Rounds in the magazine. */
	public int getAmmo() {
		return magazine.getCapacity();
	}

	public void setAmmo(int ammo) {
		magazine.setCapacity(ammo);
	}

	/** Magazines in reserve. */
	public int getReserve() {
		return magazine.getAmmo();
	}

	public void setReserve(int reserve) {
		magazine.setAmmo(reserve);
	}

	/**
	 * One frame of the weapon in hand: the reload runs while it is selected, the sight zooms while
	 * aiming, and a held trigger fires each time the delay runs out; an empty magazine reloads.
	 */
	public void update() {
		if (GameAction.reloadStarted) {
			GameAction.reloadStarted = false;
			SoundRun1.playReloadSound();
		}
		if (ChoiceWeapons.selected == id) {
			magazine.tickReload();
		}
		if (!isCharging()) {
			drawMode = 0;
		}
		// fireTimer counts down before the trigger test, so shots come every delay frames. With
		// delay 5, a shot on frame 10 is followed by one on frame 15.
		if (fireTimer > 0) {
			fireTimer--;
		}
		GameAction.zoomMode = GameAction.viewMode = GameAction.aiming ? 1 : 0;
		GameAction.zoomFactor = GameAction.aiming ? Scale : 4096;
		if (firing && fireTimer == 0 && !isCharging() && !GameAction.weaponSwitching && !Player.switchLocked) {
			if (magazine.getAvailableCapacity() > 0) {
				fire();
			} else {
				// An empty magazine starts its reload instead of firing, and fireTimer is left as
				// it is.
				magazine.startReload();
			}
		}
	}

	/** Shoots the player's bullets (type 0) from its eyes along the view, and plays the shot. */
	void fire() {
		Player player = Player.instance;
		// All the bullets of one shot cost a single round: a row with BULLET 8 fires 8 bullets for
		// 1 round.
		for (int i = 0; i < bullets; i++) {
			Bullet bullet = new Bullet(player.getBody().getTransform(), damage, -speed, 0, spreadX, spreadY, 0,
					player.getBody().getHeight(), player);
			bullet.explosive = explosion;
			World.instance.getHouse().objects.addElement(bullet);
		}
		magazine.reduceCapacity(1);
		fireTimer = delay;
		if (SoundEngine.sfxEnabled) {
			SoundEffects shot = MainGameCanvas.loadSound(sound);
			shot.setVolume(MainGameCanvas.sfxVolume);
			shot.start();
		}
	}

	/**
	 * Draws the weapon at the bottom of the view (lowered while switching or reloading, swaying as
	 * the player walks) and its crosshair, or only its sight while aiming.
	 */
	public void draw(Graphics g, int x, int y, int width, int height) {
		int cx = x + width / 2, cy = y + height / 2;
		// When there is a sight image, aiming draws only the sight, with neither the weapon nor
		// the crosshair.
		if (GameAction.aiming && sightImage != null) {
			g.drawImage(sightImage, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		Image image = weaponImages[id];
		if (image != null) {
			// The table index advances by 20 per legOffset step and wraps at 360, so the sway
			// repeats every 18 steps.
			int sway = Matrix.sinTable[GameAction.legOffset * 20 % 360] * width / 40 >> 14;
			// abs(sway)/2 lowers the image at both ends of the swing, and drawMode 1 lowers it by
			// half its height.
			g.drawImage(image, cx + sway + gripType * width / 6,
					y + height + switchOffset + drawMode * image.getHeight() / 2 + Math.abs(sway) / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (crosshair) {
			g.setColor(0xFFFFFF);
			g.drawLine(cx - 4, cy, cx + 4, cy);
			g.drawLine(cx, cy - 4, cx, cy + 4);
		}
	}

	/**
	 * Places a decal where a shot hit a wall: a square across the two axes the wall spans (the
	 * decal's init divides away the part along the normal).
	 */
	public void addTrace(Vector3D point, Mesh mesh, Vector3D normal, Object trace) {
		// The corners span the two axes other than the normal's largest component, with ties going
		// to y and then x. A normal of (0, -3, 1) puts them in the x-z plane.
		int ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
		Vector3D[] c = new Vector3D[4];
		for (int i = 0; i < 4; i++) {
			int u = i == 0 || i == 3 ? 1 : -1, v = i < 2 ? 1 : -1;
			c[i] = ay >= ax && ay >= az ? new Vector3D(u, 0, v) : ax >= az ? new Vector3D(0, u, v) : new Vector3D(u, v, 0);
		}
		// trace must be a Trace or a TraceBullet; anything else fails the cast.
		if (trace instanceof Trace) {
			((Trace) trace).init(point.x, point.y, point.z, c[0], c[1], c[2], c[3], normal);
		} else {
			((TraceBullet) trace).init(point.x, point.y, point.z, c[0], c[1], c[2], c[3], normal);
		}
	}
}
