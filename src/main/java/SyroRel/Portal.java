/*
 * Decides whether a portal polygon can be seen in the current view and, if so, which screen
 * rectangle it covers. isVisible transforms the portal's vertices with the view matrix, clips the
 * polygon at depth 0 into a preallocated buffer, projects it, pushes or clips points at the side
 * bounds, and takes the bounding box of the result. That box is stored in fields read by getLeft,
 * getTop, getRight and getBottom. When the box overlaps the given rectangle, polygons already in
 * the z-buffer are tested, and the portal is reported hidden once its center and each clipped
 * corner lie inside some polygon that passes the depth test. The clip buffer, corner flags and
 * bounds are per-instance state that each call overwrites.
 */
package SyroRel;

public final class Portal {

    private Room room;
    private Vertex[] vertices;
    /**
     * Scratch polygon filled by isVisible; only the first clipCount entries are valid after a
     * call.
     */
    private Vertex[] clipBuffer;
    /**
     * Number of valid clipBuffer entries after the last isVisible call; the in-plane shortcut sets
     * it to 3000 without touching the buffer.
     */
    private int clipCount;
    /**
     * Plane normal from the first three vertices, used with the camera offset to measure distance
     * from the portal plane.
     */
    private Vector3D normal;
    /**
     * Screen bounding box from the last isVisible call, or the caller's rectangle when the
     * in-plane shortcut was taken.
     */
    private int left, right, top, bottom;
    /**
     * One flag per clipBuffer slot, set once that clipped corner lies inside some polygon during
     * the current call.
     */
    private boolean[] covered = new boolean[8];
    private boolean centerCovered;
    /**
     * Integer average of the clipped corners, truncated by the division.
     */
    private int centerX, centerY;
    /**
     * Static switch; when false, isVisible stops after the bounds test and never reads the
     * z-buffer.
     */
    private static boolean cullingEnabled = true;

    public Portal(Vertex[] vertices)
    {
        // The array is stored by reference, so release later nulls the caller's elements too; at
        // least three vertices are required because indices 0 to 2 are read.
        this.vertices = vertices;
        Vertex v0 = this.vertices[0], v1 = this.vertices[1], v2 = this.vertices[2];

        this.normal = MathUtils.triangleNormal(v0.x, v0.y, v0.z,
                v1.x, v1.y, v1.z,
                v2.x, v2.y, v2.z);

        // A count other than four only logs a warning; construction continues.
        if (vertices.length != 4) {
            System.out.println("PORTAL: предупреждение: нестандартное количество вершин в портале " + vertices.length);
        }
        // Eight slots are preallocated so isVisible creates no vertices per call; each edge adds
        // at most two points, so a four-vertex portal fits.
        clipBuffer = new Vertex[8];
        for(int i = 0; i < clipBuffer.length; i++) clipBuffer[i] = new Vertex();
    }

    public final void release()
    {
        // isVisible dereferences these arrays, so it must not be called after release.
        covered = null;
        room = null;
        for(int i = 0; i < vertices.length; i++) vertices[i] = null;
        vertices = null;
        clipBuffer = null;
    }

    public final Vertex[] getVertices()
    {
        return vertices;
    }

    public final Room getRoom()
    {
        return room;
    }

    public final void setRoom(Room room)
    {
        this.room = room;
    }

