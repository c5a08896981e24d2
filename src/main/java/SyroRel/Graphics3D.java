/*
 * Turns meshes into a software-rendered frame. The projection methods run vertex model coordinates
 * through a fixed-point matrix, where 1.0 is 16384, and write the screen position and depth back
 * into each Vertex. The add methods queue visible polygons and their textures into a preallocated
 * element pool. renderZBuffer sorts that pool by depth and calls each object's render with this
 * engine. drawFrame then blits the int buffer, draws the weapon, and in any non-zero renderMode
 * reads the result back, runs applyPostEffects on it and blits it to the screen. Much of the state
 * is static and shared with other game classes, such as the off-screen image, its Graphics and the
 * sky tiles.
 */
package SyroRel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Software 3D rendering engine for J2ME.
 * <p>
 * Renders into an int framebuffer and collects polygons in a z-buffer list
 * that is depth-sorted before drawing.
 * </p>
 * <p>
 * Also contains 2D post-processing effects (bloom, desaturation, etc.),
 * projection math, and sky rendering.
 * </p>
 */
public final class Graphics3D {

    /**
     * Ascending gap sequence for the shell sort in renderZBuffer, which uses only the gaps below
     * the first entry that is not smaller than elementCount.
     */
    public static int[] shellGaps = {1, 4, 10, 23, 57, 145, 356, 911, 1968, 4711, 11969, 27901, 84801};
    /**
     * ARGB framebuffer of width * height ints, row-major; setSize allocates it, and drawSky and
     * drawFrame overwrite it with data read back from bufferImage.
     */
    int[] pixels;
    int width;
    int height;
    /**
     * applyMatrix fills modelMatrix and viewMatrix. tempMatrix is the single result slot of
     * combineWithView.
     */
    public Matrix modelMatrix;
    public Matrix viewMatrix;
    public Matrix tempMatrix;
    /**
     * Focal lengths in pixels used by the perspective divide; set by setFocalLength or
     * updateProjection from the centre and a 4096 = 1.0 scale.
     */
    int focalX;
    int focalY;
    /**
     * Screen point that camera-space (0, 0) projects to, half the framebuffer size.
     */
    int centerX;
    int centerY;
    /**
     * Pool of elements allocated once; each frame reuses the first elementCount of them instead of
     * allocating new ones.
     */
    private ZBufferElement[] zBuffer;
    /**
     * Number of pool entries queued since the last renderZBuffer; never exceeds zBuffer.length
     * because every add method checks it first.
     */
    private int elementCount;
    /**
     * Focal lengths used instead of focalX/focalY when zoomMode is 1; only projectMesh and
     * projectTransformed recompute them, so the other projection methods use whatever those two
     * last stored.
     */
    public int scaledFocalX;
    public int scaledFocalY;
    public static boolean initialized = false;
    /**
     * drawSky paints the skybox only while this is set.
     */
    public static boolean skyEnabled;
    /**
     * Static, so every instance shares one off-screen image; constructing a Graphics3D replaces it
     * and release clears it for all.
     */
    public static Graphics bufferGraphics;
    public static Image bufferImage;
    public static Matrix scratchMatrix;
    public static Mesh cachedMesh;

