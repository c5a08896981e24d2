package SyroRel;

/**
 * The running level: the House, the renderer and camera, the bots and spawn points; updates and
 * draws everything each frame.
 */
public class World {
	public static World instance;
	public static boolean paused;
	public static Apache apache;
	public static Target[] targets;
	public static Abrams[] turrets;
	/** The scripted helicopters; MeshImage spins their rotors (rotorImage) by rotation about transform. */
	public static ApacheWorldObject[] linkedObjects;

	public Graphics3D graphics;
	public Camera camera;
	public SettingsBot[] bots = new SettingsBot[0];
	public WorldLoader[] spawners = new WorldLoader[0];
	private House house;

	public House getHouse() {
		return house;
	}

	public void setCurrentRoom(int room) {
	}
}
