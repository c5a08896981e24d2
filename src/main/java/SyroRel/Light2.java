/*
 * Holds a position and an optional on/off flash pattern, and each render call steps the pattern by
 * one frame. On frames where the pattern is on, render queues a LightGame in Texture.pendingLights
 * at the position, raised by 1000 in y.
 */
package SyroRel;

/**
 * Light2 - A light that, on the frames its flash pattern allows,
 * queues a LightGame at its position.
 */
public final class Light2 {
    private int depth;
    private SpriteMul3D sprite;
    public boolean[] flashPattern;
    public int frame;

    public Light2(int x, int y, int z, String textureName, boolean[] flashPattern, int passes) {
        this.flashPattern = flashPattern;
        this.depth = Integer.MAX_VALUE;
        this.sprite = new SpriteMul3D(passes);
        this.sprite.getTopLeft().set(x, y, z);
    }

    public final void dispose() {
        this.sprite.release();
        this.sprite = null;
    }

    public void update() {
    }

    public final void render(Graphics3D gfx, int ambient) {
        boolean visible = true;
        if (this.flashPattern != null) {
            // A null pattern means the light is on every frame. The frame counter advances even on
            // off frames, so the pattern keeps its timing.
            visible = this.flashPattern[this.frame % this.flashPattern.length];
        }
        this.frame++;
        if (!visible) {
            return;
        }
        Texture.pendingLights.addElement(new LightGame(this.sprite.getTopLeft().x, this.sprite.getTopLeft().y + 1000, this.sprite.getTopLeft().z));
    }
}
