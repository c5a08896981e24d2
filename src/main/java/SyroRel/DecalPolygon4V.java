/*
 * A four-vertex polygon type that passes its vertices and texture coordinates unchanged to
 * Polygon4V.
 */
package SyroRel;

public class DecalPolygon4V extends Polygon4V {
    public DecalPolygon4V(Vertex v0, Vertex v1, Vertex v2, Vertex v3, short u0, short v0Coord, short u1, short v1Coord, short u2, short v2Coord, short u3, short v3Coord) {
        super(v0, v1, v2, v3, u0, v0Coord, u1, v1Coord, u2, v2Coord, u3, v3Coord);
    }
}
