/*
 * Models one shot that is tested as a ray from its current position along its forward axis. The
 * constructor copies the shooter's matrix, picks a mesh by type, and aims toward one of three
 * randomly chosen points. It then runs checkHits at once. checkHits picks at most one target,
 * applies damage, counters and traces, and moves the bullet forward. It sets expired on a hit or
 * on its tenth call. draw turns expired into readyToExplode, and the next tick calls destroy.
 * destroy applies any blast damage and removes the bullet from the house's object list. Much of
 * the state is shared through static fields of MainGameCanvas, GameAction, World and Player.
 */
package SyroRel;

import java.util.Vector;

public final class Bullet {

    /**
     * The third column (m02, m12, m22) is the forward axis used by both move and the ray; destroy
     * sets this to null.
     */
    public Matrix   transform;
    public MeshImage   image;
    public GameObject  target;
    public boolean     expired;
    public int         age;
    /**
     * damage can be tripled by a headshot. step is the distance per move and also picks the draw
     * offset when it is ±30000. type 0, 1 or 2 picks the mesh and which objects can be hit.
     */
    public int         damage, step, type;
    public Object      owner;
    public Ray         ray;
    /**
     * Both meshes must be assigned before any bullet is built. A type other than 0, 1 or 2 leaves
     * image null, and the setFog call in the constructor then throws.
     */
    public static Mesh bulletMesh, traceMesh;
    public boolean     readyToExplode;
    public boolean     explosive;
    
    public Bullet(Matrix matrix, int damage, int step, int type, int deltaX, int deltaY, int deltaZ, int heightOffset, Object owner) {
        
        super();
        this.damage    = damage;
        this.step      = step;
        this.type      = type;
        this.owner     = owner;
        transform      = new Matrix();
        ray            = new Ray();
        if (matrix != null) {
            transform.copyFrom(matrix);
        }
        // Types 1 and 2 share the trace mesh.
        if (type == 0) {
            image = new MeshImage(bulletMesh, null);
        }
        if (type == 1) {
            image = new MeshImage(traceMesh, null);
        }        
        if (type == 2) {
            image = new MeshImage(traceMesh, null);
        }
        
        transform.ty += heightOffset;

        Vertex aim = new Vertex();
        
        // This resets the ray shared in GameAction, which hasClearShot also reuses, not this
        // bullet's own ray.
        GameAction.ray.reset();
        // Random spread: the offset, its mirror, or straight ahead
        int spread = ProjectBeta.random.nextInt(3);
        if (spread==0){
            MainGameCanvas.Weapons_Now.aimX = deltaX;
            MainGameCanvas.Weapons_Now.aimY = deltaY;
            MainGameCanvas.Weapons_Now.aimZ = 2000;
        }
        if (spread==1){
            MainGameCanvas.Weapons_Now.aimX = -deltaX;
            MainGameCanvas.Weapons_Now.aimY = -deltaY;
            MainGameCanvas.Weapons_Now.aimZ = 2000;
        }
        if (spread==2){
            MainGameCanvas.Weapons_Now.aimX = 0;
            MainGameCanvas.Weapons_Now.aimY = 0;
            MainGameCanvas.Weapons_Now.aimZ = 2000;
        }
        
        aim.set(MainGameCanvas.Weapons_Now.aimX, MainGameCanvas.Weapons_Now.aimY, MainGameCanvas.Weapons_Now.aimZ);

        World.instance.graphics.transformVertex(transform, aim);
        expired        = false;
        age            = 0;
        image.mesh.setFog(0);
        // The transformed aim is offset by the bullet's position so that lookAt gets a point to
        // face, which turns the forward axis toward it.
        Graphics3D.lookAt(transform, aim.x+transform.tx,aim.y+transform.ty,aim.z+transform.tz);
        // Because hits are tested here, a shot can hit and expire before its first tick.
        checkHits();
    }

    public final void draw(Graphics3D g) {
        if (!readyToExplode) {
            if(MainGameCanvas.showBullets){
                Matrix view = g.combineWithView(transform);
                // The image is pushed a random distance along local z: 3000 to 7999 ahead for step
                // 30000, or 2000 to 3999 back for step -30000. Any other step keeps the previous
                // transform.
                if (step == 30000) {
                    image.setTransform(view, 0, -1500 , 3000+ProjectBeta.random.nextInt(5000));
                }
                if (step == -30000) {
                    image.setTransform(view, 0, -1500 , -(2000+ProjectBeta.random.nextInt(2000)));
                }
                g.addObject(image);
            }
            
        }
        // Only this step sets readyToExplode, so destroy runs from tick only after a draw that
        // follows expiry.
        if (expired) {
            readyToExplode = true;
        }
    }

