package SyroRel;

/**
 * One room of the map: its mesh and bounds (RoomMesh), its index in the House and its portals.
 */
public class Room extends RoomMesh {
	private final int id;
	private Portal[] portals = new Portal[0];

	public Room(int id, Mesh mesh) {
		super(mesh.getVertices(), mesh.getObjects());
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Portal[] getPortals() {
		return portals;
	}

	/** Adds a portal through which this room sees another. */
	public void addPortal(Portal portal) {
		// Each call copies into an array one longer, so an array already returned by getPortals
		// never sees the new portal.
		Portal[] more = new Portal[portals.length + 1];
		System.arraycopy(portals, 0, more, 0, portals.length);
		more[portals.length] = portal;
		portals = more;
	}

	/** Maps a stored texture coordinate (0..255) to texels of a texture of the given size. */
	public static int scaleTexCoord(short coord, int size) {
		// Only the low byte counts, which keeps the result in 0..size-1: coord 128 with size 64
		// gives 32, and 255 gives 63.
		return ((coord & 0xFF) * size) >> 8;
	}

	/**
	 * Reads a .3d model: the OBJ subset of LoaderObj (v, vt, f with v/vt, one mesh per o block),
	 * positions multiplied by sx, sy, sz. texW and texH are not needed: scaleTexCoord sizes the UVs.
	 */
	public static Mesh[] loadMeshes(String path, float sx, float sy, float sz, int texW, int texH) {
		return LoaderObj.createFromObj(Mesh.readResource(path), sx, sy, sz, 256);
	}
}