    /**
     * These bounds come from isVisible; they keep their previous values when it returns early
     * because fewer than three points survived clipping.
     */
    public final int getLeft()
    {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final int getRight() {
        return right;
    }

    public final int getBottom() {
        return bottom;
    }

    public final boolean isVisible(Graphics3D graphics, int left, int top, int right, int bottom) {
        // The model matrix translation is the point whose distance from the portal plane is
        // measured.
        Matrix model = graphics.getModelMatrix();
        int cx = model.tx;
        int cy = model.ty;
        int cz = model.tz;

        Vertex first = vertices[0];
        int dx = cx - first.x;
        int dy = cy - first.y;
        int dz = cz - first.z;

        // Signed distance from the plane, shifted back by 12 bits; only its magnitude is used
        // below.
        int dot = (dx * normal.x + dy * normal.y + dz * normal.z) >> 12;

        // Камера почти в плоскости портала - берём переданные границы целиком
        if (Math.abs(dot) < 1000) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            clipCount = 3000;
            return true;  // "портал видно", обрезка не выполняется
        }

        Vertex[] source = vertices;
        Vertex[] dest = clipBuffer;
        int n = 0;
        Matrix view = graphics.getViewMatrix();

        // Трансформируем вершины видовой матрицей
        for (int i = 0; i < source.length; i++) {
            // computeScreen fills screenX, screenY and depth, which the clipping below reads
            // instead of the world x, y, z.
            source[i].computeScreen(view);
        }

        // Клиппинг по ближней плоскости (depth)
        for (int i = 0; i < source.length; i++) {
            // Edge i runs to i+1, with the last vertex wrapping back to 0.
            int next = i + 1;
            if (next > source.length - 1) next = 0;

            Vertex curr = source[i];
            Vertex nextVertex = source[next];

            // Vertices at depth 0 or less are kept. An edge crossing depth 0 also adds its crossing
            // point.
            if (curr.depth <= 0 || nextVertex.depth <= 0) {
                if (curr.depth <= 0 && nextVertex.depth <= 0) {
                    copyVertex(dest[n], curr);
                    n++;
                }
                if (curr.depth <= 0 && nextVertex.depth > 0) {
                    copyVertex(dest[n], curr);
                    n++;
                    interpolateToZ(curr, nextVertex, dest[n]);
                    n++;
                }
                // An edge from positive depth to exactly 0 adds nothing here; its zero-depth end
                // is copied as curr when the next edge is processed.
                if (curr.depth > 0 && nextVertex.depth < 0) {
                    interpolateToZ(curr, nextVertex, dest[n]);
                    n++;
                }
            }
        }

        // Применяем перспективу
        for (int i = 0; i < n; i++) {
            Vertex v = dest[i];
            v.applyPerspective(graphics);

            // Вершины на ближней плоскости выталкиваем к границам области
            if (v.depth >= 0) {
                if (v.screenX > left && v.screenX < right) {
                    v.screenX = v.screenX > (right + left) / 2 ? right : left;
                }
                if (v.screenY > top && v.screenY < bottom) {
                    v.screenY = v.screenY > (bottom + top) / 2 ? bottom : top;
                }
            }
        }

        // Дополнительная обрезка по левой и правой границам
        for (int i = 0; i < n; i++) {
            // wrapVertex lets i-1, i+1 and i+2 wrap around the n points; with n 0 the loop never
            // runs, so the modulo never divides by zero.
            Vertex v = wrapVertex(dest, n, i);
            Vertex next = wrapVertex(dest, n, i + 1);

            // When a whole edge lies left of left, each end is moved to x = left along its other
            // edge: v toward i-1, next toward i+2.
            if (v.screenX < left && next.screenX < left) {
                Vertex v0 = wrapVertex(dest, n, i - 1);
                Vertex v1 = wrapVertex(dest, n, i + 2);
                clipEdgeAtX(v, v0, left);
                clipEdgeAtX(next, v1, left);
            }
            if (v.screenX > right && next.screenX > right) {
                Vertex v0 = wrapVertex(dest, n, i - 1);
                Vertex v1 = wrapVertex(dest, n, i + 2);
                // The right side clips to right - 1, not right.
                clipEdgeAtX(v, v0, right - 1);
                clipEdgeAtX(next, v1, right - 1);
            }
        }

        clipCount = n;

        if (clipCount < 3) return false;  // Меньше 3 вершин - полигон вырожден

        // Считаем границы портала после всех клиппингов
        this.left = this.right = clipBuffer[0].screenX;
        this.top = this.bottom = clipBuffer[0].screenY;
        for (int i = 1; i < clipCount; i++) {
            Vertex v = clipBuffer[i];
            if (v.screenX < this.left) this.left = v.screenX;
            if (v.screenX > this.right) this.right = v.screenX;
            if (v.screenY < this.top) this.top = v.screenY;
            if (v.screenY > this.bottom) this.bottom = v.screenY;
        }

        // Проверка, виден ли вообще портал
        boolean visible = right >= this.left
                && bottom >= this.top
                && left <= this.right
                && top <= this.bottom
                && -this.top <= WorldLoader.portalTopLimit;

        if (!visible || !cullingEnabled)
            return visible;

        // Проверка перекрытия портала полигонами из z-буфера
        for (int i = 0; i < covered.length; i++)
            covered[i] = false;
        centerCovered = false;
        centerY = centerX = 0;

        for (int i = 0; i < clipCount; i++) {
            Vertex v = clipBuffer[i];
            centerX += v.screenX;
            centerY += v.screenY;
        }
        // clipCount is at least 3 here, so the division is by a positive count.
        centerX /= clipCount;
        centerY /= clipCount;

        // Получаем z-буфер
        ZBufferElement[] zBuffer = graphics.getZBuffer();
        int elementCount = graphics.getElementCount();

        // Находим минимальную глубину портала
        int minDepth = vertices[0].depth;
        for (int i = 1; i < vertices.length; i++)
            minDepth = Math.min(minDepth, vertices[i].depth);

        for (int i = 0; i < elementCount; i++) {
            RenderObject object = zBuffer[i].renderObject;

            // Objects that are neither Polygon3V nor Polygon4V keep maxDepth 0; when minDepth is
            // negative they pass the test below, mark nothing, yet still run the all-covered
            // check.
            int maxDepth = 0;

            if (object instanceof Polygon3V) {
                Polygon3V poly = (Polygon3V) object;
                maxDepth = poly.vertexA.depth;
                maxDepth = poly.vertexB.depth > maxDepth ? poly.vertexB.depth : maxDepth;
                maxDepth = poly.vertexC.depth > maxDepth ? poly.vertexC.depth : maxDepth;
            } else if (object instanceof Polygon4V) {
                Polygon4V poly = (Polygon4V) object;
                maxDepth = poly.vertexA.depth;
                maxDepth = poly.vertexB.depth > maxDepth ? poly.vertexB.depth : maxDepth;
                maxDepth = poly.vertexC.depth > maxDepth ? poly.vertexC.depth : maxDepth;
                maxDepth = poly.vertexD.depth > maxDepth ? poly.vertexD.depth : maxDepth;
            }

            // Сравниваем наибольшую глубину полигона с наименьшей глубиной портала
            if (maxDepth > minDepth) {
                boolean nearVertex = false;

                // Проверяем, лежит ли полигон вплотную к вершинам портала
                if (object instanceof Polygon3V) {
                    Polygon3V poly = (Polygon3V) object;
                    if (isNearAnyVertex(poly.vertexA)) nearVertex = true;
                    else if (isNearAnyVertex(poly.vertexB)) nearVertex = true;
                    else if (isNearAnyVertex(poly.vertexC)) nearVertex = true;
                } else if (object instanceof Polygon4V) {
                    Polygon4V poly = (Polygon4V) object;
                    if (isNearAnyVertex(poly.vertexA)) nearVertex = true;
                    else if (isNearAnyVertex(poly.vertexB)) nearVertex = true;
                    else if (isNearAnyVertex(poly.vertexC)) nearVertex = true;
                    else if (isNearAnyVertex(poly.vertexD)) nearVertex = true;
                }

                // A polygon with a vertex near a portal vertex is skipped unless the depth gap
                // exceeds 10000; a gap of 12000 tests it anyway.
                if (maxDepth - minDepth > 10000 || !nearVertex) {

                    // Отмечаем вершины портала и его центр, закрытые полигоном
                    Polygon4V poly = null;
                    if (object instanceof Polygon4V) {
                        poly = (Polygon4V) object;
                    }
                    if (poly != null) {
                        Vertex v0 = poly.vertexA;
                        Vertex v1 = poly.vertexB;
                        Vertex v2 = poly.vertexC;
                        Vertex v3 = poly.vertexD;

                        // A clockwise first triangle reverses the order to D, C, B, A so the edge
                        // tests below always see one winding.
                        if (isClockwise(v0.screenX, v0.screenY, v1.screenX, v1.screenY, v2.screenX, v2.screenY)) {
                            Vertex temp = v3;
                            v3 = v0;
                            v0 = temp;
                            temp = v2;
                            v2 = v1;
                            v1 = temp;
                        }

                        int x0 = v0.screenX, y0 = v0.screenY;
                        int x1 = v1.screenX, y1 = v1.screenY;
                        int x2 = v2.screenX, y2 = v2.screenY;
                        int x3 = v3.screenX, y3 = v3.screenY;

                        int minX = x0;
                        if (x1 < minX) minX = x1;
                        if (x2 < minX) minX = x2;
                        if (x3 < minX) minX = x3;

                        int minY = y0;
                        if (y1 < minY) minY = y1;
                        if (y2 < minY) minY = y2;
                        if (y3 < minY) minY = y3;

                        int maxX = x0;
                        if (x1 > maxX) maxX = x1;
                        if (x2 > maxX) maxX = x2;
                        if (x3 > maxX) maxX = x3;

                        int maxY = y0;
                        if (y1 > maxY) maxY = y1;
                        if (y2 > maxY) maxY = y2;
                        if (y3 > maxY) maxY = y3;

                        int dx0 = x1 - x0, dx1 = x2 - x1, dx2 = x3 - x2, dx3 = x0 - x3;
                        int dy0 = y1 - y0, dy1 = y2 - y1, dy2 = y3 - y2, dy3 = y0 - y3;

                        for (int j = 0; j < clipCount; j++) {
                            // A corner already covered is not retested.
                            if (!covered[j]) {
                                Vertex v = clipBuffer[j];
                                int px = v.screenX, py = v.screenY;

                                // Points outside the polygon's bounding box are rejected before
                                // the edge tests and keep their flag false.
                                if (px >= minX && py >= minY && px <= maxX && py <= maxY) {
                                    // Each term is the sign of the cross product of an edge with
                                    // the offset from its start; a point is inside when every term
                                    // is 0 or less, so points on an edge count as covered.
                                    covered[j] = dx0 * (py - y0) <= (px - x0) * dy0
                                            && dx1 * (py - y1) <= (px - x1) * dy1
                                            && dx2 * (py - y2) <= (px - x2) * dy2
                                            && dx3 * (py - y3) <= (px - x3) * dy3;
                                }
                            }
                        }

                        if (!centerCovered) {
                            int px = centerX, py = centerY;
                            if (px >= minX && py >= minY && px <= maxX && py <= maxY) {
                                centerCovered = dx0 * (py - y0) <= (px - x0) * dy0
                                        && dx1 * (py - y1) <= (px - x1) * dy1
                                        && dx2 * (py - y2) <= (px - x2) * dy2
                                        && dx3 * (py - y3) <= (px - x3) * dy3;
                            }
                        }
                    } else if (object instanceof Polygon3V) {
                        Polygon3V tri = (Polygon3V) object;
                        Vertex v0 = tri.vertexA;
                        Vertex v1 = tri.vertexB;
                        Vertex v2 = tri.vertexC;

                        if (isClockwise(v0.screenX, v0.screenY, v1.screenX, v1.screenY, v2.screenX, v2.screenY)) {
                            // Swapping the ends turns A, B, C into C, B, A, reversing the winding.
                            Vertex temp = v0;
                            v0 = v2;
                            v2 = temp;
                        }

                        int x0 = v0.screenX, y0 = v0.screenY;
                        int x1 = v1.screenX, y1 = v1.screenY;
                        int x2 = v2.screenX, y2 = v2.screenY;

                        int minX = x0;
                        if (x1 < minX) minX = x1;
                        if (x2 < minX) minX = x2;

                        int minY = y0;
                        if (y1 < minY) minY = y1;
                        if (y2 < minY) minY = y2;

                        int maxX = x0;
                        if (x1 > maxX) maxX = x1;
                        if (x2 > maxX) maxX = x2;

                        int maxY = y0;
                        if (y1 > maxY) maxY = y1;
                        if (y2 > maxY) maxY = y2;

                        int dx0 = x1 - x0, dx1 = x2 - x1, dx2 = x0 - x2;
                        int dy0 = y1 - y0, dy1 = y2 - y1, dy2 = y0 - y2;

                        for (int j = 0; j < clipCount; j++) {
                            if (!covered[j]) {
                                Vertex v = clipBuffer[j];
                                int px = v.screenX, py = v.screenY;

                                if (px >= minX && py >= minY && px <= maxX && py <= maxY) {
                                    // Example with the non-clockwise triangle (0,0), (10,10),
                                    // (10,0) and point (8,2): the terms give 20 <= 80, 0 <= 20 and
                                    // -20 <= 0, so the point is covered.
                                    covered[j] = dx0 * (py - y0) <= (px - x0) * dy0
                                            && dx1 * (py - y1) <= (px - x1) * dy1
                                            && dx2 * (py - y2) <= (px - x2) * dy2;
                                }
                            }
                        }

                        if (!centerCovered) {
                            int px = centerX, py = centerY;
                            if (px >= minX && py >= minY && px <= maxX && py <= maxY) {
                                centerCovered = dx0 * (py - y0) <= (px - x0) * dy0
                                        && dx1 * (py - y1) <= (px - x1) * dy1
                                        && dx2 * (py - y2) <= (px - x2) * dy2;
                            }
                        }
                    }

                    // Если закрыты центр и все вершины, портал не виден
                    boolean allCovered = centerCovered;
                    // The loop stops at the first uncovered corner.
                    for (int j = 0; allCovered && j < clipCount; j++)
                        allCovered &= covered[j];

                    // Returns as soon as any tested polygon completes the coverage, without
                    // scanning the remaining z-buffer entries.
                    if (allCovered) return false;
                }
            }
        }

        // No polygon completed the coverage, so the portal counts as visible.
        return true;
    }

