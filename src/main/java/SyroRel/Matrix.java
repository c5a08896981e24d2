/*
 * Fixed-point 3x4 affine transform math: the 3x3 rotation entries use 16384 for 1.0, while the
 * translation column is kept in plain units. Sine and cosine come from tables with one entry per
 * whole degree. A matrix is built with setIdentity or a setRot method, combined with multiply or
 * multiplyBy, turned in place by rotateY, rotX, rotZ or rotateAroundX, and moved by setTranslation
 * or translateLocal. Every method that takes degrees passes them through normalizeDegrees so they
 * can index the 360-entry tables. Static helpers turn a 2D direction into an approximate angle,
 * and getYaw uses that to read a heading from the third column.
 */
package SyroRel;

public final class Matrix {

    /**
     * Indexed by a whole degree 0..359. Each entry is the value times 16384, cut toward zero by
     * the cast, so sin 90 is exactly 16384 (which still fits a short) and cos 90 becomes 0.
     */
    public static final short[] sinTable = new short[360];
    public static final short[] cosTable = new short[360];
    // 14-bit fixed point: 16384 stands for 1.0
    public int m00, m01, m02, tx;
    /**
     * The translation fields tx, ty and tz are plain units, not 16384-scaled. multiply shifts them
     * up by 14 before adding them to scaled products, and translateLocal adds values that are
     * already shifted down.
     */
    public int m10, m11, m12, ty;
    public int m20, m21, m22, tz;

    static {
        for (int i = 0; i < 360; ++i) {
            sinTable[i] = (short) (16384.0 * Math.sin(Math.toRadians(i)));
            cosTable[i] = (short) (16384.0 * Math.cos(Math.toRadians(i)));
        }
    }

    /**
     * Starts as the identity: 16384 (1.0) on the diagonal and zero everywhere else, including the
     * translation.
     */
    public Matrix() {
        this.m00 = 16384;
        this.m01 = 0;
        this.m02 = 0;
        this.tx = 0;
        this.m10 = 0;
        this.m11 = 16384;
        this.m12 = 0;
        this.ty = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 16384;
        this.tz = 0;
    }

    /**
     * Same values as the no-argument constructor, so an existing instance can be reused.
     */
    public final void setIdentity() {
        this.m00 = 16384;
        this.m01 = 0;
        this.m02 = 0;
        this.tx = 0;
        this.m10 = 0;
        this.m11 = 16384;
        this.m12 = 0;
        this.ty = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 16384;
        this.tz = 0;
    }

    public final void copyFrom(Matrix src) {
        this.m00 = src.m00;
        this.m01 = src.m01;
        this.m02 = src.m02;
        this.tx = src.tx;
        this.m10 = src.m10;
        this.m11 = src.m11;
        this.m12 = src.m12;
        this.ty = src.ty;
        this.m20 = src.m20;
        this.m21 = src.m21;
        this.m22 = src.m22;
        this.tz = src.tz;
    }

    /**
     * The result is the true inverse only when the 3x3 part is a pure rotation, whose inverse is
     * its transpose. The new translation is minus the transposed rotation applied to the old
     * translation.
     */
    public final void invert() {
        // These dot products read the untransposed entries, so they must run before the swaps
        // below. Each term is shifted separately, so rounding happens per term; for example,
        // identity with tx 5 gives 16384*5>>14 = 5, and tx becomes -5.
        long nx = (long) this.m00 * (long) this.tx >> 14;
        nx += (long) this.m10 * (long) this.ty >> 14;
        nx += (long) this.m20 * (long) this.tz >> 14;

        long ny = (long) this.m01 * (long) this.tx >> 14;
        ny += (long) this.m11 * (long) this.ty >> 14;
        ny += (long) this.m21 * (long) this.tz >> 14;

        long nz = (long) this.m02 * (long) this.tx >> 14;
        nz += (long) this.m12 * (long) this.ty >> 14;
        nz += (long) this.m22 * (long) this.tz >> 14;

        this.tx = (int) (-nx);
        this.ty = (int) (-ny);
        this.tz = (int) (-nz);

        // Swapping the three off-diagonal pairs transposes the rotation in place.
        int tmp = this.m01;
        this.m01 = this.m10;
        this.m10 = tmp;

        tmp = this.m02;
        this.m02 = this.m20;
        this.m20 = tmp;

        tmp = this.m12;
        this.m12 = this.m21;
        this.m21 = tmp;
    }

