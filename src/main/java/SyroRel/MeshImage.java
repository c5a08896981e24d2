/*
 * Draws one Mesh as a single depth-ranked item. It keeps a placement matrix and a centre point
 * whose projected depth ranks the whole mesh among other render objects. On render it projects the
 * mesh and paints its polygons back to front. Placement comes from one of three sources: the
 * stored matrix with an origin, frames blended by an animation controller, or the placement of the
 * object whose rotor this mesh is, which may be a linked object, the helicopter or an active air
 * strike. Polygons pass through a static z-buffer shared by all instances: addPolygon fills it,
 * and drawSorted sorts it, draws it and empties it.
 */
package SyroRel;

public class MeshImage extends RenderObject {

    /**
     * Allocated once and overwritten in place through copyFrom by applyTransform and setTransform.
     */
    public Matrix transform = new Matrix();

    /**
     * Mean of the mesh vertices; its projected depth stands for the whole mesh.
     */
    public Vertex center;

    public Mesh mesh;

    public AnimationController animation;

    /**
     * Number of filled zBuffer entries; drawSorted sets it back to 0 after sorting.
     */
    public static int polyCount;

    /**
     * Shared by every MeshImage; entries are written in place, so each slot must already hold a
     * ZBufferElement.
     */
    public static ZBufferElement[] zBuffer;

    /**
     * When set, replaces mesh.textures for every polygon and is looked up by the same tex index.
     */
    public Texture[] textureOverride;

    public int originX;
    public int originY;
    public int originZ;
    /**
     * Drives the optional second light pass in render and is passed to every polygon's render;
     * when it is null, fog-mode-3 triangles recompute their light on each draw.
     */
    public Matrix alternateTransform;

    public MeshImage(Mesh mesh, AnimationController animation) {
        this.mesh = mesh;
        this.animation = animation;
        Vertex[] vertices = mesh.getVertices();
        // Sums are kept in long so that many large coordinates do not overflow int. An empty
        // vertex array makes the division throw ArithmeticException. Example: x values of 0, 10
        // and 23 give 33 / 3 = 11.
        long averageX = 0;
        long averageY = 0;
        long averageZ = 0;
        for (int i = 0; i < vertices.length; i++) {
            Vertex vertex = vertices[i];
            averageX += vertex.x;
            averageY += vertex.y;
            averageZ += vertex.z;
        }
        averageX /= vertices.length;
        averageY /= vertices.length;
        averageZ /= vertices.length;
        center = new Vertex((int) averageX, (int) averageY, (int) averageZ);
    }

    public void applyTransform(Matrix transform) {
        this.transform.copyFrom(transform);

        center.computeScreen(transform);

        // Scaled by four to match the depth that Polygon3V.hitTest sets, which is the corner
        // average times four.
        depth = center.depth * 4;
    }

    public void render(Graphics3D graphics3D, Texture texture, Matrix transform) {
        try {

            if (MainGameCanvas.alternateTransformEnabled && this.alternateTransform != null) {
                Graphics3D.transformWithNormals(mesh, this.alternateTransform);
                mesh.applySecondaryLight();
            }

            // a mesh linked to another object takes that object's placement instead of its own
            placement: {
                // Only meshes without an animation are placed here. The first match among linked
                // objects, the helicopter and the air strike ends the block through break
                // placement, and a match while drawLinked is off returns without drawing anything.
                if (animation == null) {
                    if (World.linkedObjects != null) {
                        for (int i = 0; i < World.linkedObjects.length; i++) {
                            if (World.linkedObjects[i].rotorImage == this) {
                                if (!MainGameCanvas.drawLinked) {
                                    return;
                                }

                                if (MainGameCanvas.drawLinked) {

                                    graphics3D.transformMesh(mesh, World.linkedObjects[i].rotation);
                                    graphics3D.projectTransformed(mesh,
                                        graphics3D.combineWithView(World.linkedObjects[i].transform));
                                }
                            }
                            if (World.linkedObjects[i].rotorImage == this) {
                                break placement;
                            }
                        }
                    }
                    if (World.apache != null) {
                        if (World.apache.rotorImage == this) {
                            if (!MainGameCanvas.drawLinked) {
                                return;
                            }

                            if (MainGameCanvas.drawLinked) {

                                graphics3D.transformMesh(mesh, World.apache.bodyRotation);
                                graphics3D.projectTransformed(mesh,
                                    graphics3D.combineWithView(World.apache.getBody().getTransform()));
                            }
                        }
                        if (World.apache.rotorImage == this) {
                            break placement;
                        }
                    }

                    // The air strike is checked last, so only here does a mesh that is no rotor
                    // fall through to its own transform and origin.
                    if (GameAction.airStrike != null && GameAction.airStrike.active) {
                        if (GameAction.airStrike.rotorImage == this) {
                            if (!MainGameCanvas.drawLinked) {
                                return;
                            }
                            if (MainGameCanvas.drawLinked) {

                                graphics3D.transformMesh(mesh, GameAction.airStrike.rotation);
                                graphics3D.projectTransformed(mesh,
                                    graphics3D.combineWithView(GameAction.airStrike.transform));
                            }
                        }
                        if (GameAction.airStrike.rotorImage != this) {
                            graphics3D.projectMeshOffset(mesh, this.transform, originX, originY,
                                originZ);
                        }
                    } else {
                        graphics3D.projectMeshOffset(mesh, this.transform, originX, originY, originZ);
                    }
                }
            }

            // An animated mesh skips the origin offset: blendFrames runs first, and projection
            // then uses this.transform alone.
            if (animation != null) {
                animation.blendFrames();
                graphics3D.projectMesh(mesh, this.transform);
            }

            // drawSorted reads the projected vertices, so it runs after whichever projection
            // happened above.
            drawSorted(graphics3D);

            return;
        } catch (Exception ex) {
            // Failures are recorded as text in MainGameCanvas.error and are not rethrown.
            MainGameCanvas.error.addElement("MESHIMAGE " + ex.toString());
        }
    }

