package SyroRel;

/**
 * Bounding box of a room's mesh.
 */
public class RoomMesh 
{
	public Mesh mesh;
	public int minX, minY, minZ, maxX, maxY, maxZ;
	
	public RoomMesh(Vertex[] vertices, RenderObject[] objects)
	{
		mesh = new Mesh(vertices, objects);
		// Min fields take the mesh maxima and max fields the minima, swapped as written.
		minX = mesh.maxX();
		minY = mesh.maxY();
		minZ = mesh.maxZ();
		maxX = mesh.minX();
		maxY = mesh.minY();
		maxZ = mesh.minZ();
	}
}