    /**
     * Overwrites the whole matrix with a turn about X: only rows 1 and 2 get cosine and sine, and
     * the translation is reset to zero.
     */
    public final void setRotX(int deg) {
        int a = Matrix.normalizeDegrees(deg);

        this.m00 = 16384;
        this.m01 = 0;
        this.m02 = 0;
        this.tx = 0;
        this.m10 = 0;
        this.m11 = cosTable[a];
        this.m12 = -sinTable[a];
        this.ty = 0;
        this.m20 = 0;
        this.m21 = sinTable[a];
        this.m22 = cosTable[a];
        this.tz = 0;
    }

    /**
     * this = this * rhs. This is correct only because multiply reads every input before writing
     * any field.
     */
    public final void multiplyBy(Matrix rhs) {
        this.multiply(this, rhs);
    }

    /**
     * Stores lhs times rhs in this, treating both as 3x4 with an implied bottom row of 0,0,0,1, so
     * a point is transformed by rhs first and by lhs second.
     */
    public final void multiply(Matrix lhs, Matrix rhs) {
        // Rotation products are computed in int: with entries at most 16384 in magnitude, each
        // product is at most 2^28 and the three-term sum stays below 2^31. The tx*0 term adds
        // nothing, matching the zeros of the implied bottom row.
        long nm00 = lhs.m00 * rhs.m00 + lhs.m01 * rhs.m10 + lhs.m02 * rhs.m20 + (long) lhs.tx * 0L;
        nm00 >>= 14;
        long nm01 = lhs.m00 * rhs.m01 + lhs.m01 * rhs.m11 + lhs.m02 * rhs.m21 + (long) lhs.tx * 0L;
        nm01 >>= 14;
        long nm02 = lhs.m00 * rhs.m02 + lhs.m01 * rhs.m12 + lhs.m02 * rhs.m22 + (long) lhs.tx * 0L;
        nm02 >>= 14;
        // Lhs rotation times rhs translation, plus lhs translation shifted up 14 bits so the
        // single shift below returns to plain units. Example with both matrices identity, lhs.tx
        // 10 and rhs.tx 3: (16384*3 + (10<<14)) >> 14 = 13.
        long ntx = (long) lhs.m00 * (long) rhs.tx + (long) lhs.m01 * (long) rhs.ty + (long) lhs.m02 * (long) rhs.tz + ((long) lhs.tx << 14);
        ntx >>= 14;
        long nm10 = lhs.m10 * rhs.m00 + lhs.m11 * rhs.m10 + lhs.m12 * rhs.m20 + (long) lhs.ty * 0L;
        nm10 >>= 14;
        long nm11 = lhs.m10 * rhs.m01 + lhs.m11 * rhs.m11 + lhs.m12 * rhs.m21 + (long) lhs.ty * 0L;
        nm11 >>= 14;
        long nm12 = lhs.m10 * rhs.m02 + lhs.m11 * rhs.m12 + lhs.m12 * rhs.m22 + (long) lhs.ty * 0L;
        nm12 >>= 14;
        long nty = (long) lhs.m10 * (long) rhs.tx + (long) lhs.m11 * (long) rhs.ty + (long) lhs.m12 * (long) rhs.tz + ((long) lhs.ty << 14);
        nty >>= 14;
        long nm20 = lhs.m20 * rhs.m00 + lhs.m21 * rhs.m10 + lhs.m22 * rhs.m20 + (long) lhs.tz * 0L;
        nm20 >>= 14;
        long nm21 = lhs.m20 * rhs.m01 + lhs.m21 * rhs.m11 + lhs.m22 * rhs.m21 + (long) lhs.tz * 0L;
        nm21 >>= 14;
        long nm22 = lhs.m20 * rhs.m02 + lhs.m21 * rhs.m12 + lhs.m22 * rhs.m22 + (long) lhs.tz * 0L;
        nm22 >>= 14;
        long ntz = (long) lhs.m20 * (long) rhs.tx + (long) lhs.m21 * (long) rhs.ty + (long) lhs.m22 * (long) rhs.tz + ((long) lhs.tz << 14);
        ntz >>= 14;
        this.m00 = (int) nm00;
        this.m01 = (int) nm01;
        this.m02 = (int) nm02;
        this.tx = (int) ntx;
        this.m10 = (int) nm10;
        this.m11 = (int) nm11;
        this.m12 = (int) nm12;
        this.ty = (int) nty;
        this.m20 = (int) nm20;
        this.m21 = (int) nm21;
        this.m22 = (int) nm22;
        this.tz = (int) ntz;
    }

