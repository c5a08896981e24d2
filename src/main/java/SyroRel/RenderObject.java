/*
 * Base type for the polygons stored in a mesh; it holds a face normal as three shorts with length
 * 4096. The normal is the cross product (A-B)×(A-C), taken either from the vertices' model
 * coordinates (x, y, z) or from their transformed coordinates (screenX, screenY, depth). The ray
 * casters read this normal directly for their plane test.
 */
package SyroRel;

/**
 * RenderObject is the base class for the objects grouped in a {@link Mesh}.
 * RenderObjects manage the drawing and computing of their geometry.
 */

public abstract class RenderObject
{
	public int depth;

	/**
	 * A unit normal scaled so that a length of 1.0 is 4096; each component lies in -4096..4096.
	 */
	public short normalX, normalY, normalZ;

	RenderObject(){}

	/**
	 * Example: A=(0,0,0), B=(1,0,0), C=(0,1,0) gives a=0, b=0, c=1, so the normal is (0,0,4096);
	 * reversing the winding flips it to -4096.
	 */
	RenderObject(Vertex vertexA, Vertex vertexB, Vertex vertexC)
	{
		// The products are taken in long so that large coordinate differences do not overflow int.
		long a = (long)(vertexA.y - vertexB.y) * (vertexA.z - vertexC.z) -  
			     (long)(vertexA.z - vertexB.z) * (vertexA.y - vertexC.y);

		long b = (long)(vertexA.z - vertexB.z) * (vertexA.x - vertexC.x) - 
			     (long)(vertexA.x - vertexB.x) * (vertexA.z - vertexC.z);

		long c = (long)(vertexA.x - vertexB.x) * (vertexA.y - vertexC.y) - 
			     (long)(vertexA.y - vertexB.y) * (vertexA.x - vertexC.x);

		// Dividing by len/4096 scales the normal to length 4096. When the vertices are collinear,
		// len is 0 and 0/0 is NaN, which the cast turns into 0, so the normal becomes all zeros.
		double len = Math.sqrt((double) a * a + (double) b * b + (double) c * c) / 4096.0;

		normalX = (short)(a / len);
		normalY = (short)(b / len);
		normalZ = (short)(c / len);
	}

	public void render(Graphics3D g3D, Texture texture, Matrix matrix){}
	public abstract boolean hitTest(int x, int y, int imageWidth, int imageHeight);

	/**
	 * Same cross product as the constructor, but built from the transformed coordinates, so the
	 * normal matches vertices that Graphics3D.transformMesh has just written.
	 */
	public void computeTransformedNormal(Vertex vertexA, Vertex vertexB, Vertex vertexC)
	{
		long a = (long)(vertexA.screenY - vertexB.screenY) * (vertexA.depth - vertexC.depth) -  
			     (long)(vertexA.depth - vertexB.depth) * (vertexA.screenY - vertexC.screenY);

		long b = (long)(vertexA.depth - vertexB.depth) * (vertexA.screenX - vertexC.screenX) - 
			     (long)(vertexA.screenX - vertexB.screenX) * (vertexA.depth - vertexC.depth);

		long c = (long)(vertexA.screenX - vertexB.screenX) * (vertexA.screenY - vertexC.screenY) - 
			     (long)(vertexA.screenY - vertexB.screenY) * (vertexA.screenX - vertexC.screenX);

		double len = Math.sqrt((double) a * a + (double) b * b + (double) c * c) / 4096.0;

		normalX = (short)(a / len);
		normalY = (short)(b / len);
		normalZ = (short)(c / len);
	}

	/**
	 * Recomputes the normal from model coordinates with the same formula and scaling as the
	 * constructor, for use after vertices have moved.
	 */
	public void computeNormal(Vertex vertexA, Vertex vertexB, Vertex vertexC)
	{
		long a = (long)(vertexA.y - vertexB.y) * (vertexA.z - vertexC.z) -  
			     (long)(vertexA.z - vertexB.z) * (vertexA.y - vertexC.y);

		long b = (long)(vertexA.z - vertexB.z) * (vertexA.x - vertexC.x) - 
			     (long)(vertexA.x - vertexB.x) * (vertexA.z - vertexC.z);

		long c = (long)(vertexA.x - vertexB.x) * (vertexA.y - vertexC.y) - 
			     (long)(vertexA.y - vertexB.y) * (vertexA.x - vertexC.x);

		double len = Math.sqrt((double) a * a + (double) b * b + (double) c * c) / 4096.0;

		normalX = (short)(a / len);
		normalY = (short)(b / len);
		normalZ = (short)(c / len);
	}
}