    public void reset() {
        transform = null;
        alternateTransform = null;
        mesh = null;
        center = null;
        animation = null;
        textureOverride = null;
    }

    /**
     * Always true, so the mesh itself is never clipped; each polygon gets its own test in
     * addPolygon.
     */
    public boolean hitTest(int rectX, int rectY, int rectW, int rectH) {
        return true;
    }

    /**
     * The origin is kept for projectMeshOffset in render, and depth is derived the same way as in
     * applyTransform.
     */
    public void setTransform(Matrix transform, int x, int y,
            int z) {
        this.transform.copyFrom(transform);

        originX = x;
        originY = y;
        originZ = z;

        center.computeScreen(this.transform);

        depth = center.depth * 4;
    }

    public void addPolygon(RenderObject polyObject, Graphics3D graphics3D) {
        // hitTest runs first because it also sets the polygon depth that the sort reads; once
        // zBuffer.length entries are filled, further polygons are dropped.
        if (polyObject.hitTest(0, 0, graphics3D.width, graphics3D.height) &&
                polyCount < zBuffer.length) {
            zBuffer[polyCount].renderObject = polyObject;
            if (textureOverride == null) {
                if (polyObject instanceof Polygon4V) {
                    zBuffer[polyCount].texture = mesh.textures[((Polygon4V) polyObject).tex];
                }
                if (polyObject instanceof Polygon3V) {
                    zBuffer[polyCount].texture = mesh.textures[((Polygon3V) polyObject).tex];
                }
            }
            if (textureOverride != null) {
                if (polyObject instanceof Polygon4V) {
                    zBuffer[polyCount].texture = textureOverride[((Polygon4V) polyObject).tex];
                }
                if (polyObject instanceof Polygon3V) {
                    zBuffer[polyCount].texture = textureOverride[((Polygon3V) polyObject).tex];
                }
            }
            polyCount++;
        }
    }

    public void drawSorted(Graphics3D graphics3D) {
        RenderObject[] objects = mesh.objects;
        // Objects are offered from last to first.
        for (int index = objects.length - 1; index >= 0; index--) {
            addPolygon(objects[index], graphics3D);
        }

        // shell sort by depth, gaps taken from Graphics3D.shellGaps
        ZBufferElement[] buffer = zBuffer;
        int bufferSize = polyCount;
        int currentGap = 0;
        // Finds the first gap not smaller than the polygon count, then sorts with each smaller gap
        // down to index 0; shellGaps therefore needs an entry at least as large as polyCount.
        while (Graphics3D.shellGaps[currentGap] < bufferSize) {
            ++currentGap;
        }
        while (--currentGap >= 0) {
            int gap = Graphics3D.shellGaps[currentGap];
            for (int index = gap; index < bufferSize; ++index) {
                int compareIndex = index;
                ZBufferElement key;
                final int keyDepth = (key = buffer[index]).renderObject.depth;
                while (compareIndex >= gap) {
                    // Larger depth moves toward the front of the buffer, leaving it in descending
                    // order. Example: depths of -100, -900 and -400 sort to -100, -400, -900.
                    if (buffer[compareIndex - gap].renderObject.depth >= keyDepth) {
                        break;
                    }
                    buffer[compareIndex] = buffer[compareIndex - gap];
                    compareIndex -= gap;
                }
                buffer[compareIndex] = key;
            }
        }
        final int count = polyCount;
        // Cleared before drawing so the next mesh starts with an empty buffer.
        polyCount = 0;
        int i = count - 1;
        // Drawing runs from the last entry down, so the smallest depth goes first: -900, then
        // -400, then -100. Two entries are drawn per step: with 5 entries i takes the values 4 and
        // 2, drawing entries 4 to 1, and the loop below draws entry 0.
        for (; i >= 2; i -= 2) {
            final ZBufferElement element1 = buffer[i];
            element1.renderObject.render(graphics3D, element1.texture,
                this.alternateTransform);
            final ZBufferElement element2 = buffer[i - 1];
            element2.renderObject.render(graphics3D,
                element2.texture, this.alternateTransform);
        }

        while (i >= 0) {
            final ZBufferElement element = buffer[i];
            element.renderObject.render(graphics3D, element.texture,
                this.alternateTransform);
            --i;
        }

    }

}