    /**
     * Left-multiplies the 3x3 part by the setRotY pattern: row 0 becomes cos·row0 + sin·row2, and
     * row 2 becomes cos·row2 − sin·row0. Row 1 and the translation stay as they are. Each new row
     * needs both old rows, hence the temporaries.
     */
    public final void rotateY(int deg) {
        deg = Matrix.normalizeDegrees(deg);
        short c = cosTable[deg];
        short s = sinTable[deg];
        int nm00 = this.m00 * c + this.m20 * s;
        nm00 >>= 14;
        int nm01 = this.m01 * c + this.m21 * s;
        nm01 >>= 14;
        int nm02 = this.m02 * c + this.m22 * s;
        nm02 >>= 14;
        int nm20 = this.m20 * c - this.m00 * s;
        nm20 >>= 14;
        int nm21 = this.m21 * c - this.m01 * s;
        nm21 >>= 14;
        int nm22 = this.m22 * c - this.m02 * s;
        nm22 >>= 14;
        this.m00 = nm00;
        this.m01 = nm01;
        this.m02 = nm02;
        this.m20 = nm20;
        this.m21 = nm21;
        this.m22 = nm22;
    }

    public final void setTranslation(int x, int y, int z) {
        this.tx = x;
        this.ty = y;
        this.tz = z;
    }

    /**
     * Columns 0, 1 and 2 are the images of the local X, Y and Z axes, the directions
     * translateLocal moves along.
     */
    public final void setColumn0(int x, int y, int z) {
        this.m00 = x;
        this.m10 = y;
        this.m20 = z;
    }

    public final void setColumn1(int x, int y, int z) {
        this.m01 = x;
        this.m11 = y;
        this.m21 = z;
    }

    public final void setColumn2(int x, int y, int z) {
        this.m02 = x;
        this.m12 = y;
        this.m22 = z;
    }

    public Matrix(Matrix src) {
        this.copyFrom(src);
    }

    /**
     * Approximates the direction from (x2,y2) to (x1,y1) in degrees 0..359 without trigonometry.
     * The difference is scaled so that |dx|+|dy| is about 4000, and each axis then adds a linear
     * share. Main directions land as +y → 0, −x → 90, −y → 180 and +x → 270. Equal points make len
     * zero, and the division throws ArithmeticException.
     */
    public static int computeAngle(int x1, int y1, int x2, int y2) {
        int angle = 0;
        int len = Math.abs(x1 - x2) + Math.abs(y1 - y2);
        int dx = (x1 - x2) * 4000 / len;
        int dy = (y1 - y2) * 4000 / len;
        // In the +x,+y quadrant the +x weight of 360 would land past the wrap, so dx is dropped
        // and only dy counts. For dx = dy = 2000 this gives 2000*90/4000 − 90 = −45, normalized to
        // 315, which lies between 270 and 360.
        if (dx < 4000 && dx > 0 && dy > 0) {
            dx = 0;
        }
        if (dx > 0) {
            angle += dx * 360;
        }
        if (dx < 0) {
            angle -= dx * 180;
        }
        if (dy > 0) {
            angle += dy * 90;
        }
        if (dy < 0) {
            angle -= dy * 270;
        }
        // Integer division truncates. Example with dx 2000 and dy −2000: (720000 + 540000)/4000 =
        // 315, and minus 90 gives 225.
        angle /= 4000;
        angle -= 90;
        return Matrix.normalizeDegrees(angle);
    }

