/*
 * Provides a character's collision body: an upright matrix plus a velocity. In a frame the caller
 * accelerates, applies friction, calls move, and then calls collideWithHouse. That last call
 * pushes the body out of walls and snaps it to the floor, setting onGround, which in turn gates
 * the forward, sideways and friction steps. resolveCollision pushes two overlapping bodies apart.
 * disabled makes move, collideWithHouse and resolveCollision do nothing.
 */
package SyroRel;

/**
 * Reusable physical representation of characters.
 */
public final class Character {

    /**
     * Shared static scratch, used by collideWithHouse and move, so calls must not overlap.
     */
    public static Vector3D tempVector = new Vector3D();
    public int radius;
    public int height;
    public Matrix transform;
    public Vector3D velocity;
    public boolean onGround;
    public boolean disabled;
    /**
     * The last floor height found under the body, kept even while it is in the air.
     */
    public int groundY;

    public Character(int radius, int height) {
        this.transform = new Matrix();
        this.velocity = new Vector3D();
        this.onGround = false;
        this.reset();
        // The size stays 0 and 0 until setSize is called.
        this.setSize(0, 0);
    }

    // Set size
    public final void setSize(int radius, int height) {
        this.radius = radius;
        this.height = height;
    }

    public final void reset() {
        this.onGround = false;
        this.velocity.set(0, 0, 0);
        this.transform.setIdentity();
    }

    public final void collideWithHouse(int layer, House house) {
        if (!disabled) {
            // The test sphere is centred height above the feet; subtracting height afterwards
            // turns its centre back into the feet position.
            Character.tempVector.set(transform.tx,
                    transform.ty + height, transform.tz);
            // Collide sphere with house
            if (house.collideSphere(layer, Character.tempVector, radius)) {
                transform.tx = Character.tempVector.x;
                transform.ty = Character.tempVector.y - height;
                transform.tz = Character.tempVector.z;
            }
            this.onGround = false;
            // Check for ground
            int ground;
            // Integer.MAX_VALUE means no floor was found, so onGround stays false and groundY
            // keeps its old value.
            if ((ground = house.getFloorHeight(layer, transform.tx,
                    transform.ty + height, transform.tz))
                    != Integer.MAX_VALUE) {
                // Store last
                groundY = ground;
                // Above ground check
                if (ground >= transform.ty) {
                    transform.ty = ground;
                    this.onGround = true;
                }
            }
        }
    }

    public final long distanceSquared(Character other) {
        Matrix own = this.transform;
        Matrix others = other.transform;
        int dx = own.tx - others.tx;
        int dy = own.ty - others.ty;
        int dz = own.tz - others.tz;
        // long products keep large gaps from overflowing: for example, dx = 100000 squared is
        // 1e10, past the int range.
        return ((long) dx) * dx + ((long) dy) * dy + ((long) dz) * dz;
    }

    public static void resolveCollision(Character first, Character second) {
        // Skip disabled characters
        if (first.disabled || second.disabled) {
            return;
        }

        Matrix firstTransform = first.transform;
        Matrix secondTransform = second.transform;
        // Sum of radii
        int radiusSum = first.radius + second.radius;

        int tx = firstTransform.tx - secondTransform.tx;
        int ty = firstTransform.ty - secondTransform.ty;
        int tz = firstTransform.tz - secondTransform.tz;

        // A cheap per-axis reject before the squared distance.
        if (Math.abs(tx) > radiusSum || Math.abs(ty) > radiusSum
                || Math.abs(tz) > radiusSum) {
            return;
        }

        // Distance squared length
        long distance = ((long) tx) * tx + ((long) ty) * ty + ((long) tz) * tz;

        // Collided?
        if (distance < radiusSum * radiusSum) {
            if (distance != 0) {
                // The real distance is found as the inverse of invSqrt.
                distance = (int) (1.0f / MathUtils.invSqrt(distance));
            } else { // Avoid a zero-length direction
                // At zero distance the push uses x only, so the bodies separate along x.
                tx = 1;
            }
            // Calculate the difference over two
            Vector3D diff = new Vector3D(tx, ty, tz);
            // Each body takes half the overlap. For example, radii 50 and 50 at distance 60 give a
            // push of 20 each, and translateMatrix then scales that by frame length.
            diff.setLength((int) (radiusSum - distance) / 2);
            Character.translateMatrix(firstTransform, diff.x, diff.y, diff.z);
            Character.translateMatrix(secondTransform, -diff.x, -diff.y, -diff.z);
        }
    }

    // Quick translate with frames per second offset
    public static void translateMatrix(Matrix matrix, int tx, int ty, int tz) {
        matrix.tx += MainGameCanvas.FPS(tx);
        matrix.ty += MainGameCanvas.FPS(ty);
        matrix.tz += MainGameCanvas.FPS(tz);
    }

    // Forward acceleration
    public final void accelerateForward(int amount) {
        if (this.onGround) {
            // Forward uses column 2 and sideways uses column 0, with the 14-bit scale removed.
            this.velocity.x += (this.transform.m02 * amount) >> 14;
            this.velocity.z += (this.transform.m22 * amount) >> 14;
        }
    }

    // Sideways acceleration
    public final void accelerateSideways(int amount) {
        if (this.onGround) {
            this.velocity.x += (this.transform.m00 * amount) >> 14;
            this.velocity.z += (this.transform.m20 * amount) >> 14;
        }
    }

    // Rotation
    public final void rotate(int axisAngle) {
        this.transform.rotateY(axisAngle);
    }

    // Friction with gravity
    public final void applyFriction(int gravity, float friction) {
        if (this.onGround) {
            // Runs only on the ground, so gravity is added there and then damped by friction along
            // with x and z.
            this.velocity.y += gravity;
            this.velocity.x *= friction;
            this.velocity.y *= friction;
            this.velocity.z *= friction;
        }
    }

    // Translation along axis
    public final void move() {
        if (!disabled) {

            // FPS adjusted
            Character.tempVector.set(MainGameCanvas.FPS(velocity.x),
                    MainGameCanvas.FPS(velocity.y), MainGameCanvas.FPS(velocity.z));
            // Caps each step at 80% of the radius. For example, a radius of 100 allows at most 80
            // per frame.
            int limit = (int) (radius * 0.8f);
            if (Character.tempVector.lengthSquared() > limit * limit) {
                Character.tempVector.setLength(limit);
            }
            // Translation along co-ordinate path
            transform.tx += Character.tempVector.x;
            transform.ty += Character.tempVector.y;
            transform.tz += Character.tempVector.z;
        }
    }
    
    public void accelerate(int amount)
    {
        // Unlike accelerateForward, this adds all three axes and does not check onGround.
        this.velocity.x += (this.transform.m02 * amount) >> 14;
        this.velocity.y += (this.transform.m12 * amount) >> 14;
        this.velocity.z += (this.transform.m22 * amount) >> 14;
    }

    // Getters
    public final Matrix getTransform() {
        return this.transform;
    }

    public final int getRadius() {
        return this.radius;
    }

    public final int getHeight() {
        return this.height;
    }

    public final Vector3D getVelocity() {
        return this.velocity;
    }

    public final boolean isOnGround() {
        return this.onGround;
    }
}
