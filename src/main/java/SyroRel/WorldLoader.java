package SyroRel;

/**
 * Reads a level file and builds the level; also a spawn point of the level (position, room,
 * spawn mode). Holds the level's environment settings and the weapon table.
 */
public class WorldLoader {
	public static StringStore config;
	public static WorldLoader spawnData;
	public static int fog, defaultFog, fogColor, fogDistance = 40000, drawDistance = 60000, lightDirX, lightDirY = -4096,
			lightDirZ, portalTopLimit = 100000;
	public static float worldScale = 1, chaseRange, attackRange;
	public static boolean OP, Bloom, hasSkybox, flareEnabled, dogLevel, levelFlag;
	public static String pointTextureName;

	public Vector3D position;
	public int roomIndex;
	public byte mode, cmode;
	public boolean respa;

	public WorldLoader(Vector3D position, House house) {
		this.position = position;
		this.roomIndex = house.findRoom(-1, position.x, position.z);
	}

	public static boolean parseBoolean(String s) {
		s = s.trim();
		return s.equals("true") || s.equals("1");
	}
}