    public void checkHits() {
        if (!expired) {
            // age counts the calls made while unexpired; the tenth call expires the bullet.
            age++;
            
                House house  = World.instance.getHouse();
                Matrix matrix1 = this.transform;
                ray.getStart().set(matrix1.tx, matrix1.ty, matrix1.tz);
                // The end is set as a direction, the forward axis doubled, and type 0 flips it.
                // When the house raycast, started in the room found from x and z, hits geometry,
                // the end is replaced by the hit vector.
                ray.getEnd().set(matrix1.m02 << 1, matrix1.m12 << 1, matrix1.m22 << 1);
                if (type==0) ray.getEnd().set((-matrix1.m02) << 1, (-matrix1.m12) << 1, (-matrix1.m22) << 1);
                ray.reset();
                house.raycast(World.instance.getHouse().findRoom(-1, matrix1.tx, matrix1.tz), ray);
                if (ray.isHit()){
                    ray.getEnd().copy(ray.getHitVector());
                }
              
                target   = null;
                // For type 0, min tracks the squared distance from the player to the best
                // candidate found so far.
                long min = Long.MAX_VALUE;
                Vector list = house.getObjects();
                Vector3D pos = new Vector3D();
                for (int i = 0; i < list.size(); i++) {
                    GameObject entity = (GameObject) list.elementAt(i);
                    if (entity.isDead()) {
                        continue;
                    }
                    // Types 0 and 1 only consider Apache, Zombie, Dog and Soldier.
                    if (type==0&&(!(entity instanceof Apache)&& !(entity instanceof Zombie)&& !(entity instanceof Dog)&&!(entity instanceof Soldier))){
                        continue;
                    }
                    if (type==1&&(!(entity instanceof Apache)&& !(entity instanceof Zombie)&& !(entity instanceof Dog)&&!(entity instanceof Soldier))){
                        continue;
                    }
                    
                    // The signs are 1 or -1 and are compared with 1 or 0. With infighting off,
                    // neither sign can equal 0, so only FriendlySoldier, Zombie and Player are
                    // kept. With infighting on, Dog and Soldier are kept as well.
                    if (type==2){
                        int soldierSign=1;
                        int dogSign=1;
                        if (!(entity instanceof Soldier)) soldierSign=-1;
                        if (!(entity instanceof Dog)) dogSign=-1;
                        if (dogSign != (MainGameCanvas.infighting ? 1 : 0) && soldierSign != (MainGameCanvas.infighting ? 1 : 0)
                                && !(entity instanceof FriendlySoldier) && !(entity instanceof Zombie) && !(entity instanceof Player)) {
                            continue;
                        }
                    }
                    
                    
                    // Each candidate is a sphere whose radius is its body height, centred at half
                    // height. dist only decides hit or miss. Because a squared distance of
                    // Integer.MAX_VALUE or more counts as a miss, anything about 46341 units or
                    // more from the ray start is skipped.
                    if (owner != entity) {
                        Character body  = entity.getBody();
                        Matrix bodyMatrix = body.getTransform();
                        pos.set(bodyMatrix.tx,
                                (bodyMatrix.ty + (body.getHeight()) / 2),
                                bodyMatrix.tz);
                        int range = body.getHeight();
                        long dist;
                        if (MathUtils.distSqToSegmentDir(pos, ray.getStart(), ray.getEnd()) < (range * range)) {
                            Vector3D raypos = ray.getStart();
                            int dx = pos.x - raypos.x;
                            int dy = pos.y - raypos.y;
                            int dz = pos.z - raypos.z;
                            dist = (long) dx * dx + (long) dy * dy + (long) dz * dz;
            }
                        else {
                            dist = Integer.MAX_VALUE;
                        }
                        // For type 0 the candidate closest to the player wins. For other types the
                        // last matching object in the list wins.
                        if ((dist < Integer.MAX_VALUE)) {
                            if (type==0) {
                                // The player's bullets hit the nearest object to the player
                                long distance = Player.instance.getBody().distanceSquared(entity.getBody());
                                if (distance>=min) continue;
                                min = distance;
                            }
                            target = entity;
        }
    }
                }
                // The headshot sphere has radius 250 and is centred 250 above the top of the body.
                // A hit triples damage, shows message 74 and bumps the headshot counters.
                if (type==0&&(target instanceof Zombie||target instanceof Soldier)){
                // Headshot: a small sphere just above the body height
                Character body  = target.getBody();
                Matrix bodyMatrix = body.getTransform();
                pos.set(bodyMatrix.tx,
                bodyMatrix.ty + (body.getHeight()+250),
                bodyMatrix.tz);
                long dist;
                if (MathUtils.distSqToSegmentDir(pos, ray.getStart(), ray.getEnd()) < (250 * 250)) {
                    Vector3D raypos = ray.getStart();
                    int dx = pos.x - raypos.x;
                    int dy = pos.y - raypos.y;
                    int dz = pos.z - raypos.z;
                    dist = (long) dx * dx + (long) dy * dy + (long) dz * dz;
                }
                else {
                    dist = Integer.MAX_VALUE;
                }
                if ((dist < Integer.MAX_VALUE)) {
                    damage*=3;
                    MainGameCanvas.showMessage(MainGameCanvas.messages[74]);
                    MainGameCanvas.headshots++; 
                    GameAction.headshotCount++;
                    GameAction.headshotFlag = 1;
                }
                }
                // A type 0 bullet then checks Apaches using a 5000-unit sphere at body top. The
                // ray end's length is set to the Manhattan distance from the bullet to each
                // Apache. A match replaces any target chosen earlier.
                if (type==0){
                    for (int i = 0; i < list.size(); i++) {
                        GameObject entity = (GameObject) list.elementAt(i);
                        if (entity.isDead()) {
                            continue;
                        }
                        if (!(entity instanceof Apache)){
                            continue;
                        }
                        if (owner != entity) {
                            Character body  = entity.getBody();
                            Matrix bodyMatrix = body.getTransform();
                            pos.set(bodyMatrix.tx,
                                    (bodyMatrix.ty + (body.getHeight())),
                                    bodyMatrix.tz);
                            ray.getEnd().setLength(Math.abs(bodyMatrix.tx-transform.tx)+Math.abs(bodyMatrix.ty-transform.ty)+Math.abs(bodyMatrix.tz-transform.tz));
                            long dist;
                            if (MathUtils.distSqToSegmentDir(pos, ray.getStart(), ray.getEnd()) < (5000 * 5000)) {
                                Vector3D raypos = ray.getStart();
                                int dx = pos.x - raypos.x;
                                int dy = pos.y - raypos.y;
                                int dz = pos.z - raypos.z;
                                dist = (long) dx * dx + (long) dy * dy + (long) dz * dz;
                            }
                            else {
                                dist = Integer.MAX_VALUE;
                            }
                            if ((dist < Integer.MAX_VALUE)) {

                                target = entity;
                            }
                        }
                    }
                }
                // hit is true when a character was chosen. Each object below is only tested while
                // hit is still false. An Ural or Target hit sets hit, so later objects are
                // skipped. A Car hit lowers health but leaves hit unchanged.
                boolean      hit       = (target != null);
                for (int i = 0; i < World.instance.getHouse().objects.size(); i++) {
                    Object entity = World.instance.getHouse().objects.elementAt(i);
                    if (!hit) {
                        if (entity instanceof Car) {
                            if (ray.hitMesh == ((Car)entity).mesh)
                            {
                            ((Car)entity).health = (((Car)entity).health)-damage;
                            target = null;
                            }
                        }
                        if (entity instanceof Ural) {
                            if (((Ural)entity).health>1&&ray.hitMesh == ((Ural)entity).mesh)
                            {
                            ((Ural)entity).health = (((Ural)entity).health)-damage;
                            if (((Ural)entity).health<1) ((Ural)entity).destroyed = true;
                            target = null;
                            hit |= true;
                            }
                        }
                        if (entity instanceof Target) {
                            // Target spheres have radius 2000 and are centred 500 above the
                            // target. Each hit advances task stage 2, or stage 4 when
                            // targetTaskActive is set. The fifteenth hit moves to the next stage
                            // and resets the count. The target then recoils for 15 frames.
                            if (((Target)entity).cellIndex>1){
                                Matrix targetTransform = ((Target)entity).transform;
                                pos.set(targetTransform.tx,
                                        (targetTransform.ty + 500),
                                        targetTransform.tz);
                                long dist;
                                if (MathUtils.distSqToSegmentDir(pos, ray.getStart(), ray.getEnd()) < (2000 * 2000)) {
                                    Vector3D raypos = ray.getStart();
                                    int dx = pos.x - raypos.x;
                                    int dy = pos.y - raypos.y;
                                    int dz = pos.z - raypos.z;
                                    dist = (long) dx * dx + (long) dy * dy + (long) dz * dz;
                                }
                                else {
                                    dist = Integer.MAX_VALUE;
                                }
                                if ((dist < Integer.MAX_VALUE)) { 
                                    if (GameAction.taskProgress[0]==2) {
                                        GameAction.taskProgress[1]=GameAction.taskProgress[1]+1;
                                        if (GameAction.taskProgress[1]==15) {
                                            GameAction.taskProgress[0]=3;
                                            GameAction.taskProgress[1]=0;
                                        }
                                    }
                                    if (GameAction.targetTaskActive) if (GameAction.taskProgress[0]==4) {
                                        GameAction.taskProgress[1]=GameAction.taskProgress[1]+1;
                                        if (GameAction.taskProgress[1]==15) {
                                            GameAction.taskProgress[0]=5;
                                            GameAction.taskProgress[1]=0;
                                        }
                                    }
                                    ((Target)entity).recoiling = true;
                                    ((Target)entity).recoilFrames = 15;
                                    hit |= true;
                                } 
                            }
                        }
                    }
                }
                
                // The ray's own hit point also counts as a hit when it lies within 55 units of the
                // segment, which lets geometry hits expire the bullet.
                int range = 55;
                long d1 = MathUtils.distSqToSegmentDir(ray.getHitPoint(), ray.getStart(),ray.getEnd());
                if (d1 < (range* range)) {
                    Vector3D raypos = ray.getStart();
                    int dx = (ray.getHitPoint().x- raypos.x);
                    int dy = (ray.getHitPoint().y - raypos.y);
                    int dz = (ray.getHitPoint().z - raypos.z);
                    d1 =  (long)dx * (long)dx + (long)dy * (long)dy + (long)dz * (long)dz;
                } else {
                    d1 = Integer.MAX_VALUE;
                }                              
                if (d1 < Integer.MAX_VALUE ) hit |= true;
                
                boolean success = false;
                // Only a hit expires the bullet early. applyDamage names owner as the attacker,
                // and its result picks the trace kind. Soldier and Dog kills count only for type
                // 0, while Zombie kills count for every type.
                if (hit) {
                    if (target != null) {
                        if (type==0) GameAction.hitCount++;
                        success = target.applyDamage((GameObject)owner, damage);
                    }
                    if (target != null&&type==0) {
                        if (target instanceof Soldier) if (target.isDead()) {
                            MainGameCanvas.kills++;
                        }
                        if (target instanceof Dog) if (target.isDead()) {
                            MainGameCanvas.kills++;
                        }
                    }
                    if (target instanceof Zombie && target.isDead()) {
                        MainGameCanvas.kills++;
                    }                        
                expired = true;
                }
                Weapon weapon = MainGameCanvas.Weapons_Now;
                // A struck FriendlySoldier always switches to mode 3 and targets the owner. A
                // Soldier does so only when it was in mode 1.
                if (hit&&(target instanceof FriendlySoldier)) {((FriendlySoldier)target).mode = 3; ((FriendlySoldier)target).target = (GameObject)owner;}
                if (hit&&(target instanceof Soldier))          if (target!=null&&((Soldier)target).mode==1)  {((Soldier)target).mode = 3; ((Soldier)target).target = (GameObject)owner;}
                if (ray.isHit()) {
                    // A trace is drawn only when the ray hit geometry and traceLevel is above 0.
                    // Trace is used when damage succeeded, and TraceBullet when something was hit
                    // without success.
                    if (MainGameCanvas.traceLevel>0&&success) {
                        Trace trace = new Trace();
                        World.instance.getHouse().objects.addElement(trace);
                        weapon.addTrace(ray.getHitPoint(), ray.hitMesh, ray.getHitNormal(), trace);
                    }
                    if (!success&&hit==true&&MainGameCanvas.traceLevel>0) {
                        TraceBullet trace = new TraceBullet();
                        World.instance.getHouse().objects.addElement(trace);
                        weapon.addTrace(ray.getHitPoint(), ray.hitMesh, ray.getHitNormal(), trace);
                    }
                }
                if (age==10) expired = true;
                // move does nothing once expired, so an expired bullet stays where it hit.
                move(step);
        }
    }

