package SyroRel;

public final class Trace extends GameObject {

    public boolean expired;
    public int decalAge;
    private DecalPolygon4V decal;
    private Vertex origin;
    public Texture texture;
    public Trace() {
    }

    /**
     * Ages the decal only while the game runs unpaused with no menu; after 100 counted frames it
     * expires and updatePhysics removes it.
     */
    public final void render(Graphics3D g3d) {
        try {
        if (MainGameCanvas.bloodDecalMode != 0 && !expired) {

            if (!GameAction.paused && GameAction.menuState ==0){
                //mode 2 keeps the decal from aging
                if (MainGameCanvas.bloodDecalMode == 2) {
                    // Reset before the increment, so decalAge stays at 1 and never reaches 100.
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
        // Mode 0 turns decals off, so any existing trace expires and is removed on the next
        // physics update.
        if (MainGameCanvas.bloodDecalMode == 0){
            expired = true;
            }
        } catch (Exception e) {
            // Any failure, such as a null decal after discard, removes the trace from the current
            // cell instead of breaking rendering.
            discard();
        }
    }

    /**
     * Builds a blood decal from four corner offsets, scaled, divided by the normal components and
     * translated to the target point. Must run before render.
     */
    public void init(int targetX, int targetY, int targetZ, Vector3D p1, Vector3D p2, Vector3D p3, Vector3D p4, Vector3D normal) {

        expired = false;
        decalAge = 0;

        Vector3D scale = SettingsBot.scratchA;
        // Scales are per-mille: 1002 makes an edge 0.2% larger, 996 makes it 0.4% smaller. The
        // division by 1000 below applies them.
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
        int visualOffset = -1700;
        a.scale(visualOffset, visualOffset, visualOffset);
        b.scale(visualOffset, visualOffset, visualOffset);
        c.scale(visualOffset, visualOffset, visualOffset);
        d.scale(visualOffset, visualOffset, visualOffset);

        // Vertex.divide skips zero components, so axes where the normal is zero keep their scaled
        // value.
        a.divide(normal.x, normal.y, normal.z);
        b.divide(normal.x, normal.y, normal.z);
        c.divide(normal.x, normal.y, normal.z);
        d.divide(normal.x, normal.y, normal.z);

        //transform into position
        a.transform(positionalTransform);
        b.transform(positionalTransform);
        c.transform(positionalTransform);
        d.transform(positionalTransform);

        texture = Texture.load("/textures/decal_blood.png");

        // UVs run from 0 to negative texture width and height across the four corners.
        decal = new DecalPolygon4V(a, b, c, d, (short) 0, (short) 0, (short) -texture.width, (short) 0, (short) -texture.width, (short) -texture.height, (short) 0, (short) -texture.height);
        // Subtract, scale, divide and add in this order, so the per-mille scale is about the
        // origin and the decal is not shifted.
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
        // Removes from the current cell only; a decal held in another cell stays in that cell's
        // list.
        World.instance.getHouse().objects.removeElement(this);
    }

    public void updatePhysics(World w) {
        if (expired) {
            discard();
        }
    }
}
