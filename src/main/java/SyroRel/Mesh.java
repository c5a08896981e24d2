/*
 * Holds a model as Vertex objects plus RenderObject primitives, together with a fog value and
 * textures. Of the primitives, only Polygon3V and Polygon4V are acted on here. Static helpers read
 * a text resource into a String and split and parse comma-separated numbers. Instance methods edit
 * the mesh in place (shifting every vertex, or setting fog, texture or light on each polygon) or
 * scan the vertices for bounding extents. exportObj writes one or more meshes as Wavefront OBJ
 * text, numbering vertices and texture coordinates across all of them.
 */
package SyroRel;

import java.io.InputStream;
import java.util.Vector;

public class Mesh {

    public RenderObject[] objects;
    /**
     * Polygons refer to these Vertex objects directly. exportObj maps them back to positions with
     * an identity search, and translate moves them in place.
     */
    public Vertex[] vertices;
    /**
     * Set from WorldLoader.fog by the two-array constructor and copied into each polygon by
     * setFog.
     */
    public int fog;
    public Texture[] textures;

    public Mesh() {
    }

    /**
     * Reads the whole resource byte by byte into a String and drops each carriage return (13).
     * Bytes 192–255 become chars 1040–1103 (byte + 848), and every other byte maps to the char of
     * the same value. Any Throwable, checked or not, is rethrown as it is through sneakyThrow.
     */
    public static String readResource(String file) {
        try {
            InputStream is = MainGameCanvas.openResource(file);
            StringBuffer sb = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                if (ch == 13) {
                    continue; // Skip \r characters
                }
                sb.append((char) (ch >= 192 && ch <= 255 ? ch + 848 : ch));
            }
            is.close();
            return sb.toString();
        } catch (Throwable t) {
            throw Mesh.sneakyThrow(t);
        }
    }

    /**
     * Skips each run of separators and keeps the non-empty text between runs, so leading, trailing
     * or doubled separators never produce empty tokens. ",1,,2," gives "1" and "2", and an empty
     * string gives an empty Vector.
     */
    private static Vector splitTokens(String lines, char sep) {
        Vector v = new Vector();
        int i = 0;
        while (i < lines.length()) {
            int s, e;
            while (i < lines.length() && lines.charAt(i) == sep) {
                ++i;
            }
            s = i;
            while (i < lines.length() && lines.charAt(i) != sep) {
                ++i;
            }
            e = i;
            if (s < e) {
                v.addElement(lines.substring(s, e));
            }
        }
        return v;
    }

    public static String[] splitStrings(String txt, char sep) {
        Vector v = Mesh.splitTokens(txt, sep);
        String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Splits the line on commas and parses each token as a decimal int. Whitespace is not trimmed,
     * so "1, 2" makes Integer.parseInt throw NumberFormatException, as does any non-numeric token.
     */
    public static int[] parseIntArray(String line, char sep) {
        Vector v = Mesh.splitTokens(line, ',');
        int[] values = new int[v.size()];
        int i = 0;
        while (i < values.length) {
            values[i] = Integer.parseInt((String) v.elementAt(i));
            ++i;
        }
        return values;
    }

    /**
     * Keeps the given arrays themselves, not copies. fog is read from the static WorldLoader.fog
     * at construction time.
     */
    public Mesh(Vertex[] vertices, RenderObject[] objects) {
        this.vertices = vertices;
        this.objects = objects;
        this.fog = WorldLoader.fog;
    }

    /**
     * Nulls every slot of the arrays the mesh holds, which are the very arrays passed to the
     * constructor, so callers holding them see them emptied. Afterwards the fields are null, and
     * methods that loop over objects or vertices throw NullPointerException.
     */
    public void release() {
        for (int i = 0; i < this.objects.length; ++i) {
            this.objects[i] = null;
        }
        this.objects = null;
        for (int i = 0; i < this.vertices.length; ++i) {
            this.vertices[i] = null;
        }
        this.vertices = null;
        this.textures = null;
    }

    public void setTextures(Texture[] textures) {
        this.textures = textures;
    }

    /**
     * Returns Integer.MIN_VALUE when there are no vertices; minX, minY and minZ return
     * Integer.MAX_VALUE in that case.
     */
    public int maxX() {
        int max = Integer.MIN_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].x > max) {
                max = this.vertices[i].x;
            }
            ++i;
        }
        return max;
    }

    public int maxY() {
        int max = Integer.MIN_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].y > max) {
                max = this.vertices[i].y;
            }
            ++i;
        }
        return max;
    }

    public int maxZ() {
        int max = Integer.MIN_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].z > max) {
                max = this.vertices[i].z;
            }
            ++i;
        }
        return max;
    }

    public int minX() {
        int min = Integer.MAX_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].x < min) {
                min = this.vertices[i].x;
            }
            ++i;
        }
        return min;
    }

    public int minY() {
        int min = Integer.MAX_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].y < min) {
                min = this.vertices[i].y;
            }
            ++i;
        }
        return min;
    }

    public int minZ() {
        int min = Integer.MAX_VALUE;
        int i = 0;
        while (i < this.vertices.length) {
            if (this.vertices[i].z < min) {
                min = this.vertices[i].z;
            }
            ++i;
        }
        return min;
    }

    public Texture[] getTextures() {
        return this.textures;
    }

    public Vertex[] getVertices() {
        return this.vertices;
    }

    public RenderObject[] getObjects() {
        return this.objects;
    }

    /**
     * Splits on commas like parseIntArray, and a token Float.parseFloat cannot read throws
     * NumberFormatException.
     */
    public static float[] parseFloatArray(String line, char sep) {
        Vector v = Mesh.splitTokens(line, ',');
        float[] singles = new float[v.size()];
        int i = 0;
        while (i < singles.length) {
            singles[i] = Float.parseFloat((String) v.elementAt(i));
            ++i;
        }
        return singles;
    }

    /**
     * The value is cut to a short for each Polygon3V and Polygon4V. Other RenderObject kinds keep
     * their own fog, and walking the array backward does not change the result.
     */
    public void setFog(int fog) {
        this.fog = fog;
        RenderObject[] objs = this.getObjects();
        int i = objs.length - 1;
        while (i >= 0) {
            if (objs[i] instanceof Polygon3V) {
                ((Polygon3V) objs[i]).fog = (short) fog;
            }
            if (objs[i] instanceof Polygon4V) {
                ((Polygon4V) objs[i]).fog = (short) fog;
            }
            --i;
        }
    }

    /**
     * Shifts the Vertex objects in place, so every polygon referring to them sees the move.
     */
    public void translate(int xOff, int yOff, int zOff) {
        int i = 0;
        while (i < this.vertices.length) {
            this.vertices[i].x += xOff;
            this.vertices[i].y += yOff;
            this.vertices[i].z += zOff;
            ++i;
        }
    }

    /**
     * Sets the texture index and recomputes the normal of every polygon.
     */
    public void setTexture(int texture) {
        RenderObject[] objs = this.getObjects();
        int i = objs.length - 1;
        while (i >= 0) {
            if (objs[i] instanceof Polygon3V) {
                ((Polygon3V) objs[i]).tex = (short) texture;
                ((Polygon3V) objs[i]).computeNormal(((Polygon3V) objs[i]).vertexA, ((Polygon3V) objs[i]).vertexB, ((Polygon3V) objs[i]).vertexC);
            }
            // Quads take their normal from vertices A, B and D.
            if (objs[i] instanceof Polygon4V) {
                ((Polygon4V) objs[i]).tex = (short) texture;
                ((Polygon4V) objs[i]).computeNormal(((Polygon4V) objs[i]).vertexA, ((Polygon4V) objs[i]).vertexB, ((Polygon4V) objs[i]).vertexD);
            }
            --i;
        }
    }

    /**
     * Matches by reference (==), not equals, and returns -1 when the object is absent.
     */
    public static int indexOf(Object[] array, Object obj) {
        int i = 0;
        while (i < array.length) {
            if (array[i] == obj) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Exports just this mesh; the int texture size is widened to float for exportObj.
     */
    public String toObjString(int tex_s) {
        return Mesh.exportObj(new Mesh[]{this}, tex_s);
    }

    /**
     * For each mesh, writes "v" lines, then one "vt" line per polygon corner, then "f" lines. OBJ
     * indices are 1-based and global, so vert_offset and uv_offset carry the counts from earlier
     * meshes. Objects other than Polygon3V and Polygon4V get neither vt nor f lines, which keeps
     * the vt and f loops in step.
     */
    public static String exportObj(Mesh[] meshes, float tex_s) {
        StringBuffer sb = new StringBuffer();
        sb.append("# OBJ\n");
        int vert_offset = 0;
        int uv_offset = 0;
        int i = 0;
        while (i < meshes.length) {
            Mesh m = meshes[i];
            Vertex[] vertices = m.getVertices();
            RenderObject[] objects = m.getObjects();
            sb.append("# MESH START\n");
            int i2 = 0;
            while (i2 < vertices.length) {
                // Positions are divided by 180 on output.
                sb.append(new StringBuffer().append("v ").append(vertices[i2].x / 180.0f).append(" ").append(vertices[i2].y / 180.0f).append(" ").append(vertices[i2].z / 180.0f).append("\n").toString());
                ++i2;
            }
            int i3 = 0;
            while (i3 < objects.length) {
                Polygon4V p4v;
                Polygon3V p3v;
                if (objects[i3] instanceof Polygon3V) {
                    p3v = (Polygon3V) objects[i3];
                    // U and V are masked to their low 8 bits (0..255) and divided by tex_s, and V
                    // is flipped. With tex_s 256, U 128 gives 0.5 and V 64 gives 1 − 0.25 = 0.75.
                    float x1 = (p3v.texU0 & 255) / tex_s;
                    float y1 = 1.0f - (p3v.texV0 & 255) / tex_s;
                    float x2 = (p3v.texU1 & 255) / tex_s;
                    float y2 = 1.0f - (p3v.texV1 & 255) / tex_s;
                    float x3 = (p3v.texU2 & 255) / tex_s;
                    float y3 = 1.0f - (p3v.texV2 & 255) / tex_s;
                    sb.append(new StringBuffer().append("vt ").append(x1).append(" ").append(y1).append("\n").toString());
                    sb.append(new StringBuffer().append("vt ").append(x2).append(" ").append(y2).append("\n").toString());
                    sb.append(new StringBuffer().append("vt ").append(x3).append(" ").append(y3).append("\n").toString());
                }
                if (objects[i3] instanceof Polygon4V) {
                    p4v = (Polygon4V) objects[i3];
                    float x1 = (p4v.texU0 & 255) / tex_s;
                    float y1 = 1.0f - (p4v.texV0 & 255) / tex_s;
                    float x2 = (p4v.texU1 & 255) / tex_s;
                    float y2 = 1.0f - (p4v.texV1 & 255) / tex_s;
                    float x3 = (p4v.texU2 & 255) / tex_s;
                    float y3 = 1.0f - (p4v.texV2 & 255) / tex_s;
                    float x4 = (p4v.texU3 & 255) / tex_s;
                    float y4 = 1.0f - (p4v.texV3 & 255) / tex_s;
                    sb.append(new StringBuffer().append("vt ").append(x1).append(" ").append(y1).append("\n").toString());
                    sb.append(new StringBuffer().append("vt ").append(x2).append(" ").append(y2).append("\n").toString());
                    sb.append(new StringBuffer().append("vt ").append(x3).append(" ").append(y3).append("\n").toString());
                    sb.append(new StringBuffer().append("vt ").append(x4).append(" ").append(y4).append("\n").toString());
                }
                ++i3;
            }
            int offset_polys = 0;
            int i4 = 0;
            while (i4 < objects.length) {
                Polygon4V p4v;
                Polygon3V p3v;
                int c;
                int b;
                int a;
                if (objects[i4] instanceof Polygon3V) {
                    p3v = (Polygon3V) objects[i4];
                    // indexOf gives a 0-based position: +1 converts to OBJ's 1-based numbering,
                    // and vert_offset skips the vertices of earlier meshes.
                    a = Mesh.indexOf(vertices, p3v.vertexA) + 1 + vert_offset;
                    b = Mesh.indexOf(vertices, p3v.vertexB) + 1 + vert_offset;
                    c = Mesh.indexOf(vertices, p3v.vertexC) + 1 + vert_offset;
                    // Corners are written in reverse (C B A), flipping the winding, but each
                    // corner keeps its own vt: A uses the polygon's first vt line and C its third.
                    sb.append(new StringBuffer().append("f ").append(c).append("/").append(offset_polys + 2 + 1 + uv_offset).append(" ").append(b).append("/").append(offset_polys + 1 + 1 + uv_offset).append(" ").append(a).append("/").append(offset_polys + 1 + uv_offset).append("\n").toString());
                    offset_polys += 3;
                }
                if (objects[i4] instanceof Polygon4V) {
                    p4v = (Polygon4V) objects[i4];
                    a = Mesh.indexOf(vertices, p4v.vertexA) + 1 + vert_offset;
                    b = Mesh.indexOf(vertices, p4v.vertexB) + 1 + vert_offset;
                    c = Mesh.indexOf(vertices, p4v.vertexC) + 1 + vert_offset;
                    int d = Mesh.indexOf(vertices, p4v.vertexD) + 1 + vert_offset;
                    // Example with a triangle then a quad in the first mesh: the triangle uses vt
                    // 1–3, and offset_polys becomes 3. The quad's A then uses vt 4 and D uses vt
                    // 7, and uv_offset grows by 7 for the next mesh.
                    sb.append(new StringBuffer().append("f ").append(d).append("/").append(offset_polys + 3 + 1 + uv_offset).append(" ").append(c).append("/").append(offset_polys + 2 + 1 + uv_offset).append(" ").append(b).append("/").append(offset_polys + 1 + 1 + uv_offset).append(" ").append(a).append("/").append(offset_polys + 1 + uv_offset).append("\n").toString());
                    offset_polys += 4;
                }
                ++i4;
            }
            sb.append("# MESH END\n");
            vert_offset += vertices.length;
            uv_offset += offset_polys;
            ++i;
        }
        return sb.toString();
    }

    /**
     * Keeps a fifth of each polygon's light and adds the given amount, cut to a short: light 100
     * with an argument of 30 becomes 100/5 + 30 = 50. Calling it again compounds, since it starts
     * from the current value.
     */
    public void adjustLight(int light) {
        RenderObject[] objs = this.getObjects();
        int i = objs.length - 1;
        while (i >= 0) {
            if (objs[i] instanceof Polygon3V) {
                ((Polygon3V) objs[i]).light = (short) (((Polygon3V) objs[i]).light / 5 + light);
            }
            if (objs[i] instanceof Polygon4V) {
                ((Polygon4V) objs[i]).light = (short) (((Polygon4V) objs[i]).light / 5 + light);
            }
            --i;
        }
    }

    /**
     * Does nothing unless the static MainGameCanvas.secondaryLight flag is set; otherwise calls
     * light2 on each Polygon3V and Polygon4V.
     */
    public void applySecondaryLight() {
        if (MainGameCanvas.secondaryLight) {
            RenderObject[] objs = this.getObjects();
            int i = objs.length - 1;
            while (i >= 0) {
                if (objs[i] instanceof Polygon3V) {
                    ((Polygon3V) objs[i]).light2();
                }
                if (objs[i] instanceof Polygon4V) {
                    ((Polygon4V) objs[i]).light2();
                }
                --i;
            }
        }
    }

    /**
     * Type erasure makes the cast to T unchecked, so t is thrown as it is, even a checked
     * exception, without a throws clause at the caller. The RuntimeException return type only lets
     * callers write "throw" in front of the call; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
