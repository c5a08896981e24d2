package SyroRel;

/**
 * Simple target for shooting
 */
public final class Target {

    /**
     * Shared by all targets; loaded once by the first constructor, so every target uses the same
     * plank mesh and target texture.
     */
    public static Mesh mesh;
    public Matrix transform;
    public MeshImage meshImage;
    
    //index of the world cell the target stands in
    public int cellIndex;
    /**
     * Shared box built from the shared mesh; render() uses it for culling, so a target must not be
     * rendered before one is constructed.
     */
    public static BoundingBox boundingBox;

    /**
     * Number of recoil steps currently applied, 0..8; each step is a 10-unit X rotation baked into
     * transform.
     */
    public int recoilOffset;
    public boolean recoiling;
    public int recoilFrames;

    /**
     * Places the target at the given world position, rotated about Y by alfa, and records its
     * cell.
     */
    public Target(int target_x, int target_y, int target_z, int alfa) {
        if (mesh == null) {
            Mesh[] loadedObjects = Room.loadMeshes("/3d/plank.3d", 35.0F, 65.0F, 2.0F, 0, 0);

            mesh = loadedObjects[0];
            mesh.setTextures(new Texture[] { Texture.load("/textures/map_objects/target.png") });

            boundingBox = new BoundingBox(AnimationController.packVertices(loadedObjects));
        }
        //get cellIndex
        cellIndex = (World.instance.getHouse().findRoom(-1, target_x, target_z));

        transform = new Matrix();
        transform.setTranslation(target_x, target_y, target_z);
        transform.rotateY(alfa);

        meshImage = new MeshImage(mesh, null);
        
        recoiling = false;
        recoilOffset = 0;
    }

    /**
     * Advances the recoil animation only when not paused, then culls and queues the mesh.
     */
    public final void render(Graphics3D g3d) {
        
        if (!GameAction.paused){
            //auto compensate (return target to neutral position)
            if (!recoiling && recoilOffset > 0){
                recoilOffset--;
                GameObject.tempMatrix.setRotX(10);
                transform.multiplyBy(GameObject.tempMatrix);
            }
            //recoil
            if (recoiling){
                // recoiling must be set with recoilFrames above 0; starting from 0 the count goes
                // negative and never stops the recoil.
                recoilFrames--;
                if (recoilFrames == 0){
                    recoiling = false;
                }
                // Caps the tilt at 8 steps, for 80 units of rotation in all.
                if (recoilOffset < 8){
                    recoilOffset++;
                    GameObject.tempMatrix.setRotX(-10);
                    transform.multiplyBy(GameObject.tempMatrix);
                }
            }

        }
        Matrix v = g3d.combineWithView(transform);
        
        //do not render if not in view
        if (!boundingBox.isInView(g3d, v, 0,0,World.instance.graphics.getWidth(), World.instance.graphics.getHeight())) {
            return;
        }
        
        meshImage.applyTransform(v);
        
        // The image is queued before depth is biased below, so the bias relies on the renderer
        // reading depth after this call.
        g3d.addObject(meshImage);
        
        //keep the world transform on the image
        meshImage.alternateTransform = transform;
        
        //depth bias for z sorting
        meshImage.depth += 5000;
    }

    /**
     * After this, render() and hits() will fail on the null transform.
     */
    public void release() {
        meshImage.reset();
        meshImage = null;
        transform = null;
    }

    /**
     * Tests the shared mesh under this target's transform against a sphere at p.
     */
    public boolean hits(Vector3D p, int radius) {
        return SphereCast.castSphereTransformed(mesh, transform, p, radius);
    }

}
