package SyroRel;

/** utility class for pushing spheres out of the polygons of a model */
public final class SphereCast 
{

		public static RenderObject lastHit;

	public final static Vector3D point = new Vector3D();
	public final static Vector3D normal = new Vector3D();
	public final static Vector3D vertex0 = new Vector3D();
	public final static Vector3D vertex1 = new Vector3D();
	public final static Vector3D vertex2 = new Vector3D();
	public final static Vector3D vertex3 = new Vector3D();
	
	
	/**
	 * Sphere-shoots specified model in its local space, with specified sphere location and radius. 
	 * Only RenderObjects that are polygon3V or polygon4V are tested.
	 * If no intersection, specified sphere will be left unchanged. On intersection the sphere
	 * is pushed back along the polygon normal.
	 */
	public static boolean castSphere( Mesh model, Vector3D sphere, int radius )
	{
		// loop through all polygons
		final RenderObject[] p = model.getObjects();
		
		// t is reset for each object, so one that is neither type does not push.
		int t = Integer.MAX_VALUE;
		
		// flag to see if any collision has occurred and should shoot again
		boolean retry = false;

		// iterate through polygons
		for ( int i = 0; i < p.length; i++ )
		{
			// check the polygon type
			final RenderObject obj = p[ i ];
			t = Integer.MAX_VALUE;
			
			if ( obj instanceof Polygon3V )
			{
				final Polygon3V poly = (Polygon3V)obj;

				// get triangle vertices
				final Vertex v1 = poly.vertexA, v2 = poly.vertexB, v3 = poly.vertexC;

				// very crude 3-dimensional AABB intersection
				if ( max3( v1.x, v2.x, v3.x ) < sphere.x-radius ||
					 min3( v1.x, v2.x, v3.x ) > sphere.x+radius ||
					 max3( v1.z, v2.z, v3.z ) < sphere.z-radius ||
					 min3( v1.z, v2.z, v3.z ) > sphere.z+radius ||
					 max3( v1.y, v2.y, v3.y ) < sphere.y-radius ||
					 min3( v1.y, v2.y, v3.y ) > sphere.y+radius )
					continue;
				
				// set triangle corner vertices
				vertex0.set( v1.x, v1.y, v1.z );
				vertex1.set( v2.x, v2.y, v2.z );
				vertex2.set( v3.x, v3.y, v3.z );
				// set cast normal
				normal.set( poly.normalX, poly.normalY, poly.normalZ );

				// perform intersection test: distance of the sphere centre from the plane
				point.set( sphere.x-vertex0.x, sphere.y-vertex0.y, sphere.z-vertex0.z );
				// The normal is 4.12 fixed point (4096 = 1.0), so the shift brings the dot product
				// back to world units; e.g. offset 100 along a normal of 4096 gives 100.
				final int dist = point.dot( normal ) >> 12;
				// Negative dist (centre behind the plane) also passes, so a sphere already inside
				// is pushed out too.
				if ( dist <= radius )
				{
					// project the sphere centre onto the plane
					point.set( sphere.x-(normal.x*dist>>12), sphere.y-(normal.y*dist>>12), sphere.z-(normal.z*dist>>12) );
					if ( MathUtils.isPointInTriangle3D( vertex0, vertex1, vertex2, normal, point ) )
					{
						// Penetration depth: radius 50 with the centre 20 from the plane gives t =
						// 30.
						t = radius - ( dist < 0 ? -dist : dist );
					}
					else
					{
						// squared distance to the nearest edge
						int nearest = MathUtils.distSqToSegment( sphere, vertex0, vertex1 );
						final int edge2 = MathUtils.distSqToSegment( sphere, vertex1, vertex2 );
						final int edge3 = MathUtils.distSqToSegment( sphere, vertex2, vertex0 );
						if ( edge2 < nearest ) nearest = edge2;
						if ( edge3 < nearest ) nearest = edge3;
						// Compared squared to avoid a root; the edge push is radius minus the true
						// distance, e.g. nearest 900 with radius 50 gives 50 - 30 = 20.
						if ( nearest <= radius*radius )
							t = radius - (int)( 1.0F / MathUtils.invSqrt( nearest ) );
						else
							t = Integer.MAX_VALUE;
					}
				}
				else
				{
					// Marks no contact for this polygon so the push below is skipped.
					t = Integer.MAX_VALUE;
				}
			}
			
			if ( obj instanceof Polygon4V )
			{
				final Polygon4V poly = (Polygon4V)obj;

				// get quad vertices
				final Vertex v1 = poly.vertexA, v2 = poly.vertexB, v3 = poly.vertexC, v4 = poly.vertexD;

				// very crude 3-dimensional AABB intersection
				if ( max4( v1.x, v2.x, v3.x, v4.x ) < sphere.x-radius ||
					 min4( v1.x, v2.x, v3.x, v4.x ) > sphere.x+radius ||
					 max4( v1.z, v2.z, v3.z, v4.z ) < sphere.z-radius ||
					 min4( v1.z, v2.z, v3.z, v4.z ) > sphere.z+radius ||
					 max4( v1.y, v2.y, v3.y, v4.y ) < sphere.y-radius ||
					 min4( v1.y, v2.y, v3.y, v4.y ) > sphere.y+radius )
					continue;
				
				// set quad corner vertices
				vertex0.set( v1.x, v1.y, v1.z );
				vertex1.set( v2.x, v2.y, v2.z );
				vertex2.set( v3.x, v3.y, v3.z );
				vertex3.set( v4.x, v4.y, v4.z );
				// set cast normal
				normal.set( poly.normalX, poly.normalY, poly.normalZ );

				// perform intersection test: distance of the sphere centre from the plane
				point.set( sphere.x-vertex0.x, sphere.y-vertex0.y, sphere.z-vertex0.z );
				final int dist = point.dot( normal ) >> 12;
				if ( dist <= radius )
				{
					// project the sphere centre onto the plane
					point.set( sphere.x-(normal.x*dist>>12), sphere.y-(normal.y*dist>>12), sphere.z-(normal.z*dist>>12) );
					if ( MathUtils.isPointInQuad3D( vertex0, vertex1, vertex2, vertex3, normal, point ) )
					{
						t = radius - ( dist < 0 ? -dist : dist );
					}
					else
					{
						// squared distance to the nearest edge
						int nearest = MathUtils.distSqToSegment( sphere, vertex0, vertex1 );
						final int edge2 = MathUtils.distSqToSegment( sphere, vertex1, vertex2 );
						final int edge3 = MathUtils.distSqToSegment( sphere, vertex2, vertex3 );
						final int edge4 = MathUtils.distSqToSegment( sphere, vertex3, vertex0 );
						if ( edge2 < nearest ) nearest = edge2;
						if ( edge3 < nearest ) nearest = edge3;
						if ( edge4 < nearest ) nearest = edge4;
						if ( nearest <= radius*radius )
							t = radius - (int)( 1.0F / MathUtils.invSqrt( nearest ) );
						else
							t = Integer.MAX_VALUE;
					}
				}
				else
				{
					t = Integer.MAX_VALUE;
				}
			}

			// if intersection, push the sphere back along the normal by t
			if ( t > 0 && t != Integer.MAX_VALUE )
			{
				// The push always follows the face normal, even for an edge contact; t 30 with a
				// unit normal x of 4096 moves x by 30, with the sign from the negated normal.
				sphere.x += t *-normal.x>>12;
				sphere.y += t *-normal.y>>12;
				sphere.z += t *-normal.z>>12;
				
				// set to retry shoot
				retry = true;
				
				// Holds the last polygon pushed against; it is not reset when nothing is hit, so
				// it may refer to an earlier call.
				lastHit = p[ i ];
			}
		}
		
		// true if the sphere collided
		return retry;
	}


