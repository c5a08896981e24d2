package SyroRel;

import java.io.IOException;

/**
 * OBJ file loader. Reads .obj files and converts them to 3D meshes.
 *
 * Supports polygon objects with vertices (v) and texture coordinates (vt).
 * Creates Polygon3V (triangles) and Polygon4V (quadrilaterals) render objects
 * with their UV coordinates.
 *
 * Usage:
 *   Mesh[] meshes = LoaderObj.loadMeshes("/model.obj", 10, 10, 10);
 */
public class LoaderObj {

    /**
     * Loads an OBJ file and returns an array of meshes.
     *
     * @param fileName  Path to the OBJ file within the JAR
     * @param scaleX    X-axis scale factor (added to base scale of 80)
     * @param scaleY    Y-axis scale factor (added to base scale of 80)
     * @param scaleZ    Z-axis scale factor (added to base scale of 80)
     * @return Array of meshes found in the file
     * @throws IOException If the file cannot be read
     */
    public static Mesh[] loadMeshes(String fileName, float scaleX, float scaleY, float scaleZ) throws IOException {
        // 80 is the base scale – values passed as 10→90
        return createFromObj(readResourceText(fileName), scaleX + 80f, scaleY + 80f, scaleZ + 80f, 256);
    }

    /**
     * Parses the text content of an OBJ file and creates the meshes.
     *
     * @param objFileText  Text content of the OBJ file
     * @param scaleX, scaleY, scaleZ  Scale factors for the vertex coordinates
     * @param texSize      Texture size for UV conversion
     * @return Array of meshes
     */
    static Mesh[] createFromObj(String objFileText, float scaleX, float scaleY, float scaleZ, int texSize) {
        // Runs of line breaks just give empty pieces, which cutOnStrings drops.
        objFileText = objFileText.replace('\r', '\n'); // Unify line endings
        String[] lines = cutOnStrings(objFileText, '\n');

        java.util.Vector meshes = new java.util.Vector();

        java.util.Vector vertices = new java.util.Vector();
        java.util.Vector uvs = new java.util.Vector();
        java.util.Vector objects = new java.util.Vector();
        String lastObjectName = null;

        // Index counters for already processed objects (OBJ face indices are global)
        int vertexIndexBase = 0;
        int uvIndexBase = 0;

        // Process each line of the OBJ file
        for (int lineNo = 0; lineNo < lines.length; lineNo++) {
            String line = lines[lineNo];

            // Lines are not trimmed, so a prefix with a leading space matches none of the checks
            // below.
            if (line.startsWith("#"))
                continue; // Comment line

            // Object name – when a new object begins, flush the accumulated data
            if (line.startsWith("o ")) {
                if (lastObjectName != null) {
                    meshes.addElement(createMesh(vertices, objects, lastObjectName));
                    // Face indices in OBJ count across the whole file, so the base goes negative
                    // by the number of entries already flushed; adding it to a global index yields
                    // a local one. With 8 vertices in the first object, a later "f 9/..." gives 9
                    // - 1 - 8 = 0.
                    vertexIndexBase -= vertices.size();
                    uvIndexBase -= uvs.size();
                    vertices.removeAllElements();
                    uvs.removeAllElements();
                    objects.removeAllElements();
                }
                // Everything after "o " becomes the name, including trailing spaces. Lines before
                // the first "o " are kept and end up in the first mesh flushed.
                lastObjectName = line.substring(2, line.length());
            }

            // Vertex coordinates
            if (line.startsWith("v ")) {
                vertices.addElement(readVertex(line, scaleX, scaleY, scaleZ));
            }

            // Texture coordinates (UV)
            if (line.startsWith("vt ")) {
                uvs.addElement(readUV(line, texSize));
            }

            // Face (polygon or triangle)
            if (line.startsWith("f ")) {
                // readFace may return null for n-gons, and that null is kept in the object list.
                objects.addElement(readFace(line, vertices, uvs, vertexIndexBase, uvIndexBase));
            }
        }

        // Convert the last object
        meshes.addElement(createMesh(vertices, objects, lastObjectName));
        vertices.removeAllElements();
        uvs.removeAllElements();
        objects.removeAllElements();

        // Convert vector to array
        Mesh[] meshesArray = new Mesh[meshes.size()];
        meshes.copyInto(meshesArray);
        return meshesArray;
    }

