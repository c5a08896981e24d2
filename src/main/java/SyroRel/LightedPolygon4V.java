package SyroRel;

/**
 * LightedPolygon4V - 4-vertex polygon with per-vertex light values.
 * Extends Polygon4V with la, lb, lc, ld fields, initialized to -128.
 */
public class LightedPolygon4V extends Polygon4V {
    public byte la;
    public byte lb;
    public byte lc;
    public byte ld;

    public LightedPolygon4V(Vertex v0, Vertex v1, Vertex v2, Vertex v3, short u0, short v0t, short u1, short v1t, short u2, short v2t, short u3, short v3t) {
        super(v0, v1, v2, v3, u0, v0t, u1, v1t, u2, v2t, u3, v3t);
        // All four per-vertex light bytes start at -128, the smallest byte, matching
        // LightedPolygon3V.
        this.ld = -128;
        this.lc = -128;
        this.lb = -128;
        this.la = -128;
    }
}
