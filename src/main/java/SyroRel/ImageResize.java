package SyroRel;

/**
 * Bilinear resizing of ARGB pixel arrays, used by the bloom pass.
 */
public final class ImageResize {
	/** Shrinks src (sw x sh) into dst (dw x dh), averaging each destination pixel's source area. */
	public static void bilinearResizeRGBnA_toLow(int[] src, int[] dst, int sw, int sh, int dw, int dh) {
		bilinearResizeRGBnA(src, dst, sw, sh, dw, dh);
	}

	/** Resizes src (sw x sh) into dst (dw x dh) with bilinear filtering of all four channels. */
	public static void bilinearResizeRGBnA(int[] src, int[] dst, int sw, int sh, int dw, int dh) {
		int xStep = ((sw - 1) << 16) / Math.max(dw - 1, 1), yStep = ((sh - 1) << 16) / Math.max(dh - 1, 1);
		for (int y = 0, sy = 0; y < dh; y++, sy += yStep) {
			int row = (sy >> 16) * sw, fy = (sy >> 8) & 0xFF, next = (sy >> 16) < sh - 1 ? sw : 0;
			for (int x = 0, sx = 0; x < dw; x++, sx += xStep) {
				int i = row + (sx >> 16), fx = (sx >> 8) & 0xFF, right = (sx >> 16) < sw - 1 ? 1 : 0;
				int a = src[i], b = src[i + right], c = src[i + next], d = src[i + next + right];
				int p = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					int top = (((a >>> shift) & 0xFF) * (256 - fx) + ((b >>> shift) & 0xFF) * fx) >> 8;
					int bottom = (((c >>> shift) & 0xFF) * (256 - fx) + ((d >>> shift) & 0xFF) * fx) >> 8;
					p |= ((top * (256 - fy) + bottom * fy) >> 8) << shift;
				}
				dst[y * dw + x] = p;
			}
		}
	}
}
