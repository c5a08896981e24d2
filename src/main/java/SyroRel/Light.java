package SyroRel;

/**
 * Light - A light source rendered as an additive billboard sprite.
 */
public final class Light {
    private SpriteAdd3D sprite;
    private int depth;

    public Light(int x, int y, int z) {
        this.depth = Integer.MAX_VALUE;
        this.sprite = new SpriteAdd3D(20);
        this.sprite.setTextures(new Texture[]{Texture.loadSmoothed("/textures/light.png")});
        this.sprite.getTopLeft().set(x, y, z);
    }

    public final void dispose() {
        this.sprite.release();
        this.sprite = null;
    }

    public final void render(Graphics3D gfx, int depthBias) {
        // The offset lifts the sprite by half its width so the texture sits above its anchor
        // point.
        this.sprite.setOffset(0, -this.sprite.getWidth() / 2 - 0 * 40);
        this.sprite.project(gfx.getViewMatrix(), gfx);
        gfx.addObject(this.sprite);
        // Adding to depth after addObject pushes the light back in sort order by the given amount.
        this.sprite.depth = this.sprite.depth + depthBias;
    }

    public void render(Graphics3D gfx, Matrix transform) {
        this.sprite.setOffset(0, -this.sprite.getWidth() / 2 - 0 * 40);
        this.sprite.project(transform, gfx);
        gfx.addObject(this.sprite);
        // A fixed bias of 2000 is used in place of the depthBias argument.
        this.sprite.depth = this.sprite.depth + 2000;
    }
}
