/*
 * Draws a sun image at a screen point and a chain of flare images along the line from that point
 * through the screen centre, some between the two and some mirrored past the centre. The
 * constructor loads four flare images and a quarter-size copy of the second one. drawFlare
 * measures the sun's distance from the centre with isqrt and uses that distance to pick which
 * images to draw. The distance is also left in the static flareDistance.
 */
package SyroRel;

import javax.microedition.lcdui.Image;

/**
 * LensFlare - draws the sun and flare images along the line from a
 * screen position through the centre of the screen.
 */
public final class LensFlare {
    private Image[] flareImages;
    public Image sunImage;
    private Image scaledFlare;
    /**
     * Reset to 10000 by each drawFlare call and replaced by the measured distance only when the
     * sun point passes the range test.
     */
    public static int flareDistance;
    public static int flareDepth;

    public LensFlare() {
        flareImages = new Image[4];
        for (int i = 0; i < flareImages.length; i++) {
            flareImages[i] = MainGameCanvas.loadImage("/image2d/lensflare/lens" + i + ".png");
        }
        // The second flare image is loaded again and shrunk to a quarter of its width and height;
        // img is used only for those dimensions.
        Image img = MainGameCanvas.loadImage("/image2d/lensflare/lens1.png");
        int tw = img.getWidth() / 4;
        int th = img.getHeight() / 4;
        scaledFlare = Arsenal.resizeImage(MainGameCanvas.loadImage("/image2d/lensflare/lens1.png"), tw, th);
        sunImage = MainGameCanvas.loadImage("/image2d/lensflare/sun.png");
    }

    public final void drawFlare(int sx, int sy) {
        flareDistance = 10000;
        // The range test is strict: on a 240-wide screen, sx must lie in -239..479.
        if (sx > -MainGameCanvas.screenWidth && sx < MainGameCanvas.screenWidth << 1
                && sy > -MainGameCanvas.screenHeight && sy < MainGameCanvas.screenHeight << 1) {
            int cx = MainGameCanvas.screenWidth >> 1;
            int cy = MainGameCanvas.screenHeight >> 1;
            int dx = cx - sx;
            int dy = cy - sy;
            // isqrt returns about 64 times the root, so dist is the pixel distance times 64: a sun
            // 100 pixels from the centre gives about 6400.
            int dist = isqrt(dx * dx + dy * dy);
            // With this scaling, (nx * dist / k >> 12) comes to about -dx / k, so cx plus that
            // term lies 1/k of the way from the centre toward the sun, and cx minus it lies as far
            // on the opposite side.
            int nx = -(dx << 12);
            int ny = -(dy << 12);
            // dist is zero only when dx and dy are both zero, so the skipped division would only
            // have divided zero by zero.
            if (dist > 0) {
                nx /= dist;
                ny /= dist;
            }
            flareDistance = dist;
            ProjectBeta.gameCanvas.setScale(256, 256);
            // The scale shrinks as dist grows: dist 6400 gives 100 - 25 = 75, and 256 * 75 / 120 =
            // 160; dist 0 gives 213.
            if (MainGameCanvas.flareScaling != 0) {
                ProjectBeta.gameCanvas.setScale(256 * (100 - dist / 250) / 120, 256 * (100 - dist / 250) / 120);
            }
            // The sun is drawn only near the centre, below 4000 (about 62 pixels), and is centred
            // on its point by anchor 3.
            if (flareDistance < 4000) {
                MainGameCanvas.graphics.drawImage(sunImage, sx, sy, 3);
            }
            if (flareImages != null) {
                for (int i = 0; i < flareImages.length; i++) {
                    // Each flare and its small copy appear only beyond a threshold that rises with
                    // the index, from 2000 to 5000. Image 0 and its copy lie toward the sun, image
                    // 1 lies toward the sun while its copy lies opposite, and images 2 and 3 and
                    // their copies lie on the opposite side.
                    switch (i) {
                        case 0:
                            if (dist > 2000) {
                                ProjectBeta.gameCanvas.drawRegion(flareImages[i], 0, 0, flareImages[i].getWidth(),
                                        flareImages[i].getHeight(), 0,
                                        cx + (nx * dist / 2 >> 12), cy + (ny * dist / 2 >> 12), 3);
                                if (scaledFlare != null) {
                                    ProjectBeta.gameCanvas.drawRegion(scaledFlare, 0, 0, scaledFlare.getWidth(),
                                            scaledFlare.getHeight(), 0,
                                            cx + (nx * dist / 3 >> 12), cy + (ny * dist / 3 >> 12), 3);
                                }
                            }
                            break;
                        case 1:
                            if (dist > 3000) {
                                ProjectBeta.gameCanvas.drawRegion(flareImages[i], 0, 0, flareImages[i].getWidth(),
                                        flareImages[i].getHeight(), 0,
                                        cx + (nx * dist / 8 >> 12), cy + (ny * dist / 8 >> 12), 3);
                                if (scaledFlare != null) {
                                    ProjectBeta.gameCanvas.drawRegion(scaledFlare, 0, 0, scaledFlare.getWidth(),
                                            scaledFlare.getHeight(), 0,
                                            cx - (nx * dist / 2 >> 12), cy - (ny * dist / 2 >> 12), 3);
                                }
                            }
                            break;
                        case 2:
                            if (dist > 4000) {
                                ProjectBeta.gameCanvas.drawRegion(flareImages[i], 0, 0, flareImages[i].getWidth(),
                                        flareImages[i].getHeight(), 0,
                                        cx - (nx * dist / 4 >> 12), cy - (ny * dist / 4 >> 12), 3);
                                if (scaledFlare != null) {
                                    ProjectBeta.gameCanvas.drawRegion(scaledFlare, 0, 0, scaledFlare.getWidth(),
                                            scaledFlare.getHeight(), 0,
                                            cx - (nx * dist / 6 >> 12), cy - (ny * dist / 6 >> 12), 3);
                                }
                            }
                            break;
                        case 3:
                            if (dist > 5000) {
                                ProjectBeta.gameCanvas.drawRegion(flareImages[i], 0, 0, flareImages[i].getWidth(),
                                        flareImages[i].getHeight(), 0,
                                        cx - (nx * dist / 7 >> 12), cy - (ny * dist / 7 >> 12), 3);
                                if (scaledFlare != null) {
                                    ProjectBeta.gameCanvas.drawRegion(scaledFlare, 0, 0, scaledFlare.getWidth(),
                                            scaledFlare.getHeight(), 0,
                                            cx - (nx * dist / 10 >> 12), cy - (ny * dist / 10 >> 12), 3);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Square root by binary search in fixed point: finds result with
     * (result * result >> 12) close to n, i.e. about 64 * sqrt(n).
     */
    public static int isqrt(long n) {
        // Zero returns at once. Otherwise, over 31 steps, the step x halves each time and result
        // moves up or down by x, depending on whether (result * result >> 12) is below or above n.
        // The loop stops early on an exact match.
        if (n == 0L) return 0;
        int x = Integer.MAX_VALUE;
        long result = Integer.MAX_VALUE;
        for (int i = 30; i >= 0; --i) {
            x >>= 1;
            long diff = n - (result * result >> 12);
            if (diff > 0L) {
                result += x;
            } else {
                if (diff < 0L) {
                    result -= x;
                } else {
                    return (int) result;
                }
            }
        }
        return (int) result;
    }
}
