/*
 * A bot with its own textured, animated mesh. Each alive update takes the nearest house object as
 * its target and, while it has a clear line to it, chases it in mode 2 when within chase range;
 * otherwise it heads toward the nearest other target in mode 1. In mode 2 it bites for 5 damage on
 * every fifth tick of age when close. Render advances the walking animation in mode 1, queues the
 * mesh and draws blood once after construction.
 */
package SyroRel;

public final class Dog extends SettingsBot {
    public AnimationController animation;
    /**
     * Shared by all dogs; each constructor reloads the model and replaces these fields.
     */
    public static MeshClone cloneMesh;
    public static short[][] frames;
    public static int height;
    public Blood blood = new Blood();
    public boolean needsBloodSpawn;
    public Vector3D target;
    public GameObject targetObject;
    public int mode;
    public boolean reachable;

    public Dog() {
        Texture texture = Texture.load("/textures/dog.png");
        Mesh[] meshes = Room.loadMeshes("/3d/dog.3d", 5.0f, 5.0f, 5.0f, texture.width, texture.height);
        Mesh mesh = meshes[0];
        mesh.setTextures(new Texture[]{texture});
        // The mesh's vertical extent, used as the bound size on respawn.
        height = mesh.maxY() - mesh.minY();
        cloneMesh = new MeshClone(mesh);
        frames = AnimationController.packVertices(meshes);
        target = new Vector3D();
        needsBloodSpawn = true;
        animation = new AnimationController(frames, cloneMesh.rebuild());
    }

    public void respawn(Vector3D position) {
        // Resets the steering target to the spawn point, so the dog does not head for an old
        // position.
        target.set(position.x, position.y, position.z);
        super.respawn(position);
        setHealth(10);
        setBoundSize(height);
        targetObject = null;
    }

    public void render(Graphics3D graphics, int clipX, int clipY, int clipWidth, int clipHeight) {
        try {
            Matrix matrix = getBody().getTransform();
            if (mode == 1) {
                // Only mode 1 advances the animation here, at 120 per tick of age; mode 2 advances
                // it at 250 in updateAlive.
                animation.setElapsed(getAge() * 120);
                setSpeed(120);
            }
            Matrix transform = graphics.combineWithView(matrix);
            graphics.projectMesh(animation.getMesh(), transform);
            graphics.addMesh(animation.getMesh(), clipX, clipY, clipWidth, clipHeight);
            offsetObjects(animation.getMesh(), 2500);
            // The flag is set only in the constructor, so a respawn does not draw blood again.
            if (needsBloodSpawn) {
                blood.setPosition(getBody().getTransform().tx, getBody().getTransform().ty + getBody().getHeight(), getBody().getTransform().tz);
                blood.render(graphics, 7000);
                needsBloodSpawn = false;
            }
        } catch (Exception e) {
            // Failures are logged to the canvas error list instead of propagating, so the rest of
            // the frame still renders.
            MainGameCanvas.error.addElement("DOG " + e.toString());
        }
    }

    protected void updateAlive(World world) {
        House house = world.getHouse();
        targetObject = findNearest(house.getObjects());
        if (targetObject != null) {
            // mode 2 means chasing the nearest house object; 1 means wandering toward the
            // nearest other target.
            if (mode == 2) {
                Matrix matrix = targetObject.getBody().getTransform();
                target.set(matrix.tx, matrix.ty, matrix.tz);
            }
            if (mode == 1) {
                GameObject other = findNearestTarget(house.getObjects());
                if (other != null) {
                    Matrix matrix = other.getBody().getTransform();
                    target.set(matrix.tx, matrix.ty, matrix.tz);
                }
            }
            // When findPortal returns a portal for the two objects' states, the steering target
            // moves to its centre.
            Portal portal = Soldier.findPortal(house, getState(), targetObject.getState());
            if (portal != null) {
                Soldier.computeCenter(portal, target);
            }
            // The assignment stores the clear-line result in reachable.
            if (reachable = hasClearLine(house, targetObject)) {
                if (targetObject != null && getAge() % 5 == 0 && mode == 2) {
                    long distance = getBody().distanceSquared(targetObject.getBody());
                    // Biting needs the squared distance within 20 times the squared sum of radii;
                    // radii of 10 and 10 give 400 × 20 = 8000.
                    if (reachable && distance <= square(getBody().getRadius() + targetObject.getBody().getRadius()) * 20.0F) {
                        targetObject.applyDamage(this, 5);
                    }
                }
                long distance = getBody().distanceSquared(targetObject.getBody());
                // Sets the mode for the next tick: inside chaseRange times the squared summed
                // radii the dog chases, otherwise it wanders.
                if (reachable && distance <= square(getBody().getRadius() + targetObject.getBody().getRadius()) * WorldLoader.chaseRange) {
                    mode = 2;
                } else {
                    mode = 1;
                }
            } else {
                mode = 1;
            }
        } else {
            mode = 1;
        }
        if (mode == 2) {
            // targetObject is not null here, because mode becomes 2 only inside the non-null
            // branch.
            Matrix matrix = targetObject.getBody().getTransform();
            target.set(matrix.tx, matrix.ty, matrix.tz);
            setSpeed(250);
            animation.setElapsed(getAge() * 250);
        }
        turnToward(target.x, target.z);
    }

    protected void updateDead(World world) {
        super.updateDead(world);
    }

    public void releaseResources() {
        blood.dispose();
        blood = null;
        targetObject = null;
        // Disposes the mesh's first texture and releases the mesh before the animation is reset.
        animation.getMesh().getTextures()[0].dispose();
        animation.getMesh().release();
        animation.reset();
        animation = null;
    }
}