    /**
     * Brings any int into 0..359 by adding or subtracting 360 in steps, so −30 becomes 330 and 725
     * becomes 5. The number of loop steps grows with the size of the input.
     */
    public static int normalizeDegrees(int angle) {
        int degrees = angle;
        while (degrees < 0) {
            degrees += 360;
        }
        while (degrees >= 360) {
            degrees -= 360;
        }
        return degrees;
    }

    // Moves the translation along the matrix's own axes
    public void translateLocal(int x, int y, int z) {
        // Each nonzero input adds its column scaled and shifted down by 14. With a 16384 entry, an
        // input beyond 131071 in magnitude overflows the int product. Example: on the identity, x
        // = 5 adds 16384*5>>14 = 5 to tx only.
        if (x != 0) {
            this.tx += this.m00 * x >> 14;
            this.ty += this.m10 * x >> 14;
            this.tz += this.m20 * x >> 14;
        }
        if (y != 0) {
            this.tx += this.m01 * y >> 14;
            this.ty += this.m11 * y >> 14;
            this.tz += this.m21 * y >> 14;
        }
        if (z != 0) {
            this.tx += this.m02 * z >> 14;
            this.ty += this.m12 * z >> 14;
            this.tz += this.m22 * z >> 14;
        }
    }

    /**
     * computeAngle receives the difference (m02, m22), the rotated local Z axis in the X/Z plane.
     * The identity gives 0. After setRotY(90), m02 is 16384 and m22 is 0, so the result is 270.
     */
    public int getYaw() {
        return Matrix.normalizeDegrees(Matrix.computeAngle(0, 0, -this.m02, -this.m22));
    }

    public static int square(int value) {
        return value * value;
    }

    /**
     * Overwrites the whole matrix with a turn about Z, and the translation is reset to zero.
     */
    public void setRotZ(int r) {
        r = Matrix.normalizeDegrees(r);
        this.m00 = cosTable[r];
        this.m01 = -sinTable[r];
        this.m02 = 0;
        this.tx = 0;
        this.m10 = sinTable[r];
        this.m11 = cosTable[r];
        this.m12 = 0;
        this.ty = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 16384;
        this.tz = 0;
    }

    /**
     * Updates rows 1 and 2 like rotX but with the sine's sign reversed, so for the same r it turns
     * the opposite way to rotX and setRotX. The translation is untouched.
     */
    public void rotateAroundX(int r) {
        r = Matrix.normalizeDegrees(r);
        short rc = cosTable[r];
        short rs = sinTable[r];
        int nm10 = this.m10 * rc + this.m20 * rs;
        nm10 >>= 14;
        int nm11 = this.m11 * rc + this.m21 * rs;
        nm11 >>= 14;
        int nm12 = this.m12 * rc + this.m22 * rs;
        nm12 >>= 14;
        int nm20 = this.m20 * rc - this.m10 * rs;
        nm20 >>= 14;
        int nm21 = this.m21 * rc - this.m11 * rs;
        nm21 >>= 14;
        int nm22 = this.m22 * rc - this.m12 * rs;
        nm22 >>= 14;
        this.m10 = nm10;
        this.m11 = nm11;
        this.m12 = nm12;
        this.m20 = nm20;
        this.m21 = nm21;
        this.m22 = nm22;
    }

