/*
 * Draws textured triangles in software into the int pixel buffer of a Graphics3D, and loads and
 * keeps the textures they sample. paintAffine and paintPers are the entry points. Each one sets
 * the shared static depthSize from the fog settings, sorts the three vertices by screenY, and
 * sends the triangle to one routine per blend mode: opaque, additive, fog, darken, glass
 * displacement, flat fill, or per-vertex shade. The routines walk a long edge from v0 to v2 and a
 * short edge from v0 to v1 and then from v1 to v2 in 20.12 fixed point, filling one horizontal
 * span per row. The perspective path interpolates u*w, v*w and w, and divides every spanStep
 * pixels. Textures come from load, loadSmoothed and loadWithLowRes, which reuse entries of the
 * static loaded vector matched by name; reload and dispose change an existing texture in place.
 */
package SyroRel;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Texture {
    /**
     * Depth range over which light falls from 255 to 0 and fog rises from 0 to 255. paintAffine
     * and paintPers overwrite it on every call before dispatching, so the fog and light code reads
     * whatever the most recent entry call set. A mode routine called directly sees the value left
     * over from an earlier call.
     */
    public static int depthSize;
    /**
     * Row shift used in every texel lookup: index = (v << log2Width) + u. It is 0 when width is
     * not a power of two (see log2), and then rows no longer line up in lookups.
     */
    public int log2Width;
    public int width;
    public int height;
    public boolean smoothed;
    /**
     * ARGB texels in row-major order, width*height entries. Most painters treat a texel of exactly
     * 0 as transparent. The painters use length minus one as a wrap mask, which wraps cleanly only
     * when the length is a power of two. dispose sets this to null and reload replaces it.
     */
    public int[] pixels;
    /**
     * Key that find matches against. The load methods set it to the load path and dispose clears
     * it, which hides the texture from find.
     */
    public String name;
    /**
     * Half-size copy, made only by the one-argument constructor; dispose and reload pass on to it.
     */
    public Texture lowResTexture;

    /**
     * Static Hashtable shared by all textures; in this class only removeFromCache touches it.
     */
    public static Hashtable cache = new Hashtable();
    /**
     * Registry of the textures created through the load methods, searched by find. Entries are
     * added and never removed in this class, so a disposed texture stays here with a null name.
     */
    public static Vector loaded = new Vector();
    public static Vector pendingLights = new Vector();

    /**
     * Entry point for affine texturing, where texture coordinates are linear in screen space, of
     * one triangle. (i, j) are integer texel coordinates for each vertex. The mode-2 constant fog
     * path uses color as its fog color, mode 3 uses intensity as its darken amount, and mode 9
     * uses shade0..shade2 as per-vertex multipliers.
     */
    public static final void paintAffine(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, byte blendMode, int intensity, int shade0, int shade1,
            int shade2) {
        // With fog off the range is a fixed 50000; with fog on it is WorldLoader.fogDistance.
        // Quality mode 2 shortens it by 2000, so full fog is reached sooner. For example,
        // fogDistance 12000 in mode 2 gives 10000.
        Texture.depthSize = !MainGameCanvas.fogEnabled ? 50000 : WorldLoader.fogDistance;
        if (MainGameCanvas.qualityMode == 2) {
            Texture.depthSize = !MainGameCanvas.fogEnabled ? 50000 : WorldLoader.fogDistance - 2000;
        }
        // Each blendMode value selects one mode. Other values draw nothing.
        if (blendMode == 0) {
            Texture.paintAffine_opaque(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 1) {
            Texture.paintAffine_additive(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 2) {
            Texture.paintAffine_fog(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 3) {
            Texture.paintAffine_darken(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 4) {
            Texture.paint_glass(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 5) {
            Texture.paintAffine_flat(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity);
        }

        if (blendMode == 9) {
            Texture.paintAffine_shaded(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, intensity,
                    shade0, shade1, shade2);
        }
    }

    // Opaque texture; texel value 0 is transparent
    static final void paintAffine_opaque(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        // These three compare-and-swap steps leave v0 on top, v1 in the middle and v2 at
        // the bottom. Each texture coordinate pair moves with its vertex.
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
        }

        // All three vertices lie on one row, so the triangle has no height. Returning here also
        // keeps dy below nonzero for the divisions that follow.
        if (v0.screenY == v2.screenY) {
            return;
        }

        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // Edge slopes are in 20.12 fixed point: pixels, or texels, per row times 4096. The long
        // edge runs from v0 to v2 and covers every row. For example, v0.x = 0, v2.x = 20 and dy =
        // 20 give dxLong = 4096, one pixel per row.
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        // The short edge first covers v0 to v1. A flat-top triangle, with v1 on v0's row, leaves
        // these slopes at 0; they are replaced when y reaches v1's row.
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        // The horizontal texture gradient is taken once, at v1's row, the widest row, and affine
        // mapping reuses it on every row. Example: v0 (0,0) tex (0,0), v1 (0,10) tex (0,16), v2
        // (20,20) tex (32,32). Then xMid = 10 px, uMid = 65530 (about 16 texels), span = 10, and
        // du = 6553, about 1.6 texels per pixel.
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        // span is signed, and negative when v1 lies to the right of the long edge; du and dv are
        // still per pixel going right. Zero means the widest row is under one pixel, and returning
        // then avoids dividing by zero.
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        // Both edges start at v0, with x, u and v all in fixed point.
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        int y = v0.screenY;
        // Rows at or below the screen height are not visited. Rows above the top (y < 0) are still
        // stepped through so that the edges arrive correct, but nothing is drawn for them.
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
        while (y < yEnd) {
            // At v1's row the short edge switches to v1 to v2. The long edge is recomputed from v0
            // by multiplication rather than taken from the accumulated steps, which drops rounding
            // drift from the upper half.
            if (y == v1.screenY) {
                // Guards the division by lowerRows below.
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int xEnd;
                // The edge with the smaller x gives the left end, and its texture coordinates
                // start the span. du and dv work in either orientation because they came from the
                // signed span.
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    xEnd = xShort >> 12;
                }
                // Left clip: advance the texture coordinates past the hidden pixels. For example,
                // xStart = -5 adds 5*du to uStart, and drawing starts at column 0.
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    xStart = 0;
                }
                // Right clip only; the texture coordinates need no change because the loop simply
                // stops early.
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                // Pre-decremented by one step because the loop adds du before sampling, so the
                // first pixel samples exactly at uStart.
                int tu = uStart - du;
                int tv = vStart - dv;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    int texel;
                    // Texel index: the row (tv >> 12) shifted by log2Width, plus the column (tu >>
                    // 12), ANDed with length-1. For a 64x64 texture log2Width is 6 and the mask is
                    // 4095. A column past 63 runs into the next texel row; only the whole index
                    // wraps.
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // Alpha is forced to 255, so the written pixel is opaque whatever alpha
                        // the texel carries.
                        vpixels[p] = texel | 255 << 24;
                    }
                }
            }
            // All six edge values advance one row, including on rows skipped above the screen.
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
        }
    }

    // Additive blending with the screen
    static final void paintAffine_additive(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
        }

        // Zero-height triangles are rejected before any division by dy.
        if (v0.screenY == v2.screenY) {
            return;
        }

        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        // Same widest-row gradient as the opaque path; zero width ends the call.
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        int y = v0.screenY;
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int xEnd;
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                // The span loop matches the opaque path; only the write differs.
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    int texel;
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // Clearing each channel's low bit first caps a channel sum at 254+254 =
                        // 508. Its ninth bit then lands in the cleared low bit of the channel
                        // above it (blue into bit 8, green into 16, red into 24) and goes no
                        // further.
                        int sum = (texel & 0xfefefe) + (vpixels[p] & 0xfefefe);
                        // (sum >> 8 & 0x10101) brings each carry bit to its own channel's bit 0,
                        // and multiplying by 255 turns it into a full 0xff byte, so an overflowing
                        // channel saturates. For example, red 200 + 100 = 300 sets the carry and
                        // red becomes 0xff. Alpha is then forced to 255.
                        vpixels[p] = sum | (sum >> 8 & 0x10101) * 255 | 255 << 24;
                    }
                }
            }
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
        }
    }

    // Texture blended toward the fog color by depth
    static final void paintAffine_fog(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
        }

        if (v0.screenY == v2.screenY) {
            return;
        }

        // One fog amount for the whole triangle, taken from its farthest vertex (smallest depth).
        // depthSize/255 is the number of depth units per fog step. For example, depthSize 50000
        // gives 196, so a farthest depth of -9800 gives intensity 50. When depthSize is under 255
        // the caller's intensity is kept.
        if ((depthSize / 255) != 0) {
            intensity = -min(v0.depth, v1.depth, v2.depth) / (depthSize / 255);
        }

        // Clamped to 0..255 because it is used as a blend weight; positive depths would otherwise
        // give a negative value.
        if (intensity > 255) {
            intensity = 255;
        }

        if (intensity < 0) {
            intensity = 0;
        }

        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // keep and intensity add up to 255 and weight the texel and the fog color. fogRB and fogG
        // are multiplied once here because they are the same for every pixel. In this path the fog
        // color is the color argument.
        int keep = 255 - intensity;
        int fogRB = (color & 0xff00ff) * intensity;
        int fogG = (color & 0xff00) * intensity;
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        int y = v0.screenY;
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;

        // Any quality mode other than 0 hands the already prepared edges to the per-pixel fog
        // routine instead, and the constant intensity computed above goes unused on that path.
        if (MainGameCanvas.qualityMode != 0) {
            Texture.paintAffine_fog_HQ(xLong, xShort, y, yEnd,
                    uLong, uShort, vLong, vShort,
                    dxLong, dxShort, duLong, duShort, dvLong, dvShort,
                    v0, v1, v2, i0, j0, i1, j1, i2, j2, du, dv,
                    g3d, texture);

            return;
        }

        // Quality mode 0 continues with the same scanline walk as the opaque path.
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int xEnd;
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    int texel;
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // Red and blue are multiplied together inside one int. Each product fits
                        // in 16 bits because the weights add up to 255, so masking with ~0xff00ff
                        // keeps each channel's high byte and >>> 8 moves it back into place. Green
                        // is handled separately. Example: texel red 200, fog red 100, intensity 51
                        // (keep 204): (200*204 + 100*51) >> 8 = 45900 >> 8 = 179.
                        vpixels[p] = ((texel & 0xff00ff) * keep + fogRB & ~0xff00ff
                                | (texel & 0xff00) * keep + fogG & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
        }
    }

    // Per-pixel fog interpolated from the three vertex depths
    static final void paintAffine_fog_HQ(int xLong, int xShort, int y, int yEnd,
            int uLong, int uShort, int vLong, int vShort,
            int dxLong, int dxShort, int duLong, int duShort, int dvLong, int dvShort,
            Vertex v0, Vertex v1, Vertex v2,
            int i0, int j0, int i1, int j1, int i2, int j2, int du, int dv, Graphics3D g3d, Texture texture) {
        // The fog color comes from WorldLoader.fogColor, not from the color argument that the
        // constant path uses.
        int fogColor = WorldLoader.fogColor;
        int fogG = fogColor & 0xff00;
        int fogRB = fogColor & 0xff00ff;

        // Fog amount for each vertex from its depth: -depth * 255 / depthSize, clamped to 0..255.
        // For example, depth -25000 with depthSize 50000 gives 127, so light0 = 128. Light weights
        // the texel and fog weights the fog color.
        int fog0 = -v0.depth * 255 / depthSize;
        if (fog0 > 255) {
            fog0 = 255;
        }
        if (fog0 < 0) {
            fog0 = 0;
        }
        int light0 = 255 - fog0;

        int fog1 = -v1.depth * 255 / depthSize;
        if (fog1 > 255) {
            fog1 = 255;
        }
        if (fog1 < 0) {
            fog1 = 0;
        }
        int light1 = 255 - fog1;

        int fog2 = -v2.depth * 255 / depthSize;
        if (fog2 > 255) {
            fog2 = 255;
        }
        if (fog2 < 0) {
            fog2 = 0;
        }
        int light2 = 255 - fog2;

        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;

        // Light is interpolated the same way as x: along the long edge, along the short edge, and
        // across each span by a gradient taken at the widest row. The caller has already rejected
        // a triangle with v0 and v2 on one row, so this division has a nonzero divisor.
        int dLightLong = (light2 - light0 << 12) / (v2.screenY - v0.screenY);
        int dLightShort = 0;
        if (v1.screenY != v0.screenY) {
            dLightShort = (light1 - light0 << 12) / (v1.screenY - v0.screenY);
        }
        int upper = v1.screenY - v0.screenY;
        int lightMid = (light0 << 12) + dLightLong * upper;
        int lightRef = light1 << 12;
        // The same span width the caller derived from dxLong; it is checked again so that the
        // dLight division never sees zero.
        int span = (v0.screenX << 12) + dxLong * upper - (v1.screenX << 12) >> 12;
        if (span == 0) {
            return;
        }
        int dLight = (lightMid - lightRef) / span;
        int lightLong;
        int lightShort = lightLong = light0 << 12;

        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                // The long-edge light at v1's row is rebuilt from v0, like x, u and v.
                lightLong = (light0 << 12) + dLightLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                lightShort = light1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
                // The short-edge light now runs from light1 to light2 over the lower rows.
                dLightShort = (light2 - light1 << 12) / lowerRows;
            }

            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int light;
                int xEnd;
                // The left end supplies the starting light as well as the texture coordinates.
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    light = lightShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    light = lightLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    // The left clip also advances light past the hidden pixels.
                    light -= dLight * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    // Light is stepped per pixel and clamped, so rounding in the interpolated
                    // value cannot push the weights outside 0..255.
                    light += dLight;
                    int lit = light >> 12;
                    if (lit > 255) {
                        lit = 255;
                    }
                    if (lit < 0) {
                        lit = 0;
                    }
                    int fog = 255 - lit;
                    int texel;
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // The same packed blend as the constant fog path, but the weights change
                        // per pixel: each channel is about (texel*lit + fogColor*fog) / 256.
                        // Example: lit 128, texel red 200, fog red 100: (25600 + 12700) >> 8 =
                        // 149.
                        vpixels[p] = ((texel & 0xff00ff) * lit + fogRB * fog & ~0xff00ff
                                | (texel & 0xff00) * lit + fogG * fog & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }

            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            // The light edge values advance along with x, u and v.
            lightLong += dLightLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
            lightShort += dLightShort;
        }
    }

    // Texture darkened by a constant intensity
    static final void paintAffine_darken(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
        }

        if (v0.screenY == v2.screenY) {
            return;
        }

        // Setup matches the opaque path; only the pixel write differs.
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        int y = v0.screenY;
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
        // Mode 3 darkens by a fixed amount: an intensity of 0 leaves the texel as is, and 255
        // makes it black.
        int keep = 255 - intensity;
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int xEnd;
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    int texel;
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // Each channel is multiplied by keep and divided by 256, with no fog term
                        // added. For example, keep 128 turns red 200 into 200*128 >> 8 = 100. Zero
                        // texels are left unwritten as in the other modes.
                        vpixels[p] = ((texel & 0xff00ff) * keep & ~0xff00ff | (texel & 0xff00) * keep & 0xff0000)
                                >>> 8 | 255 << 24;
                    }
                }
            }
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
        }
    }

    // Glass: copies screen pixels displaced by the texel's red and green channels
    static final void paint_glass(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
        }

        if (v0.screenY == v2.screenY) {
            return;
        }

        // In glass mode the texture serves only as a displacement map; no texel colour is written.
        int mask = texture.pixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // The displacement scale grows with screen size: 50 * (height + width) / 560. For example,
        // a 240x320 screen gives 50.
        int shiftScale = 50 * (g3d.getHeight() + g3d.getWidth()) / 560;
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        int y = v0.screenY;
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int xEnd;
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    // Texel 0 is not skipped here; every covered pixel is rewritten.
                    int texel = texture.pixels[(tv >> 12 << texLog) + (tu >> 12) & mask];
                    // Red minus 128 shifts the source horizontally, and green minus 128 shifts it
                    // vertically in whole rows; both are scaled by shiftScale/200. For example,
                    // with shiftScale 50 and red 255, (127*50)/200 = 31 pixels right. Red 128
                    // means no horizontal shift.
                    int source = p + ((texel >> 16 & 0xff) - 128) * shiftScale / 200
                            + ((texel >> 8 & 0xff) - 128) * shiftScale / 200 * g3d.getWidth();
                    // Clamped to the buffer, not to the row, so near the screen sides a horizontal
                    // shift can read from a neighbouring row.
                    if (source >= g3d.getPixels().length) {
                        source = g3d.getPixels().length - 1;
                    }
                    if (source < 0) {
                        source = 0;
                    }
                    // Source and destination are the same buffer, so a source pixel that was
                    // rewritten earlier in this pass is read as rewritten.
                    vpixels[p] = vpixels[source];
                }
            }
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
        }
    }

    // Flat fill with the single texel at (i0, j0)
    static final void paintAffine_flat(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity) {
        // The fill colour is the texel at the caller's first (i0, j0), read before sorting, so
        // reordering the vertices cannot change it. It is written as stored, alpha included, with
        // no transparency test.
        int fill = texture.pixels[(j0 << texture.log2Width) + i0 & texture.pixels.length - 1];

        // Only the vertices are sorted, because no texture coordinates are interpolated.
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
        }

        if (v0.screenY == v2.screenY) {
            return;
        }

        int[] vpixels = g3d.pixels;
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int dxShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        // The same zero-width rejection as the textured routines; no gradient is derived from it.
        if ((v0.screenX << 12) + dxLong * upper - (v1.screenX << 12) >> 12 == 0) {
            return;
        }
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int y = v0.screenY;
        int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                // The short edge switches to v1 to v2 at v1's row, and the long edge is recomputed
                // from v0.
                xLong = (v0.screenX << 12) + dxLong * (v1.screenY - v0.screenY);
                xShort = v1.screenX << 12;
                dxShort = (v2.screenX - v1.screenX << 12) / (v2.screenY - v1.screenY);
            }

            if (y >= 0) {
                // Left and right are chosen per row because the short edge can lie on either side
                // of the long one.
                int xLeft = xLong > xShort ? xShort >> 12 : xLong >> 12;
                int xRight = xLong > xShort ? xLong >> 12 : xShort >> 12;

                if (xLeft < 0) {
                    xLeft = 0;
                }
                if (xRight > g3d.width) {
                    xRight = g3d.width;
                }

                int pixOffset = g3d.width * y;
                int end = xRight + pixOffset;

                for (int p = xLeft + pixOffset; p < end; p++) {
                    vpixels[p] = fill;
                }
            }

            y++;
            xLong += dxLong;
            xShort += dxShort;
        }
    }

    /**
     * Perspective entry point: takes the same vertex and texture arguments as paintAffine, plus
     * spanStep, the number of pixels between exact perspective divisions in the span routines. It
     * splits the triangle at v1's row and passes each part to the mode's span routine with edge
     * values and slopes already clipped to row 0.
     */
    public static final void paintPers(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, byte blendMode,
            int intensity, int spanStep,
            int shade0, int shade1, int shade2) {
        // Same depthSize rule as paintAffine; it has to be set before the light values below read
        // it.
        Texture.depthSize = !MainGameCanvas.fogEnabled ? 50000 : WorldLoader.fogDistance;
        if (MainGameCanvas.qualityMode == 2) {
            Texture.depthSize = !MainGameCanvas.fogEnabled ? 50000 : WorldLoader.fogDistance - 2000;
        }
        // Mode 5 is a flat fill, so no perspective setup is needed.
        if (blendMode == 5) {
            Texture.paintAffine_flat(g3d, texture, v0, i0, j0, v1, i1, j1, v2, i2, j2, color, 1);
            return;
        }
        // Sorting also carries the per-vertex shades, so mode 9 lights the right corners.
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
            i = shade0;
            shade0 = shade1;
            shade1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
            i = shade2;
            shade2 = shade0;
            shade0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
            i = shade1;
            shade1 = shade2;
            shade2 = i;
        }

        // Zero height: nothing to draw, and dy below stays nonzero.
        if (v0.screenY == v2.screenY) {
            return;
        }

        // Light fades linearly with depth: a depth of 0 gives 255, and a depth of -depthSize gives
        // 0. Mode 9 replaces this with the caller's per-vertex shades before clamping to
        // 0..255.
        int light0 = 255 + v0.depth * 255 / Texture.depthSize;
        if (blendMode == 9) {
            light0 = shade0;
        }
        if (light0 > 255) {
            light0 = 255;
        }
        if (light0 < 0) {
            light0 = 0;
        }
        int light1 = 255 + v1.depth * 255 / Texture.depthSize;
        if (blendMode == 9) {
            light1 = shade1;
        }
        if (light1 > 255) {
            light1 = 255;
        }
        if (light1 < 0) {
            light1 = 0;
        }
        int light2 = 255 + v2.depth * 255 / Texture.depthSize;
        if (blendMode == 9) {
            light2 = shade2;
        }
        if (light2 > 255) {
            light2 = 255;
        }
        if (light2 < 0) {
            light2 = 0;
        }
        // Scale for the perspective weight w = 262344 / (200 - depth). Depth is negative in front,
        // so farther vertices get a smaller w. For example, depth -1000 gives 262344 / 1200 = 218
        // and depth -100 gives 874. A depth of 0 or more uses 200 alone, giving 1311, which also
        // keeps the divisor positive.
        int zScale = 262344;
        // Perspective weights (inverse depth) per vertex
        int w0;
        if (v0.depth < 0) {
            w0 = zScale / (-v0.depth + 200);
        } else {
            w0 = zScale / 200;
        }
        int w1;
        if (v1.depth < 0) {
            w1 = zScale / (-v1.depth + 200);
        } else {
            w1 = zScale / 200;
        }
        int w2;
        if (v2.depth < 0) {
            w2 = zScale / (-v2.depth + 200);
        } else {
            w2 = zScale / 200;
        }
        // u*w and v*w vary linearly across the screen while u and v do not. The span routines
        // interpolate these products and w, then divide to get u and v back.
        int uw0 = i0 * w0;
        int vw0 = j0 * w0;
        int uw1 = i1 * w1;
        int vw1 = j1 * w1;
        int uw2 = i2 * w2;
        int vw2 = j2 * w2;
        int dy = v2.screenY - v0.screenY;
        // Long-edge slopes for x, w, u*w, v*w and light, all in 20.12 fixed point.
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int dwLong = (w2 - w0 << 12) / dy;
        int duwLong = (uw2 - uw0 << 12) / dy;
        int dvwLong = (vw2 - vw0 << 12) / dy;
        int dLightLong = (light2 - light0 << 12) / dy;
        int dxShort = 0;
        int dwShort = 0;
        int duwShort = 0;
        int dvwShort = 0;
        int dLightShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            dwShort = (w1 - w0 << 12) / h;
            duwShort = (uw1 - uw0 << 12) / h;
            dvwShort = (vw1 - vw0 << 12) / h;
            dLightShort = (light1 - light0 << 12) / h;
        }
        // Horizontal gradients of w, u*w, v*w and light, taken from the widest row as in the
        // affine routines.
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int wMid = (w0 << 12) + dwLong * upper;
        int uwMid = (uw0 << 12) + duwLong * upper;
        int vwMid = (vw0 << 12) + dvwLong * upper;
        int lightMid = (light0 << 12) + dLightLong * upper;
        int xRef = v1.screenX << 12;
        int wRef = w1 << 12;
        int uwRef = uw1 << 12;
        int vwRef = vw1 << 12;
        int lightRef = light1 << 12;
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int duw = (uwMid - uwRef) / span;
        int dvw = (vwMid - vwRef) / span;
        int dw = (wMid - wRef) / span;
        int dLight = (lightMid - lightRef) / span;
        // Plain affine texel gradients are also computed, only to measure how fast the texture
        // coordinates change per pixel.
        int rows = v2.screenY - v0.screenY;
        int duLong = (i2 - i0 << 12) / rows;
        int dvLong = (j2 - j0 << 12) / rows;
        int upperRows = v1.screenY - v0.screenY;
        int xMidAffine = (v0.screenX << 12) + dxLong * upperRows;
        int xRefAffine = v1.screenX << 12;
        int uMid = (i0 << 12) + duLong * upperRows;
        int vMid = (j0 << 12) + dvLong * upperRows;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        int affineSpan = xMidAffine - xRefAffine >> 12;
        int du = 0;
        int dv = 0;
        if (affineSpan != 0) {
            du = (uMid - uRef) / affineSpan;
            dv = (vMid - vRef) / affineSpan;
        }
        // crisp means under half a texel per pixel step (2048 in units of 1/4096) on both axes
        // together, with detailLevel 0 or 1. accurateDraw means under a quarter texel (1024) with
        // detailLevel 0. Both are passed to the opaque, fog and darken span routines.
        boolean crisp = Math.abs(du) + Math.abs(dv) < 2048 && Math.abs(du) < 2048 && Math.abs(dv) < 2048
                && MainGameCanvas.detailLevel <= 1;
        boolean accurateDraw = Math.abs(du) + Math.abs(dv) < 1024 && Math.abs(du) < 1024 && Math.abs(dv) < 1024
                && MainGameCanvas.detailLevel == 0;
        int xShort;
        int xLong = xShort = v0.screenX << 12;
        int wShort;
        int wLong = wShort = w0 << 12;
        int uwShort;
        int uwLong = uwShort = uw0 << 12;
        int vwShort;
        int vwLong = vwShort = vw0 << 12;
        int lightShort;
        int lightLong = lightShort = light0 << 12;
        // The upper part runs from v0's row to v1's row; it is skipped when v1 is at or above the
        // top of the screen.
        if (v1.screenY > 0) {
            int y = v0.screenY;
            // Rows above the screen are skipped by advancing every edge value -y rows at once. For
            // example, v0.screenY = -3 moves each edge three rows down and starts at y = 0.
            if (y < 0) {
                xLong -= dxLong * y;
                wLong -= dwLong * y;
                uwLong -= duwLong * y;
                vwLong -= dvwLong * y;
                lightLong -= dLightLong * y;
                xShort -= dxShort * y;
                wShort -= dwShort * y;
                uwShort -= duwShort * y;
                vwShort -= dvwShort * y;
                lightShort -= dLightShort * y;
                y = 0;
            }
            // The upper part stops at v1's row or at the screen height, whichever comes first.
            int yEnd = v1.screenY < g3d.height ? v1.screenY : g3d.height;
            // Each blend mode has its own span routine. In this part mode 9 goes to the per-pixel
            // light routine, with light values that came from the shades.
            if (blendMode == 0) {
                Texture.paintMiniTrianglePers_opaque(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort, wShort,
                        uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort, dw,
                        duw, dvw, color, spanStep, crisp, accurateDraw);
            }
            if (blendMode == 1) {
                Texture.paintMiniTrianglePers_additive(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort, wShort,
                        uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort, dw,
                        duw, dvw, color, spanStep);
            }
            if (blendMode == 9) {
                Texture.paintMiniTrianglePers_fog_HQ(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort,
                        wShort, uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort,
                        dvwShort, dw, duw, dvw, color, intensity, spanStep, v0, v1, v2, lightLong,
                        lightShort, dLightLong, dLightShort, dLight);
            }
            if (blendMode == 2) {
                Texture.paintMiniTrianglePers_fog(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort, wShort,
                        uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort, dw,
                        duw, dvw, color, intensity, spanStep, v0, v1, v2, crisp, accurateDraw, lightLong,
                        lightShort, dLightLong, dLightShort, dLight);
            }
            if (blendMode == 3) {
                Texture.paintMiniTrianglePers_darken(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort, wShort,
                        uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort, dw,
                        duw, dvw, color, intensity, spanStep, v0, v1, v2, crisp, accurateDraw, lightLong,
                        lightShort, dLightLong, dLightShort, dLight);
            }
            if (blendMode == 4) {
                Texture.paintPers_glass(g3d, texture, y, yEnd, xLong, wLong, uwLong, vwLong, xShort, wShort, uwShort,
                        vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort, dw, duw, dvw,
                        color, spanStep);
            }
        }
        // The lower part runs from v1's row to v2's; it needs a nonzero height and must reach row
        // 0 or below.
        if (v2.screenY != v1.screenY && v2.screenY >= 0) {
            // The long-edge values at v1's row are rebuilt from v0 by multiplication; the short
            // edge restarts at v1 with the lower-part slopes.
            int upper2 = v1.screenY - v0.screenY;
            int xLong2 = (v0.screenX << 12) + dxLong * upper2;
            int wLong2 = (w0 << 12) + dwLong * upper2;
            int uwLong2 = (uw0 << 12) + duwLong * upper2;
            int vwLong2 = (vw0 << 12) + dvwLong * upper2;
            int lightLong2 = (light0 << 12) + dLightLong * upper2;
            int xShort2 = v1.screenX << 12;
            int wShort2 = w1 << 12;
            int uwShort2 = uw1 << 12;
            int vwShort2 = vw1 << 12;
            int lightShort2 = light1 << 12;
            int lowerRows = v2.screenY - v1.screenY;
            int dxLower = (v2.screenX - v1.screenX << 12) / lowerRows;
            int dwLower = (w2 - w1 << 12) / lowerRows;
            int duwLower = (uw2 - uw1 << 12) / lowerRows;
            int dvwLower = (vw2 - vw1 << 12) / lowerRows;
            int dLightLower = (light2 - light1 << 12) / lowerRows;
            int y = v1.screenY;
            // When v1 is above the screen, both edges advance -y rows: the long edge by its
            // whole-triangle slopes, the short edge by the lower ones.
            if (y < 0) {
                xLong2 -= dxLong * y;
                wLong2 -= dwLong * y;
                uwLong2 -= duwLong * y;
                vwLong2 -= dvwLong * y;
                lightLong2 -= dLightLong * y;
                xShort2 -= dxLower * y;
                wShort2 -= dwLower * y;
                uwShort2 -= duwLower * y;
                vwShort2 -= dvwLower * y;
                lightShort2 -= dLightLower * y;
                y = 0;
            }
            int yEnd = v2.screenY < g3d.height ? v2.screenY : g3d.height;
            if (blendMode == 0) {
                Texture.paintMiniTrianglePers_opaque(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2,
                        wShort2, uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower,
                        dvwLower, dw, duw, dvw, color, spanStep, crisp, accurateDraw);
            }
            if (blendMode == 1) {
                Texture.paintMiniTrianglePers_additive(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2,
                        wShort2, uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower,
                        dvwLower, dw, duw, dvw, color, spanStep);
            }
            if (blendMode == 9 || blendMode == 2) {
                Texture.paintMiniTrianglePers_fog(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2,
                        wShort2, uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower,
                        dvwLower, dw, duw, dvw, color, intensity, spanStep, v0, v1, v2, crisp,
                        accurateDraw, lightLong2, lightShort2, dLightLong, dLightLower, dLight);
            }
            if (blendMode == 9) {
                Texture.paintMiniTrianglePers_fog_HQ(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2,
                        wShort2, uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower,
                        dvwLower, dw, duw, dvw, color, intensity, spanStep, v0, v1, v2, lightLong2,
                        lightShort2, dLightLong, dLightLower, dLight);
            }
            if (blendMode == 3) {
                Texture.paintMiniTrianglePers_darken(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2,
                        wShort2, uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower,
                        dvwLower, dw, duw, dvw, color, intensity, spanStep, v0, v1, v2, crisp,
                        accurateDraw, lightLong2, lightShort2, dLightLong, dLightLower, dLight);
            }
            if (blendMode == 4) {
                Texture.paintPers_glass(g3d, texture, y, yEnd, xLong2, wLong2, uwLong2, vwLong2, xShort2, wShort2,
                        uwShort2, vwShort2, dxLong, dwLong, duwLong, dvwLong, dxLower, dwLower, duwLower, dvwLower,
                        dw, duw, dvw, color, spanStep);
            }
            return;
        }
    }

    // Perspective-correct opaque spans; u/v are divided by w every 'step' pixels
    static final void paintMiniTrianglePers_opaque(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong,
            int wLong, int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong,
            int dwLong, int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw,
            int duw, int dvw, int color, int step, boolean crisp, boolean accurateDraw) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // Step-sized increments let w, u*w and v*w jump to the end of each block in one add.
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            // The edge with the smaller x supplies this row's left-end values.
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
            }
            // fracLeft is the subpixel part of the edge x. Subtracting gradient*frac moves the
            // values back to the integer column xLeft >> 12. For example, xLeft at 10.5 pixels
            // (43008) has frac 2048, which removes half a pixel's worth of duw. The right end gets
            // the same correction.
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            // The left clip advances w and the products past the hidden pixels.
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                xStart = 0;
            }
            // The right clip pulls the end values back by the cut pixels, so the last block still
            // ends on the matching texture coordinate. For example, xEnd 250 on a 240-wide screen
            // pulls them back 10 pixel steps.
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            // A zero weight returns from the whole call, so the remaining rows of this part are
            // not drawn; the divisions below need w nonzero.
            if (w == 0) {
                return;
            }
            // Dividing (u*w << 12) by w gives u back in 20.12 fixed point, since both were scaled
            // by 4096 along the edges.
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            // Each full block of step pixels gets one exact division at its end, and u and v move
            // linearly inside the block. For example, a 21-pixel span with step 8 draws two blocks
            // of 8 and leaves 5.
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        // The texel is written as stored, alpha included; zero texels are skipped.
                        vpixels[p] = texel;
                    }
                }
            }
            // The leftover pixels interpolate toward the exact right-end values uwEnd, vwEnd and
            // wEnd instead of running another block, so the span ends on the edge's texture
            // coordinate.
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = texel;
                    }
                }
            }
            // Both edges step one row; the step sizes were set by the caller for this part.
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
        }
    }

    // Perspective-correct additive spans
    static final void paintMiniTrianglePers_additive(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong,
            int wLong, int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong,
            int dwLong, int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw,
            int duw, int dvw, int color, int step) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // The same block-wise perspective division as the opaque span routine; only the pixel
        // write differs.
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
            }
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                xStart = 0;
            }
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            // A zero weight ends the call before any division by w.
            if (w == 0) {
                return;
            }
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        // The same saturating per-channel add as the affine additive path, with
                        // alpha forced to 255.
                        int sum = (texel & 0xfefefe) + (vpixels[p] & 0xfefefe);
                        vpixels[p] = sum | (sum >> 8 & 0x10101) * 255 | 255 << 24;
                    }
                }
            }
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        int sum = (texel & 0xfefefe) + (vpixels[p] & 0xfefefe);
                        vpixels[p] = sum | (sum >> 8 & 0x10101) * 255 | 255 << 24;
                    }
                }
            }
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
        }
    }

    // Perspective-correct spans with constant fog
    static final void paintMiniTrianglePers_fog(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong,
            int wLong, int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong,
            int dwLong, int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw,
            int duw, int dvw, int color, int intensity, int step, Vertex v0, Vertex v1,
            Vertex v2, boolean crisp, boolean accurateDraw, int lightLong, int lightShort, int dLightLong,
            int dLightShort, int dLight) {
        // With any quality mode other than 0, the per-pixel light routine draws this part instead.
        if (MainGameCanvas.qualityMode != 0) {
            Texture.paintMiniTrianglePers_fog_HQ(g3d, texture, yStart, yEnd, xLong, wLong, uwLong, vwLong, xShort,
                    wShort, uwShort, vwShort, dxLong, dwLong, duwLong, dvwLong, dxShort, dwShort, duwShort, dvwShort,
                    dw, duw, dvw, color, intensity, step, v0, v1, v2, lightLong, lightShort, dLightLong,
                    dLightShort, dLight);
            return;
        }
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        // Constant intensity from the triangle's farthest vertex, computed as in the affine fog
        // path. Both parts of a triangle get the same value because the same three vertices are
        // passed to each.
        if (depthSize / 255 != 0) {
            intensity = -min(v0.depth, v1.depth, v2.depth) / (depthSize / 255);
        }
        if (intensity > 255) {
            intensity = 255;
        }
        if (intensity < 0) {
            intensity = 0;
        }
        int keep = 255 - intensity;
        // The fog colour here is the color argument, pre-multiplied once for all pixels.
        int fogRB = (color & 0xff00ff) * intensity;
        int fogG = (color & 0xff00) * intensity;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
            }
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                xStart = 0;
            }
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            if (w == 0) {
                return;
            }
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    // Packed blend: each channel is about (texel*keep + color*intensity) / 256.
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = ((texel & 0xff00ff) * keep + fogRB & ~0xff00ff
                                | (texel & 0xff00) * keep + fogG & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = ((texel & 0xff00ff) * keep + fogRB & ~0xff00ff
                                | (texel & 0xff00) * keep + fogG & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
        }
    }

    // Perspective-correct spans with per-pixel interpolated light toward the fog color
    static final void paintMiniTrianglePers_fog_HQ(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong,
            int wLong, int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong,
            int dwLong, int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw,
            int duw, int dvw, int color, int intensity, int step, Vertex v0, Vertex v1,
            Vertex v2, int lightLong, int lightShort, int dLightLong, int dLightShort, int dLight) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        // The fog colour comes from WorldLoader.fogColor. The light values come from the caller:
        // from depth, or in mode 9 from the per-vertex shades.
        int fogColor = WorldLoader.fogColor;
        int fogG = fogColor & 0xff00;
        int fogRB = fogColor & 0xff00ff;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            int light;
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
                // Light starts from whichever edge is on the left.
                light = lightShort;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
                light = lightLong;
            }
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                // Only the left clip adjusts light; the right end needs no change because light is
                // stepped per pixel, not divided.
                light -= dLight * xStart;
                xStart = 0;
            }
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            if (w == 0) {
                return;
            }
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    // lit weights the texel and 255 - lit weights the fog colour, clamped so that
                    // rounding keeps both in 0..255.
                    light += dLight;
                    int lit = light >> 12;
                    if (lit > 255) {
                        lit = 255;
                    }
                    if (lit < 0) {
                        lit = 0;
                    }
                    int fog = 255 - lit;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = ((texel & 0xff00ff) * lit + fogRB * fog & ~0xff00ff
                                | (texel & 0xff00) * lit + fogG * fog & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    light += dLight;
                    int lit = light >> 12;
                    if (lit > 255) {
                        lit = 255;
                    }
                    if (lit < 0) {
                        lit = 0;
                    }
                    int fog = 255 - lit;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = ((texel & 0xff00ff) * lit + fogRB * fog & ~0xff00ff
                                | (texel & 0xff00) * lit + fogG * fog & 0xff0000) >>> 8 | 255 << 24;
                    }
                }
            }
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            // The light edge values step with the rest, at the slopes of this part.
            lightLong += dLightLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
            lightShort += dLightShort;
        }
    }

    // Perspective-correct spans darkened by a constant intensity
    static final void paintMiniTrianglePers_darken(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong,
            int wLong, int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong,
            int dwLong, int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw,
            int duw, int dvw, int color, int intensity, int step, Vertex v0, Vertex v1,
            Vertex v2, boolean crisp, boolean accurateDraw, int lightLong, int lightShort, int dLightLong,
            int dLightShort, int dLight) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        // keep = 255 - intensity, one value for every pixel, taken from the caller without
        // clamping.
        int keep = 255 - intensity;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
            }
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                xStart = 0;
            }
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            if (w == 0) {
                return;
            }
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        // Each channel is about texel * keep / 256; for example, keep 128 halves
                        // it.
                        vpixels[p] = ((texel & 0xff00ff) * keep & ~0xff00ff | (texel & 0xff00) * keep & 0xff0000)
                                >>> 8 | 255 << 24;
                    }
                }
            }
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    int texel;
                    if ((texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask]) != 0) {
                        vpixels[p] = ((texel & 0xff00ff) * keep & ~0xff00ff | (texel & 0xff00) * keep & 0xff0000)
                                >>> 8 | 255 << 24;
                    }
                }
            }
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
        }
    }

    // Perspective-correct glass refraction spans
    static final void paintPers_glass(Graphics3D g3d, Texture texture, int yStart, int yEnd, int xLong, int wLong,
            int uwLong, int vwLong, int xShort, int wShort, int uwShort, int vwShort, int dxLong, int dwLong,
            int duwLong, int dvwLong, int dxShort, int dwShort, int duwShort, int dvwShort, int dw, int duw, int dvw,
            int color, int step) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // Displacement scale, as in the affine glass path: 50 * (height + width) / 560.
        int shiftScale = 50 * (g3d.getHeight() + g3d.getWidth()) / 560;
        int duwStep = duw * step;
        int dvwStep = dvw * step;
        int dwStep = dw * step;
        for (int y = yStart; y < yEnd; y++) {
            int xLeft;
            int xRight;
            int uwLeft;
            int uwRight;
            int vwLeft;
            int vwRight;
            int wLeft;
            int wRight;
            if (xLong > xShort) {
                xLeft = xShort;
                xRight = xLong;
                uwLeft = uwShort;
                uwRight = uwLong;
                vwLeft = vwShort;
                vwRight = vwLong;
                wLeft = wShort;
                wRight = wLong;
            } else {
                xLeft = xLong;
                xRight = xShort;
                uwLeft = uwLong;
                uwRight = uwShort;
                vwLeft = vwLong;
                vwRight = vwShort;
                wLeft = wLong;
                wRight = wShort;
            }
            long fracLeft = xLeft % 4096;
            long fracRight = xRight % 4096;
            int uw = (int) (uwLeft - (duw * fracLeft >> 12));
            int vw = (int) (vwLeft - (dvw * fracLeft >> 12));
            int w = (int) (wLeft - (dw * fracLeft >> 12));
            int uwEnd = (int) (uwRight - (duw * fracRight >> 12));
            int vwEnd = (int) (vwRight - (dvw * fracRight >> 12));
            int wEnd = (int) (wRight - (dw * fracRight >> 12));
            int xStart = xLeft >> 12;
            int xEnd = xRight >> 12;
            if (xStart < 0) {
                uw -= duw * xStart;
                vw -= dvw * xStart;
                w -= dw * xStart;
                xStart = 0;
            }
            if (xEnd > g3d.width) {
                int over = xEnd - g3d.width;
                uwEnd -= duw * over;
                vwEnd -= dvw * over;
                wEnd -= dw * over;
                xEnd = g3d.width;
            }
            int row = y * g3d.width;
            int p = xStart + row;
            int end = xEnd + row;
            int remaining = end - p;
            if (w == 0) {
                return;
            }
            int u = (int) (((long) uw << 12) / w);
            int v = (int) (((long) vw << 12) / w);
            for (; remaining >= step; remaining -= step) {
                uw += duwStep;
                vw += dvwStep;
                w += dwStep;
                int uNext = (int) (((long) uw << 12) / w);
                int vNext = (int) (((long) vw << 12) / w);
                int du = (uNext - u) / step;
                int dv = (vNext - v) / step;
                int stop = p + step;
                for (; p < stop; p++) {
                    u += du;
                    v += dv;
                    // The texel picks the source offset only; texel 0 still shifts and is not
                    // skipped.
                    int texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask];
                    // Red shifts horizontally and green vertically by (channel - 128) * shiftScale
                    // / 200, in pixels and rows.
                    int source = p + ((texel >> 16 & 0xff) - 128) * shiftScale / 200
                            + ((texel >> 8 & 0xff) - 128) * shiftScale / 200 * g3d.getWidth();
                    // Clamped to the whole buffer, so a shifted read can cross into a neighbouring
                    // row.
                    if (source >= g3d.getPixels().length) {
                        source = g3d.getPixels().length - 1;
                    }
                    if (source < 0) {
                        source = 0;
                    }
                    // Reads and writes the same buffer, so earlier rewrites in this pass can be
                    // copied again.
                    vpixels[p] = vpixels[source];
                }
            }
            if (remaining > 0) {
                int uNext = (int) (((long) uwEnd << 12) / wEnd);
                int vNext = (int) (((long) vwEnd << 12) / wEnd);
                int du = (uNext - u) / remaining;
                int dv = (vNext - v) / remaining;
                for (; p < end; p++) {
                    u += du;
                    v += dv;
                    int texel = texPixels[(v >> 12 << texLog) + (u >> 12) & mask];
                    int source = p + ((texel >> 16 & 0xff) - 128) * shiftScale / 200
                            + ((texel >> 8 & 0xff) - 128) * shiftScale / 200 * g3d.getWidth();
                    if (source >= g3d.getPixels().length) {
                        source = g3d.getPixels().length - 1;
                    }
                    if (source < 0) {
                        source = 0;
                    }
                    vpixels[p] = vpixels[source];
                }
            }
            xLong += dxLong;
            wLong += dwLong;
            uwLong += duwLong;
            vwLong += dvwLong;
            xShort += dxShort;
            wShort += dwShort;
            uwShort += duwShort;
            vwShort += dvwShort;
        }
    }

    /**
     * Returns the smallest of the three values. The fog code passes vertex depths, which are
     * negative in front of the camera, so the smallest is the farthest vertex.
     * When two inputs are equal, comparing the first with the third is enough to cover every case.
     */
    private static final int min(int first, int second, int third) {
        if (first != second && second != third) {
            if (first == third) {
                return min(first, second);
            }
            if (first < second && first < third) {
                return first;
            }
            if (second < first && second < third) {
                return second;
            }
            return third;
        }
        return min(first, third);
    }

    private static final int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    /**
     * Turns an image into texels: scales it by imageScale, then texture quality 1 halves each side
     * and quality 0 quarters it. For example, a 128x128 image after scaling becomes 32x32 at
     * quality 0.
     */
    public Texture(Image image, boolean smoothed) {
        Image scaled = Arsenal.scaleImage(image, MainGameCanvas.imageScale, MainGameCanvas.imageScale);
        if (MainGameCanvas.textureQuality == 1) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2);
        }
        if (MainGameCanvas.textureQuality == 0) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 4, scaled.getHeight() / 4);
        }
        width = scaled.getWidth();
        height = scaled.getHeight();
        // Width should be a power of two; otherwise log2Width is 0 and texel rows overlap in
        // lookups.
        log2Width = log2(width);
        pixels = new int[width * height];
        // Copies the whole image as ARGB, with scan length width so that rows are packed back to
        // back.
        scaled.getRGB(pixels, 0, width, 0, 0, width, height);
        // Only unsmoothed textures go to Effect2D.darken, and only while GameAction.level is 13.
        if (!smoothed && GameAction.level == 13) {
            Effect2D.darken(pixels, 150);
        }
        this.smoothed = smoothed;
    }

    /**
     * Builds a texture with a half-size companion; smoothed stays false.
     */
    public Texture(Image image) {
        Image scaled = Arsenal.scaleImage(image, MainGameCanvas.imageScale, MainGameCanvas.imageScale);
        if (MainGameCanvas.textureQuality == 1) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2);
        }
        if (MainGameCanvas.textureQuality == 0) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 4, scaled.getHeight() / 4);
        }
        // The low-res copy is half the size of this texture. It is built with the other
        // constructor, so it is scaled and reduced by quality again. The polygons draw it while
        // MIP Mapping (lowResTextures) is on.
        lowResTexture = new Texture(
                Arsenal.resizeImage(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2), false);
        // The companion exists before this texture's own size and pixels are set.
        width = scaled.getWidth();
        height = scaled.getHeight();
        log2Width = log2(width);
        pixels = new int[width * height];
        scaled.getRGB(pixels, 0, width, 0, 0, width, height);
        // Level textures are not smoothed: stage 13 darkens them too, and reload repeats it.
        if (GameAction.level == 13) {
            Effect2D.darken(pixels, 150);
        }
    }

    /**
     * Returns the registered texture for this path if there is one. Otherwise it reads the image
     * through MainGameCanvas.loadImage, builds an unsmoothed texture, names it by the path and
     * registers it. Repeated calls with the same path return the same object.
     */
    public static Texture load(String path) {
        Texture texture = find(path);
        if (texture == null) {
            texture = new Texture(MainGameCanvas.loadImage(path), false);
            texture.name = path;
            loaded.addElement(texture);
        }
        return texture;
    }

    /**
     * Like load, but a new texture is built smoothed. The lookup ignores smoothing, so a path
     * already loaded by load or loadWithLowRes returns that texture unchanged.
     */
    public static Texture loadSmoothed(String path) {
        Texture texture = find(path);
        if (texture == null) {
            texture = new Texture(MainGameCanvas.loadImage(path), true);
            texture.name = path;
            loaded.addElement(texture);
        }
        return texture;
    }

    // Returns the last loaded texture with this name, or null
    public static Texture find(String name) {
        Texture texture = null;
        // Scans every entry and keeps the last match. Disposed entries have a null name and do not
        // match. A null name argument throws NullPointerException from equals.
        for (int i = 0; i < loaded.size(); i++) {
            Object o = loaded.elementAt(i);
            if (name.equals(((Texture) o).name)) {
                texture = (Texture) o;
            }
        }
        return texture;
    }

    /**
     * Like load, but a new texture also gets a half-size lowResTexture; an existing entry is
     * returned as it is, with or without one.
     */
    public static Texture loadWithLowRes(String path) {
        Texture texture = find(path);
        if (texture == null) {
            texture = new Texture(MainGameCanvas.loadImage(path));
            texture.name = path;
            loaded.addElement(texture);
        }
        return texture;
    }

    /**
     * Drops the texel arrays of this texture and its low-res copy. The texture stays in loaded,
     * but with name null find skips it, so loading the same path again builds a new texture.
     */
    public void dispose() {
        if (lowResTexture != null) {
            lowResTexture.dispose();
        }
        pixels = null;
        name = null;
    }

    // Exponent of a power of two, 0 for any other value
    public static int log2(int value) {
        for (int shift = 0; shift < 32; shift++) {
            // Both tests are needed, because value >> shift == 1 only says the top bit is at
            // shift. For example, 64 returns 6 at shift 6. 48 passes the first test at shift 5,
            // but 32 != 48, so it returns 0. An input of 1, 0 or a negative also gives 0.
            if (value >> shift == 1 && 1 << shift == value) {
                return shift;
            }
        }
        return 0;
    }

    /**
     * Returns the live array, not a copy; writes to it show up wherever the texture is drawn.
     */
    public int[] getPixels() {
        return pixels;
    }

    /**
     * Hashtable rejects null keys, so a null key throws NullPointerException.
     */
    public static void removeFromCache(String key) {
        if (cache.get(key) != null) {
            cache.remove(key);
        }
    }

    /**
     * Width, height and pixels are replaced in place, so every holder of this object sees the new
     * image. The smoothed flag is left as it was; a low-res copy is made again from the new image.
     */
    public void reload(Image image) {
        // Same scaling and quality reduction as the constructors.
        Image scaled = Arsenal.scaleImage(image, MainGameCanvas.imageScale, MainGameCanvas.imageScale);
        if (MainGameCanvas.textureQuality == 1) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2);
        }
        if (MainGameCanvas.textureQuality == 0) {
            scaled = Arsenal.resizeImage(scaled, scaled.getWidth() / 4, scaled.getHeight() / 4);
        }
        width = scaled.getWidth();
        height = scaled.getHeight();
        log2Width = log2(width);
        // A new array is allocated, so a holder of the old pixels array keeps the old image.
        pixels = new int[width * height];
        scaled.getRGB(pixels, 0, width, 0, 0, width, height);
        if (!smoothed && GameAction.level == 13) {
            Effect2D.darken(pixels, 150);
        }
        // The low-res copy is reloaded from an image half this size and is scaled again by its own
        // reload.
        if (lowResTexture != null) {
            lowResTexture.reload(Arsenal.resizeImage(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2));
        }
    }

    // Affine texture with per-vertex shade values
    public static void paintAffine_shaded(Graphics3D g3d, Texture texture,
            Vertex v0, int i0, int j0,
            Vertex v1, int i1, int j1,
            Vertex v2, int i2, int j2, int color, int intensity, int shade0, int shade1, int shade2) {
        // Shades are swapped along with the vertices, so each shade stays with its corner.
        if (v1.screenY < v0.screenY) {
            Vertex v = v0;
            v0 = v1;
            v1 = v;
            int i = i0;
            i0 = i1;
            i1 = i;
            i = j0;
            j0 = j1;
            j1 = i;
            i = shade0;
            shade0 = shade1;
            shade1 = i;
        }

        if (v2.screenY < v0.screenY) {
            Vertex v = v2;
            v2 = v0;
            v0 = v;
            int i = i2;
            i2 = i0;
            i0 = i;
            i = j2;
            j2 = j0;
            j0 = i;
            i = shade2;
            shade2 = shade0;
            shade0 = i;
        }

        if (v2.screenY < v1.screenY) {
            Vertex v = v1;
            v1 = v2;
            v2 = v;
            int i = i1;
            i1 = i2;
            i2 = i;
            i = j1;
            j1 = j2;
            j2 = i;
            i = shade1;
            shade1 = shade2;
            shade2 = i;
        }

        if (v0.screenY == v2.screenY) {
            return;
        }
        int dy = v2.screenY - v0.screenY;
        int dxLong = (v2.screenX - v0.screenX << 12) / dy;
        int duLong = (i2 - i0 << 12) / dy;
        int dvLong = (j2 - j0 << 12) / dy;
        int dxShort = 0;
        int duShort = 0;
        int dvShort = 0;
        if (v1.screenY != v0.screenY) {
            int h = v1.screenY - v0.screenY;
            dxShort = (v1.screenX - v0.screenX << 12) / h;
            duShort = (i1 - i0 << 12) / h;
            dvShort = (j1 - j0 << 12) / h;
        }
        int upper = v1.screenY - v0.screenY;
        int xMid = (v0.screenX << 12) + dxLong * upper;
        int uMid = (i0 << 12) + duLong * upper;
        int vMid = (j0 << 12) + dvLong * upper;
        int xRef = v1.screenX << 12;
        int uRef = i1 << 12;
        int vRef = j1 << 12;
        int span = xMid - xRef >> 12;
        if (span == 0) {
            return;
        }
        int du = (uMid - uRef) / span;
        int dv = (vMid - vRef) / span;
        int xLong;
        int xShort = xLong = v0.screenX << 12;
        int uLong;
        int uShort = uLong = i0 << 12;
        int vLong;
        int vShort = vLong = j0 << 12;
        // Edges start at v0, and rows stop at v2 or at the screen height; the scanline loop lives
        // in paintAffine_shadedRows.
        paintAffine_shadedRows(xLong, xShort, v0.screenY, v2.screenY < g3d.height ? v2.screenY : g3d.height, uLong, uShort,
                vLong, vShort, dxLong, dxShort, duLong, duShort, dvLong, dvShort,
                v0, v1, v2, i0, j0, i1, j1, i2, j2, du, dv, g3d, texture, shade0, shade1, shade2);
    }

    // Scanline loop for paintAffine_shaded: texel scaled by the interpolated shade
    public static void paintAffine_shadedRows(int xLong, int xShort, int y, int yEnd, int uLong, int uShort, int vLong, int vShort,
            int dxLong, int dxShort, int duLong, int duShort, int dvLong, int dvShort, Vertex v0, Vertex v1,
            Vertex v2, int i0, int j0, int i1, int j1, int i2, int j2, int du, int dv, Graphics3D g3d,
            Texture texture, int shade0, int shade1, int shade2) {
        int[] texPixels = texture.pixels;
        int mask = texPixels.length - 1;
        int texLog = texture.log2Width;
        int[] vpixels = g3d.pixels;
        // Shade is interpolated like the fog light: along both edges, and across spans at the
        // gradient of the widest row.
        int dShadeLong = (shade2 - shade0 << 12) / (v2.screenY - v0.screenY);
        int dShadeShort = 0;
        if (v1.screenY != v0.screenY) {
            dShadeShort = (shade1 - shade0 << 12) / (v1.screenY - v0.screenY);
        }
        int upper = v1.screenY - v0.screenY;
        int shadeMid = (shade0 << 12) + dShadeLong * upper;
        int shadeRef = shade1 << 12;
        int span = (v0.screenX << 12) + dxLong * upper - (v1.screenX << 12) >> 12;
        if (span == 0) {
            return;
        }
        int dShade = (shadeMid - shadeRef) / span;
        // Moves the per-pixel shade step one fixed-point unit toward zero: 4097 becomes 4096, -3
        // becomes -2, and 0 stays 0.
        if (dShade > 0) {
            dShade--;
        }
        if (dShade < 0) {
            dShade++;
        }
        int shadeLong;
        int shadeShort = shadeLong = shade0 << 12;
        while (y < yEnd) {
            if (y == v1.screenY) {
                if (v2.screenY == v1.screenY) {
                    return;
                }
                int upperRows = v1.screenY - v0.screenY;
                xLong = (v0.screenX << 12) + dxLong * upperRows;
                uLong = (i0 << 12) + duLong * upperRows;
                vLong = (j0 << 12) + dvLong * upperRows;
                // The long-edge shade at v1's row is rebuilt from v0, like x, u and v.
                shadeLong = (shade0 << 12) + dShadeLong * upperRows;
                xShort = v1.screenX << 12;
                uShort = i1 << 12;
                vShort = j1 << 12;
                shadeShort = shade1 << 12;
                int lowerRows = v2.screenY - v1.screenY;
                dxShort = (v2.screenX - v1.screenX << 12) / lowerRows;
                duShort = (i2 - i1 << 12) / lowerRows;
                dvShort = (j2 - j1 << 12) / lowerRows;
                dShadeShort = (shade2 - shade1 << 12) / lowerRows;
            }
            if (y >= 0) {
                int xStart;
                int uStart;
                int vStart;
                int shadeStart;
                int xEnd;
                if (xLong > xShort) {
                    xStart = xShort >> 12;
                    uStart = uShort;
                    vStart = vShort;
                    shadeStart = shadeShort;
                    xEnd = xLong >> 12;
                } else {
                    xStart = xLong >> 12;
                    uStart = uLong;
                    vStart = vLong;
                    shadeStart = shadeLong;
                    xEnd = xShort >> 12;
                }
                if (xStart < 0) {
                    uStart -= du * xStart;
                    vStart -= dv * xStart;
                    // The left clip also advances the shade past the hidden pixels.
                    shadeStart -= dShade * xStart;
                    xStart = 0;
                }
                if (xEnd > g3d.width) {
                    xEnd = g3d.width;
                }
                int row = g3d.width * y;
                int end = xEnd + row;
                int tu = uStart - du;
                int tv = vStart - dv;
                int shade = shadeStart - dShade;
                for (int p = xStart + row; p < end; p++) {
                    tu += du;
                    tv += dv;
                    shade += dShade;
                    // Shade is a multiplier where 256 is about full brightness; for example, level
                    // 128 turns red 200 into 100. Only negative levels are clamped.
                    int level = shade >> 12;
                    if (level < 0) {
                        level = 0;
                    }
                    int texel;
                    if ((texel = texPixels[(tv >> 12 << texLog) + (tu >> 12) & mask]) != 0) {
                        // The same packed multiply as the darken path, with the interpolated level
                        // as the weight.
                        vpixels[p] = ((texel & 0xff00ff) * level & ~0xff00ff | (texel & 0xff00) * level & 0xff0000)
                                >>> 8 | 255 << 24;
                    }
                }
            }
            y++;
            xLong += dxLong;
            uLong += duLong;
            vLong += dvLong;
            shadeLong += dShadeLong;
            xShort += dxShort;
            uShort += duShort;
            vShort += dvShort;
            shadeShort += dShadeShort;
        }
    }
}
