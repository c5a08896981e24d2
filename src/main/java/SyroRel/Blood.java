/*
 * Wraps one blood sprite. render offsets it by minus half its width on the second axis, projects
 * it with the view matrix, queues it and then shifts its sort depth by depthBias. setPosition
 * moves its top-left corner.
 */
package SyroRel;

/**
 * A single blood billboard sprite, drawn with spriteTexture.
 */
public final class Blood {
	private int distance;
	private Sprite3D sprite;
	public static Texture spriteTexture = Texture.loadSmoothed("/textures/blood.png");

	public Blood() {
		distance = Integer.MAX_VALUE;
		sprite = new Sprite3D(20);
		sprite.setTextures(new Texture[]{spriteTexture});
	}

	public final void dispose() {
		sprite.release();
		sprite = null;
	}

	public final void render(Graphics3D graphics, int depthBias) {
		sprite.setOffset(0, -sprite.getWidth() / 2 - 0 * 40);
		sprite.project(graphics.getViewMatrix(), graphics);
		graphics.addObject(sprite);
		sprite.depth += depthBias;
	}

	public void setPosition(int x, int y, int z) {
		sprite.getTopLeft().set(x, y, z);
	}
}
