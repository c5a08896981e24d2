/*
 * Places a shared tree model in the world. loadModel fills the static mesh, texture and bounding
 * box that every Tree shares, so it must run before any Tree is built. Each instance keeps its own
 * transform and MeshImage. render culls by the bounding box before queueing the image, and hits
 * tests a sphere against the mesh placed by this tree's transform.
 */
package SyroRel;

/**
 * Tree map object
 */
public final class Tree {

    public static Mesh mesh;
    public Matrix transform;
    public static Texture texture;
    public MeshImage meshImage;
    
    //index of the world cell the tree stands in
    public int cellIndex;
    public static BoundingBox boundingBox;

    public Tree(int x, int y, int z, int yaw) {
        // Looks up the cell from x and z only, so y does not affect it.
        this.cellIndex = (World.instance.getHouse().findRoom(-1, x, z));

        this.transform = new Matrix();
        this.transform.setTranslation(x, y, z);
        this.transform.rotateY(yaw);

        this.meshImage = new MeshImage(mesh, null);
    }

    public final void render(Graphics3D g3d) {
        Matrix v = g3d.combineWithView(transform);
        
        //do not render if not in view
        if (!boundingBox.isInView(g3d, v, 0,0,World.instance.graphics.getWidth(), World.instance.graphics.getHeight())) {
            return;
        }
        
        meshImage.applyTransform(v);
        g3d.addObject(meshImage);
        
        //keep the world transform on the image
        meshImage.alternateTransform = transform;        
    }

    /**
     * After release, render and hits must not be called, because transform and meshImage are null.
     */
    public void release() {
        meshImage.reset();
        meshImage = null;
        transform = null;
    }

    public static void loadModel(String texturePath, String path, float scale_x, float scale_y, float scale_z) {
            //load texture
            texture = Texture.load(texturePath);
            
            //load model
            Mesh[] meshes = Room.loadMeshes(path, scale_x, scale_y, scale_z, 0, 0);

            mesh = meshes[0];
            mesh.setTextures(new Texture[] { texture });

            boundingBox = new BoundingBox(AnimationController.packVertices(meshes));
    }

    public boolean hits(Vector3D p, int radius) {
        return SphereCast.castSphereTransformed(mesh, transform, p, radius);
    }

}