	private static int min3( int a, int b, int c ) { return min2( min2( a, b ), c ); }
	private static int max3( int a, int b, int c ) { return max2( max2( a, b ), c ); }
	private static int min4( int a, int b, int c, int d ) { return min2( min2( a, b ), min2( c, d ) ); }
	private static int max4( int a, int b, int c, int d ) { return max2( max2( a, b ), max2( c, d ) ); }
	private static int min2( int a, int b ) { return a < b ? a : b; }
	private static int max2( int a, int b ) { return a > b ? a : b; }
	
	
	/**
	 * Sphere-shoots specified model with specified transform, location and radius
	 */
	public static boolean castSphereTransformed( Mesh model, Matrix transform, Vector3D sphere, int radius )
	{
		// Fills the screenX/screenY/depth fields that the tests below read; the normals are taken
		// from these transformed corners.
		Graphics3D.transformMesh( model, transform );
		
		// loop through all polygons
		final RenderObject[] p = model.getObjects();
		
		int t = Integer.MAX_VALUE;
		
		// flag to see if any collision has occurred and should shoot again
		boolean retry = false;

		// iterate through polygons
		for ( int i = 0; i < p.length; i++ )
		{
			// check the polygon type
			final RenderObject obj = p[ i ];
			t = Integer.MAX_VALUE;
			
			if ( obj instanceof Polygon3V )
			{
				final Polygon3V poly = (Polygon3V)obj;

				// get triangle vertices
				final Vertex v1 = poly.vertexA, v2 = poly.vertexB, v3 = poly.vertexC;

				// very crude 3-dimensional AABB intersection
				if ( max3( v1.screenX, v2.screenX, v3.screenX ) < sphere.x-radius ||
					 min3( v1.screenX, v2.screenX, v3.screenX ) > sphere.x+radius ||
					 max3( v1.depth, v2.depth, v3.depth ) < sphere.z-radius ||
					 min3( v1.depth, v2.depth, v3.depth ) > sphere.z+radius ||
					 max3( v1.screenY, v2.screenY, v3.screenY ) < sphere.y-radius ||
					 min3( v1.screenY, v2.screenY, v3.screenY ) > sphere.y+radius )
					continue;
				
				// set triangle corner vertices
				vertex0.set( v1.screenX, v1.screenY, v1.depth );
				vertex1.set( v2.screenX, v2.screenY, v2.depth );
				vertex2.set( v3.screenX, v3.screenY, v3.depth );
				// set cast normal
				MathUtils.computeNormalInto( normal, vertex0, vertex1, vertex2 );

				// perform intersection test: distance of the sphere centre from the plane
				point.set( sphere.x-vertex0.x, sphere.y-vertex0.y, sphere.z-vertex0.z );
				final int dist = point.dot( normal ) >> 12;
				if ( dist <= radius )
				{
					// project the sphere centre onto the plane
					point.set( sphere.x-(normal.x*dist>>12), sphere.y-(normal.y*dist>>12), sphere.z-(normal.z*dist>>12) );
					if ( MathUtils.isPointInTriangle3D( vertex0, vertex1, vertex2, normal, point ) )
					{
						t = radius - ( dist < 0 ? -dist : dist );
					}
					else
					{
						// squared distance to the nearest edge
						int nearest = MathUtils.distSqToSegment( sphere, vertex0, vertex1 );
						final int edge2 = MathUtils.distSqToSegment( sphere, vertex1, vertex2 );
						final int edge3 = MathUtils.distSqToSegment( sphere, vertex2, vertex0 );
						if ( edge2 < nearest ) nearest = edge2;
						if ( edge3 < nearest ) nearest = edge3;
						if ( nearest <= radius*radius )
							t = radius - (int)( 1.0F / MathUtils.invSqrt( nearest ) );
						else
							t = Integer.MAX_VALUE;
					}
				}
				else
				{
					t = Integer.MAX_VALUE;
				}
			}
			
			if ( obj instanceof Polygon4V )
			{
				final Polygon4V poly = (Polygon4V)obj;

				// get quad vertices
				final Vertex v1 = poly.vertexA, v2 = poly.vertexB, v3 = poly.vertexC, v4 = poly.vertexD;

				// very crude 3-dimensional AABB intersection
				if ( max4( v1.screenX, v2.screenX, v3.screenX, v4.screenX ) < sphere.x-radius ||
					 min4( v1.screenX, v2.screenX, v3.screenX, v4.screenX ) > sphere.x+radius ||
					 max4( v1.depth, v2.depth, v3.depth, v4.depth ) < sphere.z-radius ||
					 min4( v1.depth, v2.depth, v3.depth, v4.depth ) > sphere.z+radius ||
					 max4( v1.screenY, v2.screenY, v3.screenY, v4.screenY ) < sphere.y-radius ||
					 min4( v1.screenY, v2.screenY, v3.screenY, v4.screenY ) > sphere.y+radius )
					continue;
				
				// set quad corner vertices
				vertex0.set( v1.screenX, v1.screenY, v1.depth );
				vertex1.set( v2.screenX, v2.screenY, v2.depth );
				vertex2.set( v3.screenX, v3.screenY, v3.depth );
				vertex3.set( v4.screenX, v4.screenY, v4.depth );
				// set cast normal
				MathUtils.computeNormalInto( normal, vertex0, vertex1, vertex3 );

				// perform intersection test: distance of the sphere centre from the plane
				point.set( sphere.x-vertex0.x, sphere.y-vertex0.y, sphere.z-vertex0.z );
				final int dist = point.dot( normal ) >> 12;
				if ( dist <= radius )
				{
					// project the sphere centre onto the plane
					point.set( sphere.x-(normal.x*dist>>12), sphere.y-(normal.y*dist>>12), sphere.z-(normal.z*dist>>12) );
					if ( MathUtils.isPointInQuad3D( vertex0, vertex1, vertex2, vertex3, normal, point ) )
					{
						t = radius - ( dist < 0 ? -dist : dist );
					}
					else
					{
						// squared distance to the nearest edge
						int nearest = MathUtils.distSqToSegment( sphere, vertex0, vertex1 );
						final int edge2 = MathUtils.distSqToSegment( sphere, vertex1, vertex2 );
						final int edge3 = MathUtils.distSqToSegment( sphere, vertex2, vertex3 );
						final int edge4 = MathUtils.distSqToSegment( sphere, vertex3, vertex0 );
						if ( edge2 < nearest ) nearest = edge2;
						if ( edge3 < nearest ) nearest = edge3;
						if ( edge4 < nearest ) nearest = edge4;
						if ( nearest <= radius*radius )
							t = radius - (int)( 1.0F / MathUtils.invSqrt( nearest ) );
						else
							t = Integer.MAX_VALUE;
					}
				}
				else
				{
					t = Integer.MAX_VALUE;
				}
			}
			
			// if intersection, push the sphere back along the normal by t
			if ( t > 0 && t != Integer.MAX_VALUE )
			{
				sphere.x += t *-normal.x>>12;
				sphere.y += t *-normal.y>>12;
				sphere.z += t *-normal.z>>12;
				
				// set to retry shoot
				retry = true;
				
				// Sphere movement accumulates across polygons in this pass, so later polygons test
				// the already pushed position.
				lastHit = p[ i ];
			}
		}
		
		// true if the sphere collided
		return retry;
	}
	
}