    /**
     * Builds the off-screen image at full screen size, allocates the element pool and sets an
     * initial focal scale of 5000/4096; for a 240-pixel-wide frame that gives focalX = 120 * 5000
     * >> 12 = 146 before aspect correction.
     */
    public Graphics3D(int width, int height) {

        bufferImage = Image.createImage(MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        frameCounter = 0;

        modelMatrix = new Matrix();
        viewMatrix = new Matrix();
        tempMatrix = new Matrix();
        focalX = 150;
        focalY = 150;
        // Pool capacity is 1024 shifted by zBufferShift, e.g. 2048 for a shift of 1; anything
        // queued beyond it is dropped.
        zBuffer = new ZBufferElement[1024 << MainGameCanvas.zBufferShift];
        elementCount = 0;
        this.width = width;
        this.height = height;

        // Every slot gets an element up front so the add methods can write into
        // zBuffer[elementCount] without a null check.
        for (int i = 0; i < zBuffer.length; i++) {
            zBuffer[i] = new ZBufferElement();
        }

        MainGameCanvas.updateViewport(this);
        setFocalLength(5000);
    }

    /**
     * After this call the instance is unusable: zBuffer and pixels are null, so any add, render or
     * fill would throw NullPointerException. The static image and Graphics are cleared for every
     * instance.
     */
    public final void release() {

        pixels = null;
        bufferImage = null;
        bufferGraphics = null;
        tempMatrix = null;
        viewMatrix = null;
        modelMatrix = null;

        for (int i = 0; i < zBuffer.length; i++) {
            zBuffer[i] = null;
        }

        zBuffer = null;
    }

    public final ZBufferElement[] getZBuffer() {
        return zBuffer;
    }

    public final int getElementCount() {
        return elementCount;
    }

    /** Drops what was queued after the first count elements. */
    public final void setElementCount(int count) {
        elementCount = count;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int[] getPixels() {
        return pixels;
    }

    /**
     * Takes a camera transform: modelMatrix keeps it as given and viewMatrix becomes its inverse,
     * which is the matrix combineWithView and the map markers project with.
     */
    public final void applyMatrix(Matrix matrix) {
        viewMatrix.copyFrom(matrix);
        modelMatrix.copyFrom(matrix);
        viewMatrix.invert();
    }

    public final Matrix getViewMatrix() {
        return viewMatrix;
    }

    public final Matrix getModelMatrix() {
        return modelMatrix;
    }

    /**
     * Returns the shared tempMatrix, so the result must be used before the next call overwrites
     * it.
     */
    public final Matrix combineWithView(Matrix matrix) {
        tempMatrix.multiply(viewMatrix, matrix);
        return tempMatrix;
    }

    /**
     * Queues an object only when not paused, when hitTest reports it overlaps the frame and when
     * the pool has room; otherwise it is silently skipped. The element's texture field is not set
     * here, so it keeps the value from its last use.
     */
    public final void addObject(RenderObject object) {
        if (!GameAction.paused && object.hitTest(0, 0, width, height) && elementCount < zBuffer.length) {
            zBuffer[elementCount].renderObject = object;
            elementCount++;
        }
    }

    /**
     * Queues each mesh object that passes hitTest against the whole frame, attaching the mesh
     * texture indexed by the polygon's tex field; the four clip arguments are not read.
     */
    public final void addMesh(Mesh mesh, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (!GameAction.paused) {

            Texture[] textures = mesh.getTextures();
            RenderObject[] objects;
            int objectCount = (objects = mesh.getObjects()).length;
            ZBufferElement[] zBuffer;
            int zLength = (zBuffer = this.zBuffer).length;

            for (int i = 0; i < objectCount; i++) {
                // Once the pool is full the remaining objects of this mesh are skipped.
                if (elementCount >= zLength) {
                    break;
                }

                RenderObject object;
                if ((object = objects[i]).hitTest(0, 0, width, height)) {
                    ZBufferElement element;
                    (element = zBuffer[elementCount]).renderObject = object;

                    // Only the two polygon types pick a texture; any other object keeps the
                    // texture the slot held before.
                    if (object instanceof Polygon4V) {
                        element.texture = textures[((Polygon4V) object).tex];
                    }

                    if (object instanceof Polygon3V) {
                        element.texture = textures[((Polygon3V) object).tex];
                    }

                    elementCount++;
                }
            }
        }
    }

    /**
     * Sorts the queue so larger depth values come first, then draws from the end of the list, so
     * the smallest depth is drawn first and larger depths paint over it. Clears the queue
     * afterwards, so each frame must re-add its objects.
     */
    public final void renderZBuffer() {

        int[] gaps = shellGaps;
        
        // Finds the first gap not below elementCount; e.g. with 30 elements gaps 1, 4, 10 and 23
        // are smaller, marker stops at 4 and the passes use 23, 10, 4, 1. With 0 or 1 elements
        // marker stays 0 and no pass runs.
        int marker;
        for (marker = 0; gaps[marker] < elementCount; marker++) {
            ;
        }

        // Shell sort by descending depth; drawn from the end of the list below
        while (--marker >= 0) {
            int gap = gaps[marker];
            for (int i = gap; i < elementCount; i++) {

                int j = i;
                ZBufferElement element = zBuffer[i];
                int depth = element.renderObject.depth;
                
                // Gapped insertion: elements with smaller depth shift right, so after the final
                // gap-1 pass depth never increases with the index.
                for (; j >= gap && zBuffer[j - gap].renderObject.depth < depth; j -= gap) {
                    zBuffer[j] = zBuffer[j - gap];
                }
                
                zBuffer[j] = element;
            }
        }

        for (int i = elementCount - 1; i >= 0; i--) {
            ZBufferElement element = zBuffer[i];
            element.renderObject.render(this, element.texture, null);
        }

        // The pool entries stay allocated and are overwritten by the next frame's adds.
        elementCount = 0;

    }

    /**
     * In renderMode 0 the buffer goes straight to the screen Graphics and no post effects run.
     * Otherwise it goes into bufferImage, the weapon is drawn on top, and the region at (x, y) is
     * read back, processed and drawn to the screen.
     */
    public final void drawFrame(Graphics graphics, int x, int y) {

        getGraphics().drawRGB(pixels, 0, width, MainGameCanvas.viewportX, MainGameCanvas.viewportY, width, height, true);

        if (MainGameCanvas.game != null && MainGameCanvas.Weapons_Now != null) {
            // Drawn before the read-back so the post effects also apply to the weapon (and its
            // charge bar); this is the frame's only weapon draw.
            drawWeapon();
        }

        if (MainGameCanvas.renderMode != 0) {
            bufferImage.getRGB(pixels, 0, width, x, y, width, height);
            applyPostEffects();
            // processAlpha is true, so the alpha written by MotionBlur blends this frame with what
            // the screen already holds.
            MainGameCanvas.graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
        }

        if (GameAction.mapView) {
            Map();
        }

        // A level of exactly 255 whites out the whole screen; this runs before the decrement
        // below, so the first frame at 255 is fully white.
        if (Grenade.alertLevel == 255) {
            MainGameCanvas.graphics.setColor(0xFFFFFFFF);
            MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        }

        // Each unpaused frame lowers alertLevel by FPS(10) toward 0 and raises flashAlpha toward
        // 255. In renderMode 0 the fading flash is a translucent white fill with alertLevel as
        // alpha; in other modes applyPostEffects uses flashAlpha through MotionBlur instead.
        if (!GameAction.paused && Grenade.alertLevel != 0) {
            Grenade.alertLevel = Math.max(Grenade.alertLevel - MainGameCanvas.FPS(10), 0);
            GameAction.flashAlpha = Math.min(GameAction.flashAlpha + MainGameCanvas.FPS(10), 255);
            if (MainGameCanvas.renderMode == 0) {
                MainGameCanvas.directGraphics.setARGBColor((Grenade.alertLevel << 24) | 0xFFFFFF);
                MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
            }
        }

    }

    /*
     * Games GFX
     */

    public void projectMesh(Mesh mesh, Matrix transform) {
        // Zoomed focal lengths derive from the centre, not the current focal: centerX 120 with
        // zoomFactor 8192 gives 240.
        this.scaledFocalX = (int) ((this.centerX * GameAction.zoomFactor) / 4096.0F);
        this.scaledFocalY = (int) ((this.centerY * GameAction.zoomFactor) / 4096.0F);
        Vertex[] vertices = mesh.getVertices();

        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;

        if (GameAction.zoomMode == 1) {
            centerX = this.centerX;
            centerY = this.centerY;
            focalX = this.scaledFocalX;
            focalY = this.scaledFocalY;
        }

        // Matrix entries use 16384 as 1.0; dividing by 4 here and by 4096 per term gives the full
        // division by 16384. This version computes in float, so large coordinates avoid int
        // overflow, but results may round differently from the shift-based methods.
        int m00 = (int) (transform.m00 / 4.0f);
        int m01 = (int) (transform.m01 / 4.0f);
        int m02 = (int) (transform.m02 / 4.0f);
        int tx = transform.tx;
        int m10 = (int) (transform.m10 / 4.0f);
        int m11 = (int) (transform.m11 / 4.0f);
        int m12 = (int) (transform.m12 / 4.0f);
        int ty = transform.ty;
        int m20 = (int) (transform.m20 / 4.0f);
        int m21 = (int) (transform.m21 / 4.0f);
        int m22 = (int) (transform.m22 / 4.0f);
        int tz = transform.tz;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            int x = vertex.x;
            int y = vertex.y;
            int z = vertex.z;

            int transformedX = (int) ((float) x * m00 / 4096.0f + (float) y * m01 / 4096.0f + (float) z * m02 / 4096.0f) + tx;
            int transformedY = (int) ((float) x * m10 / 4096.0f + (float) y * m11 / 4096.0f + (float) z * m12 / 4096.0f) + ty;
            int transformedZ = (int) ((float) x * m20 / 4096.0f + (float) y * m21 / 4096.0f + (float) z * m22 / 4096.0f) + tz;

            int projectedX;
            int projectedY;

            // Points at z <= 0 are in front and get the divide x * f / (f - z): with f = 146, x =
            // 100 and z = -146 the result is 50, plus centre 120 gives 170. At z = 0 the scale is
            // 1. Points with z > 0 skip the divide and are just offset, so f - z can never reach
            // zero. Y is negated because screen rows grow downward.
            if (transformedZ <= 0) {
                projectedX = transformedX * focalX / (-transformedZ + focalX) + centerX;
                projectedY = -transformedY * focalY / (-transformedZ + focalY) + centerY;
            } else {
                projectedX = transformedX + centerX;
                projectedY = -transformedY + centerY;
            }

            vertex.screenX = projectedX;
            vertex.screenY = projectedY;
            vertex.depth = transformedZ;
        }
    }


    /**
     * f is a 4096 = 1.0 scale on the half-size; the viewport is refreshed before width and height
     * are read.
     */
    public void setFocalLength(int f) {
        MainGameCanvas.updateViewport(this);
        centerX = width / 2;
        centerY = height / 2;
        focalX = (centerX * f) >> 12;
        focalY = (centerY * f) >> 12;

        // aspectMode 0 scales focalX by height / width, e.g. 146 * 320 / 240 = 194 on a 240x320
        // frame. Modes above 1 multiply by aspectScale, and mode 1 leaves focalX unchanged.
        if (MainGameCanvas.aspectMode == 0) {
            focalX = focalX * height / width;
        }
        if (MainGameCanvas.aspectMode > 1) {
            focalX = (int) (focalX * MainGameCanvas.aspectScale);
        }
    }

    /**
     * Integer twin of projectMesh for a bare vertex array; it reads scaledFocalX/Y but does not
     * recompute them.
     */
    public void projectVertices(Vertex[] vertices, Matrix transform) {
        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;

        if (GameAction.zoomMode == 1) {
            centerX = this.centerX;
            centerY = this.centerY;
            focalX = this.scaledFocalX;
            focalY = this.scaledFocalY;
        }

        // Pre-shifting by 2 and then shifting each product by 12 divides by 16384 in total, while
        // keeping each product smaller: with an entry of 16384 reduced to 4096, a coordinate can
        // reach about 524287 before x * m overflows int.
        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            int x = vertex.x;
            int y = vertex.y;
            int z = vertex.z;

            int transformedX = ((x * m00) >> 12) + ((y * m01) >> 12) + ((z * m02) >> 12) + tx;
            int transformedY = ((x * m10) >> 12) + ((y * m11) >> 12) + ((z * m12) >> 12) + ty;
            int transformedZ = ((x * m20) >> 12) + ((y * m21) >> 12) + ((z * m22) >> 12) + tz;

            int projectedX;
            int projectedY;

            if (transformedZ <= 0) {
                projectedX = transformedX * focalX / (-transformedZ + focalX) + centerX;
                projectedY = -transformedY * focalY / (-transformedZ + focalY) + centerY;
            } else {
                projectedX = transformedX + centerX;
                projectedY = -transformedY + centerY;
            }

            vertex.screenX = projectedX;
            vertex.screenY = projectedY;
            vertex.depth = transformedZ;
        }
    }

