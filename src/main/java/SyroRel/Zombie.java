/*
 * Drives an enemy that chases and attacks the nearest friendly object in the house. The static
 * load method must run before any instance is built, because the constructor uses the mesh and
 * packed animation frames that load stores. Each alive update picks a target, aims at it or at a
 * connecting portal's center, and switches between moving and attacking. Render advances the walk
 * animation and skips drawing when the bounds are out of view.
 */
package SyroRel;

public final class Zombie extends SettingsBot {
    public GameObject target;
    /**
     * Point the zombie turns toward on each update; respawn, the target's position or a portal
     * center writes into it.
     */
    public Vector3D position = new Vector3D();
    public MeshImage image;
    public boolean canSee;
    // 1 = moving, 2 = attacking
    public int mode;
    public static int startHealth;
    public static int meshHeight;

    public AnimationController animation;

    public static short[][] animationFrames;

    public static Mesh mesh;
    public BoundingBox bounds;
    public Blood bloodEffect=new Blood();
    public boolean bloodPending=true;

    public void respawn(Vector3D position) {
        this.position.set(position.x, position.y, position.z);
        super.respawn(position);
        // load() sets startHealth from its last float argument, truncated to int.
        setHealth(startHealth);
        setBoundSize(meshHeight);
        target = null;
    }

    public void render(Graphics3D g3d, int x, int y, int width, int height) {
        Matrix transform = g3d.combineWithView(getBody().getTransform());
        if (mode == 1) {
            // Walk animation and speed are set before the view check, so they advance even when
            // the zombie is off screen.
            image.animation.setElapsed(getAge() * 200);
            setSpeed(200);
        }
        if (!bounds.isInView(g3d, transform, x, y, width, height)) return;
        image.applyTransform(transform);
        g3d.addObject(image);
        image.alternateTransform=getBody().getTransform();
        image.depth+=2500;
        // bloodPending starts true and nothing here sets it back, so blood is drawn at the top of
        // the body only on the first render that passes the view check.
        if (bloodPending ) {
            bloodEffect.setPosition(getBody().getTransform().tx,getBody().getTransform().ty+getBody().getHeight(),getBody().getTransform().tz);
            bloodEffect.render(g3d,7000);
            bloodPending =false;
        }
    }

    protected void updateAlive(World world) {
        // find a target
        House house = world.getHouse();
        target = findNearestFriend(house.getObjects());
        if (target != null) {
            // update path
            Matrix targetTransform = target.getBody().getTransform();
            position.set(targetTransform.tx, targetTransform.ty, targetTransform.tz);
            Portal portal = Soldier.findPortal(house, getState(), target.getState());
            // When a portal links the two states, the zombie heads for the portal's center instead
            // of the target itself.
            if (portal != null) {
                Soldier.computeCenter(portal, position);
            }
            boolean visible = hasClearLine(house,target);
            canSee = visible;

            if (target!=null)
            {
                // This uses the mode left from the previous update, so damage lands only on every
                // fifth age tick of an attack already under way. For example, radii 10 and 15 give
                // a limit of 25*25*5 = 3125 for the squared distance.
                if ((getAge() % 5 == 0)&&(mode == 2)) {
                    long distanceSquared = this.getBody().distanceSquared(target.getBody());
                    if (visible && (distanceSquared <= square(getBody().getRadius() + target.getBody().getRadius()) * 5.0F)) {
                        target.applyDamage(this, 5);
                    }
                }
            }

            long distanceSquared = this.getBody().distanceSquared(target.getBody());
            // Attacking starts when the target is visible and within the squared radius sum scaled
            // by WorldLoader.attackRange; otherwise the zombie keeps moving.
            if (visible && (distanceSquared <= square(getBody().getRadius() + target.getBody().getRadius()) * WorldLoader.attackRange)) {
                mode = 2;
            } else {
                mode = 1;
            }
        } else {
            mode = 1;
        }
        if (mode == 2) {
            // While attacking, the aim goes straight to the target, overriding any portal center
            // set above.
            Matrix targetTransform = target.getBody().getTransform();
            position.set(targetTransform.tx, targetTransform.ty, targetTransform.tz);
            setSpeed(250);
            image.animation.setElapsed(getAge() * 250);
        }
        turnToward(position.x, position.z);
    }

    protected void updateDead(World world) {
        super.updateDead(world);
    }

    public void idle() {
        bounds.clearVertices();
        bounds=null;
        bloodEffect.dispose();
        bloodEffect = null;
        target = null;
        image.animation.reset();
        image.reset();
        image = null;
        // This clears the shared static frames, so load must run again before another Zombie is
        // constructed.
        animationFrames = null;
    }
    public Zombie()
    {
        image = new MeshImage(mesh, new AnimationController(animationFrames, mesh));
        bounds = new BoundingBox(animationFrames);
    }
    public static void load(String modelPath, String texturePath, float scale, float health) {
        // Loading the mesh model and texture
        startHealth = (int) health;
        Texture texture = Texture.load(texturePath);
        Mesh[] meshes = Room.loadMeshes(modelPath, scale, scale, scale, texture.width, texture.height);
        // Assigning textures to mesh
        Mesh bodyMesh = meshes[0];
        bodyMesh.setTextures(new Texture[]{texture});
        // Calculating size of mesh
        meshHeight = bodyMesh.maxY() - bodyMesh.minY();
        mesh=bodyMesh;
        animationFrames = AnimationController.packVertices(meshes);
    }
}
