package SyroRel;

/**
 * LightedPolygon3V - 3-vertex polygon with per-vertex light values.
 * Extends Polygon3V with la, lb, lc fields, initialized to -128.
 */
public class LightedPolygon3V extends Polygon3V {
    public byte la;
    public byte lb;
    public byte lc;

    public LightedPolygon3V(Vertex v0, Vertex v1, Vertex v2, short u0, short v0t, short u1, short v1t, short u2, short v2t) {
        super(v0, v1, v2, u0, v0t, u1, v1t, u2, v2t);
        // -128 is the lowest byte value, used as the start value for each vertex light.
        this.lc = -128;
        this.lb = -128;
        this.la = -128;
    }
}
