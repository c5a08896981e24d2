/*
 * Finds where a ray segment first crosses the flat polygons of a mesh, using integer fixed-point
 * math where 4096 stands for 1.0. intersectMesh scans the mesh's triangles and quads and skips any
 * whose bounding box misses the segment's box. For each remaining polygon it solves for the plane
 * crossing, rejects crossings outside the segment, and checks the point against the polygon's
 * edges. It keeps the closest result and writes it into the Ray only when that hit is nearer than
 * the distance the Ray already holds. The public static vectors are scratch state that RayCast2
 * also reads and writes.
 */
package SyroRel;

public final class RayCast
{
	/**
	 * Scratch vector: first the origin minus the polygon's first vertex (the plane offset), then
	 * the candidate hit point that the inside test checks. Any call in either class overwrites it.
	 */
	public static Vector3D intersection = new Vector3D();
	/**
	 * Nearest accepted crossing so far during a call, copied from intersection; it is handed to
	 * the Ray only after all objects are scanned.
	 */
	public static Vector3D hitPoint = new Vector3D();
	public static Vector3D normal = new Vector3D();
	public static Vector3D vertex0 = new Vector3D();
	public static Vector3D vertex1 = new Vector3D();
	public static Vector3D vertex2 = new Vector3D();
	public static Vector3D vertex3 = new Vector3D();
	
