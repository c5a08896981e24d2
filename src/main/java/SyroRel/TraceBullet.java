package SyroRel;

/**
 * Same as Trace, but uses the bullet-hole texture and a smaller -100 corner scale.
 */
public final class TraceBullet extends GameObject {

    public boolean expired;
    public int decalAge;
    private DecalPolygon4V decal;
    private Vertex origin;

    public Texture texture;

    public TraceBullet() {
    }

    public final void render(Graphics3D g3d) {

        try {
            // Mode 0 still renders and ages for this frame, then marks the decal expired below.
            if (MainGameCanvas.bulletDecalMode == 0 || !expired) {
                if (MainGameCanvas.bulletDecalMode == 0 || (!GameAction.paused && GameAction.menuState ==0)){
                    //mode 2 keeps the decal from aging
                    if (MainGameCanvas.bulletDecalMode == 2) {
                        // Mode 2 keeps decalAge at 1, so the decal never expires by age.
                        decalAge = 0;
                    }
                    decalAge++;
                    if (decalAge == 100) {
                        expired = true;
                    }
                }

                //project the decal corners
                g3d.projectVertex(decal.vertexA, g3d.getViewMatrix());
                g3d.projectVertex(decal.vertexB, g3d.getViewMatrix());
                g3d.projectVertex(decal.vertexC, g3d.getViewMatrix());
                g3d.projectVertex(decal.vertexD, g3d.getViewMatrix());
                if (decal.hitTest(0, 0, g3d.width, g3d.height)) {
                    g3d.addTexturedObject(decal, texture);
                    decal.depth += 5000;//depth bias for z sorting
                }
            }
            if (MainGameCanvas.bulletDecalMode == 0){
                expired = true;
            }
        } catch (Exception e) {
            discard();
        }
    }

    public void init(int targetX, int targetY, int targetZ, Vector3D p1, Vector3D p2, Vector3D p3, Vector3D p4, Vector3D normal) {

        expired = false;
        decalAge = 0;

        Vector3D scale = SettingsBot.scratchA;
        int avoidVal = 1002;
        int xls = 996;
        int yls = 996;
        int zls = 996;
        scale.set(avoidVal, avoidVal, avoidVal);
        /* vytvori poly, ktory je kolmy na normal a nachadza sa v bode targetX, targetY, targetZ, 
         * kazdy bod tohto poly ma definovat bod ll_polygons[i], ale byt kolmy na mal
         */

        //set position
        //identity matrix used for model positional data
        Matrix positionalTransform = new Matrix();
        positionalTransform.setIdentity();

        //transforms to position decal in structure
        positionalTransform.setTranslation(targetX, targetY, targetZ);
        this.origin = new Vertex(targetX, targetY, targetZ);
        /*
         * per-axis scale of the polygon edges based on normal
         * (axes where the normal is zero get the smaller scale)
         */
        if (normal.x == 0) {
            scale.x = xls;
        }
        if (normal.y == 0) {
            scale.y = yls;
        }
        if (normal.z == 0) {
            scale.z = zls;
        }

        //actual polygon creation
        Vertex a = new Vertex(p1.x, p1.y, p1.z);
        Vertex b = new Vertex(p2.x, p2.y, p2.z);
        Vertex c = new Vertex(p3.x, p3.y, p3.z);
        Vertex d = new Vertex(p4.x, p4.y, p4.z);

        //zoom out a bit
        int visualOffset = -100;
        a.scale(visualOffset, visualOffset, visualOffset);
        b.scale(visualOffset, visualOffset, visualOffset);
        c.scale(visualOffset, visualOffset, visualOffset);
        d.scale(visualOffset, visualOffset, visualOffset);

        a.divide(normal.x, normal.y, normal.z);
        b.divide(normal.x, normal.y, normal.z);
        c.divide(normal.x, normal.y, normal.z);
        d.divide(normal.x, normal.y, normal.z);

        //transform into position
        a.transform(positionalTransform);
        b.transform(positionalTransform);
        c.transform(positionalTransform);
        d.transform(positionalTransform);

        texture = Texture.load("/textures/decal_bullet_hole.png");

        // Same UV layout as Trace: 0 to negative texture width and height.
        decal = new DecalPolygon4V(a, b, c, d, (short) 0, (short) 0, (short) -texture.width, (short) 0, (short) -texture.width, (short) -texture.height, (short) 0, (short) -texture.height);
        // Scales each corner by per-mille factors about the origin, so the hole keeps its
        // position.
        decal.vertexA.subtract(origin.x, origin.y, origin.z);
        decal.vertexB.subtract(origin.x, origin.y, origin.z);
        decal.vertexC.subtract(origin.x, origin.y, origin.z);
        decal.vertexD.subtract(origin.x, origin.y, origin.z);

        decal.vertexA.scale(scale.x, scale.y, scale.z);
        decal.vertexB.scale(scale.x, scale.y, scale.z);
        decal.vertexC.scale(scale.x, scale.y, scale.z);
        decal.vertexD.scale(scale.x, scale.y, scale.z);

        decal.vertexA.divide(1000,1000,1000);
        decal.vertexB.divide(1000,1000,1000);
        decal.vertexC.divide(1000,1000,1000);
        decal.vertexD.divide(1000,1000,1000);

        decal.vertexA.add(origin.x, origin.y, origin.z);
        decal.vertexB.add(origin.x, origin.y, origin.z);
        decal.vertexC.add(origin.x, origin.y, origin.z);
        decal.vertexD.add(origin.x, origin.y, origin.z);
    }

    public void discard() {
        origin = null;
        decal = null;
        World.instance.getHouse().objects.removeElement(this);
    }

    public void updatePhysics(World w) {
        if (expired) {
            discard();
        }
    }

}
