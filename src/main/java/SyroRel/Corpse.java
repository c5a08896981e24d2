/*
 * Holds a body left in the world: the mesh wrapped in a MeshImage plus a copy of the given matrix
 * (a fresh Matrix when null). render skips it when the bounds are out of view and otherwise queues
 * the image with its depth raised by 5000.
 */
package SyroRel;

public final class Corpse {

    public MeshImage image;
    public Matrix transform;
    public BoundingBox bounds;

    public Corpse(Mesh mesh, Matrix matrix, BoundingBox bounds) {
        this.bounds = bounds;
        this.image = new MeshImage(mesh, null);
        this.transform = new Matrix();
        if (matrix != null) {
            this.transform.copyFrom(matrix);
        }
    }

    public void render(Graphics3D graphics) {
        Matrix matrix = graphics.combineWithView(this.transform);
        if (!this.bounds.isInView(graphics, matrix, 0, 0, 
                graphics.width, graphics.height)) {
            return;
        }
        this.image.applyTransform(matrix);
        graphics.addObject(this.image);
        this.image.alternateTransform = this.transform;
        image.depth += 5000;
    }

    /**
     * Afterwards the fields are null, so render must not be called.
     */
    public void dispose() {
        this.bounds = null;
        this.image.reset();
        this.image = null;
        this.transform = null;
    }
}
