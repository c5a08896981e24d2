/*
 * Builds a vehicle placed in the world and runs its damage effects. The constructor sets the
 * transform from roll, pitch, position and yaw. It also bakes the same rotations and the position
 * into the mesh's own vertices, so the mesh is held in world coordinates. render draws it, puffs
 * smoke below 50 health, and, once health drops under 1, damages nearby characters, explodes and
 * deforms the wreck a single time. Sphere and ray tests go straight to the mesh.
 */
package SyroRel;

import java.util.Vector;

public final class Car {

    /**
     * Only types 0, 1 and 2 load a mesh and texture.
     */
    public int type;
    public int health;
    public Matrix transform;
    public Mesh mesh;
    /**
     * The room found from x and z at construction, passed to ray tests against the mesh.
     */
    public int rayHandle;
    /**
     * These static textures are reloaded by each new car of their type, and the field keeps the
     * latest load.
     */
    public static Texture jeepTexture;
    public static Texture jeep2Texture;
    public static Texture carTexture;
    /**
     * Once set, the smoke and explosion branches in render no longer run.
     */
    public boolean destroyed;

    public Car(int x, int y, int z, int yaw, int roll, int pitch, int type) {
        this.health = 100;
        this.type = type;
        this.transform = new Matrix();
        // Pitch & roll
        this.transform.setRotX(roll);
        GameObject.tempMatrix.setRotZ(pitch);
        this.transform.multiplyBy(GameObject.tempMatrix);
        // Translation
        this.transform.setTranslation(x, y, z);
        // Yaw
        this.transform.rotateY(yaw);
        // Raytracing handle
        this.rayHandle = World.instance.getHouse().findRoom(-1, x, z);

        //--- Init mesh
        if (this.type == 0) {
            Car.jeepTexture = Texture.load("/textures/map_objects/cars/jeep.png");
            this.mesh = Room.loadMeshes("/3d/map_objects/cars/jeep.3d", 18.0f, 18.0f, 18.0f, 0, 0)[0];
            this.mesh.setTextures(new Texture[]{
                        Car.jeepTexture
                    });
        }
        if (this.type == 1) {
            Car.jeep2Texture = Texture.load("/textures/map_objects/cars/jeep2.png");
            this.mesh = Room.loadMeshes("/3d/map_objects/cars/jeep2.3d", 18.0f, 18.0f, 18.0f, 0, 0)[0];
            this.mesh.setTextures(new Texture[]{
                        Car.jeep2Texture
                    });
        }
        if (this.type == 2) {
            Car.carTexture = Texture.load("/textures/map_objects/cars/car.png");
            this.mesh = Room.loadMeshes("/3d/map_objects/cars/car.3d", 18.0f, 18.0f, 18.0f, 0, 0)[0];
            this.mesh.setTextures(new Texture[]{
                        Car.carTexture
                    });
        }
        // The vertices are turned in the same order as the transform (roll, pitch, then yaw) and
        // then moved to x, y, z. This is why render adds the mesh with zero offsets.
        GameObject.tempMatrix.setRotX(roll);
        rotateMesh(GameObject.tempMatrix);
        GameObject.tempMatrix.setIdentity();
        GameObject.tempMatrix.setRotZ(pitch);
        rotateMesh(GameObject.tempMatrix);
        GameObject.tempMatrix.setIdentity();
        GameObject.tempMatrix.rotateY(yaw);
        rotateMesh(GameObject.tempMatrix);
        this.mesh.translate(x, y, z);
        this.mesh.setTexture(0);
    }