    /**
     * Creates a mesh from collected vertices and faces.
     */
    private static Mesh createMesh(java.util.Vector vertices, java.util.Vector objects, String name) {
        Vertex[] verticesArray = new Vertex[vertices.size()];
        RenderObject[] objectsArray = new RenderObject[objects.size()];
        vertices.copyInto(verticesArray);
        objects.copyInto(objectsArray);
        return new Mesh(verticesArray, objectsArray);
    }

    /**
     * Reads UV coordinates from an OBJ line ("vt u v").
     */
    private static Vector3D readUV(String line, int texSize) {
        int pos1 = line.indexOf(' ', 0);
        int pos2 = line.indexOf(' ', pos1 + 1);
        int pos3 = line.indexOf(' ', pos2 + 1);
        // A line with only u and v has no third space, so the value ends at the end of the line.
        if (pos3 == -1) pos3 = line.length();
        String tx = line.substring(pos1 + 1, pos2);
        String ty = line.substring(pos2 + 1, pos3);
        // UV values 0.0-1.0 → pixel coordinates; V axis flipped
        int px = (int) (Float.parseFloat(tx) * texSize);
        int py = (int) ((1 - Float.parseFloat(ty)) * texSize);
        return new Vector3D(px, py, 0);
    }

    /**
     * Reads vertex coordinates from an OBJ line ("v x y z").
     */
    private static Vertex readVertex(String line, float scaleX, float scaleY, float scaleZ) {
        int pos1 = line.indexOf(' ', 0);
        int pos2 = line.indexOf(' ', pos1 + 1);
        int pos3 = line.indexOf(' ', pos2 + 1);
        int pos4 = line.indexOf(' ', pos3 + 1);
        // Tokens must be separated by exactly one space. A double space makes one substring empty
        // and parseFloat throws.
        if (pos4 == -1) pos4 = line.length();
        String x = line.substring(pos1 + 1, pos2);
        String y = line.substring(pos2 + 1, pos3);
        String z = line.substring(pos3 + 1, pos4);
        // Coordinates are truncated toward zero after scaling, so 0.01 * 90 becomes 0.
        return new Vertex(
                (int) (Float.parseFloat(x) * scaleX),
                (int) (Float.parseFloat(y) * scaleY),
                (int) (Float.parseFloat(z) * scaleZ)
        );
    }

