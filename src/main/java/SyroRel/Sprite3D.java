/*
 * Draws one frame of a texture array as a screen-aligned rectangle anchored at a 3D point. project
 * must run before hitTest, render or draw, because it computes the screen coordinates of both
 * corners that they read. It transforms the top-left vertex, derives the bottom-right corner from
 * the frame size times scaleByQuality(scale), and then applies perspective to both. render
 * alpha-blends texels over the Graphics3D pixel buffer, while draw copies any texel whose alpha
 * byte is non-zero. setTextures and a valid frame index are needed before getWidth or project.
 */
package SyroRel;

public final class Sprite3D extends RenderObject
{
	private Texture[] textures;
	private Vertex topLeft;
	private Vertex bottomRight; 
	public boolean mirX;
	public boolean mirY;
	public int scale;
	private int offsetX;
	private int offsetY;
	public int frame;
	public int alpha;
	public int fog;
	public Sprite3D(int scale)
	{
		topLeft = new Vertex();
		bottomRight = new Vertex();
		
		mirX = false;
		mirY = false;
		setScale(scale);
		
		offsetX = 0;
		offsetY = 0;
		
		alpha = 0;
	}

	public final void setScale(int scale)
	{
		this.scale = scale;
	}

	/**
	 * Only stored; render and draw do not read it.
	 */
	public final void setFog(int fog)
	{
		this.fog = fog;
	}

	public final void release()
	{
		topLeft = null;
		bottomRight = null;
	}

	public final void setOffset(int x, int y)
	{
		// the horizontal offset is always reset to zero
		offsetX = 0;
		offsetY = y;
	}

	public final Vertex getTopLeft()
	{
		return topLeft;
	}

	public final void setTextures(Texture[] textures)
	{
		this.textures = textures;
	}

	public final int getWidth()
	{
		return textures[frame].width * scaleByQuality(scale);
	}

	/**
	 * Writes four times the top-left depth into the inherited depth field, returns false for any
	 * positive depth, and otherwise tests whether the projected corners overlap the given box.
	 */
	public final boolean hitTest(int left, int top, int right, int bottom)
	{
		depth = topLeft.depth * 4;
		if (depth > 0)
			return false;
		if (topLeft.screenX < right && topLeft.screenY < bottom) {
			if (bottomRight.screenX > left && bottomRight.screenY > top)
				return true;
			return false;
		}
		return false;
	}

	public final void project(Matrix matrix, Graphics3D graphics3d)
	{
		topLeft.computeScreen(matrix);
		// Example: a 16x16 frame at scale 5 with quality 1 is 160 wide. screenX moves by -(80 -
		// offsetX) and screenY gains 160 + offsetY. bottomRight then lies 160 further in X and 160
		// back in Y, so its Y equals the anchor Y plus offsetY.
		topLeft.screenX -= getWidth() / 2 - offsetX;
		topLeft.screenY += textures[frame].height * scaleByQuality(scale) + offsetY;
		bottomRight.screenX = topLeft.screenX + textures[frame].width * scaleByQuality(scale);
		bottomRight.screenY = topLeft.screenY - textures[frame].height * scaleByQuality(scale);
		bottomRight.depth = topLeft.depth;
		topLeft.applyPerspective(graphics3d);
		bottomRight.applyPerspective(graphics3d);
	}

