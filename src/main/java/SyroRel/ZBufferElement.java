package SyroRel;

/**
 *  element G3DS zbuffer 
 *
 */
public final class ZBufferElement {

    /**
     * Texture paired with the render object in one z-buffer entry.
     */
    public Texture texture;
    public RenderObject renderObject;
}
