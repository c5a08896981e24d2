/*
 * Draws a texture frame as a screen-aligned rectangle anchored at a 3D point, adding each texel's
 * colour to the screen with per-channel saturation. project has to run first: it places the
 * top-left corner from the transformed vertex, derives the bottom-right corner from the frame size
 * times scaleByQuality(scale), and applies perspective to both corners. render and draw then read
 * those corners, order them, clip them to the Graphics3D buffer, and step through the texture in
 * 12-bit fixed point. Both render and draw write the same pixels for the same state.
 */
package SyroRel;

public final class SpriteAdd3D extends RenderObject
{
	private Texture[] textures;
	private Vertex topLeft;
	private Vertex bottomRight; 
	public boolean mirX;
	public boolean mirY;
	public  int scale;
	private int offsetX;
	private int offsetY;
	public int frame;
	public SpriteAdd3D(int scale)
	{
		topLeft = new Vertex();
		bottomRight = new Vertex();
		
		mirX = false;
		mirY = false;
		setScale(scale);
		
		offsetX = 0;
		offsetY = 0;
	}

	public final void setScale(int scale)
	{
		this.scale = scale;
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

	public final boolean hitTest(int left, int top, int right, int bottom)
	{
		// Sets the inherited depth field as a side effect before the overlap test, so calling this
		// method changes the depth seen by other code.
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
		topLeft.screenX -= getWidth() / 2 - offsetX;
		topLeft.screenY += textures[frame].height * scaleByQuality(scale) + offsetY;
		bottomRight.screenX = topLeft.screenX + textures[frame].width * scaleByQuality(scale);
		bottomRight.screenY = topLeft.screenY - textures[frame].height * scaleByQuality(scale);
		// Both corners get the same depth, so applyPerspective treats them alike.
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
		// Mirroring swaps the texture start and end, which makes the step negative and walks the
		// texture backwards.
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
		// An empty rectangle returns here before the divisions below could divide by zero.
		if (x1 == x0 || y1 == y0)
			return;
		int du = (uEnd - uStart) / (x1 - x0);
		int dv = (vEnd - vStart) / (y1 - y0);
		int u = uStart;
		int v = vStart;
		// v and u are moved past the rows and columns that are clipped off, so the visible part
		// keeps its texture alignment.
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
				     & ~0xffffff) != 0) {
					// additive blend with saturation per channel
					int sum = ((color & 0xfefefe)
						     + (screenPixels[dst]
							& 0xfefefe));
					screenPixels[dst]
						= (color & ~0xffffff
						   | (sum
						      | ((sum >> 8 & 0x10101)
							 * 255)));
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
		// Performs the same additive blend as render, so both paths give identical output.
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
				     & ~0xffffff) != 0) {
					int sum = ((color & 0xfefefe)
						     + (screenPixels[dst]
							& 0xfefefe));
					screenPixels[dst]
						= (color & ~0xffffff
						   | (sum
						      | ((sum >> 8 & 0x10101)
							 * 255)));
				}
				dst++;
			}
			v += dv;
		}
	}

	public int scaleByQuality(int size)
	{
		// Quality 1 gives x2, quality 0 gives x4, and any other quality gives x1.
		if (MainGameCanvas.quality == 1) {
			size *= 2;
		}
		if (MainGameCanvas.quality == 0) {
			size *= 4;
		}
		return size;
	}

}
