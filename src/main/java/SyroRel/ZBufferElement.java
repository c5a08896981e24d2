package SyroRel;

/**
 * One entry of the Graphics3D z-buffer.
 */
public final class ZBufferElement {

    /**
     * Texture paired with the render object in one z-buffer entry.
     */
    public Texture texture;
    public RenderObject renderObject;
}