    /**
     * Reads face information from an OBJ line ("f v/vt v/vt v/vt [v/vt]").
     * Creates either a Polygon3V (triangle) or Polygon4V (quadrilateral).
     */
    private static RenderObject readFace(String line, java.util.Vector vertices, java.util.Vector uvs, int vertexIndexBase, int uvIndexBase) {
        // elements[0] is the "f" keyword, which is why the loop starts at index 1.
        String elements[] = cutOnStrings(line, ' ');

        java.util.Vector verticesVector = new java.util.Vector();
        java.util.Vector uvsVector = new java.util.Vector();

        // Read sequence of vertex indices (v/vt pairs) and look up the associated vertices and UVs
        for (int i = 0; i < elements.length - 1; i++) {
            // The UV index is required: for "f 1 2 3" the second token is "", and parseInt throws
            // NumberFormatException.
            class VertexDescriptor {
                private String string;
                private char separator;
                private int pointer = 0;

                VertexDescriptor(String string, char separator) {
                    this.string = string;
                    this.separator = separator;
                }

                String getNextSymbols() {
                    // Once the string is used up, this returns "" rather than throwing.
                    if (pointer >= string.length()) return "";
                    int nextSeparator = string.indexOf(separator, pointer);
                    if (nextSeparator == -1) nextSeparator = string.length();
                    String sub = string.substring(pointer, nextSeparator);
                    pointer = nextSeparator + 1;
                    return sub;
                }
            }

            VertexDescriptor vd = new VertexDescriptor(elements[i + 1], '/');
            String vert = vd.getNextSymbols();
            String texc = vd.getNextSymbols();

            // OBJ indices start at 1. Negative (relative) indices are not handled and end outside
            // the list.
            int vi = Integer.parseInt(vert) - 1 + vertexIndexBase;
            int ti = Integer.parseInt(texc) - 1 + uvIndexBase;

            Vertex v = ((Vertex) vertices.elementAt(vi));
            Vector3D t = ((Vector3D) uvs.elementAt(ti));

            verticesVector.addElement(v);
            uvsVector.addElement(t);
        }

        // Corners are passed in reverse order, which flips the winding of the face.
        if (verticesVector.size() == 3) {
            // Triangle
            Vertex v0 = (Vertex) verticesVector.elementAt(2);
            Vector3D t0 = (Vector3D) uvsVector.elementAt(2);
            Vertex v1 = (Vertex) verticesVector.elementAt(1);
            Vector3D t1 = (Vector3D) uvsVector.elementAt(1);
            Vertex v2 = (Vertex) verticesVector.elementAt(0);
            Vector3D t2 = (Vector3D) uvsVector.elementAt(0);
            // fixUV changes the shared UV objects in place, so the clamp also holds for every
            // later face that uses the same vt entry.
            fixUV(t0);
            fixUV(t1);
            fixUV(t2);
            // The byte casts map values 128..255 to negative numbers. Negative pixel values, from
            // u or v outside 0..1, are not clamped by fixUV.
            return new Polygon3V(v0, v1, v2, (byte) t0.x, (byte) t0.y, (byte) t1.x, (byte) t1.y, (byte) t2.x, (byte) t2.y);
        }

        if (verticesVector.size() == 4) {
            // Quadrilateral
            Vertex v0 = (Vertex) verticesVector.elementAt(3);
            Vector3D t0 = (Vector3D) uvsVector.elementAt(3);
            Vertex v1 = (Vertex) verticesVector.elementAt(2);
            Vector3D t1 = (Vector3D) uvsVector.elementAt(2);
            Vertex v2 = (Vertex) verticesVector.elementAt(1);
            Vector3D t2 = (Vector3D) uvsVector.elementAt(1);
            Vertex v3 = (Vertex) verticesVector.elementAt(0);
            Vector3D t3 = (Vector3D) uvsVector.elementAt(0);
            fixUV(t0);
            fixUV(t1);
            fixUV(t2);
            fixUV(t3);
            return new Polygon4V(v0, v1, v2, v3, (byte) t0.x, (byte) t0.y, (byte) t1.x, (byte) t1.y, (byte) t2.x, (byte) t2.y, (byte) t3.x, (byte) t3.y);
        }

        return null; // Other polygon types (n-gons) are ignored
    }

    /**
     * UV coordinates above 255 are clamped to 255.
     */
    private static void fixUV(Vector3D t) {
        t.x = Math.min(255, t.x);
        t.y = Math.min(255, t.y);
    }

    /**
     * Splits a string into sub-strings at the given separator character.
     */
    private static String[] cutOnStrings(String string, char separator) {
        java.util.Vector vector = new java.util.Vector();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c != separator) {
                stringBuffer.append(c);
            }
            // The last character also closes the token. A trailing separator gives no empty token,
            // and neither do repeated separators.
            if ((c == separator) || (i == string.length() - 1)) {
                if (stringBuffer.length() > 0) {
                    vector.addElement(stringBuffer.toString());
                }
                stringBuffer = new StringBuffer();
            }
        }
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * Reads the entire content of a text file from the JAR resources.
     * Also maps the bytes 192-255 to the code points 1040-1103.
     */
    public static String readResourceText(String path) {
        try {
            // The resource is looked up through Object's class. A null stream from a missing
            // resource fails on read and is rethrown below.
            java.io.InputStream is = new Object().getClass().getResourceAsStream(path);
            StringBuffer sb = new StringBuffer();
            int c = 0;
            while ((c = is.read()) != -1) {
                if (c == '\r') continue; // Skip carriage return
                // Each byte becomes one char. Bytes 192..255 are shifted by 848 to 1040..1103, so
                // 192 becomes 1040; all other bytes stay as they are.
                sb.append((char) ((c >= 192 && c <= 255) ? c + 848 : c));
            }
            is.close();
            return sb.toString();
        } catch (Throwable t) {
            // The checked exception is passed on unwrapped. The throw keeps the compiler
            // satisfied, but control never reaches it.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure this cast is unchecked at run time, so the original throwable leaves
        // the method as it is.
        throw (T) thrown;
    }

}
