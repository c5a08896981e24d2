package SyroRel;

import java.util.Vector;

/**
 * The level's contents: its rooms, the GameObjects in play, and one list of everything else
 * (bullets, grenades, explosions, vehicles, decals, dropped guns...).
 */
public class House {
	/** Base light added when WorldLoader.ambientEnabled is set; -1 means none. */
	public static int ambientLight = -1;
	/** How far below a point getFloorHeight looks for a floor. */
	private static final int FLOOR_REACH = 20000;

	public Vector objects = new Vector();
	/**
	 * getObjects returns this list, not objects.
	 */
	private final Vector gameObjects = new Vector();
	private Room[] rooms;
	private final Ray floorRay = new Ray();

	public House(Room[] rooms) {
		this.rooms = rooms;
	}

	public Room[] getRooms() {
		return rooms;
	}

	public Vector getObjects() {
		return gameObjects;
	}

	/** The object comes into play in the room it stands in. */
	public void add(GameObject object) {
		object.setState(findRoom(-1, object.getWidth(), object.getDepth()));
		gameObjects.addElement(object);
	}

	public void removeObject(GameObject object) {
		gameObjects.removeElement(object);
	}

	/** Index of the room whose x/z bounds hold the point, trying hint first; -1 if none. */
	public int findRoom(int hint, int x, int z) {
		// The hint is tried first; the search then takes the first room in index order whose
		// inclusive bounds hold the point.
		if (hint >= 0 && hint < rooms.length && holds(rooms[hint], x, z)) {
			return hint;
		}
		for (int i = 0; i < rooms.length; i++) {
			if (holds(rooms[i], x, z)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean holds(Room r, int x, int z) {
		return x >= r.minX && x <= r.maxX && z >= r.minZ && z <= r.maxZ;
	}

	/**
	 * True when things in room other can touch things in room: the same room, a room it has a
	 * portal to, or either being -1 (outside every room, which reaches all of them).
	 */
	private boolean near(int room, int other) {
		// -1 reaches every room. Other rooms touch only through a direct portal, one step away.
		if (room < 0 || other < 0 || room == other) {
			return true;
		}
		Portal[] portals = rooms[room].getPortals();
		for (int i = 0; i < portals.length; i++) {
			if (portals[i].getRoom().getId() == other) {
				return true;
			}
		}
		return false;
	}

	/** Keeps in ray the nearest hit on the walls it reaches and on the doors, cars, trees and targets in the rooms it reaches. */
	public void raycast(int room, Ray ray) {
		// castWalls must run first: it fills reached, which the object tests below read. Urals are
		// tested in every room.
		castWalls(ray);
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof Door && reached(((Door) o).sectorId)) {
				((Door) o).castRay(ray);
			}
			if (o instanceof Car && reached(((Car) o).rayHandle)) {
				((Car) o).castRay(ray);
			}
			if (o instanceof Ural) {
				((Ural) o).castRay(ray);
			}
			if (o instanceof Tree && reached(((Tree) o).cellIndex)) {
				RayCast2.intersectMeshTransformed(Tree.mesh, ray, 0, ((Tree) o).transform);
			}
			if (o instanceof Target && reached(((Target) o).cellIndex)) {
				RayCast2.intersectMeshTransformed(Target.mesh, ray, 0, ((Target) o).transform);
			}
		}
	}

	/**
	 * Pushes the sphere out of walls, doors, cars, trees and targets; true when it touched one.
	 * SphereCast.lastHit is the last wall polygon pushed against, or null.
	 */
	public boolean collideSphere(int room, Vector3D center, int radius) {
		SphereCast.lastHit = null;
		boolean hit = false;
		// Every room is checked, but only the sphere's own room, those one portal away, or all
		// rooms for -1, are tested.
		for (int i = 0; i < rooms.length; i++) {
			if (near(room, i)) {
				hit |= SphereCast.castSphere(rooms[i].mesh, center, radius);
			}
		}
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof Door && near(room, ((Door) o).sectorId)) {
				hit |= ((Door) o).collidesWithSphere(center, radius);
			}
			if (o instanceof Car && near(room, ((Car) o).rayHandle)) {
				hit |= ((Car) o).intersectsSphere(center, radius);
			}
			if (o instanceof Ural) {
				hit |= ((Ural) o).intersectsSphere(center, radius);
			}
			if (o instanceof Tree && near(room, ((Tree) o).cellIndex)) {
				hit |= ((Tree) o).hits(center, radius);
			}
			if (o instanceof Target && near(room, ((Target) o).cellIndex)) {
				hit |= ((Target) o).hits(center, radius);
			}
		}
		return hit;
	}

	/** Floor height under the point (the first floor a ray straight down meets), Integer.MAX_VALUE when none. */
	public int getFloorHeight(int room, int x, int y, int z) {
		Ray ray = floorRay;
		ray.reset();
		ray.getStart().set(x, y, z);
		// The end is an offset from the start: a drop of 20000 straight down.
		ray.getEnd().set(0, -FLOOR_REACH, 0);
		castWalls(ray);
		return ray.isHit() ? ray.getHitPoint().y : Integer.MAX_VALUE;
	}

	/**
	 * Keeps in ray the nearest hit on the walls of every room whose bounds the ray's segment
	 * reaches, however many rooms away from where it starts; reached keeps which rooms those are.
	 */
	private void castWalls(Ray ray) {
		Vector3D s = ray.getStart(), e = ray.getEnd();
		// Created once, sized by rooms.
		if (reached == null) {
			reached = new boolean[rooms.length];
		}
		for (int i = 0; i < rooms.length; i++) {
			Room r = rooms[i];
			// The room is reached when the box around the segment overlaps the room's bounds. The
			// mesh test then decides on an actual hit.
			reached[i] = Math.max(s.x, s.x + e.x) >= r.minX && Math.min(s.x, s.x + e.x) <= r.maxX
					&& Math.max(s.y, s.y + e.y) >= r.minY && Math.min(s.y, s.y + e.y) <= r.maxY
					&& Math.max(s.z, s.z + e.z) >= r.minZ && Math.min(s.z, s.z + e.z) <= r.maxZ;
			if (reached[i]) {
				RayCast.intersectMesh(r.mesh, ray, i);
			}
		}
	}

	/** The rooms that the last ray's segment reaches, and what stands outside every room (-1). */
	private boolean[] reached;

	private boolean reached(int room) {
		// This reflects the last castWalls call, which may have come from getFloorHeight.
		return room < 0 || reached[room];
	}
}
