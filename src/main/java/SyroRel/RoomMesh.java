/*
 * Wraps a room's Mesh and caches its bounding box, read once at construction.
 */
package SyroRel;

public class RoomMesh 
{
	public Mesh mesh;
	public int minX, minY, minZ, maxX, maxY, maxZ;
	
	public RoomMesh(Vertex[] vertices, RenderObject[] objects)
	{
		mesh = new Mesh(vertices, objects);
		minX = mesh.minX();
		minY = mesh.minY();
		minZ = mesh.minZ();
		maxX = mesh.maxX();
		maxY = mesh.maxY();
		maxZ = mesh.maxZ();
	}
}
