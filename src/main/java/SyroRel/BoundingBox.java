/*
 * Computes an axis-aligned box around one or more meshes, each given as a flat short array of
 * x,y,z triples, and keeps its eight corners as Vertex objects. isInView projects those corners
 * through Graphics3D with the given matrix. It stores the screen-space extents and the nearest
 * depth in the fields that the getters return, then tests them against a canvas rectangle. The
 * getters reflect the latest isInView call and return zero before the first one.
 */
package SyroRel;

public class BoundingBox {
    
     /**
      * Screen-space bounds and smallest depth of the projected corners; only isInView writes them,
      * and no maximum depth is kept.
      */
     private int minX, minY, maxX, maxY, minZ;
    public Vertex[] vertices;
    
    
    public BoundingBox(short[][] parts) {
        // These locals shadow the fields: the model-space bounds only feed buildVertices. Trailing
        // values beyond a multiple of 3 are ignored. If no vertices are given, the box spans
        // MAX_VALUE to MIN_VALUE.
        int minX, minY, minZ, maxX, maxY, maxZ;
        minX = minY = minZ = Integer.MAX_VALUE;
        maxX = maxY = maxZ = Integer.MIN_VALUE;
        for (short[] part : parts) {                     // For each mesh
            for (int i = 0; i < part.length / 3; ++i) {   // For each vertex
                int x = part[3 * i];
                int y = part[3 * i + 1];
                int z = part[3 * i + 2];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                maxZ = Math.max(maxZ, z);
            }
        }
        buildVertices(minX, minY, minZ, maxX, maxY, maxZ); 
    }
    
    public boolean isInView(Graphics3D graphics3D, Matrix matrix, 
                            int canvasMinX, int canvasMinY,
                            int canvasMaxX, int canvasMaxY)
    {
        graphics3D.projectVertices(vertices, matrix);
        Vertex v = vertices[0];
        minX = maxX = v.screenX;
        minY = maxY = v.screenY;
        minZ = v.depth;
        for (int i = 1; i < vertices.length; i++) {
            v = vertices[i];
            if (v.screenX < minX) minX = v.screenX;
            if (v.screenY < minY) minY = v.screenY;
            if (v.depth < minZ) minZ = v.depth;
            if (v.screenX > maxX) maxX = v.screenX;
            if (v.screenY > maxY) maxY = v.screenY;
        }
        // Touching edges count as overlap, and the nearest depth must be negative. For example,
        // maxX=-5 against canvasMinX=0 rejects the box whatever the other values are.
        return maxX >= canvasMinX && minX <= canvasMaxX &&
               maxY >= canvasMinY && minY <= canvasMaxY &&
               minZ < 0;
    }
    
    public int getMinX() {return minX;}
    
    public int getMinY() {return minY;}
    
    public int getMaxX() {return maxX;}

    public int getMaxY() {return maxY;}
    
    public int getMinZ() {return minZ;}

    
    public void buildVertices(int bx, int by, int bz, int tx, int ty, int tz) {
	vertices = new Vertex[8];

	// Corners of the box: first the four at the lower y, then the four at the upper y
        vertices[0] = new Vertex(bx, by, bz);
	vertices[1] = new Vertex(tx, by, bz);
	vertices[2] = new Vertex(bx, by, tz);
	vertices[3] = new Vertex(tx, by, tz);
        
	vertices[4] = new Vertex(bx, ty, bz);
	vertices[5] = new Vertex(tx, ty, bz);
	vertices[6] = new Vertex(bx, ty, tz);
	vertices[7] = new Vertex(tx, ty, tz);
    }

    /**
     * After this, vertices is null, so isInView would throw a NullPointerException until
     * buildVertices runs again.
     */
    public void clearVertices() {
	for (int i = 0; i < vertices.length; i++) {
	    vertices[i] = null;
	}
	vertices = null;
    }

    }
