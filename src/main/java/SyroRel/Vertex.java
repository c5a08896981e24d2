package SyroRel;

/**
 * Optimized vertex class.
 */
public final class Vertex {

    /**
     * x coordinate (part of position).
     */
    public int x;
    /**
     * y coordinate (part of position).
     */
    public int y;
    /**
     * z coordinate (part of position).
     */
    public int z;
    /**
     * projected screen x coordinate, x modified to fit the projection.
     */
    public int screenX;
    /**
     * projected screen y coordinate, y modified to fit the projection.
     */
    public int screenY;
    /**
     * projected z coordinate.
     */
    public int depth;

    public Vertex() {
    }

    /**
     * Constructor building a new vertex at the given position.
     * 
     * @param x x cordinate
     * @param y y coordinate
     * @param z z coordinate
     */
    public Vertex(int x, int y, int z) {
        set(x, y, z);
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Multiplies each component, so this is an integer scale, not a per-mille one.
     */
    public final void scale(int x, int y, int z) {
        this.x *= x;
        this.y *= y;
        this.z *= z;
    }

    public final void subtract(int x, int y, int z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
    }
    
    public final void add(int x, int y, int z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    /**
     * A zero divisor leaves that component unchanged instead of throwing.
     */
    public final void divide(int x, int y, int z) {
        if(x != 0){
            this.x /= x;
        }
        if(y != 0){
        this.y /= y;
        }
        if(z != 0){
        this.z /= z;
        }
    }

    /**
     * Computes the projected coordinates of this vertex according to the given
     * matrix.
     * 
     * @param m
     *            the projection matrix
     */
    //rotation entries are scaled down by 4
    public final void computeScreen(Matrix m) {
        int m00  = m.m00 >> 2;
        int m01  = m.m01 >> 2;
        int m02  = m.m02 >> 2;
        int tx   = m.tx;
        int m10  = m.m10 >> 2;
        int m11  = m.m11 >> 2;
        int m12  = m.m12 >> 2;
        int ty   = m.ty;
        int m20  = m.m20 >> 2;
        int m21  = m.m21 >> 2;
        int m22  = m.m22 >> 2;
        int tz   = m.tz;

        // A matrix value of 16384 works as 1.0: >>2 gives 4096, then >>12 recovers the coordinate.
        // Shifting first keeps products within int range.
        screenX  = (((x * m00) >> 12) + ((y * m01) >> 12) + ((z * m02) >> 12) + tx);
        screenY  = (((x * m10) >> 12) + ((y * m11) >> 12) + ((z * m12) >> 12) + ty);
        depth    = (((x * m20) >> 12) + ((y * m21) >> 12) + ((z * m22) >> 12) + tz);
    }

    /**
     * Applies transformations to this vertex according to the given matrix.
     * 
     * @param m
     *            the transformation matrix
     */
    //rotation entries are scaled down by 4
    public final void transform(Matrix m) {
        int m00  = m.m00 >> 2;
        int m01  = m.m01 >> 2;
        int m02  = m.m02 >> 2;
        int tx   = m.tx;
        int m10  = m.m10 >> 2;
        int m11  = m.m11 >> 2;
        int m12  = m.m12 >> 2;
        int ty   = m.ty;
        int m20  = m.m20 >> 2;
        int m21  = m.m21 >> 2;
        int m22  = m.m22 >> 2;
        int tz   = m.tz;

        int newX = ((x * m00) >> 12) + ((y * m01) >> 12) + ((z * m02) >> 12) + tx;
        int newY = ((x * m10) >> 12) + ((y * m11) >> 12) + ((z * m12) >> 12) + ty;
        // newX and newY are held until z is computed, because z uses the old x and y.
        z = ((x * m20) >> 12) + ((y * m21) >> 12) + ((z * m22) >> 12) + tz;
        x = newX;
        y = newY;
    }

    /**
     * Applies the perspective projection coefficient to this vertex coordinates
     * according to the given renderer. This method is called internally by
     * renderer to perform perspective projection after regular orthographic
     * projection.
     * 
     * @param g3d
     *            renderer holding the projection parameters
     */
    public final void applyPerspective(Graphics3D g3d) {


        // depth <= 0 means in front of the camera and is divided by focal distance; positive depth
        // gets no perspective divide.
        if (GameAction.viewMode == 0 ) {
            if (depth <= 0) {
                // Example: screenX 100, focalX 200, depth -200 gives 100*200/400 = 50 plus
                // centerX.
                screenX= (((screenX*g3d.focalX)/(-depth+g3d.focalX)) + g3d.centerX);
                // Screen Y grows downward, so y is negated.
                screenY = (((-screenY*g3d.focalY)/(-depth+g3d.focalY)) + g3d.centerY);
                return;
            }
            screenX += g3d.centerX;
            screenY = -screenY + g3d.centerY;
        }

        // The zoom view applies only when zoom is not blocked and the weapon is not returning.
        // Otherwise, in view mode 1, screen coordinates are left uncentered.
        if(!GameAction.zoomBlocked && !Arsenal.returning && GameAction.viewMode == 1){
            if (depth <= 0) {
                screenX= (((screenX*g3d.scaledFocalX)/(-depth+g3d.scaledFocalX)) + g3d.centerX);
                screenY = (((-screenY*g3d.scaledFocalY)/(-depth+g3d.scaledFocalY)) + g3d.centerY);
                
                return;
            } else {
                screenX= (screenX + g3d.centerX);
                screenY = (-screenY + g3d.centerY);
                
                return;
            }
        }
    }

    /**
     * Sets screen values directly, bypassing computeScreen and applyPerspective.
     */
    public void setProjected(int setX, int setY, int setDepth){
        screenX = setX;
        screenY = setY;
        depth = setDepth;
    }
}
