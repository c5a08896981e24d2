/*
 * Loads level_1 once for the class, twice over: as a raw StringStore and as a built World. It then
 * checks the world against the file's lines: room count and ids, two-way portals, targets, lights,
 * the player spawn and its room, spawners and bots. It also checks room lookup by floor plan,
 * floor height, sphere pushback and raycasts. lines(), count() and linked() read the file and the
 * world for these checks; both are static and shared by every test.
 */
package SyroRel;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldLoaderTest {
	private static final String LEVEL = "/txt/level_1.txt";
	private static StringStore file;
	private static World world;

	@BeforeClass
	public static void load() {
		Emulator.start();
		file = new StringStore(Mesh.readResource(LEVEL));
		GameAction.level = 1;
		Player.instance = null;
		world = WorldLoader.load(LEVEL);
	}

	/** The values of every line with this key. */
	private static Vector lines(String key) {
		// Each matching line becomes one String[] split on ','. Duplicate keys are kept in file
		// order because StringStore keeps them.
		Vector found = new Vector();
		for (int i = 0; i < file.getKeys().size(); i++) {
			if (file.getKeys().elementAt(i).equals(key)) {
				found.addElement(TextUtils.cutOnString((String) file.getValues().elementAt(i), ','));
			}
		}
		return found;
	}

	private static int count(Vector v, Class kind) {
		int n = 0;
		for (int i = 0; i < v.size(); i++) {
			// isInstance also counts subclasses of the given class.
			n += kind.isInstance(v.elementAt(i)) ? 1 : 0;
		}
		return n;
	}

	private static boolean linked(Room from, Room to) {
		for (int i = 0; i < from.getPortals().length; i++) {
			// The rooms are linked if any portal of from leads to to.
			if (from.getPortals()[i].getRoom() == to) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theLevelHoldsTheRoomsPortalsThingsAndSpawnOfItsFile() {
		Room[] rooms = world.getHouse().getRooms();
		// One room per mesh in the first file named on the MAP line.
		assertEquals(Room.loadMeshes(file.getStringArray("MAP", ',')[0], 1, 1, 1, 0, 0).length, rooms.length);
		Vector portals = lines("PORTAL");
		int all = 0;
		for (int i = 0; i < rooms.length; i++) {
			assertEquals(i, rooms[i].getId());
			all += rooms[i].getPortals().length;
		}
		// Each PORTAL line must give two portals, one in each of its rooms; linked() below checks
		// that both directions exist.
		assertEquals(2 * portals.size(), all);
		for (int i = 0; i < portals.size(); i++) {
			String[] p = (String[]) portals.elementAt(i);
			Room a = rooms[TextUtils.parseInt(p[0])], b = rooms[TextUtils.parseInt(p[1])];
			assertTrue(linked(a, b) && linked(b, a));
		}
		Vector things = world.getHouse().objects;
		assertEquals(lines("TARGET").size(), count(things, Target.class));
		assertEquals(lines("TARGET").size(), World.targets.length);
		assertEquals(lines("LIGHT").size(), count(things, Light.class));
		Vector3D at = WorldLoader.spawnData.position;
		// The spawn position must equal the PLAYER line's three numbers. Its room is whatever
		// findRoom with -1 gives for its x and z.
		assertArrayEquals(file.getIntArray("PLAYER", ','), new int[] {at.x, at.y, at.z});
		assertEquals(world.getHouse().findRoom(-1, at.x, at.z), WorldLoader.spawnData.roomIndex);
		assertEquals(lines("SPAWN").size(), world.spawners.length);
		// The fifth field (index 4) of the first SPAWN line becomes spawner 0's cmode.
		assertEquals(Integer.parseInt(file.getStringArray("SPAWN", ',')[4]), world.spawners[0].cmode);
		// the bots wait out of play
		assertEquals(file.getInt("BOTS"), world.bots.length);
		// The test expects getObjects() to be empty, while the objects field above is counted for
		// targets and lights.
		assertEquals(0, world.getHouse().getObjects().size());
	}

	@Test
	public void roomsAreFoundByTheirFloorPlan() {
		House house = world.getHouse();
		assertEquals(0, house.findRoom(-1, 0, 0));
		assertEquals(1, house.findRoom(0, 0, -16000));
		// z 9000 is past room 0's end, so no room holds the point and findRoom returns -1.
		assertEquals(-1, house.findRoom(-1, 0, 9000));
	}

	@Test
	public void wallsStopSpheresAndRaysAndFloorsHoldBodies() {
		House house = world.getHouse();
		assertEquals(0, house.getFloorHeight(0, 0, 2000, 0), 5);
		// Outside any room (room -1) there is no floor, read as Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, house.getFloorHeight(-1, 0, 2000, 9000));
		Vector3D sphere = new Vector3D(7900, 1500, 0);
		assertTrue(house.collideSphere(0, sphere, 500));
		// A 500-radius sphere at x 7900 is pushed back to 7500, so its surface touches x 8000,
		// room 0's side wall.
		assertEquals(7500, sphere.x, 2);
		assertNotNull(SphereCast.lastHit);
		Ray ray = new Ray();
		ray.getStart().set(5000, 1500, 0);
		ray.getEnd().set(0, 0, -20000);
		house.raycast(0, ray);
		assertTrue(ray.isHit());
		// From x 5000 the ray runs along -z into the wall beside the doorway, at z -8000.
		assertEquals(-8000, ray.getHitPoint().z, 2);
		// through the doorway the ray flies on
		ray.reset();
		ray.getStart().set(0, 1500, 0);
		house.raycast(0, ray);
		// From x 0 the same end carries the ray through the doorway into room 1, where it meets
		// nothing.
		assertFalse(ray.isHit());
	}
}
