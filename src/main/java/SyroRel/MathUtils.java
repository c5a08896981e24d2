/*
 * Static integer geometry helpers for the engine. Triangle normals are scaled to a length of about
 * 4096, and point-to-segment squared distances use a 14-bit fixed-point parameter. The
 * point-in-polygon tests project onto the plane of the normal's largest component and check the
 * sign of a cross product along each edge. The class also computes a lighting level from 0 to 230
 * and a heading in degrees on the x/z plane. The methods keep no state; the 3D and signed
 * containment tests only reorder vertices before calling the 2D tests.
 */
package SyroRel;

public final class MathUtils {

    /**
     * Integer arithmetic on the float's bits gives a first estimate of 1/sqrt(number), and one
     * Newton-Raphson step then refines it, so an input of 4 returns about 0.5.
     */
    public static float invSqrt(float number) {
        int i;
        float x, y;
        y = number;
        i = Float.floatToIntBits(y);
        i = 1597463007 - (i >> 1);
        y = Float.intBitsToFloat(i);
        x = 0.5f * number;
        y = y * ( 1.5f - ( x * y * y ) );
        return y;
    }

    /**
     * Takes the cross product of (a-b) and (a-c), using long products so large int coordinates do
     * not overflow, then divides by length/4096. For a=(0,0,0), b=(1,0,0), c=(0,1,0) this gives
     * zn=1 and returns (0,0,4096); collinear points give 0/0, and casting NaN to int yields 0.
     */
    public static Vector3D triangleNormal(final int ax, final int ay, final int az, final int bx, final int by, final int bz, final int cx, final int cy, final int cz) {
        double xn = ((long) (ay - by) * (az - cz)) - ((long) (az - bz) * (ay - cy));
        double yn = ((long) (az - bz) * (ax - cx)) - ((long) (ax - bx) * (az - cz));
        double zn = ((long) (ax - bx) * (ay - cy)) - ((long) (ay - by) * (ax - cx));
        double m = Math.sqrt((xn * xn) + (yn * yn) + (zn * zn)) / 4096;
        return new Vector3D((int) (xn / m), (int) (yn / m), (int) (zn / m));
    }