    /**
     * Compares world x, y, z per axis, not screen positions; offsets of 799, 0, 0 count as near,
     * while 800 on any axis does not.
     */
    private final boolean isNearAnyVertex(Vertex vertex) {
        for (int i = 0; i < vertices.length; i++) {
            Vertex v = vertices[i];
            int dx = v.x - vertex.x;
            int dy = v.y - vertex.y;
            int dz = v.z - vertex.z;
            if (dx < 0) dx = -dx;
            if (dy < 0) dy = -dy;
            if (dz < 0) dz = -dz;
            if (dx < 800 && dy < 800 && dz < 800) return true;
        }
        return false;
    }

    /**
     * Example: (0,0), (10,0), (10,10) gives (-10)(-10) = 100 > 0, so it returns true; reversing
     * the order returns false.
     */
    private static final boolean isClockwise(int x0, int y0, int x1, int y1, int x2, int y2) {
        return (x0 - x1) * (y1 - y2) > (y0 - y1) * (x1 - x2);
    }

    private static final Vertex wrapVertex(Vertex[] array, int count, int index) {
        // Only negative indices down to -count are handled, which covers the i - 1 used above.
        if (index < 0) index += count;
        return array[index % count];
    }

    /**
     * Moves v to the given x along the line towards v1, with a 12-bit fixed slope.
     * Example: v = (-10,0), v1 = (10,20), x = 0 gives slope 4096 and y = 10. Horizontal or
     * vertical edges keep y, which avoids dividing by zero.
     */
    private static final void clipEdgeAtX(Vertex v, Vertex v1, int x) {
        if (v.screenX != v1.screenX && v.screenY != v1.screenY) {
            int slope = ((v1.screenY - v.screenY) << 12) / (v1.screenX - v.screenX);
            v.screenY = v.screenY + (slope * (x - v.screenX) >> 12);
        }
        v.screenX = x;
    }