	public final void render(Graphics3D graphics3d, Texture texture, Matrix matrix)
	{
		Texture frameTexture = textures[frame];
		
		int x0 = topLeft.screenX;
		int y0 = topLeft.screenY;
		int x1 = bottomRight.screenX;
		int y1 = bottomRight.screenY;
		if (x0 > x1) {
			int tmp = x0;
			x0 = x1;
			x1 = tmp;
		}
		if (y0 > y1) {
			int tmp = y0;
			y0 = y1;
			y1 = tmp;
		}
		int[] pixels = frameTexture.pixels;
		int texWidth = frameTexture.width;
		int texHeight = frameTexture.height;
		int texSize = pixels.length;
		int[] screenPixels = graphics3d.pixels;
		int screenWidth = graphics3d.width;
		int u0 = 0;
		int u1 = texWidth;
		int v0 = 0;
		int v1 = texHeight;
		if (mirX) {
			u0 = texWidth;
			u1 = 0;
		}
		if (mirY) {
			v0 = texHeight;
			v1 = 0;
		}
		// texture coordinates in fixed point with 12 fractional bits
		int uStart = u0 << 12;
		int uEnd = u1 << 12;
		int vStart = v0 << 12;
		int vEnd = v1 << 12;
		if (x1 == x0 || y1 == y0)
			return;
		// Texel step per screen pixel, with 12 fraction bits: 16 texels spread over 64 pixels give
		// (16 << 12) / 64 = 1024, a quarter texel per pixel.
		int du = (uEnd - uStart) / (x1 - x0);
		int dv = (vEnd - vStart) / (y1 - y0);
		int u = uStart;
		int v = vStart;
		// Clipping at the top or left advances the texture start by the rows or columns that fall
		// off screen, so the visible part stays aligned with the unclipped image.
		if (y0 < 0) {
			v -= dv * y0;
			y0 = 0;
		}
		if (y1 > graphics3d.height)
			y1 = graphics3d.height;
		if (x0 < 0) {
			u = uStart - du * x0;
			x0 = 0;
		}
		if (x1 > screenWidth)
			x1 = screenWidth;
		for (; y0 < y1; y0++) {
			int dst = x0 + screenWidth * y0;
			int dstEnd = x1 + screenWidth * y0;
			// Clearing v's fraction bits and multiplying by texWidth puts the row start in the
			// same fixed point as u, so texPos >> 12 is row * texWidth + column. The mask and the
			// modulo keep the index inside the array.
			for (int texPos = u + ((v & ~0xfff) * texWidth);
			     dst < dstEnd; texPos += du) {
				int c = pixels[(texPos >> 12 & 0x7fffffff)
						% texSize];
				c = Effect2D.ARGB(c, alpha, 0, 0, 0);
				int a = (c >> 24) & 0xff;
				if( a != 0)
				{
					int dstColor = screenPixels[dst];
					int invAlpha = 255 - a;
					// Red and blue share one multiply because the 8-bit gap keeps their products
					// apart. With a = 128, source red 200 and screen red 100: (200*128 + 127*100)
					// >> 8 = 149.
					int rb = (c & 0xff00ff) * a + invAlpha * (dstColor & 0xff00ff) & 0xff00ff00;
					int g = (c & 0xff00) * a + invAlpha * (dstColor & 0xff00) & 0xff0000;
					int rgb = (rb | g) >>> 8;
					rgb = rgb | 0xff000000;
					screenPixels[dst] = rgb;
				}
				dst++;
			}
			v += dv;
		}
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	public void draw(Graphics3D graphics3d)
	{
		// Uses the same scan as render, but copies texels unblended and never reads the alpha
		// field.
		Texture texture = textures[frame];
		int x0 = topLeft.screenX;
		int y0 = topLeft.screenY;
		int x1 = bottomRight.screenX;
		int y1 = bottomRight.screenY;
		if (x0 > x1) {
			int tmp = x0;
			x0 = x1;
			x1 = tmp;
		}
		if (y0 > y1) {
			int tmp = y0;
			y0 = y1;
			y1 = tmp;
		}
		int[] pixels = texture.pixels;
		int texWidth = texture.width;
		int texHeight = texture.height;
		int texSize = pixels.length;
		int[] screenPixels = graphics3d.pixels;
		int screenWidth = graphics3d.width;
		int u0 = 0;
		int u1 = texWidth;
		int v0 = 0;
		int v1 = texHeight;
		if (mirX) {
			u0 = texWidth;
			u1 = 0;
		}
		if (mirY) {
			v0 = texHeight;
			v1 = 0;
		}
		int uStart = u0 << 12;
		int uEnd = u1 << 12;
		int vStart = v0 << 12;
		int vEnd = v1 << 12;
		if (x1 == x0 || y1 == y0)
			return;
		int du = (uEnd - uStart) / (x1 - x0);
		int dv = (vEnd - vStart) / (y1 - y0);
		int u = uStart;
		int v = vStart;
		if (y0 < 0) {
			v -= dv * y0;
			y0 = 0;
		}
		if (y1 > graphics3d.height)
			y1 = graphics3d.height;
		if (x0 < 0) {
			u = uStart - du * x0;
			x0 = 0;
		}
		if (x1 > screenWidth)
			x1 = screenWidth;
		for (; y0 < y1; y0++) {
			int dst = x0 + screenWidth * y0;
			int dstEnd = x1 + screenWidth * y0;
			for (int texPos = u + ((v & ~0xfff) * texWidth);
			     dst < dstEnd; texPos += du) {
				int color;
				if (((color = (pixels[((texPos >> 12 & 0x7fffffff)
						       % texSize)]))
				     & ~0xffffff) != 0)
					screenPixels[dst] = color;
				dst++;
			}
			v += dv;
		}
	}

	public int scaleByQuality(int size)
	{
		// Quality 1 doubles the size and quality 0 quadruples it; any other value leaves it
		// unchanged, so scale 10 becomes 40 at quality 0.
		if (MainGameCanvas.quality == 1) {
			size *= 2;
		}
		if (MainGameCanvas.quality == 0) {
			size *= 4;
		}
		return size;
	}

}
