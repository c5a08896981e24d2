/*
 * Flattens a Mesh into plain arrays and builds a new Mesh back from them, and also offers two
 * small helpers over the MIDP record store. The constructor turns vertex objects into a coordinate
 * array. It turns triangle and quad render objects into short arrays that refer to corners by
 * their position in that vertex array. From these, rebuild recreates vertices and polygons as
 * fresh objects. Textures pass through as an array reference. Render objects that are neither
 * Polygon3V nor Polygon4V are not kept.
 */
package SyroRel;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MeshClone {
	/**
	 * Three ints per vertex, x then y then z, so vertex i starts at index i*3.
	 */
	private int[] vertexCoords;
	/**
	 * Filled by packTriangles: n*9 shorts of corners and texture coordinates, then n texture
	 * indices, for a length of n*10.
	 */
	private short[] triangleData;
	/**
	 * Filled by packQuads: n*12 shorts, then n texture indices, for a length of n*13.
	 */
	private short[] quadData;
	private Texture[] textures;
	
	public MeshClone(Mesh mesh) {
	    Vertex[] allVertices = mesh.getVertices();
	    RenderObject[] allRenderObjects = mesh.getObjects();
	    vertexCoords = packVertices(allVertices);
	    // The triangle and quad packers search the same vertex array that was just packed, so the
	    // indices they store match positions in vertexCoords.
	    triangleData = packTriangles(allVertices, allRenderObjects);
	    quadData = packQuads(allVertices, allRenderObjects);
	    textures = mesh.getTextures();
	}

	/**
	 * Only x, y and z are stored, so screen and depth values on the source vertices are not
	 * carried over.
	 */
	private static int[] packVertices(Vertex[] vertices) {
	    int[] coords = new int[vertices.length * 3];
	    for (int i = 0; i < vertices.length; i++) {
	        Vertex v = vertices[i];
	        coords[i * 3] = v.x;
	        coords[i * 3 + 1] = v.y;
	        coords[i * 3 + 2] = v.z;
	    }
	    return coords;
	}

	/**
	 * Nine shorts per triangle: three vertex indices, then u,v for each corner. Triangle 1 starts
	 * at data[9]. The texture index of each triangle follows them all.
	 */
	private static short[] packTriangles(Vertex[] vertices, RenderObject[] objects) {
	    Vector triList = new Vector();
	    for (int i = 0; i < objects.length; i++) {
	        if (objects[i] instanceof Polygon3V) {
	            triList.addElement(objects[i]);
	        }
	    }
	    // Example: with 2 triangles the array holds 20 shorts, and the texture indices sit at
	    // data[18] and data[19].
	    short[] data = new short[triList.size() * 10];
	    for (int i = 0; i < triList.size(); i++) {
	        Polygon3V tri = (Polygon3V) triList.elementAt(i);
	        // Positions are narrowed to short, so the mapping holds only for meshes of up to 32767
	        // vertices.
	        data[i * 9] = (short) indexOf(vertices, tri.vertexA);
	        data[i * 9 + 1] = (short) indexOf(vertices, tri.vertexB);
	        data[i * 9 + 2] = (short) indexOf(vertices, tri.vertexC);
	        data[i * 9 + 3] = tri.texU0;
	        data[i * 9 + 4] = tri.texV0;
	        data[i * 9 + 5] = tri.texU1;
	        data[i * 9 + 6] = tri.texV1;
	        data[i * 9 + 7] = tri.texU2;
	        data[i * 9 + 8] = tri.texV2;
	        data[triList.size() * 9 + i] = tri.tex;
	    }
	    return data;
	}

	/**
	 * Twelve shorts per quad: four vertex indices, then u,v for each corner. Quad 1 starts at
	 * data[12]. The texture index of each quad follows them all.
	 */
	private static short[] packQuads(Vertex[] vertices, RenderObject[] objects) {
	    Vector quadList = new Vector();
	    for (int i = 0; i < objects.length; i++) {
	        if (objects[i] instanceof Polygon4V) {
	            quadList.addElement(objects[i]);
	        }
	    }
	    // Example: with 3 quads the array holds 39 shorts, and the texture indices sit at data[36]
	    // to data[38].
	    short[] data = new short[quadList.size() * 13];
	    for (int i = 0; i < quadList.size(); i++) {
	        Polygon4V quad = (Polygon4V) quadList.elementAt(i);
	        data[i * 12] = (short) indexOf(vertices, quad.vertexA);
	        data[i * 12 + 1] = (short) indexOf(vertices, quad.vertexB);
	        data[i * 12 + 2] = (short) indexOf(vertices, quad.vertexC);
	        data[i * 12 + 3] = (short) indexOf(vertices, quad.vertexD);
	        data[i * 12 + 4] = quad.texU0;
	        data[i * 12 + 5] = quad.texV0;
	        data[i * 12 + 6] = quad.texU1;
	        data[i * 12 + 7] = quad.texV1;
	        data[i * 12 + 8] = quad.texU2;
	        data[i * 12 + 9] = quad.texV2;
	        data[i * 12 + 10] = quad.texU3;
	        data[i * 12 + 11] = quad.texV3;
	        data[quadList.size() * 12 + i] = quad.tex;
	    }
	    return data;
	}

	/**
	 * Compares by reference, not equals, so a corner must be the very Vertex object held in the
	 * mesh's array; returns -1 when it is not there.
	 */
	private static int indexOf(Object[] array, Object element) {
	    for (int i = 0; i < array.length; i++) {
	        if (array[i] == element) {
	            return i;
	        }
	    }
	    return -1;
	}

	public final Mesh rebuild() {
	    // Each count comes back from an array length: vertexCoords.length / 3 vertices,
	    // triangleData.length / 10 triangles and quadData.length / 13 quads.
	    Vertex[] vertices = new Vertex[vertexCoords.length / 3];
	    for (int i = 0; i < vertices.length; i++) {
	        vertices[i] = new Vertex(
	            vertexCoords[i * 3],
	            vertexCoords[i * 3 + 1],
	            vertexCoords[i * 3 + 2]
	        );
	    }
	    Polygon3V[] tris = new Polygon3V[triangleData.length / 10];
	    for (int i = 0; i < tris.length; i++) {
	        // Corners are looked up in the freshly built vertex array, so triangles and quads that
	        // shared a Vertex before share one again.
	        tris[i] = new Polygon3V(
	            vertices[triangleData[i * 9]],
	            vertices[triangleData[i * 9 + 1]],
	            vertices[triangleData[i * 9 + 2]],
	            triangleData[i * 9 + 3],
	            triangleData[i * 9 + 4],
	            triangleData[i * 9 + 5],
	            triangleData[i * 9 + 6],
	            triangleData[i * 9 + 7],
	            triangleData[i * 9 + 8]
	        );
	        tris[i].tex = triangleData[tris.length * 9 + i];
	    }
	    Polygon4V[] quads = new Polygon4V[quadData.length / 13];
	    for (int i = 0; i < quads.length; i++) {
	        quads[i] = new Polygon4V(
	            vertices[quadData[i * 12]],
	            vertices[quadData[i * 12 + 1]],
	            vertices[quadData[i * 12 + 2]],
	            vertices[quadData[i * 12 + 3]],
	            quadData[i * 12 + 4],
	            quadData[i * 12 + 5],
	            quadData[i * 12 + 6],
	            quadData[i * 12 + 7],
	            quadData[i * 12 + 8],
	            quadData[i * 12 + 9],
	            quadData[i * 12 + 10],
	            quadData[i * 12 + 11]
	        );
	        quads[i].tex = quadData[quads.length * 12 + i];
	    }
	    // Triangles come first, then quads, so the interleaving of objects in the source mesh is
	    // not kept.
	    RenderObject[] renderObjects = new RenderObject[tris.length + quads.length];
	    int index = 0;
	    for (int i = 0; i < tris.length; i++) {
	        renderObjects[index++] = tris[i];
	    }
	    for (int i = 0; i < quads.length; i++) {
	        renderObjects[index++] = quads[i];
	    }
	    Mesh mesh = new Mesh(vertices, renderObjects);
	    // The texture array captured at construction is handed to the new mesh.
	    mesh.setTextures(textures);
	    return mesh;
	}

	/**
	 * Opening with create set to true turns a missing store into an empty one rather than a
	 * failure; a RecordStoreException is printed and yields 0.
	 */
	public static int getRecordCount(String storeName) {
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore(storeName, true);
	        int count = rs.getNumRecords();
	        rs.closeRecordStore();
	        return count;
	    } catch (RecordStoreException e) {
	        e.printStackTrace();
	        return 0;
	    }
	}

	/**
	 * Returns null when opening or reading fails; every exception, including one from closing, is
	 * printed instead of thrown.
	 */
	public static byte[] readRecord(String storeName, int recordId) {
	    RecordStore rs = null;
	    byte[] data = null;
	    try {
	        rs = RecordStore.openRecordStore(storeName, true);
	        data = rs.getRecord(recordId);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            rs.closeRecordStore();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return data;
	}

	/**
	 * Leaves every array null, so rebuild needs an instance made by the other constructor.
	 */
	public MeshClone() {
	}

	/**
	 * Drops the packed arrays but keeps the texture reference.
	 */
	public void clear(){
		vertexCoords = null;
		triangleData = null;
		quadData = null;
	}
}