    /**
     * Extrapolates screenX and screenY linearly in depth with 12-bit slopes to depth 0; v0 at x 0,
     * depth -100 and v1 at x 200, depth 100 give slope 4096 and x 100.
     */
    private static final void interpolateToZ(Vertex v0, Vertex v1, Vertex dest) {
        int dz = v1.depth - v0.depth;
        // A zero depth difference is replaced by 1 so the slope divisions cannot divide by zero.
        if (dz == 0) dz = 1;
        int slopeX = ((v1.screenX - v0.screenX) << 12) / dz;
        int slopeY = ((v1.screenY - v0.screenY) << 12) / dz;
        int bx = v0.screenX - (slopeX * v0.depth >> 12);
        int by = v0.screenY - (slopeY * v0.depth >> 12);
        // x and y mirror the screen coordinates, matching what copyVertex writes.
        dest.screenX = dest.x = bx;
        dest.screenY = dest.y = by;
        dest.depth = 0;
        dest.z = 0;
    }

    private static final void copyVertex(Vertex dest, Vertex src) {
        // Screen coordinates and depth go into both field sets, so every buffer entry is laid out
        // like those from interpolateToZ.
        dest.x = dest.screenX = src.screenX;
        dest.y = dest.screenY = src.screenY;
        dest.z = dest.depth = src.depth;
    }

}
