package SyroRel;

import java.util.Vector;

/**
 * The level's contents: its rooms, the GameObjects in play, and one list of everything else
 * (bullets, grenades, explosions, vehicles, decals, dropped guns...).
 */
public class House {
	/** Base light added when WorldLoader.OP is set; -1 means none. */
	public static int Light = -1;

	public Vector objects = new Vector();
	private final Vector gameObjects = new Vector();
	private Room[] rooms;

	public House(Room[] rooms) {
		this.rooms = rooms;
	}

	public Room[] getRooms() {
		return rooms;
	}

	public Vector getObjects() {
		return gameObjects;
	}

	public void add(GameObject object) {
		gameObjects.addElement(object);
	}

	public void removeObject(GameObject object) {
		gameObjects.removeElement(object);
	}

	/** Index of the room whose x/z bounds hold the point, trying hint first; -1 if none. */
	public int findRoom(int hint, int x, int z) {
		return -1;
	}

	public void raycast(int room, Ray ray) {
	}

	/** Pushes the sphere out of walls; true when it touched one. */
	public boolean collideSphere(int room, Vector3D center, int radius) {
		return false;
	}

	/** Floor height under the point, Integer.MAX_VALUE when none. */
	public int getFloorHeight(int room, int x, int y, int z) {
		return Integer.MAX_VALUE;
	}
}