	public static void intersectMesh(Mesh mesh, Ray ray, int flags)
	{
		int object, length, t, tMin;
		Polygon3V p3;
		Polygon4V p4;
		RenderObject currentObject;
		int currentObjectID;
				
		Vertex vertexA, vertexB, vertexC, vertexD;
		int rayOriginX, rayOriginY, rayOriginZ;
		int rayEndX, rayEndY, rayEndZ;
		int rayMaxX, rayMinX;
		int rayMaxY, rayMinY;
		int rayMaxZ, rayMinZ;
		
		RenderObject[] objects = mesh.getObjects();
		
		Vector3D origin = ray.start;
		Vector3D direction =  ray.end;
		

		rayOriginX = origin.x;
		rayOriginY = origin.y;
		rayOriginZ = origin.z;
		
		// The segment end point; together with the origin it bounds the box used for culling.
		rayEndX = (origin.x + direction.x);
		rayEndY = (origin.y + direction.y);
		rayEndZ = (origin.z + direction.z);
		
		// The axis-aligned box of the segment, which gives the per-polygon rejection bounds below.
		rayMinX = Math.min(rayOriginX, rayEndX);
		rayMinY = Math.min(rayOriginY, rayEndY);
		rayMinZ = Math.min(rayOriginZ, rayEndZ);
		rayMaxX = Math.max(rayOriginX, rayEndX);
		rayMaxY = Math.max(rayOriginY, rayEndY);
		rayMaxZ = Math.max(rayOriginZ, rayEndZ);
		
		// Integer.MAX_VALUE means "no hit"; tMin stays there unless some polygon passes every
		// test.
		tMin = t = Integer.MAX_VALUE;
		currentObjectID = -1;
		
		length = objects.length;

		for (object = 0; object < length; object ++)
		{
			if((currentObject = objects[object]) instanceof Polygon3V)
			{
				p3 = (Polygon3V)currentObject;
				vertexA = p3.vertexA;
				vertexB = p3.vertexB;
				vertexC = p3.vertexC;

				// A polygon whose extent lies wholly on one side of the segment's box on any axis
				// cannot be hit, so it is skipped before any dot products are computed.
				if(maxX(maxX(vertexA, vertexB), vertexC).x < rayMinX || minX(minX(vertexA, vertexB), vertexC).x > rayMaxX)
					continue;
				if(maxZ(maxZ(vertexA, vertexB), vertexC).z < rayMinZ || minZ(minZ(vertexA, vertexB), vertexC).z > rayMaxZ) 
					continue;
				if(maxY(maxY(vertexA, vertexB), vertexC).y < rayMinY || minY(minY(vertexA, vertexB), vertexC).y > rayMaxY)
					continue;

				normal.set(p3.normalX, p3.normalY, p3.normalZ);
				vertex0.set(vertexA.x, vertexA.y, vertexA.z);
				vertex1.set(vertexB.x, vertexB.y, vertexB.z);
				vertex2.set(vertexC.x, vertexC.y, vertexC.z);

				intersection.set((origin.x - vertex0.x), (origin.y - vertex0.y), (origin.z - vertex0.z));

				// The normal has length 4096, so shifting the dot product right by 12 leaves the
				// direction's component along the normal in plain units.
				int denominator = direction.dot(normal) >> 12;

				// A zero denominator (segment parallel to the plane, or a degenerate polygon whose
				// normal is all zeros) or a negative one rejects the polygon. Only polygons whose
				// normal points the same way as the ray can be hit.
				if (denominator <= 0)
				{
					t = Integer.MAX_VALUE;
				}
				else
				{
					// t is the fraction of the segment at the plane, scaled by 4096. Example:
					// origin z=0, first vertex z=100, normal (0,0,4096), direction (0,0,200): the
					// numerator is 100*4096=409600, the denominator is 200, and t=2048 (halfway).
					t = -intersection.dot(normal) / denominator;
					
					// Limits the crossing to the segment itself, between its start (t=0) and its
					// end (t=4096).
					if(t < 0 || t > 4096)
					{
						t = Integer.MAX_VALUE;
					}
					else
					{
						// Scales the direction by t back to the crossing point; in the example
						// that is z = 0 + (200*2048>>12) = 100.
						intersection.set
						(
							origin.x + ((direction.x * t) >> 12), 
							origin.y + ((direction.y * t) >> 12), 
							origin.z + ((direction.z * t) >> 12)
						);
						
						if(!MathUtils.isPointInTriangle3D(vertex0, vertex1, vertex2, normal, intersection))
						{
							t = Integer.MAX_VALUE;
						}
					}
				}
			}
			if(currentObject instanceof Polygon4V)
			{
				p4 = (Polygon4V)currentObject;
				vertexA = p4.vertexA;
				vertexB = p4.vertexB;
				vertexC = p4.vertexC;
				vertexD = p4.vertexD;

				if(maxX(maxX(vertexA, vertexB), maxX(vertexC, vertexD)).x < rayMinX || minX(minX(vertexA, vertexB), minX(vertexC, vertexD)).x > rayMaxX)
					continue;
				if(maxZ(maxZ(vertexA, vertexB), maxZ(vertexC, vertexD)).z < rayMinZ || minZ(minZ(vertexA, vertexB), minZ(vertexC, vertexD)).z > rayMaxZ) 
					continue;
				if(maxY(maxY(vertexA, vertexB), maxY(vertexC, vertexD)).y < rayMinY || minY(minY(vertexA, vertexB), minY(vertexC, vertexD)).y > rayMaxY)
					continue;


				normal.set(p4.normalX, p4.normalY, p4.normalZ);
				vertex0.set(vertexA.x, vertexA.y, vertexA.z);
				vertex1.set(vertexB.x, vertexB.y, vertexB.z);
				vertex2.set(vertexC.x, vertexC.y, vertexC.z);
				vertex3.set(vertexD.x, vertexD.y, vertexD.z);

				intersection.set((origin.x - vertex0.x), (origin.y - vertex0.y), (origin.z - vertex0.z));

				int denominator = direction.dot(normal) >> 12;

				if (denominator <= 0)
				{
					t = Integer.MAX_VALUE;
				}
				else
				{
					t = -intersection.dot(normal) / denominator;
					
					if(t < 0 || t > 4096)
					{
						t = Integer.MAX_VALUE;
					}
					else
					{
						intersection.set
						(
							origin.x + ((direction.x * t) >> 12), 
							origin.y + ((direction.y * t) >> 12), 
							origin.z + ((direction.z * t) >> 12)
						);
						
						if(!MathUtils.isPointInQuad3D(vertex0, vertex1, vertex2, vertex3, normal, intersection))
						{
							t = Integer.MAX_VALUE;
						}
					}
				}

			}

			// The comparison is strict, so when two polygons give the same t, the earlier one in
			// the array wins.
			if(t < tMin)
			{
				tMin = t;
				hitPoint.copy(intersection);
				currentObjectID = object;
			}
		}

		if(tMin < Integer.MAX_VALUE)
		{
			int rayLengthX = direction.x * direction.x;
			int rayLengthY = direction.y * direction.y;
			int rayLengthZ = direction.z * direction.z;
			
			// Length of the direction vector. The squares are summed in an int, so each component
			// must stay small enough that the sum fits.
			float rayLength = 1.0f / MathUtils.invSqrt(rayLengthX + rayLengthY + rayLengthZ);
			
			// The cast applies to rayLength before the multiply, so the length is truncated first.
			// Example: length 200 and tMin 2048 give 200*2048>>12 = 100.
			int distance = (int)rayLength * tMin >> 12;
			
			// Only a nearer hit replaces the Ray's result, so the same Ray can be passed through
			// several meshes and ends up holding the closest one.
			if(distance < ray.distance)
			{
				ray.hit = true;
				ray.distance = distance;
				ray.hitPoint.copy(hitPoint);
				ray.setObjectIndex(currentObjectID);
				ray.hitMesh = mesh;
			}
		}
	}

	/**
	 * The six helpers each return whichever of two vertices lies further along one axis; when the
	 * values are equal they return the second vertex.
	 */
	private static Vertex maxX(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.x > vertexB.x ? vertexA : vertexB;
	}
	
	private static Vertex minX(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.x < vertexB.x ? vertexA : vertexB;
	}
	
	private static Vertex maxY(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.y > vertexB.y ? vertexA : vertexB;
	}
	
	private static Vertex minY(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.y < vertexB.y ? vertexA : vertexB;
	}
	
	private static Vertex maxZ(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.z > vertexB.z ? vertexA : vertexB;
	}
	
	private static Vertex minZ(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.z < vertexB.z ? vertexA : vertexB;
	}
}