    /**
     * Projects p onto segment ab with t in fixed point, where 16384 means 1.0. For a=(0,0,0),
     * b=(10,0,0), p=(5,3,0): t=50*16384/100=8192, r=(5,0,0), result 9.
     */
    public static int distSqToSegment(Vector3D p, Vector3D a, Vector3D b) {
        final int ab_x = b.x - a.x;
        final int ab_y = b.y - a.y;
        final int ab_z = b.z - a.z;

        final int ap_x = p.x - a.x;
        final int ap_y = p.y - a.y;
        final int ap_z = p.z - a.z;

        long t = ((long) ap_x * ab_x + (long) ap_y * ab_y + (long) ap_z * ab_z);
        long ab_lenSq = (long) ab_x * ab_x + (long) ab_y * ab_y + (long) ab_z * ab_z;
        // A zero-length segment keeps t=0, so the distance is measured to a.
        if (ab_lenSq != 0)
            t = (t << 14) / ab_lenSq;
        else
            t = 0;


        // Clamping t to 0..16384 keeps the nearest point on the segment rather than on the
        // infinite line through it.
        if (t < 0) {
            t = 0;
        }
        if (t > 16384) {
            t = 16384;
        }

        // t is a long, so ab_x*t is computed in long before the shift back from 14-bit fixed
        // point.
        final int r_x = a.x + (int) (ab_x * t >> 14);
        final int r_y = a.y + (int) (ab_y * t >> 14);
        final int r_z = a.z + (int) (ab_z * t >> 14);

        final int dx = r_x - p.x;
        final int dy = r_y - p.y;
        final int dz = r_z - p.z;

        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Same as distSqToSegment, but the caller passes the direction b-a instead of the end point b.
     */
    public static int distSqToSegmentDir(Vector3D p, Vector3D a, Vector3D ab) {
        final int ab_x = ab.x;
        final int ab_y = ab.y;
        final int ab_z = ab.z;

        final int ap_x = p.x - a.x;
        final int ap_y = p.y - a.y;
        final int ap_z = p.z - a.z;

        long t = ((long) ap_x * ab_x + (long) ap_y * ab_y + (long) ap_z * ab_z);
        long ab_lenSq = ab_x * ab_x + ab_y * ab_y + ab_z * ab_z;
        if (ab_lenSq != 0)
            t = (t << 14) / ab_lenSq;
        else
            t = 0;


        if (t < 0) {
            t = 0;
        }
        if (t > 16384) {
            t = 16384;
        }

        final int r_x = a.x + (int) (ab_x * t >> 14);
        final int r_y = a.y + (int) (ab_y * t >> 14);
        final int r_z = a.z + (int) (ab_z * t >> 14);

        final int dx = r_x - p.x;
        final int dy = r_y - p.y;
        final int dz = r_z - p.z;

        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Drops the axis of the normal's largest absolute component, with ties going to x and then y,
     * and tests in the other two coordinates. The sign of that component decides whether vertices
     * are passed in order or reversed, so the 2D test sees a consistent winding; the z case
     * compares with <= 0 where the other two compare with >= 0.
     */
    public static boolean isPointInTriangle3D(final Vector3D a, final Vector3D b, final Vector3D c, final Vector3D n, final Vector3D point) {
        final int nn_x = n.x > 0 ? n.x : -n.x;
        final int nn_y = n.y > 0 ? n.y : -n.y;
        final int nn_z = n.z > 0 ? n.z : -n.z;
        final int axis;
        if (nn_x >= nn_y && nn_x >= nn_z) {
            axis = 0;
        } else if (nn_y >= nn_x && nn_y >= nn_z) {
            axis = 1;
        } else if (nn_z >= nn_x && nn_z >= nn_y) {
            axis = 2;
        } else {
            return true;
        }
        switch (axis) {
            case 0:
                return n.x >= 0 ? isPointInTriangle2D(point.z, point.y, a.z, a.y, b.z, b.y, c.z, c.y)
                        : isPointInTriangle2D(point.z, point.y, c.z, c.y, b.z, b.y, a.z, a.y);
            case 1:
                return n.y >= 0 ? isPointInTriangle2D(point.x, point.z, a.x, a.z, b.x, b.z, c.x, c.z)
                        : isPointInTriangle2D(point.x, point.z, c.x, c.z, b.x, b.z, a.x, a.z);
            case 2:
                return n.z <= 0 ? isPointInTriangle2D(point.x, point.y, a.x, a.y, b.x, b.y, c.x, c.y)
                        : isPointInTriangle2D(point.x, point.y, c.x, c.y, b.x, b.y, a.x, a.y);
        }
        return true;
    }

    /**
     * Each test is the 2D cross product of an edge with the vector from the edge's start to p, and
     * a positive value rejects the point. Points on an edge give 0 and count as inside. Example:
     * a=(0,0), b=(0,10), c=(10,0), p=(1,1) gives -10, -80, -10, so the result is true.
     */
    public static boolean isPointInTriangle2D(int px, int py, final int ax1, final int ay1, final int bx1, final int by1, final int cx1, final int cy1) {
        if ((bx1 - ax1) * (py - ay1) - (px - ax1) * (by1 - ay1) > 0) {
            return false;
        }
        if ((cx1 - bx1) * (py - by1) - (px - bx1) * (cy1 - by1) > 0) {
            return false;
        }
        if ((ax1 - cx1) * (py - cy1) - (px - cx1) * (ay1 - cy1) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Same axis choice and winding rule as isPointInTriangle3D, applied to four vertices.
     */
    public static boolean isPointInQuad3D(final Vector3D a, final Vector3D b, final Vector3D c, final Vector3D d, final Vector3D n, final Vector3D point) {
        final int nn_x = n.x > 0 ? n.x : -n.x;
        final int nn_y = n.y > 0 ? n.y : -n.y;
        final int nn_z = n.z > 0 ? n.z : -n.z;
        final int axis;
        if (nn_x >= nn_y && nn_x >= nn_z) {
            axis = 0;
        } else if (nn_y >= nn_x && nn_y >= nn_z) {
            axis = 1;
        } else if (nn_z >= nn_x && nn_z >= nn_y) {
            axis = 2;
        } else {
            return true;
        }
        switch (axis) {
            case 0:
                return n.x >= 0 ? isPointInQuad2D(point.z, point.y, a.z, a.y, b.z, b.y, c.z, c.y, d.z, d.y)
                        : isPointInQuad2D(point.z, point.y, d.z, d.y, c.z, c.y, b.z, b.y, a.z, a.y);
            case 1:
                return n.y >= 0 ? isPointInQuad2D(point.x, point.z, a.x, a.z, b.x, b.z, c.x, c.z, d.x, d.z)
                        : isPointInQuad2D(point.x, point.z, d.x, d.z, c.x, c.z, b.x, b.z, a.x, a.z);
            case 2:
                return n.z <= 0 ? isPointInQuad2D(point.x, point.y, a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y)
                        : isPointInQuad2D(point.x, point.y, d.x, d.y, c.x, c.y, b.x, b.y, a.x, a.y);
        }
        return true;
    }

    /**
     * The point must lie on the non-positive side of all four edges a-b, b-c, c-d and d-a.
     */
    public static boolean isPointInQuad2D(int px, int py, final int ax1, final int ay1, final int bx1, final int by1, final int cx1, final int cy1, final int dx1, final int dy1) {
        if ((bx1 - ax1) * (py - ay1) - (px - ax1) * (by1 - ay1) > 0) {
            return false;
        }
        if ((cx1 - bx1) * (py - by1) - (px - bx1) * (cy1 - by1) > 0) {
            return false;
        }
        if ((dx1 - cx1) * (py - cy1) - (px - cx1) * (dy1 - cy1) > 0) {
            return false;
        }
        if ((ax1 - dx1) * (py - dy1) - (px - dx1) * (ay1 - dy1) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Works on the x/z plane. The sign of signedArea picks the vertex order, and a zero area
     * returns false.
     */
    public static boolean isPointInTriangleSigned(final int px, final int pz, final Vertex a, final Vertex b, final Vertex c, final int signedArea) {
        if (signedArea > 0) {
            return isPointInTriangle2D(px, pz, a.x, a.z, b.x, b.z, c.x, c.z);
        } else if (signedArea < 0) {
            return isPointInTriangle2D(px, pz, c.x, c.z, b.x, b.z, a.x, a.z);
        }
        return false;
    }

    /**
     * Same as isPointInTriangleSigned for four vertices, reversing to d, c, b, a when the area is
     * negative.
     */
    public static boolean isPointInQuadSigned(final int px, final int pz, final Vertex a, final Vertex b, final Vertex c, final Vertex d, final int signedArea) {
        if (signedArea > 0) {
            return isPointInQuad2D(px, pz, a.x, a.z, b.x, b.z, c.x, c.z, d.x, d.z);
        } else if (signedArea < 0) {
            return isPointInQuad2D(px, pz, d.x, d.z, c.x, c.z, b.x, b.z, a.x, a.z);
        }
        return false;
    }

    /**
     * Allocates a new result; computeNormalInto writes into a caller's vector instead.
     */
    public static Vector3D computeNormal(Vector3D p1, Vector3D p2, Vector3D p3) {
        Vector3D n = new Vector3D();
        MathUtils.computeNormalInto(n, p1, p2, p3);
        return n;
    }

    public static void computeNormalInto(final Vector3D result, final Vector3D p1, final Vector3D p2, final Vector3D p3) {
        // Uses the same cross product as triangleNormal, with Vector3D inputs and long components.
        long xn = ((long) (p1.y - p2.y) * (p1.z - p3.z)) - ((long) (p1.z - p2.z) * (p1.y - p3.y));
        long yn = ((long) (p1.z - p2.z) * (p1.x - p3.x)) - ((long) (p1.x - p2.x) * (p1.z - p3.z));
        long zn = ((long) (p1.x - p2.x) * (p1.y - p3.y)) - ((long) (p1.y - p2.y) * (p1.x - p3.x));
        double m = Math.sqrt(((double) xn * xn) + ((double) yn * yn) + ((double) zn * zn)) / 4096;
        result.set((int) (xn / m), (int) (yn / m), (int) (zn / m));
    }

    /**
     * Returns the cosine between the light vector and the negated normal, scaled by 230 and
     * clamped to 0..230. For n=(0,0,-4096) and l=(0,0,1) it returns 230; light from the opposite
     * side gives a negative value, clamped to 0.
     */
    public static int calcLight(int nx, int ny, int nz, int lx, int ly, int lz) {
        // Invert normal vector
        nx = -nx;
        ny = -ny;
        nz = -nz;

        // Halving all three components together keeps the direction unchanged.
        while (Math.abs(lx) > 30000 || Math.abs(ly) > 30000 || Math.abs(lz) > 30000) {
            // Halve until the squared components fit into an int
            lx /= 2;
            ly /= 2;
            lz /= 2;
        }

        double m1 = Math.sqrt(nx * nx + ny * ny + nz * nz);
        double m2 = Math.sqrt((long) lx * lx + (long) ly * ly + (long) lz * lz);
        // The floor of 1 on each length prevents division by zero, so a zero vector yields 0.
        if (m1 < 1) {
            m1 = 1;
        }
        if (m2 < 1) {
            m2 = 1;
        }
        return Math.min(Math.max((int) (((long) lx * nx + (long) ly * ny + (long) lz * nz) / (m1 * m2) * 230), 0), 230);
    }

    // Approximate angle in degrees of the direction between two points on the x/z plane
    public static int getAnglez(final int x1, final int z1, final int x2, final int z2) {
        int angle = 0;
        int v = 4000;
        // dx and dz are the direction normalised to |dx|+|dz| = 4000. Two equal points divide by
        // zero here.
        int len = Math.abs(x1 - x2) + Math.abs(z1 - z2);
        int dx = (x1 - x2) * v / len;
        int dz = (z1 - z2) * v / len;

        // For example, x1 - x2 = 1 and z1 - z2 = 1 give dx = dz = 2000, so angle = 2000*90 / 4000
        // - 90 = -45 before normalisation.
        if ((dx < v) && (dx > 0) && (dz > 0)) {
            dx = 0;
        }

        // Each signed component adds its own weight. For example, dx=-4000 and dz=0 give 180-90 =
        // 90, while dx=0 and dz=-4000 give 270-90 = 180.
        if (dx > 0) angle += (dx * 360);
        if (dx < 0) angle -= (dx * 180);
        if (dz > 0) angle += (dz * 90);
        if (dz < 0) angle -= (dz * 270);
        angle = angle / v;
        angle -= 90;

        return Matrix.normalizeDegrees(angle);
    }

    /**
     * Same formula as triangleNormal, written into result without allocating.
     */
    public static void triangleNormalInto(final int ax, final int ay, final int az, final int bx, final int by, final int bz, final int cx, final int cy, final int cz, Vector3D result) {
        double xn = ((long) (ay - by) * (az - cz)) - ((long) (az - bz) * (ay - cy));
        double yn = ((long) (az - bz) * (ax - cx)) - ((long) (ax - bx) * (az - cz));
        double zn = ((long) (ax - bx) * (ay - cy)) - ((long) (ay - by) * (ax - cx));
        double m = Math.sqrt((xn * xn) + (yn * yn) + (zn * zn)) / 4096;
        result.set((int) (xn / m), (int) (yn / m), (int) (zn / m));
    }

    /**
     * Limits a value to 0..255: 300 becomes 255 and -5 becomes 0.
     */
    public static int clamp255(final int a) {
        if (a > 255) return 255;
        if (a < 0) return 0;
        return a;
    }
}
