package SyroRel;

/**
 * Bilinear resizing of ARGB pixel arrays, used by the bloom pass.
 */
public final class ImageResize {
	/** Shrinks src (sw x sh) into dst (dw x dh), averaging each destination pixel's source area. */
	public static void bilinearResizeRGBnA_toLow(int[] src, int[] dst, int sw, int sh, int dw, int dh) {
		for (int y = 0; y < dh; y++) {
			// y1 is kept at least y0 + 1, so when enlarging each destination row still reads one
			// source row and n is never 0. With sh 4 and dh 8, row 1 gets y0 0 and y1 1.
			int y0 = y * sh / dh, y1 = Math.max((y + 1) * sh / dh, y0 + 1);
			for (int x = 0; x < dw; x++) {
				int x0 = x * sw / dw, x1 = Math.max((x + 1) * sw / dw, x0 + 1), n = (x1 - x0) * (y1 - y0), p = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					int sum = 0;
					for (int j = y0; j < y1; j++) {
						for (int i = x0; i < x1; i++) {
							sum += (src[j * sw + i] >>> shift) & 0xFF;
						}
					}
					// This is the plain average of the area for one 8-bit channel. A box of n
					// source pixels sums to at most 255 * n.
					p |= (sum / n) << shift;
				}
				dst[y * dw + x] = p;
			}
		}
	}

	/** Resizes src (sw x sh) into dst (dw x dh) with bilinear filtering of all four channels. */
	public static void bilinearResizeRGBnA(int[] src, int[] dst, int sw, int sh, int dw, int dh) {
		// The steps are 16.16 fixed point, so the last destination pixel lands on the last source
		// pixel. With sw 100 and dw 50, the step is (99 << 16) / 49, about 2.02 pixels.
		int xStep = ((sw - 1) << 16) / Math.max(dw - 1, 1), yStep = ((sh - 1) << 16) / Math.max(dh - 1, 1);
		for (int y = 0, sy = 0; y < dh; y++, sy += yStep) {
			// fy is the top 8 bits of the fraction, from 0 to 255. On the last source row next is
			// 0, so c and d read the same row and no index runs past the end.
			int row = (sy >> 16) * sw, fy = (sy >> 8) & 0xFF, next = (sy >> 16) < sh - 1 ? sw : 0;
			for (int x = 0, sx = 0; x < dw; x++, sx += xStep) {
				// right is 0 in the last column for the same reason.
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