    /**
     * Paints every pixel with one ARGB value, 16 per iteration from the end, and leaves the buffer
     * untouched while paused. For a length of 100 the unrolled loop fills indices 99 down to 4 in
     * six rounds and the tail loop fills 3 down to 0.
     */
    public void fill(int color) {
        if (!GameAction.paused) {
            int[] pixels = this.pixels;
            int index = pixels.length - 1;

            // Requiring index >= 16 keeps all 16 writes at index 0 or above.
            while (index >= 16) {

                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;
                pixels[index--] = color;

            }

            while (index >= 0) {
                pixels[index--] = color;
            }
        }
    }

    /**
     * Single-vertex form of projectVertices, used by Map for marker points; it overwrites the
     * vertex's screenX, screenY and depth.
     */
    public void projectVertex(Vertex vertex, Matrix transform) {
        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;

        if (GameAction.zoomMode == 1) {
            centerX = this.centerX;
            centerY = this.centerY;
            focalX = this.scaledFocalX;
            focalY = this.scaledFocalY;
        }

        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        int x = vertex.x;
        int y = vertex.y;
        int z = vertex.z;

        int transformedX = ((x * m00) >> 12) + ((y * m01) >> 12) + ((z * m02) >> 12) + tx;
        int transformedY = ((x * m10) >> 12) + ((y * m11) >> 12) + ((z * m12) >> 12) + ty;
        int transformedZ = ((x * m20) >> 12) + ((y * m21) >> 12) + ((z * m22) >> 12) + tz;

        int projectedX;
        int projectedY;

        if (transformedZ <= 0) {
            projectedX = transformedX * focalX / (-transformedZ + focalX) + centerX;
            projectedY = -transformedY * focalY / (-transformedZ + focalY) + centerY;
        } else {
            projectedX = transformedX + centerX;
            projectedY = -transformedY + centerY;
        }

        vertex.screenX = projectedX;
        vertex.screenY = projectedY;
        vertex.depth = transformedZ;
    }

