/*
 * A door with a fixed world transform, a textured mesh and shared animation frames. On each
 * render, when doors are not locked and the player is within 2500 units, openSteps moves one step
 * toward 10 when opening or toward 0 otherwise, and the animation time is set to openSteps × 100.
 * The mesh is then queued with the view transform. It also tests sphere collisions and ray hits
 * against its mesh in world space.
 */
package SyroRel;

public final class Door {
    /**
     * Loaded by the first door constructed and shared; dispose clears it, so the next door
     * constructed loads it again.
     */
    public static short[][] animationFrames;
    public int sectorId;
    public MeshImage mesh;
    public Matrix transform;
    public boolean opening;
    public boolean playerNear;
    public AnimationController animation;
    public int openSteps;

    public Door(int x, int y, int z, int yaw, float width, float height, float depth, String texturePath) {
        // The room found from x and z is passed to ray casts against this door.
        sectorId = World.instance.getHouse().findRoom(-1, x, z);
        transform = new Matrix();
        transform.rotateY(yaw);
        transform.setTranslation(x, y, z);

        Mesh[] meshes = Room.loadMeshes("/3d/map_objects/door.3d", width, height, depth, 0, 0);

        if (animationFrames == null) {
            animationFrames = AnimationController.packVertices(meshes);
        }

        Texture texture = Texture.load(texturePath);
        meshes[0].setTextures(new Texture[]{texture});
        animation = new AnimationController(animationFrames, meshes[0]);
        mesh = new MeshImage(meshes[0], null);
    }

    public final void render(Graphics3D graphics) {
        // Cleared each render so that it reflects only the current frame.
        playerNear = false;

        if (!GameAction.doorsLocked) {
            final int range = 2500;

            Matrix matrix = Player.instance.getBody().getTransform();
            boolean inRange = MainGameCanvas.game.isInRange(matrix.tx, matrix.ty, matrix.tz, transform.tx, transform.ty, transform.tz, range);

            if (inRange) {
                playerNear = true;

                // The door steps one frame per render between 0 and 10 toward open or shut (the
                // player's order) while the player is within 2500 units, so it holds its pose when
                // the player is away.
                if (!opening && openSteps > 0) {
                    openSteps -= 1;
                    animation.setFrameTime(openSteps * 100);
                    animation.blendFramesOffset();
                }

                if (opening && openSteps < 10) {
                    openSteps += 1;
                    animation.setFrameTime(openSteps * 100);
                    animation.blendFramesOffset();
                }
            }
        }

        Matrix transformMatrix = graphics.combineWithView(transform);
        mesh.applyTransform(transformMatrix);
        graphics.addObject(mesh);
        // Keeps the door's world matrix on the mesh image alongside the view-combined one.
        mesh.alternateTransform = transform;
    }

    public void dispose() {
        animation.reset();
        animation = null;
        mesh.reset();
        mesh = null;
        transform = null;
        animationFrames = null;
    }

    public boolean collidesWithSphere(Vector3D cameraLocation, int collisionRadius) {
        // Tests against the mesh placed by the door's world transform, whatever its current open
        // step.
        return SphereCast.castSphereTransformed(mesh.mesh, transform, cameraLocation, collisionRadius);
    }

    public void castRay(Ray ray) {
        RayCast2.intersectMeshTransformed(mesh.mesh, ray, sectorId, transform);
        mesh.mesh.applySecondaryLight();
    }
}
