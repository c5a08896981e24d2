package SyroRel;

import java.util.Vector;

/**
 * A truck: bullets damage it, blasts wreck it, and a wreck burns.
 * state is 2 while the truck is whole and 0 once it is a wreck. A truck whose health a bullet or a
 * rocket drops below 1 is destroyed; a grenade sets exploded. Either way the next update blows it
 * up once, like a Car, and the wreck then burns for lifetime ticks.
 */
public class Ural {
	public Mesh mesh;
	public Matrix transform = new Matrix();
	public int health = 100, state, lifetime, velocity, pitchSpeed, rotationSpeed;
	public boolean destroyed, exploded, wrecked, guided, fire;
	public String modelName;
	/** The flame on a burning wreck, drawn relative to transform. */
	private final Fire flame;

	/**
	 * modelName names both files: /3d/map_objects/cars/NAME.3d, scaled by sx, sy, sz, and its
	 * texture /textures/map_objects/cars/NAME.png. The mesh stays in model space and is drawn
	 * through transform.
	 */
	public Ural(int x, int y, int z, int lifetime, int sx, int sy, int sz, String modelName) {
		this.lifetime = lifetime;
		this.modelName = modelName;
		transform.setTranslation(x, y, z);
		state = 2;
		mesh = Room.loadMeshes("/3d/map_objects/cars/" + modelName + ".3d", sx, sy, sz, 0, 0)[0];
		mesh.setTextures(new Texture[]{Texture.load("/textures/map_objects/cars/" + modelName + ".png")});
		mesh.setTexture(0);
		if (Fire.textures == null) {
			Fire.loadTextures();
		}
		// The flame is placed at height mesh.maxY() in model space and drawn through transform, so
		// it stays on the truck wherever it stands.
		flame = new Fire(0, mesh.maxY(), 0);
	}

	public void update() {
		// blowUp sets wrecked along with destroyed, so this runs only once. destroyed stays true,
		// and without the wrecked test the blast would repeat every tick.
		if (!wrecked && (destroyed || exploded)) {
			blowUp();
		}
		// lifetime only counts down while the wreck burns, and the burning stops when it reaches
		// 0.
		if (fire && --lifetime <= 0) {
			fire = false;
		}
		// A damaged truck and a burning wreck smoke, on one frame in three like a Car.
		if ((fire || !wrecked && health < 50) && GameAction.frameCount % 3 == 0) {
			// The last Smoke2 argument runs from 15 to 50, since nextInt(36) yields 0..35.
			World.instance.getHouse().objects.addElement(new Smoke2(transform.tx, transform.ty + mesh.maxY(),
					transform.tz, ProjectBeta.random.nextInt(36) + 15));
		}
	}

	/** As Car's blast: 100 damage to each living character within 7000, then the wreck. */
	private void blowUp() {
		Vector gameObjects = World.instance.getHouse().getObjects();
		for (int j = 0; j < gameObjects.size(); j++) {
			GameObject obj = (GameObject) gameObjects.elementAt(j);
			if (!obj.isDead() && (obj instanceof Dog || obj instanceof Player
					|| obj instanceof Soldier || obj instanceof FriendlySoldier)) {
				Matrix m = obj.getBody().getTransform();
				if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, m.tx, m.ty, m.tz, 7000)) {
					obj.applyDamage(null, 100);
					if (obj instanceof Player) {
						MainGameCanvas.deathCause = 2;
					}
				}
			}
		}
		World.instance.getHouse().objects.addElement(new Explosion(transform.tx, transform.ty, transform.tz));
		Vertex[] vertices = mesh.getVertices();
		for (int i = vertices.length - 1; i >= 0; i--) {
			Graphics3D.jitterVertex(vertices[i], 150);
		}
		// Once wrecked is set, a wreck smokes only while fire is on; its health no longer counts.
		health = 0;
		state = 0;
		destroyed = true;
		wrecked = true;
		// A truck placed with a lifetime of 0 or less is wrecked without burning.
		fire = lifetime > 0;
	}

	public void render(Graphics3D g3d) {
		g3d.projectMesh(mesh, g3d.combineWithView(transform));
		g3d.addMesh(mesh, 0, 0, 0, 0);
		SettingsBot.offsetObjects(mesh, 2500);
		if (fire) {
			flame.renderAt(g3d, transform);
		}
	}

	public boolean intersectsSphere(Vector3D position, int radius) {
		return SphereCast.castSphereTransformed(mesh, transform, position, radius);
	}

	/** Sets ray.hitMesh to mesh when the truck is the nearest hit, which is how bullets find it. */
	public void castRay(Ray ray) {
		RayCast2.intersectMeshTransformed(mesh, ray, 0, transform);
	}
}
