/*
 * Integer 3D vector with in-place arithmetic. lerp uses 12-bit fixed-point weights, while cross
 * and crossPlus shift their results right by an amount the caller picks to keep the products in
 * range.
 */
package SyroRel;

public final class Vector3D {

    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copy(Vector3D v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    /**
     * The sum is held in an int, so each component must stay below about 26754 in magnitude for
     * three squares to fit.
     */
    public final int lengthSquared() {
        return (x * x) + (y * y) + (z * z);
    }

    /**
     * Returns early when the length already matches. Otherwise each component is multiplied by
     * length over the current length and truncated, so (3,4,0) with length 10 becomes about
     * (6,8,0), depending on the precision of MathUtils.invSqrt.
     */
    public final void setLength(int length) {
        int lengthSq = x * x + y * y + z * z;
        if (lengthSq == length * length) {
            return;
        }
        float factor = MathUtils.invSqrt((float) lengthSq) * length;
        x *= factor;
        y *= factor;
        z *= factor;

    }

    public final int dot(Vector3D vect) {
        return x * vect.x + y * vect.y + z * vect.z;
    }

    public final String toString() {
        return "" + x + " " + y + " " + z;
    }

    //linear int interpolation, scale: 4096 means 100 percent
    public void lerp( Vector3D vsource, Vector3D vtarget, int scale) {
        if(scale < 0){
            this.copy(vsource);
            return;
        }
        if(scale >4096){
            this.copy(vtarget);
            return;
        }
        // The shift divides by 4096 and rounds down, so source 0, target 100 and scale 2048 give
        // 50.
        this.x = vsource.x + (((vtarget.x - vsource.x)*scale)>>12);
        this.y = vsource.y + (((vtarget.y - vsource.y)*scale)>>12);
        this.z = vsource.z + (((vtarget.z - vsource.z)*scale)>>12);
    }

    /**
     * x is written before the y and z lines read their inputs, so this must not be passed as
     * vsource or vtarget.
     */
    public void cross(Vector3D vsource, Vector3D vtarget,int normalizationLevel) {
        this.x = ((vsource.y * vtarget.z) - (vtarget.y * vsource.z))>>normalizationLevel;
        this.y = ((vsource.z * vtarget.x) - (vtarget.z * vsource.x))>>normalizationLevel;
        this.z = ((vsource.x * vtarget.y) - (vtarget.x * vsource.y))>>normalizationLevel;

    }
    /**
     * Returns the Euclidean length, truncated to int.
     */
    public int length() {
        return (int) (1/MathUtils.invSqrt((float) ( (x * x) + (y * y) + (z * z)) ));
    }
    
    //scales the vector so that its largest component equals length
    public void setLengthInfinity(int length) {
        if(length == 0){
            x = 0;
            y = 0;
            z = 0;
            return;
        }
        // Scales by length over the largest absolute component with truncating integer division,
        // so (2,-4,1) with length 8 becomes (4,-8,2).
        int max = Math.max(Math.max(Math.abs(x),Math.abs(y)),Math.abs(z));
        if (max == 0){
            System.out.println("Cant set vector length: old length is zero");
            return;
        }
        x = (x*length)/max;
        y = (y*length)/max;
        z = (z*length)/max;
    }
    public void crossPlus(Vector3D vsource, Vector3D vtarget, int normalizationLevel ) {
        this.x = ((vsource.y * vtarget.z) + (vtarget.y * vsource.z))>>normalizationLevel;
        this.y = ((vsource.z * vtarget.x) + (vtarget.z * vsource.x))>>normalizationLevel;
        this.z = ((vsource.x * vtarget.y) + (vtarget.x * vsource.y))>>normalizationLevel;

    }
    public void translate(int x, int y, int z){
        this.x += x;
        this.y += y;
        this.z += z;
    }
}