    /**
     * Unlike addObject there is no pause or hitTest check; the object is queued whenever the pool
     * has room, with the texture set explicitly.
     */
    public void addTexturedObject(RenderObject object, Texture texture) {
        if (elementCount < zBuffer.length) {
            zBuffer[elementCount].renderObject = object;
            zBuffer[elementCount].texture = texture;
            elementCount++;
        }
    }

    /**
     * Projects as projectVertices does, but first adds the offset in model space, so one set of
     * vertices can be drawn shifted without changing x, y or z.
     */
    public void projectMeshOffset(Mesh mesh, Matrix transform, int offsetX, int offsetY, int offsetZ) {
        Vertex[] vertices = mesh.getVertices();

        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;

        if (GameAction.zoomMode == 1) {
            centerX = this.centerX;
            centerY = this.centerY;
            focalX = this.scaledFocalX;
            focalY = this.scaledFocalY;
        }

        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            int worldX = vertex.x + offsetX;
            int worldY = vertex.y + offsetY;
            int worldZ = vertex.z + offsetZ;

            int transformedX = ((worldX * m00) >> 12) + ((worldY * m01) >> 12) + ((worldZ * m02) >> 12) + tx;
            int transformedY = ((worldX * m10) >> 12) + ((worldY * m11) >> 12) + ((worldZ * m12) >> 12) + ty;
            int transformedZ = ((worldX * m20) >> 12) + ((worldY * m21) >> 12) + ((worldZ * m22) >> 12) + tz;

            int projectedX;
            int projectedY;

            if (transformedZ <= 0) {
                projectedX = transformedX * focalX / (-transformedZ + focalX) + centerX;
                projectedY = -transformedY * focalY / (-transformedZ + focalY) + centerY;
            } else {
                projectedX = transformedX + centerX;
                projectedY = -transformedY + centerY;
            }

            vertex.screenX = projectedX;
            vertex.screenY = projectedY;
            vertex.depth = transformedZ;
        }
    }

    /**
     * Paints the sky into bufferImage and then copies it into pixels, replacing the whole
     * framebuffer, so it has to run before polygons are rendered. In map view it only clears to
     * opaque black.
     */
    public void drawSky() {

        if (GameAction.mapView) {
            fill((0xFF << 24));
        }

        if (skyEnabled && WorldLoader.hasSkybox && !GameAction.mapView && !GameAction.paused) {
            // The vertical position follows m12 of the player's body transform, shifted down by 6
            // bits, plus a fixed -175.
            int skyY = -(Player.instance.getBody().getTransform().m12 >> 6) - 175;
            int yaw = Matrix.computeAngle2048(0, 0, viewMatrix.m02, viewMatrix.m22);
            // Base width scales 455 by the screen aspect, e.g. 455 * 240 / 320 = 341.
            int tileWidth = (455 * MainGameCanvas.screenWidth) / MainGameCanvas.screenHeight;
            // A yaw range of 2048 scrolls the strip by four tile widths, matching the A, D, C, B
            // cycle drawn below, so a full turn comes back to the same image.
            int skyX = (int) (((yaw - (tileWidth / 2.0f)) * (horizonTileA.getWidth() * 4)) / 2048.0f);

            // The middle row repeats the four-tile cycle across six positions so that the seam is
            // covered at any skyX. All offsets use tile A's size, so the tiles are taken to be
            // equal in size.
            bufferGraphics.drawImage(horizonTileA, skyX + horizonTileA.getWidth(), skyY, 0);
            bufferGraphics.drawImage(horizonTileD, skyX, skyY, 0);
            bufferGraphics.drawImage(horizonTileC, skyX - horizonTileA.getWidth(), skyY, 0);
            bufferGraphics.drawImage(horizonTileB, skyX - horizonTileA.getWidth() * 2, skyY, 0);
            bufferGraphics.drawImage(horizonTileA, skyX - horizonTileA.getWidth() * 3, skyY, 0);
            bufferGraphics.drawImage(horizonTileD, skyX - horizonTileA.getWidth() * 4, skyY, 0);
            // Rows above and below are drawn with transform 1, the vertically mirrored form in
            // MIDP, so their edges meet the middle row.
            bufferGraphics.drawRegion(horizonTileA, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX + horizonTileA.getWidth(), skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileD, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX, skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileC, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth(), skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileB, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 2, skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileA, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 3, skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileD, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 4, skyY - horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileA, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX + horizonTileA.getWidth(), skyY + horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileD, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX, skyY + horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileC, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth(), skyY + horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileB, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 2, skyY + horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileA, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 3, skyY + horizonTileA.getHeight(), 0);
            bufferGraphics.drawRegion(horizonTileD, 0, 0, horizonTileA.getWidth(), horizonTileA.getHeight(), 1, skyX - horizonTileA.getWidth() * 4, skyY + horizonTileA.getHeight(), 0);

            if (WorldLoader.flareEnabled) {
                // Anchor 3 is HCENTER | VCENTER, centring the flare on the projected flare vertex,
                // which must already be projected this frame.
                bufferGraphics.drawImage(MainGameCanvas.flareImage, MainGameCanvas.game.flareVertex.screenX, MainGameCanvas.game.flareVertex.screenY, 3);
            }

            // Reads the composed sky back so later polygon drawing goes on top of it.
            bufferImage.getRGB(pixels, 0, width, 0, 0, width, height);

        }
    }
    /*
     * GFX ENGINE
     */

    public static Image horizonTileA;
    public static Image horizonTileB;
    public static Image horizonTileC;
    public static Image horizonTileD;
    public static int frameCounter;
    public static Image overlayImage;

    /**
     * Builds a glow from the current frame: it shrinks the frame to one tenth per axis, keeps only
     * the bright part of each channel, scales it back up and adds it to the original.
     */
    public void bloom() {

        int[] src = getPixels();

        // The integer division order gives ((w / 10) * h) / 10 entries, e.g. 24 * 320 / 10 = 768
        // for 240x320.
        int[] small = new int[getWidth() / 10 * getHeight() / 10];
        ImageResize.bilinearResizeRGBnA_toLow(src, small, getWidth(), getHeight(), getWidth() / 10, getHeight() / 10);


        for (int i = 0; i < small.length; i++) {
            int px = small[i];
            int b;
            int g;
            int r = (px >> 16) & 0xFF;
            int threshold = 96;

            int boost = 2;

            // Channels at or below 96 give no glow; above that the excess is doubled, e.g. 200
            // becomes 208, and capped at 255 so that it stays within its byte.
            r = Math.min((r - threshold) * boost, 255);
            if (r < 0) {
                r = 0;
            }
            g = (px >> 8) & 0xFF;

            g = Math.min((g - threshold) * boost, 255);
            if (g < 0) {
                g = 0;
            }
            b = px & 0xFF;

            b = Math.min((b - threshold) * boost, 255);
            if (b < 0) {
                b = 0;
            }

            small[i] = (r << 16) | (g << 8) | b;
        }

        int[] im = new int[pixels.length];
        // Two full-size temporary arrays are allocated on every call; setting them to null
        // afterwards lets them be collected.
        ImageResize.bilinearResizeRGBnA(small, im, getWidth() / 10, getHeight() / 10,
                getWidth(), getHeight());
        small = null;

        int res;
        {
            for (int i = 0; i < src.length; i++) {
                // Per-channel saturating add of the glow; alpha forced to 255
                res = (src[i] & 0x00FEFEFE) + (im[i] & 0x00FEFEFE);
                // Clearing each channel's low bit leaves room for that channel's carry: red 0xC8 +
                // 0x64 = 0x12C sets the bit above red, the mask turns it into 0xFF and red stays
                // at 255. Each input loses its lowest bit.
                res |= ((res >> 8) & 0x00010101) * 0xFF | (0xFF << 24);
                src[i] = res;
            }
            im = null;
            res = 0;
        }

    }

    /**
     * Rotates the vertex's own x, y and z with no translation, so repeated calls compound and each
     * call adds truncation error.
     */
    public void transformVertex(Matrix matrix, Vertex vertex) {
        int m00 = matrix.m00 >> 2;
        int m01 = matrix.m01 >> 2;
        int m02 = matrix.m02 >> 2;
        int m10 = matrix.m10 >> 2;
        int m11 = matrix.m11 >> 2;
        int m12 = matrix.m12 >> 2;
        int m20 = matrix.m20 >> 2;
        int m21 = matrix.m21 >> 2;
        int m22 = matrix.m22 >> 2;

        int x = vertex.x;
        int y = vertex.y;
        int z = vertex.z;

        int newX = (x * m00 >> 12) + (y * m01 >> 12) + (z * m02 >> 12);
        int newY = (x * m10 >> 12) + (y * m11 >> 12) + (z * m12 >> 12);
        int newZ = (x * m20 >> 12) + (y * m21 >> 12) + (z * m22 >> 12);

        vertex.x = newX;
        vertex.y = newY;
        vertex.z = newZ;
    }

    /**
     * Applies rotation and translation but writes the result into screenX, screenY and depth,
     * leaving model coordinates intact; those fields hold space coordinates, not pixels, until
     * projectTransformed runs.
     */
    public static void transformMesh(Mesh mesh, Matrix transform) {
        Vertex[] vertices = mesh.getVertices();

        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            int x = vertex.x;
            int y = vertex.y;
            int z = vertex.z;

            int transformedX = ((x * m00 >> 12) + (y * m01 >> 12) + (z * m02 >> 12)) + tx;
            int transformedY = ((x * m10 >> 12) + (y * m11 >> 12) + (z * m12 >> 12)) + ty;
            int transformedZ = ((x * m20 >> 12) + (y * m21 >> 12) + (z * m22 >> 12)) + tz;

            vertex.screenX = transformedX;
            vertex.screenY = transformedY;
            vertex.depth = transformedZ;

        }
    }

    public void projectTransformed(Mesh mesh, Matrix transform) {
        // The same zoomed focal as in projectMesh, but with an integer shift in place of a float
        // divide.
        this.scaledFocalX = (this.centerX * GameAction.zoomFactor) >> 12;
        this.scaledFocalY = (this.centerY * GameAction.zoomFactor) >> 12;

        Vertex[] vertices = mesh.getVertices();

        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;

        if (GameAction.zoomMode == 1) {
            centerX = this.centerX;
            centerY = this.centerY;
            focalX = this.scaledFocalX;
            focalY = this.scaledFocalY;
        }

        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            // Input is the output of transformMesh or transformWithNormals, not the model
            // coordinates, so one of those must run first; this applies a second matrix and then
            // projects.
            int x = vertex.screenX;
            int y = vertex.screenY;
            int z = vertex.depth;

            int transformedX = ((x * m00 >> 12) + (y * m01 >> 12) + (z * m02 >> 12)) + tx;
            int transformedY = ((x * m10 >> 12) + (y * m11 >> 12) + (z * m12 >> 12)) + ty;
            int transformedZ = ((x * m20 >> 12) + (y * m21 >> 12) + (z * m22 >> 12)) + tz;

            int projectedX;
            int projectedY;

            if (transformedZ <= 0) {
                projectedX = transformedX * focalX / (-transformedZ + focalX) + centerX;
                projectedY = -transformedY * focalY / (-transformedZ + focalY) + centerY;
            } else {
                projectedX = transformedX + centerX;
                projectedY = -transformedY + centerY;
            }

            vertex.screenX = projectedX;
            vertex.screenY = projectedY;
            vertex.depth = transformedZ;

        }
    }

    /**
     * Replaces the alpha of every pixel with the given value, which must already sit in the top
     * byte (e.g. 0x80 << 24). The trail appears when drawFrame blends the buffer over the previous
     * screen contents.
     */
    public void MotionBlur(int alpha) {
        int[] pixels = this.pixels;

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFFFFFF) | alpha;
        }

    }

    /**
     * Passes each triangle and quad a fresh Vector3D and the matrix translation through
     * applyOffset; other object types are skipped.
     */
    public void updateNormals(Mesh mesh, Matrix matrix) {
        Vector3D offset = new Vector3D();
        RenderObject[] objects = mesh.getObjects();

        for (int i = objects.length - 1; i >= 0; i--) {

            if (objects[i] instanceof Polygon3V) {
                ((Polygon3V) objects[i]).applyOffset(offset, matrix.tx, matrix.ty, matrix.tz);
            }

            if (objects[i] instanceof Polygon4V) {
                ((Polygon4V) objects[i]).applyOffset(offset, matrix.tx, matrix.ty, matrix.tz);
            }

        }
    }

    /**
     * Rotates the player-relative x/z offset by the view matrix (14-bit scale), then divides by
     * 2048 and centres on 22. For dx = 100000, dz = 0 and m00 = 16384 this gives 100000 >> 11 =
     * 48, plus 22 = 70. Each product must stay within int, so with unit entries |dx| and |dz| must
     * stay below 131072.
     */
    public void computeOffset(Vector3D offset, Matrix matrix) {
        int dx = matrix.tx - Player.instance.getBody().getTransform().tx;
        int dz = matrix.tz - Player.instance.getBody().getTransform().tz;

        offset.x = ((((dx * this.viewMatrix.m00) >> 14) + ((dz * this.viewMatrix.m02) >> 14)) >> 11) + 22;
        offset.y = ((((dx * this.viewMatrix.m20) >> 14) + ((dz * this.viewMatrix.m22) >> 14)) >> 11) + 22;
    }

    /**
     * Reallocates the framebuffer and recentres the projection but leaves the focal lengths as
     * they were.
     */
    public void setSize(int width, int height) {
        pixels = null;
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Same focal computation as setFocalLength but with no viewport refresh and no aspect
     * correction.
     */
    public void updateProjection(int focalScale) {
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.focalX = this.centerX * focalScale >> 12;
        this.focalY = this.centerY * focalScale >> 12;
    }

    /**
     * Blends the matrix's third column toward the direction of the target, then
     * SettingsBot.applyRotation rebuilds the matrix. The data passes through SettingsBot's shared
     * static scratch vectors.
     */
    public static void lookAt(Matrix matrix, int targetX, int targetY, int targetZ) {
        SettingsBot.scratchA.set(matrix.m02, matrix.m12, matrix.m22);
        SettingsBot.scratchB.set(targetX - matrix.tx, targetY - matrix.ty, targetZ - matrix.tz);
        SettingsBot.scratchB.setLengthInfinity(16384);
        SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, 8000);
        SettingsBot.applyRotation(matrix);
    }

    /**
     * nextInt() can be negative, so each axis moves by between -(amount - 1) and amount - 1, e.g.
     * +/-299 for 300; amount 0 would throw ArithmeticException.
     */
    public static void jitterVertex(Vertex vertex, int amount) {
        if (MainGameCanvas.jitterEnabled) {

            vertex.set(vertex.x + ProjectBeta.random.nextInt() % amount, vertex.y + ProjectBeta.random.nextInt() % amount, vertex.z + ProjectBeta.random.nextInt() % amount);
        }
    }

    public void desaturate(int amount) {
        // level -155 selects the reduce branch with strength 255 - 155 = 100, keeping about 39% of
        // each channel's distance from the gray mean.
        int level = -155;
        boolean reduce = level < 0;
        int strength = Math.abs(level);
        if (reduce) {
            strength = 255 - strength;
        }

        for (int i = 0; i < this.getPixels().length; ++i) {
            int alpha = this.getPixels()[i] >>> 24;
            int red = this.getPixels()[i] >> 16 & 255;
            int green = this.getPixels()[i] >> 8 & 255;
            int blue = this.getPixels()[i] & 255;
            int gray = (red + green + blue) / 3;
            if (reduce) {
                // Example: red 200, green 100, blue 0 gives gray 100; red becomes 100 + 10000 /
                // 255 = 139, green stays 100, and blue 100 - 39 = 61 because Java division
                // truncates toward zero.
                red = gray + (red - gray) * strength / 255;
                green = gray + (green - gray) * strength / 255;
                blue = gray + (blue - gray) * strength / 255;
            } else {
                red -= (gray - red) * strength / 128;
                green -= (gray - green) * strength / 128;
                blue -= (gray - blue) * strength / 128;
                if (red > 255) {
                    red = 255;
                } else if (red < 0) {
                    red = 0;
                }

                if (green > 255) {
                    green = 255;
                } else if (green < 0) {
                    green = 0;
                }

                if (blue > 255) {
                    blue = 255;
                } else if (blue < 0) {
                    blue = 0;
                }
            }

            this.getPixels()[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    /**
     * Adds random values below range to each channel. The same value on all three channels gives
     * gray grain when mode is 1; otherwise each channel gets its own value.
     */
    public void NoiseGeneration(int range, int mode) {
        boolean monochrome = mode == 1;
        int index = 0;

        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                int pixel = this.pixels[index];
                // Mask 0xFF000000 keeps the original alpha through the rewrite.
                int alpha = pixel & -16777216;
                int red = pixel >> 16 & 255;
                int green = pixel >> 8 & 255;
                int blue = pixel & 255;
                int noise = ProjectBeta.random.nextInt(range);
                red = MathUtils.clamp255(red + noise);
                if (monochrome) {
                    green = MathUtils.clamp255(green + noise);
                    blue = MathUtils.clamp255(blue + noise);
                } else {
                    green = MathUtils.clamp255(green + ProjectBeta.random.nextInt(range));
                    blue = MathUtils.clamp255(blue + ProjectBeta.random.nextInt(range));
                }

                this.pixels[index] = alpha | red << 16 | green << 8 | blue;
                ++index;
            }
        }

    }

    /**
     * Writes rotation plus translation into screenX, screenY and depth, like transformMesh, then
     * has each polygon recompute its normal: triangles from vertices A, B, C and quads from A, B,
     * D. projectTransformed can run after it.
     */
    public static void transformWithNormals(Mesh mesh, Matrix transform) {
        Vertex[] vertices = mesh.getVertices();

        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        int tz = transform.tz;

        int shift = 12;

        for (int i = vertices.length - 1; i >= 0; i--) {
            Vertex vertex = vertices[i];

            int x = vertex.x;
            int y = vertex.y;
            int z = vertex.z;

            int transformedX = (x * m00 >> shift) + (y * m01 >> shift) + (z * m02 >> shift) + tx;
            int transformedY = (x * m10 >> shift) + (y * m11 >> shift) + (z * m12 >> shift) + ty;
            int transformedZ = (x * m20 >> shift) + (y * m21 >> shift) + (z * m22 >> shift) + tz;

            vertex.screenX = transformedX;
            vertex.screenY = transformedY;
            vertex.depth = transformedZ;

        }

        for (int i = mesh.getObjects().length - 1; i >= 0; i--) {
            if (mesh.getObjects()[i] instanceof Polygon3V) {
                ((Polygon3V) mesh.getObjects()[i]).computeNormal(((Polygon3V) mesh.getObjects()[i]).vertexA, ((Polygon3V) mesh.getObjects()[i]).vertexB, ((Polygon3V) mesh.getObjects()[i]).vertexC);
            }

            if (mesh.getObjects()[i] instanceof Polygon4V) {
                ((Polygon4V) mesh.getObjects()[i]).computeNormal(((Polygon4V) mesh.getObjects()[i]).vertexA, ((Polygon4V) mesh.getObjects()[i]).vertexB, ((Polygon4V) mesh.getObjects()[i]).vertexD);
            }

        }
    }

    /**
     * brightness 256 leaves a channel unchanged and 128 halves it; above 256 a channel stops at
     * 255. The alpha is kept.
     */
    public void light(int[] buffer, int brightness) {
        int pixel;
        for (int i = buffer.length - 1; i >= 0; i--) {
            pixel = buffer[i];
            buffer[i] = (pixel & 0xff000000) | (Math.min((((pixel >> 16) & 0xff) * brightness) >> 8, 255) << 16) | (Math.min((((pixel >> 8) & 0xff) * brightness) >> 8, 255) << 8) | Math.min(((pixel & 0xff) * brightness) >> 8, 255);
        }
    }

    /**
     * Jitters every vertex within radius of the point by up to +/-299 per axis, when jitter is
     * enabled. The normals of all polygons are recomputed either way.
     */
    public static void deformMesh(Mesh mesh, int x, int y, int z, int radius) {
        for (int i = 0; i < mesh.vertices.length; ++i) {
            if (MainGameCanvas.game.isInRange(x, y, z, mesh.vertices[i].x, mesh.vertices[i].y, mesh.vertices[i].z, radius)) {
                jitterVertex(mesh.vertices[i], 300);
            }
        }

        RenderObject[] objects;
        for (int i = (objects = mesh.getObjects()).length - 1; i >= 0; --i) {
            if (objects[i] instanceof Polygon3V) {
                ((Polygon3V) objects[i]).computeNormal(((Polygon3V) objects[i]).vertexA, ((Polygon3V) objects[i]).vertexB, ((Polygon3V) objects[i]).vertexC);
            }

            if (objects[i] instanceof Polygon4V) {
                ((Polygon4V) objects[i]).computeNormal(((Polygon4V) objects[i]).vertexA, ((Polygon4V) objects[i]).vertexB, ((Polygon4V) objects[i]).vertexD);
            }
        }

    }

    /**
     * renderMode 0 draws straight to the screen; any other mode draws into the off-screen image so
     * drawFrame can read the frame back for post effects.
     */
    public static Graphics getGraphics() {
        if (MainGameCanvas.renderMode != 0) {
            return bufferGraphics;
        } else {
            return MainGameCanvas.graphics;
        }
    }

    /**
     * Colour effects come first (bloom only in renderMode 2, saturation, grayscale, red), then the
     * MotionBlur alpha passes. Each MotionBlur overwrites the alpha instead of combining, so when
     * several apply the last one wins, e.g. heavyBlur's 150 replaces the flash alpha.
     */
    public void applyPostEffects() {
        if (MainGameCanvas.renderMode != 0) {

            if (!GameAction.paused) {
                if (MainGameCanvas.renderMode == 2) {
                    if (WorldLoader.Bloom) {
                        bloom();
                    }
                }

                if (GameAction.mapView) {
                    Effect2D.Saturation(pixels, -100);
                }

                if (GameAction.fadeActive) {
                    Effect2D.Saturation(pixels, -(MainGameCanvas.FPS(GameAction.fadeLevel) * 4));
                }

                if (GameAction.grayscaleActive) {
                    Effect2D.blackWhite(pixels);
                }

                if (MainGameCanvas.game != null && Player.instance.isDead()) {
                    Effect2D.red(pixels);
                }

                if (Grenade.alertLevel != 0) {
                    MotionBlur(GameAction.flashAlpha << 24);
                }

                if (MainGameCanvas.game != null && Player.instance.isDead()) {
                    MotionBlur(0x80 << 24);
                }

                if (MainGameCanvas.heavyBlur) {
                    MotionBlur(150 << 24);
                }

                if (GameAction.blurActive) {
                    MotionBlur(0x80 << 24);
                }

            }
        }
    }

    /**
     * Draws the weapon unless it is hidden, in camera mode or in map view. While paused it is
     * skipped in buffered modes but still drawn in renderMode 0.
     */
    public void drawWeapon() {
        if (GameAction.weaponVisible && !GameAction.cameraMode && !GameAction.mapView) {
            if (MainGameCanvas.renderMode != 0) {

                if (GameAction.paused) {
                    return;
                }

                MainGameCanvas.game.arsenal.drawWeapon(getGraphics(), MainGameCanvas.viewportY, getWidth(), getHeight());

            } else {
                MainGameCanvas.game.arsenal.drawWeapon(getGraphics(), MainGameCanvas.viewportY, getWidth(), getHeight());
            }
        }
    }

    /**
     * For each living FriendlySoldier draws a 6x6 green circle at its projected target position
     * and, when its body projects inside the frame, a line from the body to the target.
     * Coordinates are shifted by the viewport offset because projection works in framebuffer
     * space.
     */
    void Map() {
        Vector vector = World.instance.getHouse().getObjects();

        for (int i = 0; i < vector.size(); i++) {

            GameObject object = (GameObject) vector.elementAt(i);
            if (!object.isDead() && (object instanceof FriendlySoldier)) {
                MainGameCanvas.game.markerVertex.set(((FriendlySoldier) object).targetPosition.x, ((FriendlySoldier) object).targetPosition.y, ((FriendlySoldier) object).targetPosition.z);
                // markerVertex is shared scratch and the second projection overwrites it, so
                // targetX and targetY must be read before that.
                World.instance.graphics.projectVertex(MainGameCanvas.game.markerVertex, World.instance.graphics.getViewMatrix());

                int targetX = MainGameCanvas.game.markerVertex.screenX;
                int targetY = MainGameCanvas.game.markerVertex.screenY;

                Matrix matrix = ((FriendlySoldier) object).getBody().getTransform();
                MainGameCanvas.game.markerVertex.set(matrix.tx, matrix.ty, matrix.tz);
                World.instance.graphics.projectVertex(MainGameCanvas.game.markerVertex, World.instance.graphics.getViewMatrix());

                int bodyX = MainGameCanvas.game.markerVertex.screenX;
                int bodyY = MainGameCanvas.game.markerVertex.screenY;

                MainGameCanvas.graphics.setColor(0xbb00);

                // The max/min tests reduce to 0 < bodyX < width and 0 < bodyY < height, so the line
                // appears only when the soldier's body projects strictly inside the frame; the
                // target circle is drawn regardless.
                if (Math.max(bodyX, 0) != 0 && Math.min(bodyX, getWidth()) != getWidth() && Math.max(bodyY, 0) != 0 && Math.min(bodyY, getHeight()) != getHeight()) {
                    MainGameCanvas.graphics.drawLine(bodyX + MainGameCanvas.viewportX, bodyY + MainGameCanvas.viewportY, targetX + MainGameCanvas.viewportX, targetY + MainGameCanvas.viewportY);
                }

                // Start angle 360 with arc 360 draws a full circle, offset by 3 so it is centred
                // on the target.
                MainGameCanvas.graphics.drawArc(targetX + MainGameCanvas.viewportX - 3, targetY + MainGameCanvas.viewportY - 3, 6, 6, 360, 360);
            }
        }
    }

}
