/*
 * Performs the same segment-versus-polygon search as RayCast.intersectMesh, but against the mesh
 * after a matrix transform. It first runs the mesh through Graphics3D.transformMesh and then reads
 * each vertex's screenX, screenY and depth as its coordinates, so the ray must be given in that
 * transformed space. Before each plane test it recomputes the polygon's normal from the
 * transformed vertices, which overwrites the normal stored on the polygon. It uses RayCast's
 * static scratch vectors, so a call here and a call in RayCast must not run at the same time.
 */
package SyroRel;

public final class RayCast2
{
	public static void intersectMeshTransformed(Mesh mesh, Ray ray, int flags, Matrix transform)
	{
		int object, length, t, tMin;
		Polygon3V p3;
		Polygon4V p4;
		RenderObject currentObject;
		int currentObjectID;
		
		// Must run before the loop: every later test reads the screenX, screenY and depth fields
		// that this transform fills in.
		Graphics3D.transformMesh(mesh, transform);
		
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
		
		rayEndX = (origin.x + direction.x);
		rayEndY = (origin.y + direction.y);
		rayEndZ = (origin.z + direction.z);
		
		rayMinX = Math.min(rayOriginX, rayEndX);
		rayMinY = Math.min(rayOriginY, rayEndY);
		rayMinZ = Math.min(rayOriginZ, rayEndZ);
		rayMaxX = Math.max(rayOriginX, rayEndX);
		rayMaxY = Math.max(rayOriginY, rayEndY);
		rayMaxZ = Math.max(rayOriginZ, rayEndZ);
		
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

				// Box culling as in RayCast, but on the transformed fields: screenX for x, screenY
				// for y, depth for z.
				if(maxX(maxX(vertexA, vertexB), vertexC).screenX < rayMinX || minX(minX(vertexA, vertexB), vertexC).screenX > rayMaxX)
					continue;
				if(maxZ(maxZ(vertexA, vertexB), vertexC).depth < rayMinZ || minZ(minZ(vertexA, vertexB), vertexC).depth > rayMaxZ) 
					continue;
				if(maxY(maxY(vertexA, vertexB), vertexC).screenY < rayMinY || minY(minY(vertexA, vertexB), vertexC).screenY > rayMaxY)
					continue;
				
				// The stored normal must match the transformed vertices (it is also the hit normal
				// that Ray.getHitNormal gives, which decals face).
				p3.computeTransformedNormal(vertexA, vertexB, vertexC);
				RayCast.normal.set(p3.normalX, p3.normalY, p3.normalZ);
				RayCast.vertex0.set(vertexA.screenX, vertexA.screenY, vertexA.depth);
				RayCast.vertex1.set(vertexB.screenX, vertexB.screenY, vertexB.depth);
				RayCast.vertex2.set(vertexC.screenX, vertexC.screenY, vertexC.depth);

				RayCast.intersection.set((origin.x - RayCast.vertex0.x), (origin.y - RayCast.vertex0.y), (origin.z - RayCast.vertex0.z));

				// From here on the fixed-point plane test matches RayCast, with t scaled so that
				// 4096 is the far end of the segment.
				int denominator = direction.dot(RayCast.normal) >> 12;

				// A zero or negative dot product rejects the polygon. This includes a degenerate
				// polygon whose recomputed normal is all zeros.
				if (denominator <= 0)
				{
					t = Integer.MAX_VALUE;
				}
				else
				{
					// Example: an offset of 100 along a normal of 4096 with a denominator of 400
					// gives t = 409600/400 = 1024, a quarter of the way along the segment.
					t = -RayCast.intersection.dot(RayCast.normal) / denominator;
					
					if(t < 0 || t > 4096)
					{
						t = Integer.MAX_VALUE;
					}
					else
					{
						// This point lies in transformed space, so the hit point given to the Ray
						// is in that space too.
						RayCast.intersection.set
						(
							origin.x + ((direction.x * t) >> 12), 
							origin.y + ((direction.y * t) >> 12), 
							origin.z + ((direction.z * t) >> 12)
						);
						
						if(!MathUtils.isPointInTriangle3D(RayCast.vertex0, RayCast.vertex1, RayCast.vertex2, RayCast.normal, RayCast.intersection))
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

				if(maxX(maxX(vertexA, vertexB), maxX(vertexC, vertexD)).screenX < rayMinX || minX(minX(vertexA, vertexB), minX(vertexC, vertexD)).screenX > rayMaxX)
					continue;
				if(maxZ(maxZ(vertexA, vertexB), maxZ(vertexC, vertexD)).depth < rayMinZ || minZ(minZ(vertexA, vertexB), minZ(vertexC, vertexD)).depth > rayMaxZ) 
					continue;
				if(maxY(maxY(vertexA, vertexB), maxY(vertexC, vertexD)).screenY < rayMinY || minY(minY(vertexA, vertexB), minY(vertexC, vertexD)).screenY > rayMaxY)
					continue;

				// A, B and D, as the constructor takes them
				p4.computeTransformedNormal(vertexA, vertexB, vertexD);

				RayCast.normal.set(p4.normalX, p4.normalY, p4.normalZ);
				RayCast.vertex0.set(vertexA.screenX, vertexA.screenY, vertexA.depth);
				RayCast.vertex1.set(vertexB.screenX, vertexB.screenY, vertexB.depth);
				RayCast.vertex2.set(vertexC.screenX, vertexC.screenY, vertexC.depth);
				RayCast.vertex3.set(vertexD.screenX, vertexD.screenY, vertexD.depth);

				RayCast.intersection.set((origin.x - RayCast.vertex0.x), (origin.y - RayCast.vertex0.y), (origin.z - RayCast.vertex0.z));

				int denominator = direction.dot(RayCast.normal) >> 12;

				if (denominator <= 0)
				{
					t = Integer.MAX_VALUE;
				}
				else
				{
					t = -RayCast.intersection.dot(RayCast.normal) / denominator;
					
					if(t < 0 || t > 4096)
					{
						t = Integer.MAX_VALUE;
					}
					else
					{
						RayCast.intersection.set
						(
							origin.x + ((direction.x * t) >> 12), 
							origin.y + ((direction.y * t) >> 12), 
							origin.z + ((direction.z * t) >> 12)
						);
						
						// The quad test reads all four transformed corners, although the normal
						// came from only A, B and D.
						if(!MathUtils.isPointInQuad3D(RayCast.vertex0, RayCast.vertex1, RayCast.vertex2, RayCast.vertex3, RayCast.normal, RayCast.intersection))
						{
							t = Integer.MAX_VALUE;
						}
					}
				}

			}

			// Strict comparison: among polygons with equal t, the one with the lowest index is
			// kept.
			if(t < tMin)
			{
				tMin = t;
				RayCast.hitPoint.copy(RayCast.intersection);
				currentObjectID = object;
			}
		}

		// Converts the segment fraction into a distance in the same way RayCast does: the
		// truncated segment length times tMin, shifted right by 12.
		if(tMin < Integer.MAX_VALUE)
		{
			int rayLengthX = direction.x * direction.x;
			int rayLengthY = direction.y * direction.y;
			int rayLengthZ = direction.z * direction.z;
			
			float rayLength = 1.0f / MathUtils.invSqrt(rayLengthX + rayLengthY + rayLengthZ);
			
			int distance = (int)rayLength * tMin >> 12;
			
			// Comparing with the distance the Ray already holds lets transformed and untransformed
			// casts on one Ray compete for the closest hit.
			if(distance < ray.distance)
			{
				ray.hit = true;
				ray.distance = distance;
				ray.hitPoint.copy(RayCast.hitPoint);
				ray.setObjectIndex(currentObjectID);
				ray.hitMesh = mesh;
			}
		}
	}

	/**
	 * These helpers mirror RayCast's but compare the transformed fields: screenX, screenY and
	 * depth.
	 */
	private static Vertex maxX(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.screenX > vertexB.screenX ? vertexA : vertexB;
	}
	
	private static Vertex minX(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.screenX < vertexB.screenX ? vertexA : vertexB;
	}
	
	private static Vertex maxY(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.screenY > vertexB.screenY ? vertexA : vertexB;
	}
	
	private static Vertex minY(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.screenY < vertexB.screenY ? vertexA : vertexB;
	}
	
	private static Vertex maxZ(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.depth > vertexB.depth ? vertexA : vertexB;
	}
	
	private static Vertex minZ(Vertex vertexA, Vertex vertexB)
	{
		return vertexA.depth < vertexB.depth ? vertexA : vertexB;
	}
}
