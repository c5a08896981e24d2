/*
 * Drives one enemy soldier through spawn, patrol, attack and death, with meshes, animation frames
 * and textures held in static fields that loadAssets must fill before any constructor runs. Each
 * tick updateAlive first asks updateGoal for a scripted destination from GameAction state, then
 * picks a target and steers toward it or toward the portal leading to its room. Once the target is
 * close, visible and in front, mode becomes 2, and updateAim, attackTarget and shoot spawn bullets
 * and grenades. render draws body, backpack, weapon and muzzle flash from the same mode and firing
 * state, and updateDead drops one Gun object when the soldier dies.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy soldier: picks a weapon on spawn, walks toward a scripted goal or a target, and fires,
 * crouches and strafes while mode is 2. Mesh and animation data are static and shared, so
 * loadAssets must run before any instance is built.
 */
public final class Soldier
extends SettingsBot {
    /**
     * Point the soldier turns toward at the end of each AI tick; within one updateAlive call it is
     * cleared by updateGoal, then may be overwritten by the target's position, a portal centre and
     * a handleInput redirect, in that order.
     */
    public Vector3D targetPos = new Vector3D();
    // pose and behaviour state kept by the level save
    public int blockX, blockY, hand1Drop, hand2Drop, handsPush, hand1Push, hand2Push, surrender;
    public boolean emptyClip, busyWithCig, alerted, hiding, prone;
    /**
     * Current enemy; filled by findNearest when null and cleared when it dies or on idle.
     */
    public GameObject target;
    public GameObject lastTarget;
    public Blood bloodEffect = new Blood();
    /**
     * render draws bloodEffect once at the top of the body and then clears this flag, so each
     * request shows the effect on one drawn frame.
     */
    public boolean bloodPending;
    /**
     * True after respawn; updateDead drops a Gun only while it is true and then clears it, so one
     * gun falls per death.
     */
    public boolean needsGun;
    public int hitFlash;
    public int maxAlpha;
    /**
     * Values used here: 0 just spawned, 1 walking, 2 attacking, 3 moving at moveSpeed toward the
     * target, -1 dead; render draws the weapon only in modes 1 to 3.
     */
    public int mode = -1;
    public int portalId;
    /**
     * While nonzero, updateAlive skips all AI work and only counts this down.
     */
    public int cooldown;
    public int deathTimer;
    /**
     * Height of the body mesh, computed in loadAssets as maxY minus minY.
     */
    public static int meshSize;
    public boolean sitting;
    public boolean chasing;
    public static Texture skinTexture;
    public static Texture fireTexture;
    public static float alertRange;
    public static float moveSpeed;
    public static float startHealth;
    public static int tickCount = 0;
    /**
     * Set by updateAim when the target lies within 20 degrees of the heading; firing, the muzzle
     * flash and its light all require it.
     */
    public boolean aimedAtTarget;
    public boolean isPaused;
    public static String texturePath;
    /**
     * Counts fire attempts in the current burst; see updateAlive for how it wraps back to 0.
     */
    public int ammoCount;
    public int alertLevel;
    public int weaponType;
    /**
     * Ticks between fire attempts: a shot is tried only when getAge() is a multiple of this.
     */
    public int fireInterval;
    /**
     * Upper bound of the random offset drawn per axis for each Bullet.
     */
    public int spread;
    public int maxShots;
    public int reloadThreshold;
    /**
     * When true, render skips the backpack.
     */
    public boolean noBackpack;
    public int strafeMode;
    public boolean wasVisible;
    public boolean active;
    public int hitCount;
    /**
     * Result of hasClearLine for the current target, refreshed every AI tick.
     */
    public boolean canSee;
    /**
     * Drawn only on frames where render's firing condition holds.
     */
    public SpriteAdd3D muzzleFlash;
    /**
     * Pose frame sets packed by loadAssets and shared by all soldiers; assigning one to
     * bodyImage.animation.frames switches the pose.
     */
    public static short[][] walkingWithRifle;
    public static short[][] Is_sitting;
    public static short[][] Normal;
    public static short[][] walkingWithPistol;
    public static short[][] sittingWithPistol;
    public static short[][] sittingWithRifle;
    public static Mesh bodyMesh;
    public MeshImage bodyImage;
    public static Mesh backpackMesh;
    public MeshImage backpackImage;
    public static Mesh rifleMesh;
    public static Mesh pistolMesh;
    public static Mesh shotgunMesh;
    public static Mesh grenadeMesh;
    /**
     * Indexed by weaponType: 0 pistol, 1 rifle, 2 shotgun, matching the constructor's order.
     */
    public MeshImage[] weaponImages;
    /**
     * Sized from the Normal frames and shared by all soldiers; used for view culling in render and
     * the debug box in paint.
     */
    public static BoundingBox hitBox;
    /**
     * True when updateGoal chose a scripted point; then updateAlive keeps that point instead of
     * the target's position, and walking stops within 500 units of it.
     */
    public boolean hasGoal;
    public String spriteName;

    /**
     * Builds per-instance images around the static meshes, so loadAssets must already have run;
     * all AI state is then set by respawn.
     */
    public Soldier(Vector3D position) {
        tickCount = 0;
        this.bodyImage = new MeshImage(bodyMesh, new AnimationController(Normal, bodyMesh));
        this.backpackImage = new MeshImage(backpackMesh, null);
        this.weaponImages = new MeshImage[3];
        this.weaponImages[0] = new MeshImage(pistolMesh, null);
        this.weaponImages[1] = new MeshImage(rifleMesh, null);
        this.weaponImages[2] = new MeshImage(shotgunMesh, null);
        this.muzzleFlash = new SpriteAdd3D(5);
        Texture[] flashTextures = new Texture[]{fireTexture};
        this.muzzleFlash.setTextures(flashTextures);
        // Shares the same reset path used when a soldier is brought back later.
        this.respawn(position);
        System.gc();
    }

    @Override
    public final void respawn(Vector3D position) {
        super.respawn(position);
        this.mode = 0;
        this.hitFlash = 0;
        this.maxAlpha = 255;
        this.hitCount = 0;
        this.deathTimer = 0;
        this.bloodPending = false;
        // Room index is taken from targetPos, which respawn does not reset, so it reflects
        // whatever point that vector holds at this moment.
        this.portalId = World.instance.getHouse().findRoom(-1, this.targetPos.x, this.targetPos.z);
        // startHealth is set by loadAssets from its health argument.
        this.setHealth((int)startHealth);
        this.setBoundSize(2000);
        // weapon roll: rifle by default, pistol or shotgun on a few values
        int roll = ProjectBeta.random.nextInt(20);
        this.weaponType = 1;
        this.fireInterval = 2;
        this.spread = 500;
        this.maxShots = 30;
        this.reloadThreshold = 40;
        this.bodyImage.animation.frames = walkingWithRifle;
        // Pistol takes rolls 0, 9 and 18 and shotgun takes 19, 10 and 5, each 3 in 20 (15%),
        // leaving 70% rifle; the sets do not overlap, so at most one branch overrides the rifle
        // values.
        if (roll == 0 || roll == 9 || roll == 18) {
            this.weaponType = 0;
            this.fireInterval = 3;
            this.spread = 200;
            this.maxShots = 15;
            this.reloadThreshold = 20;
            this.bodyImage.animation.frames = walkingWithPistol;
        }
        // The shotgun branch keeps the rifle's machine-gun frames, because only the pistol
        // switches to walkingWithPistol.
        if (roll == 19 || roll == 10 || roll == 5) {
            this.weaponType = 2;
            this.fireInterval = 6;
            this.spread = 250;
            this.maxShots = 7;
            this.reloadThreshold = 14;
        }
        // Initial movement pattern, 0 to 4, later re-rolled every 20 ticks while attacking.
        this.strafeMode = ProjectBeta.random.nextInt(5);
        this.needsGun = true;
        this.sitting = false;
        this.chasing = false;
        this.target = null;
        this.noBackpack = false;
        // Restarts the walk cycle from its first frame.
        this.bodyImage.animation.setElapsed(0);
        this.cooldown = 0;
        // spread is the bound passed to nextInt in shoot, so a smaller value gives
        // tighter shots on higher difficulty. For example, a rifle's 500 becomes 416 at difficulty
        // 1 and 277 at difficulty 2, and a pistol's 200 becomes 166 and 111.
        if (GameAction.difficulty == 1) {
            this.spread = (int)(this.spread / 1.2f);
        }
        if (GameAction.difficulty == 2) {
            this.spread = (int)(this.spread / 1.8f);
        }
    }

    /**
     * Resets and then drops the per-instance images, blood effect and target references; after
     * this the nulled fields mean render, updateAlive and respawn must not be called on this
     * instance.
     */
    @Override
    public final void idle() {
        super.idle();
        this.lastTarget = null;
        // The effect is disposed before its reference is dropped.
        this.bloodEffect.dispose();
        this.bloodEffect = null;
        this.target = null;
        this.weaponImages[0].reset();
        this.weaponImages[1].reset();
        this.weaponImages[2].reset();
        this.weaponImages = null;
        this.targetPos = null;
        this.bodyImage.animation.reset();
        this.bodyImage.reset();
        this.bodyImage = null;
        this.backpackImage.reset();
        this.backpackImage = null;
    }

    @Override
    public final void render(Graphics3D graphics3D, int clipX, int clipY, int clipWidth, int clipHeight) {
        // Same condition as the muzzle flash below, so a light appears exactly on flash frames; it
        // is queued before the culling test, so it is added even when the soldier is off-screen.
        if (this.mode == 2 && this.cooldown == 0 && this.canSee && this.aimedAtTarget && this.getAge() % this.fireInterval == 0 && this.ammoCount < this.maxShots) {
            Texture.pendingLights.addElement(new LightGame(this.getBody().getTransform().tx, this.getBody().getTransform().ty + this.getBody().getHeight(), this.getBody().getTransform().tz));
        }
        // View times body transform, reused for culling and for every part drawn below.
        Matrix matrix = graphics3D.combineWithView(this.getBody().getTransform());
        // Returning here also skips the weapon, flash and blood, so a pending blood effect stays
        // pending until the soldier is back in view.
        if (!hitBox.isInView(graphics3D, matrix, clipX, clipY, clipWidth, clipHeight)) {
            return;
        }
        this.bodyImage.applyTransform(matrix);
        graphics3D.addObject(this.bodyImage);
        this.bodyImage.alternateTransform = this.getBody().getTransform();
        // Body, backpack and weapon all get the same 2500 depth offset, keeping their relative
        // order; the flash and blood use 8000 and 7000.
        this.bodyImage.depth += 2500;
        if (!this.noBackpack) {
            this.backpackImage.applyTransform(matrix);
            graphics3D.addObject(this.backpackImage);
            this.backpackImage.alternateTransform = this.getBody().getTransform();
            this.backpackImage.depth += 2500;
        }
        // No weapon is shown in mode 0 or after death (-1).
        if (this.mode == 1 || this.mode == 3 || this.mode == 2) {
            // All three weapon types use the same placement: no offset standing, 450 lower on y
            // while crouched.
            if (this.weaponType == 0) {
                if (!this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, 0, 0);
                }
                if (this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, -450, 0);
                }
            }
            if (this.weaponType == 1) {
                if (!this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, 0, 0);
                }
                if (this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, -450, 0);
                }
            }
            if (this.weaponType == 2) {
                if (!this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, 0, 0);
                }
                if (this.sitting) {
                    this.weaponImages[this.weaponType].setTransform(matrix, 0, -450, 0);
                }
            }
            // weaponType must stay 0 to 2 because it indexes weaponImages directly.
            graphics3D.addObject(this.weaponImages[this.weaponType]);
            this.weaponImages[this.weaponType].alternateTransform = this.getBody().getTransform();
            this.weaponImages[this.weaponType].depth += 2500;
        }
        if (this.mode == 2 && this.cooldown == 0 && this.canSee && this.aimedAtTarget && this.getAge() % this.fireInterval == 0 && this.ammoCount < this.maxShots) {
            // With frameIndex 0 the vertical offset reduces to minus half the sprite width.
            int frameIndex = 0;
            this.muzzleFlash.setOffset(0, - this.muzzleFlash.getWidth() / 2 - frameIndex * 40);
            // Flash position in body-local units per weapon, moved down while crouched: pistol y
            // 1625 to 1200, rifle and shotgun y 1680 to 1225.
            if (this.weaponType == 0) {
                this.muzzleFlash.getTopLeft().set(0, 1625, 1000);
                if (this.sitting) {
                    this.muzzleFlash.getTopLeft().set(0, 1200, 1000);
                }
            }
            if (this.weaponType == 1) {
                this.muzzleFlash.getTopLeft().set(-15, 1680, 1080);
                if (this.sitting) {
                    this.muzzleFlash.getTopLeft().set(-15, 1225, 1080);
                }
            }
            if (this.weaponType == 2) {
                this.muzzleFlash.getTopLeft().set(-30, 1680, 1200);
                if (this.sitting) {
                    this.muzzleFlash.getTopLeft().set(-30, 1225, 1200);
                }
            }
            this.muzzleFlash.project(graphics3D.combineWithView(this.getBody().getTransform()), graphics3D);
            graphics3D.addObject(this.muzzleFlash);
            this.muzzleFlash.depth += 8000;
        }
        if (this.bloodPending) {
            this.bloodEffect.setPosition(this.getBody().getTransform().tx, this.getBody().getTransform().ty + this.getBody().getHeight(), this.getBody().getTransform().tz);
            this.bloodEffect.render(graphics3D, 7000);
            this.bloodPending = false;
        }
    }

    /**
     * Runs the AI only when cooldown is zero, then always counts cooldown down and registers with
     * Player.
     */
    @Override
    protected final void updateAlive(World world) {
        if (this.cooldown == 0) {
            this.updateGoal();
            House house = world.getHouse();
            if (this.target == null) {
                // Searches every object in the house for the nearest candidate.
                this.target = this.findNearest(house.getObjects());
            }
            if (this.target != null && this.target.isDead()) {
                this.target = null;
                // Losing the target drops an attacking soldier back to walking.
                this.mode = 1;
            }
            if (this.target != null) {
                Portal portal;
                Matrix matrix;
                if (!this.hasGoal) {
                    matrix = this.target.getBody().getTransform();
                    this.targetPos.set(matrix.tx, matrix.ty, matrix.tz);
                    // getState() gives a room index, as findPortal indexes getRooms() with it.
                    this.portalId = this.target.getState();
                }
                // When a portal of the soldier's own room links to room portalId, targetPos
                // becomes that portal's centre; otherwise it stays on the target or the scripted
                // goal.
                if ((portal = Soldier.findPortal(house, this.getState(), this.portalId)) != null) {
                    Soldier.computeCenter(portal, this.targetPos);
                }
                this.canSee = this.hasClearLine(house, this.target);
                long distance = this.getBody().distanceSquared(this.target.getBody());
                // This compares against the squared sum of the radii scaled by alertRange, so
                // distance is a squared distance.
                if (this.canSee && distance <= this.square(this.getBody().getRadius() + this.target.getBody().getRadius()) * alertRange && !this.isBlocked()) {
                    this.chasing = true;
                    this.mode = 2;
                }
            }
            // The mode < 3 check is redundant with the equality test. Only state 0 moves to
            // walking.
            if (this.mode < 3 && this.mode == 0) {
                this.mode = 1;
            }
            if (this.mode == 1) {
                if (!this.hasGoal) {
                    this.setSpeed(100);
                    // Tying elapsed time to age times speed keeps the walk cycle in step with
                    // movement.
                    this.bodyImage.animation.setElapsed(this.getAge() * 100);
                }
                // The check uses the soldier's own ty for the goal's y, so only x and z distance
                // count against the 500 limit.
                if (this.hasGoal && !MainGameCanvas.game.isInRange(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, this.targetPos.x, this.getBody().getTransform().ty, this.targetPos.z, 500)) {
                    this.setSpeed(100);
                    this.bodyImage.animation.setElapsed(this.getAge() * 100);
                }
            }
            if (this.mode == 2) {
                // While attacking, the target's own position replaces any portal centre, so the
                // soldier faces the target directly.
                Matrix matrix = this.target.getBody().getTransform();
                this.targetPos.set(matrix.tx, matrix.ty, matrix.tz);
                this.updateAim();
                this.attackTarget();
            }
            if (this.mode == 3 && this.target != null) {
                Matrix matrix = this.target.getBody().getTransform();
                this.targetPos.set(matrix.tx, matrix.ty, matrix.tz);
                this.setSpeed((int)Soldier.moveSpeed);
                this.bodyImage.animation.setElapsed(this.getAge() * (int)Soldier.moveSpeed);
            }
            // Order matters: updateAnimation may add strafe movement after the mode logic, and
            // handleInput may redirect targetPos before turnToward reads it.
            this.updateAnimation();
            this.handleInput();
            this.turnToward(this.targetPos.x, this.targetPos.z);
            // Example with a rifle (fireInterval 2, maxShots 30, reloadThreshold 40): shots fire
            // on counts 1 to 29, the count keeps rising silently on each fire tick while aimed,
            // and at 41 it wraps to 0, a pause of about 24 ticks.
            if (this.ammoCount > this.reloadThreshold) {
                this.ammoCount = 0;
            }
            this.renderTo(World.instance.graphics, 0);
        }
        if (this.cooldown != 0) {
            // Counts down in steps of MainGameCanvas.FPS(5) and clamps at 0, so an amount that is
            // not a multiple still ends exactly at 0.
            this.cooldown = Math.max(this.cooldown - MainGameCanvas.FPS(5), 0);
        }
        // Registration happens every tick, even while cooldown suspends the AI.
        Player.register(this);
    }

    /**
     * Switches to the Normal pose and drops the soldier's gun once, then hands over to the base
     * death handling.
     */
    @Override
    protected final void updateDead(World world) {
        try {
            this.mode = -1;
            if (this.needsGun) {
                this.bodyImage.animation.frames = Normal;
                this.bodyImage.animation.setElapsed(0);
                if (this.mode == -1) {
                    Mesh mesh = null;
                    // gunVariant becomes 1 only on roll 12, a 1 in 13 chance.
                    int roll = ProjectBeta.random.nextInt(13);
                    int gunVariant = 0;
                    if (this.weaponType == 0) {
                        mesh = pistolMesh;
                    }
                    if (this.weaponType == 1) {
                        mesh = rifleMesh;
                    }
                    if (this.weaponType == 2) {
                        mesh = shotgunMesh;
                    }
                    if (roll == 12) {
                        gunVariant = 1;
                    }
                    // The mesh follows weaponType: pistol, rifle or shotgun.
                    Gun gun = new Gun(mesh, this.getBody().getTransform(), this.weaponType, gunVariant, false);
                    if (!world.getHouse().objects.contains(gun)) {
                        world.getHouse().objects.addElement(gun);
                    }
                    // Cleared only after the gun is added, so one gun is spawned per death.
                    this.needsGun = false;
                }
            }
            super.updateDead(world);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Fills every static mesh, frame set and texture the constructor needs; the body model file
     * must contain meshes at indexes 0 to 3, 8 to 11, 14 and 15.
     */
    public static void loadAssets(String modelPath, String texturePath, float scale, float health, String rifleTex, String pistolTex, String backpackTex) {
        // Sets the speed used for steps while attacking and for walking in mode 3, in the same
        // units as setSpeed.
        moveSpeed = 180.0f;
        // Every later respawn starts from this health value.
        startHealth = health;
        Soldier.texturePath = texturePath;
        skinTexture = Texture.load(texturePath);
        Mesh[] meshes = Room.loadMeshes(modelPath, scale, scale, scale, skinTexture.width, skinTexture.height);
        Mesh skinnedMesh = meshes[0];
        skinnedMesh.setTextures(new Texture[]{skinTexture});
        meshSize = skinnedMesh.maxY() - skinnedMesh.minY();
        bodyMesh = skinnedMesh;
        // Walking and standing poses pack two meshes as frames, while the crouch poses pack a
        // single mesh.
        Normal = AnimationController.packVertices(new Mesh[]{meshes[0], meshes[1]});
        walkingWithPistol = AnimationController.packVertices(new Mesh[]{meshes[2], meshes[3]});
        walkingWithRifle = AnimationController.packVertices(new Mesh[]{meshes[14], meshes[15]});
        Is_sitting = AnimationController.packVertices(new Mesh[]{meshes[8], meshes[9]});
        sittingWithPistol = AnimationController.packVertices(new Mesh[]{meshes[10]});
        sittingWithRifle = AnimationController.packVertices(new Mesh[]{meshes[11]});
        fireTexture = Texture.loadSmoothed("/textures/shot_fire.png");
        Texture rifleTexture = Texture.load(rifleTex);
        // Weapon models use a fixed scale of 5 regardless of the scale argument.
        meshes = Room.loadMeshes("/3d/ak47.3d", 5.0f, 5.0f, 5.0f, rifleTexture.width, rifleTexture.height);
        Mesh rifle = meshes[0];
        rifle.setTextures(new Texture[]{rifleTexture});
        rifleMesh = rifle;
        Texture pistolTexture = Texture.load(pistolTex);
        meshes = Room.loadMeshes("/3d/pistol.3d", 5.0f, 5.0f, 5.0f, pistolTexture.width, pistolTexture.height);
        Mesh pistol = meshes[0];
        pistol.setTextures(new Texture[]{pistolTexture});
        pistolMesh = pistol;
        Texture shotgunTexture = Texture.load("/textures/drob.png");
        meshes = Room.loadMeshes("/3d/drob.3d", 5.0f, 5.0f, 5.0f, shotgunTexture.width, shotgunTexture.height);
        Mesh shotgun = meshes[0];
        shotgun.setTextures(new Texture[]{shotgunTexture});
        shotgunMesh = shotgun;
        Texture backpackTexture = Texture.load(backpackTex);
        meshes = Room.loadMeshes("/3d/backpack.3d", 5.0f, 5.0f, 5.0f, backpackTexture.width, backpackTexture.height);
        Mesh backpack = meshes[0];
        backpack.setTextures(new Texture[]{backpackTexture});
        backpackMesh = backpack;
        Texture plankTexture = Texture.load("/textures/grenade.png");
        // grenadeMesh is built from the plank model with a non-uniform scale of 2, 2 and 15.
        meshes = Room.loadMeshes("/3d/plank.3d", 2.0f, 2.0f, 15.0f, plankTexture.width, plankTexture.height);
        Mesh plank = meshes[0];
        plank.setTextures(new Texture[]{plankTexture});
        grenadeMesh = plank;
        hitBox = new BoundingBox(Normal);
        System.gc();
    }

    @Override
    public void paint(Graphics graphics) {
        if (GameAction.debugDraw) {
            // The result is ignored; the call is made so the box's screen bounds read next reflect
            // this soldier.
            hitBox.isInView(World.instance.graphics, World.instance.graphics.combineWithView(this.getBody().getTransform()), 0, 0, World.instance.graphics.width, World.instance.graphics.height);
            int left = hitBox.getMinX();
            int top = hitBox.getMinY();
            int boxWidth = hitBox.getMaxX() - left;
            int boxHeight = hitBox.getMaxY() - top;
            graphics.setColor(255, 0, 0);
            // Screen bounds are shifted by the viewport origin before drawing.
            graphics.drawRect(left + MainGameCanvas.viewportX, top + MainGameCanvas.viewportY, boxWidth, boxHeight);
        }
    }

    @Override
    public void shoot(World world) {
        // GameObject.tempMatrix is a shared scratch matrix, so its contents hold only until its
        // next use.
        Matrix matrix = GameObject.tempMatrix;
        matrix.copyFrom(this.getBody().getTransform());
        // Each bullet starts from the body's transform turned to face targetPos.
        Graphics3D.lookAt(matrix, this.targetPos.x, this.targetPos.y, this.targetPos.z);
        // shot volume fades with the distance to the camera
        if (this.weaponType == 0) {
            SoundEffects soundEffects;
            if (SoundEngine.sfxEnabled) {
                soundEffects = MainGameCanvas.loadSound("/sounds/effects/fx_usp.wav");
                // Example with maxVolume 100: a distance of 200 gives 100 - 50 = 50, while a
                // distance of 100 gives 0, which setVolume raises to 1.
                soundEffects.setVolume((int)(100.0f - MainGameCanvas.maxVolume * 100.0f / MainGameCanvas.game.getDistance(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, World.instance.graphics.getModelMatrix())));
                soundEffects.start();
            }
            // Each bullet gets three independent offsets in [0, spread); the bullet is spawned
            // even when sound is off.
            World.instance.getHouse().objects.addElement(new Bullet(matrix, 2, 30000, 2, ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), this.getBody().getHeight(), this));
        }
        if (this.weaponType == 1) {
            SoundEffects soundEffects;
            if (SoundEngine.sfxEnabled) {
                soundEffects = MainGameCanvas.loadSound("/sounds/effects/fx_ak47.wav");
                soundEffects.setVolume((int)(100.0f - MainGameCanvas.maxVolume * 100.0f / MainGameCanvas.game.getDistance(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, World.instance.graphics.getModelMatrix())));
                soundEffects.start();
            }
            World.instance.getHouse().objects.addElement(new Bullet(matrix, 2, 30000, 2, ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), this.getBody().getHeight(), this));
        }
        if (this.weaponType == 2) {
            SoundEffects soundEffects;
            if (SoundEngine.sfxEnabled) {
                soundEffects = MainGameCanvas.loadSound("/sounds/effects/fx_m1.wav");
                soundEffects.setVolume((int)(100.0f - MainGameCanvas.maxVolume * 100.0f / MainGameCanvas.game.getDistance(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, World.instance.graphics.getModelMatrix())));
                soundEffects.start();
            }
            // The shotgun passes 4 where pistol and rifle pass 2.
            World.instance.getHouse().objects.addElement(new Bullet(matrix, 4, 30000, 2, ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), ProjectBeta.random.nextInt(Math.abs(this.spread)), this.getBody().getHeight(), this));
        }
    }

    /**
     * While attacking, every 20 ticks the soldier re-picks its pose and movement. Rolls 12 to 19
     * out of 20 make it crouch (a 40% chance). strafeMode 1 and 2 step back or forward at
     * moveSpeed, 3 and 4 step sideways, and 0 keeps it still.
     */
    public void updateAnimation() {
        // Bound size is set before the pose re-roll below, so a new crouch changes it on the next
        // tick.
        this.setBoundSize(2000);
        if (this.sitting) {
            this.setBoundSize(1500);
        }
        if (this.mode == 2) {
            if (this.getAge() % 20 == 0) {
                this.sitting = false;
                int roll = ProjectBeta.random.nextInt(20);
                this.bodyImage.animation.frames = walkingWithRifle;
                if (this.weaponType == 0) {
                    this.bodyImage.animation.frames = walkingWithPistol;
                }
                this.bodyImage.animation.setElapsed(0);
                if (roll > 11) {
                    if (this.weaponType == 0) {
                        this.bodyImage.animation.frames = sittingWithPistol;
                        this.sitting = true;
                        this.bodyImage.animation.setElapsed(0);
                    }
                    // The shotgun shares the rifle's crouch frames.
                    if (this.weaponType == 2 || this.weaponType == 1) {
                        this.bodyImage.animation.frames = sittingWithRifle;
                        this.sitting = true;
                        this.bodyImage.animation.setElapsed(0);
                    }
                }
                this.strafeMode = ProjectBeta.random.nextInt(5);
            }
            // A crouched soldier does not move.
            if (!this.sitting) {
                if (this.strafeMode == 1) {
                    // A negative speed steps backward, and the negative elapsed time plays the
                    // walk cycle in reverse.
                    this.setSpeed(- (int)Soldier.moveSpeed);
                    this.bodyImage.animation.setElapsed(this.getAge() * - (int)Soldier.moveSpeed);
                }
                if (this.strafeMode == 2) {
                    this.setSpeed((int)Soldier.moveSpeed);
                    this.bodyImage.animation.setElapsed(this.getAge() * (int)Soldier.moveSpeed);
                }
                if (this.strafeMode == 3) {
                    this.getBody().accelerateSideways(- (int)Soldier.moveSpeed);
                    this.bodyImage.animation.setElapsed(this.getAge() * - (int)Soldier.moveSpeed);
                }
                if (this.strafeMode == 4) {
                    this.getBody().accelerateSideways((int)Soldier.moveSpeed);
                    this.bodyImage.animation.setElapsed(this.getAge() * (int)Soldier.moveSpeed);
                }
            }
        }
    }

    /**
     * Returns true when the target lies 120 degrees or more from the facing, using positions and
     * the forward axis (m02, m22) divided by WorldLoader.worldScale; target must be non-null.
     */
    @Override
    public boolean isBlocked() {
        int dirX = (int)(this.getBody().getTransform().m02 / WorldLoader.worldScale);
        int dirZ = (int)(this.getBody().getTransform().m22 / WorldLoader.worldScale);
        int heading = Matrix.computeAngle(0, 0, dirX, dirZ);
        int selfX = (int)(this.getBody().getTransform().tx / WorldLoader.worldScale);
        int selfZ = (int)(this.getBody().getTransform().tz / WorldLoader.worldScale);
        int targetX = (int)(this.target.getBody().getTransform().tx / WorldLoader.worldScale);
        int targetZ = (int)(this.target.getBody().getTransform().tz / WorldLoader.worldScale);
        int angleToTarget = MathUtils.getAnglez(selfX, selfZ, targetX, targetZ);
        // the target counts as visible only within 120 degrees of the heading
        if (Math.abs(Matrix.normalizeDegrees(angleToTarget - heading + 180) - 180) < 120) {
            return false;
        }
        return true;
    }

    public void updateAim() {
        // Cleared first so a stale true cannot survive a tick with no target.
        this.aimedAtTarget = false;
        if (this.target != null) {
            int heading = Matrix.normalizeDegrees(Matrix.computeAngle(0, 0, this.getBody().getTransform().m02, this.getBody().getTransform().m22));
            int selfX = (int)(this.getBody().getTransform().tx / WorldLoader.worldScale);
            int selfZ = (int)(this.getBody().getTransform().tz / WorldLoader.worldScale);
            int targetX = (int)(this.target.getBody().getTransform().tx / WorldLoader.worldScale);
            int targetZ = (int)(this.target.getBody().getTransform().tz / WorldLoader.worldScale);
            // Same gap computation as isBlocked with a 20-degree limit; here the heading comes
            // from unscaled m02 and m22.
            if (Math.abs(Matrix.normalizeDegrees(MathUtils.getAnglez(selfX, selfZ, targetX, targetZ) - heading + 180) - 180) < 20) {
                this.aimedAtTarget = true;
            }
        }
    }

    /**
     * Needs a target, aim within 20 degrees and no pause; it may throw a grenade and fires on
     * fireInterval ticks until ammoCount reaches maxShots.
     */
    void attackTarget() {
        if (this.target != null && this.aimedAtTarget && !this.isPaused) {
            if (ProjectBeta.random.nextInt(600) == 700 && this.weaponType == 1) {
                Matrix matrix = this.getBody().getTransform();
                Rocket rocket = new Rocket(matrix);
                rocket.matrix.ty += this.getBody().getHeight();
                rocket.speed = 2000;
                World.instance.getHouse().objects.addElement(rocket);
            }
            // A grenade is thrown on 1 tick in 300 while the target is visible, with a coin flip
            // choosing its boolean flag.
            if (ProjectBeta.random.nextInt(300) == 150 && this.canSee) {
                Matrix matrix;
                matrix = this.getBody().getTransform();
                Matrix targetMatrix = this.target.getBody().getTransform();
                int roll = ProjectBeta.random.nextInt(2);
                if (roll == 1) {
                    // The throw distance is the sum of the distances along each axis, not a true
                    // distance.
                    World.instance.getHouse().objects.addElement(new Grenade(this.getBody().getTransform(), true, this.getBody().getHeight(), Math.abs(matrix.tx - targetMatrix.tx) + Math.abs(matrix.ty - targetMatrix.ty) + Math.abs(matrix.tz - targetMatrix.tz)));
                }
                if (roll == 0) {
                    World.instance.getHouse().objects.addElement(new Grenade(this.getBody().getTransform(), false, this.getBody().getHeight(), Math.abs(matrix.tx - targetMatrix.tx) + Math.abs(matrix.ty - targetMatrix.ty) + Math.abs(matrix.tz - targetMatrix.tz)));
                }
            }
            // ammoCount is incremented before canSee is tested, so the burst count advances even
            // while the target is out of sight.
            if (this.getAge() % this.fireInterval == 0 && ++this.ammoCount < this.maxShots && this.canSee) {
                if (this.weaponType == 0) {
                    this.shoot(World.instance);
                }
                if (this.weaponType == 1) {
                    this.shoot(World.instance);
                }
                if (this.weaponType == 2) {
                    // Six calls give six pellets with independent random offsets, all counted as a
                    // single shot against maxShots.
                    for (int i = 0; i < 6; ++i) {
                        this.shoot(World.instance);
                    }
                }
            }
        }
    }

    /**
     * Scripted reactions tied to GameAction state and fixed world points.
     */
    public void handleInput() {
        // Message 91 is shown at most every 70 ticks, only after the action has been held over 10
        // ticks and while the soldier is within 2000 units of the point used as the lastAction 3
        // goal.
        if (GameAction.currentAction == 4 && GameAction.actionState == 1 && this.getAge() % 70 == 0 && GameAction.holdTicks > 10 && MainGameCanvas.game.isInRange(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, -30209, -3969, 9981, 2000)) {
            MainGameCanvas.showMessage(MainGameCanvas.messages[91]);
        }
        if (GameAction.currentAction == 6 && GameAction.triggerState == 1) {
            // Near the lastAction 5 goal, the soldier is sent on to a second point; arriving
            // within 2000 of it locks the action and queues message 92.
            if (MainGameCanvas.game.isInRange(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, 4561, 21500, 59000, 3000)) {
                this.targetPos.set(15985, 20600, 64911);
            }
            if (MainGameCanvas.game.isInRange(this.getBody().getTransform().tx, this.getBody().getTransform().ty, this.getBody().getTransform().tz, 15985, 20600, 64911, 2000)) {
                GameAction.actionLock = true;
                GameAction.pendingMessage = MainGameCanvas.messages[92];
            }
        }
    }

    /**
     * Writes the integer average of the portal's vertices into center. Example: x values 0, 100,
     * 100, 0 average to 50; a portal with no vertices would throw ArithmeticException.
     */
    public static void computeCenter(Portal portal, Vector3D center) {
        Vertex[] vertices = portal.getVertices();
        int sumX = 0;
        int sumY = 0;
        int sumZ = 0;
        for (int i = 0; i < vertices.length; ++i) {
            Vertex vertex = vertices[i];
            sumX += vertex.x;
            sumY += vertex.y;
            sumZ += vertex.z;
        }
        center.set(sumX / vertices.length, sumY / vertices.length, sumZ / vertices.length);
    }

    /**
     * Returns the first portal of room roomIndex whose linked room id equals linkId, or null;
     * roomIndex must be a valid index into getRooms().
     */
    public static Portal findPortal(House house, int roomIndex, int linkId) {
        Room room = house.getRooms()[roomIndex];
        Portal[] portals = room.getPortals();
        for (int i = 0; i < portals.length; ++i) {
            Portal portal = portals[i];
            if (portal.getRoom().getId() != linkId) continue;
            return portal;
        }
        return null;
    }

    /**
     * Recomputed every AI tick from GameAction state, starting from no goal at the origin; the
     * tested lastAction values differ, so at most one branch applies. With no match and no target,
     * the soldier faces the origin.
     */
    public void updateGoal() {
        this.hasGoal = false;
        this.targetPos.set(0, 0, 0);
        if (GameAction.lastAction == 0) {
            this.hasGoal = true;
            this.targetPos.set(24995, -9926, -79003);
        }
        if (GameAction.lastAction == 1) {
            this.hasGoal = true;
            this.targetPos.set(45123, -6784, -36772);
            if (!GameAction.sideFlag) {
                this.targetPos.set(14799, -4059, -15703);
            }
        }
        if (GameAction.lastAction == 3) {
            this.hasGoal = true;
            this.targetPos.set(-30209, -3969, 9981);
        }
        if (GameAction.lastAction == 4 && GameAction.actionFlags[1] == 3) {
            this.hasGoal = true;
            this.targetPos.set(10909, -29320, 62771);
        }
        if (GameAction.lastAction == 5 && GameAction.triggerState == 1) {
            this.hasGoal = true;
            this.targetPos.set(4561, 21500, 59000);
        }
        if (GameAction.lastAction == 14) {
            this.hasGoal = true;
            this.targetPos.set(-11147, 0, -13773);
            if (GameAction.actionFlags[0] == 1) {
                this.targetPos.set(-100005, -30600, -39047);
            }
        }
    }
}