    /**
     * Called from tick after readyToExplode. It releases this bullet's references and removes it
     * from the house's object list.
     */
    public void destroy() {
        if (explosive) {
            World.instance.getHouse().objects.addElement(new Explosion((ray.getHitPoint()).x, (ray.getHitPoint()).y, (ray.getHitPoint()).z));
            Vector list = World.instance.getHouse().getObjects();
            // Damage every living character in range that the blast can reach
            for (int i = 0; i < list.size(); i++) {
                Object entity = list.elementAt(i);
                if (((GameObject)entity).isDead()) {
                    continue;
                }
                if ((!(entity instanceof Player)&&!(entity instanceof FriendlySoldier)&&!(entity instanceof Dog)&&!(entity instanceof Zombie) && !(entity instanceof Soldier))) {
                    continue;
                }
                
                Character body  = ((GameObject)entity).getBody();
                Matrix    matrix = body.getTransform();
                    if (MainGameCanvas.game.isInRange((ray.getHitPoint()).x, (ray.getHitPoint()).y, (ray.getHitPoint()).z, matrix.tx, (matrix.ty + (body.getHeight())), matrix.tz, 5000)) {
                        if (hasClearShot((GameObject)entity)) {
                            ((GameObject)entity).applyDamage(null, 100);
                            if (entity instanceof Player) MainGameCanvas.deathCause = 2;
                        }                        
                    }
            }
            // Urals with health above 1 in blast range are destroyed, and cars in range get health
            // -1.
            for (int i = 0; i < World.instance.getHouse().objects.size(); i++) {
                Object entity = World.instance.getHouse().objects.elementAt(i);
                if (entity instanceof Ural&&((Ural)entity).health>1) {
                Matrix    matrix1 = ((Ural)entity).transform;
                    if (MainGameCanvas.game.isInRange((ray.getHitPoint()).x, (ray.getHitPoint()).y, (ray.getHitPoint()).z, matrix1.tx, (matrix1.ty ), matrix1.tz, 5000)) {
                            ((Ural)entity).health = 0;
                            ((Ural)entity).destroyed = true;                     
                    }
                }
                if (entity instanceof Car) {
                    if (MainGameCanvas.game.isInRange((ray.getHitPoint()).x, (ray.getHitPoint()).y, (ray.getHitPoint()).z, ((Car)entity).transform.tx, (((Car)entity).transform.ty), ((Car)entity).transform.tz, 5000)) {
                        ((Car)entity).health = -1;    
                    }                
                }
            }
          
        }
        // A hit on the player leaves a marker at the bullet's x,z with y set to 0.
        if (target != null&&target instanceof Player) Player.hitMarkers.addElement(new Vector3D(transform.tx, 0, transform.tz));
        ray.dispose();
        ray    = null;
        owner  = null;
        transform  = null;
        target = null;
        image.reset();
        image           = null;
        World.instance.getHouse().objects.removeElement(this);
    }

    
    /**
     * Fixed-point step: each axis component times delta, shifted right by 14. For example,
     * m02=16384 with delta 30000 adds 30000 to tx, and m02=8192 adds 15000.
     */
    public void move(int delta) {
        if (!expired) {
            transform.tx += (transform.m02 * delta)>>14;
            transform.ty += (transform.m12 * delta)>>14;
            transform.tz += (transform.m22 * delta)>>14;
        }
    }

    public void tick(World world) {
        checkHits();
        if (readyToExplode) destroy();    
    }

    /**
     * Casts GameAction's shared ray from the object's top toward the bullet's hit point, using the
     * difference as the direction. The height is doubled for Abrams. object.getState() fills the
     * room argument that findRoom fills in checkHits. The result is true only when nothing is hit.
     */
    public boolean hasClearShot(GameObject object) {
        int height  = object.getBody().getHeight();
        if (object instanceof Abrams) height+=object.getBody().getHeight();
        Matrix    matrix = object.getBody().getTransform();
        
        House house = World.instance.getHouse();
        int px = (ray.getHitPoint()).x, py = (ray.getHitPoint()).y, pz = (ray.getHitPoint()).z;
        GameAction.ray.reset();
        GameAction.ray.getStart().set (matrix.tx, matrix.ty + height, matrix.tz);
        GameAction.ray.getEnd().set(px-matrix.tx, py-matrix.ty, pz-matrix.tz);
        
        house.raycast(object.getState(), GameAction.ray);
        if (!GameAction.ray.isHit()) return true;
        return false;
    }
}
