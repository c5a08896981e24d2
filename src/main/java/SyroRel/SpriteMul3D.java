/*
 * Draws a texture frame as a screen-aligned rectangle anchored at a 3D point. In render, the frame
 * darkens or brightens the screen by multiplying it; in draw, it adds to it. project must run
 * first to place the top-left corner, derive the bottom-right corner from the frame size times
 * scaleByQuality(scale), and apply perspective to both. render and draw read those corners, order
 * them, clip them to the Graphics3D buffer, and step through the texture in 12-bit fixed point.
 * After release the corner vertices are null, so project, hitTest, render and draw would fail with
 * a NullPointerException.
 */
package SyroRel;

public final class SpriteMul3D extends RenderObject
{
	private Texture[] textures;
	private Vertex topLeft;
	private Vertex bottomRight; 
	public boolean mirX;
	public boolean mirY;
	private int scale;
	private int offsetX;
	private int offsetY;
	public int frame;

	public SpriteMul3D(int scale)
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
		// Stores four times the top-left depth in the inherited depth field, then rejects any
		// positive depth before checking the screen overlap.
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
		// Centres the rectangle horizontally on the anchor; getWidth already includes the quality
		// factor.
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
		// A zero span returns here, which also prevents division by zero in the step calculation.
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
					int rb, g;
					
					int c = pixels[(texPos >> 12 & 0x7fffffff)
								 % texSize];
					
					int dstColor = screenPixels[dst];
					
					// the blue channel of the texture is the multiplier
					c = c & 0xff;
					
					// pixels with the value 0x45 are left untouched
					if(c != 0x45){
						// Red and blue are scaled in one multiply; each product fits in 16 bits
						// because c is at most 255, so neither spills into the other. The 0xfe
						// mask drops the low product bits.
						rb = (dstColor & 0xff00ff)*c & 0xfe00fe00;
						g = (dstColor & 0xff00)*c & 0xfe0000;
						
						
						// Shifting by 6 makes 64 the neutral multiplier. Screen blue 200 with c =
						// 64 gives 200 * 64 = 12800, which after the masks stays 200. With c = 128
						// the result is 400, which sets an overflow bit and becomes 255.
						int rgb = (rb | g)>>> 6;
						// The two overflow bits of each channel are cleared from the next channel
						// and either one saturates its channel at 255, so overflow gives a bright
						// value rather than wrapping into the next channel.
						dstColor = 0xff000000 | (rgb & 0xfcfcfc) | ((rgb >> 8 | rgb >> 9) & 0x10101)*255;
						screenPixels[dst] = dstColor; 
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
		// Unlike render, draw uses the saturating additive blend on texels with a non-zero alpha
		// byte, with the same corner ordering, clipping and fixed-point stepping.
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
					// The masked sum lets each channel's carry into the next channel's cleared low
					// bit; the OR with (sum >> 8 & 0x10101) * 255 then forces an overflowing
					// channel to 255.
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
		// Example: scale 10 is 20 at quality 1, 40 at quality 0 and 10 at any other quality.
		if (MainGameCanvas.quality == 1) {
			size *= 2;
		}
		if (MainGameCanvas.quality == 0) {
			size *= 4;
		}
		return size;
	}

}