    public final void render(Graphics3D g3d) {
        g3d.projectMesh(mesh, g3d.getViewMatrix());
        g3d.addMesh(mesh, 0, 0, 0, 0);
        Dog.offsetObjects(mesh, 2500);

        // Smoke when damaged
        if (!destroyed && health < 50) {
            // Shifting right by 2 brings the 14-bit axes to 12-bit, which the >> 12 below divides
            // back out. For example, m00 = 16384 becomes 4096, and 2500 * 4096 >> 12 = 2500.
            int m00 = transform.m00 >> 2;
            int m01 = transform.m01 >> 2;
            int m02 = transform.m02 >> 2;
            int m10 = transform.m10 >> 2;
            int m11 = transform.m11 >> 2;
            int m12 = transform.m12 >> 2;
            int m20 = transform.m20 >> 2;
            int m21 = transform.m21 >> 2;
            int m22 = transform.m22 >> 2;
            // The smoke point in the car's own frame; type 2 uses a lower, nearer point.
            int localX = 2500;
            int localY = 1700;
            int localZ = 0;
            if (this.type == 2) {
                localX = 2200;
                localY = 1200;
                localZ = 0;
            }
            int x = (localX * m00 >> 12) + (localY * m01 >> 12) + (localZ * m02 >> 12);
            int y = (localX * m10 >> 12) + (localY * m11 >> 12) + (localZ * m12 >> 12);
            int z = (localX * m20 >> 12) + (localY * m21 >> 12) + (localZ * m22 >> 12);

            // Adds a Smoke2 of size 15 to 50 on every third frame.
            if (GameAction.frameCount % 3 == 0) {
                World.instance.getHouse().objects.addElement(new Smoke2(x + transform.tx, y + transform.ty,
                        z + transform.tz, ProjectBeta.random.nextInt(36) + 15));
            }

        }
        // Critical health
        if (!destroyed && health < 1) {
            Vector gameObjects = World.instance.getHouse().getObjects();
            // Each living Dog, Player, Soldier or FriendlySoldier within 7000 takes 100 damage; a
            // hit on the Player sets deathCause to 2.
            for (int j = 0; j < gameObjects.size(); j++) {
                Object obj = gameObjects.elementAt(j);
                if (!((GameObject) obj).isDead()) {
                    if ((obj instanceof Dog) || (obj instanceof Player)
                            || (obj instanceof Soldier) || (obj instanceof FriendlySoldier)) {
                        if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz,
                                ((GameObject) obj).getBody().getTransform().tx, ((GameObject) obj).getBody().getTransform().ty,
                                ((GameObject) obj).getBody().getTransform().tz, 7000)) {
                            ((GameObject) obj).applyDamage(null, 100);
                            if (obj instanceof Player) {
                                MainGameCanvas.deathCause = 2;
                            }
                        }
                    }
                }
            }
            // Vehicle explosion
            if (MainGameCanvas.detailedEffects) {
                // Three Splinters fly toward random points up to 5000 on x and z and 30000 on y
                // away from the car.
                for (int k = 0; k < 3; k++) {
                    World.instance.getHouse().objects.addElement(new Splinter(transform.tx, transform.ty,
                            transform.tz, transform.tx + ProjectBeta.random.nextInt(5000), transform.ty +
                            ProjectBeta.random.nextInt(30000), transform.tz + ProjectBeta.random.nextInt(5000)));
                }
            }
            // Setting this before the effects below keeps the blast from repeating on later
            // frames.
            destroyed = true;
            World.instance.getHouse().objects.addElement(new Explosion(transform.tx, transform.ty, transform.tz));
            Vertex[] vertices = this.mesh.getVertices();
            // Deforms the wreck by jittering every vertex once.
            for (int i = vertices.length - 1; i >= 0; i--) {
                Graphics3D.jitterVertex(vertices[i], 150);
            }
        }
    }

    // Turns the vertices themselves (their model coordinates) by the matrix's rotation
    private void rotateMesh(Matrix rotation) {
        Vertex[] vertices = this.mesh.getVertices();
        for (int i = vertices.length - 1; i >= 0; i--) {
            // transformVertex changes the vertex in place, so each call adds onto earlier turns.
            World.instance.graphics.transformVertex(rotation, vertices[i]);
        }
    }

    // Cleanup
    public void dispose() {
        // Afterwards the mesh and transform are null, so render and the collision calls must not
        // run again.
        this.mesh.release();
        this.mesh = null;
        this.transform = null;
    }

    // Collision testing
    public boolean intersectsSphere(Vector3D position, int radius) {
        return (SphereCast.castSphere(this.mesh, position, radius));
    }

    // Ray trace
    public void castRay(Ray ray) {
        RayCast.intersectMesh(this.mesh, ray, this.rayHandle);
    }
}