    /**
     * Left-multiplies the 3x3 part by the setRotX pattern: row 1 becomes cos·row1 − sin·row2, and
     * row 2 becomes cos·row2 + sin·row1.
     */
    public void rotX(int r) {
        r = Matrix.normalizeDegrees(r);
        short rc = cosTable[r];
        short rs = sinTable[r];
        int nm20 = this.m20 * rc + this.m10 * rs;
        nm20 >>= 14;
        int nm21 = this.m21 * rc + this.m11 * rs;
        nm21 >>= 14;
        int nm22 = this.m22 * rc + this.m12 * rs;
        nm22 >>= 14;
        int nm10 = this.m10 * rc - this.m20 * rs;
        nm10 >>= 14;
        int nm11 = this.m11 * rc - this.m21 * rs;
        nm11 >>= 14;
        int nm12 = this.m12 * rc - this.m22 * rs;
        nm12 >>= 14;
        this.m20 = nm20;
        this.m21 = nm21;
        this.m22 = nm22;
        this.m10 = nm10;
        this.m11 = nm11;
        this.m12 = nm12;
    }

    /**
     * Left-multiplies the 3x3 part by the setRotZ pattern: row 0 becomes cos·row0 − sin·row1, and
     * row 1 becomes cos·row1 + sin·row0. Row 2 and the translation stay as they are.
     */
    public void rotZ(int r) {
        r = Matrix.normalizeDegrees(r);
        short rc = cosTable[r];
        short rs = sinTable[r];
        int nm10 = this.m10 * rc + this.m00 * rs;
        nm10 >>= 14;
        int nm11 = this.m11 * rc + this.m01 * rs;
        nm11 >>= 14;
        int nm12 = this.m12 * rc + this.m02 * rs;
        nm12 >>= 14;
        int nm00 = this.m00 * rc - this.m10 * rs;
        nm00 >>= 14;
        int nm01 = this.m01 * rc - this.m11 * rs;
        nm01 >>= 14;
        int nm02 = this.m02 * rc - this.m12 * rs;
        nm02 >>= 14;
        this.m10 = nm10;
        this.m11 = nm11;
        this.m12 = nm12;
        this.m00 = nm00;
        this.m01 = nm01;
        this.m02 = nm02;
    }

    public void setRotY(int r) {
        r = Matrix.normalizeDegrees(r);
        this.m00 = cosTable[r];
        this.m01 = 0;
        this.m02 = sinTable[r];
        this.tx = 0;
        this.m10 = 0;
        this.m11 = 16384;
        this.m12 = 0;
        this.ty = 0;
        this.m20 = -sinTable[r];
        this.m21 = 0;
        this.m22 = cosTable[r];
        this.tz = 0;
    }

    /**
     * Same direction estimate as computeAngle, but in units of 2048 per turn. The weights 360,
     * 180, 90 and 270 become 2048, 1024, 512 and 1536, and the −90 offset becomes −512. So +y → 0,
     * −x → 512, −y → 1024 and +x → 1536, and equal points throw in the same way.
     */
    public static int computeAngle2048(int x1, int y1, int x2, int y2) {
        int angle = 0;
        int len = Math.abs(x1 - x2) + Math.abs(y1 - y2);
        int dx = (x1 - x2) * 4000 / len;
        int dy = (y1 - y2) * 4000 / len;
        if (dx < 4000 && dx > 0 && dy > 0) {
            dx = 0;
        }
        if (dx > 0) {
            angle += dx * 2048;
        }
        if (dx < 0) {
            angle -= dx * 1024;
        }
        if (dy > 0) {
            angle += dy * 512;
        }
        if (dy < 0) {
            angle -= dy * 1536;
        }
        angle /= 4000;
        angle -= 512;
        return Matrix.wrapAngle2048(angle);
    }

    /**
     * Wraps any int into 0..2047, so −512 becomes 1536.
     */
    public static int wrapAngle2048(int angle) {
        int n = angle;
        while (n < 0) {
            n += 2048;
        }
        while (n >= 2048) {
            n -= 2048;
        }
        return n;
    }
}
