/*
 * Keeps the camera matrix for the current level and moves it each frame. The constructor picks a
 * start pose from GameAction.level. update then decays the shared MainGameCanvas.cameraShake, runs
 * the level 2 intro or the level 1 follow, and plays the level 4 cut scene, whose steps are keyed
 * on GameAction.scriptState[2]. traceCamera, which is also used by follow, turns a matrix's third
 * column toward a point over several frames and rebuilds the other two columns around it. shake
 * returns a jittered copy of an eye matrix.
 */
package SyroRel;

/**
 * Per-level camera that is set up in the constructor by GameAction.level and driven by update each
 * frame; levels other than 1, 2 and 4 get only an identity transform (level 22's follows its
 * cut-scene actor).
 */
public final class Camera {

    /**
     * Column 2 (m02, m12, m22) is the axis that traceCamera aims. moveForward steps along column 0
     * and moveSideways along column 2.
     */
    public Matrix transform;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Both room fields start at -1 on levels 1 and 2. followHouse passes lastRoom to findRoom as
     * the starting room.
     */
    private int lastRoom;
    private int currentRoom;
    public int offsetZ;
    public static boolean isIntro;
    /**
     * Starts at -1, so the first secondTick raises it to 0; introSequence resets it to -1 at each
     * phase change.
     */
    public int secondCounter;
    public int phase;
    public Light light;
    /**
     * Set only on level 4 and null otherwise. update's level 4 script and renderLight read it.
     */
    public Matrix orbitMatrix;
    /**
     * Reused scratch matrix: each shake call overwrites the matrix returned by the previous call.
     */
    private final Matrix shaken = new Matrix();

    public Camera(Vector3D position) {
        this.transform = new Matrix();
        if (GameAction.level == 1) {
            this.height = -15;
            this.offsetX = 500;
            this.offsetY = 1500;
            this.offsetZ = 400;
            this.lastRoom = -1;
            this.currentRoom = -1;
            // Level 1 keeps this rotation for good; update only replaces the position.
            this.transform.rotateY(180);
        }
        if (GameAction.level == 2) {
            this.height = -15;
            this.offsetX = 0;
            this.offsetY = 500;
            this.offsetZ = 0;
            this.lastRoom = -1;
            this.currentRoom = -1;
            this.secondCounter = -1;
            this.phase = 0;
            this.transform.setTranslation(34696, -5500, -28307);
            this.transform.rotateY(-50);
        }
        if (GameAction.level == 4) {
            this.orbitMatrix = new Matrix();
            this.light = new Light(0, 0, 0);
            // The level 4 camera transform stays at the constructor's default until the script
            // sets it in states 14 and 8.
            this.orbitMatrix.setTranslation(-30209, 50000, 80000);
        }
    }

    public final Matrix getTransform() {
        return this.transform;
    }

    /**
     * The eye moved at random by up to half of cameraShake on x and y, or the eye itself when the
     * view is still.
     */
    public final Matrix shake(Matrix eye) {
        // Worked example: a cameraShake of 500 gives amount 250, so nextInt(501) - 250 adds
        // between -250 and 250 to tx and to ty.
        int amount = MainGameCanvas.cameraShake / 2;
        if (amount <= 0) {
            return eye;
        }
        // Works on a copy, so the caller's eye matrix is never moved.
        shaken.copyFrom(eye);
        shaken.tx += ProjectBeta.random.nextInt(2 * amount + 1) - amount;
        shaken.ty += ProjectBeta.random.nextInt(2 * amount + 1) - amount;
        return shaken;
    }

    public final void update(Matrix matrix) {
        if (!GameAction.paused) {
            // A blast near the player or a hurt shakes the view; the shake dies away in a second.
            if (GameAction.explosionNear || GameAction.hurt) {
                // Math.max keeps a larger shake that is still running from being cut short by a
                // smaller one.
                MainGameCanvas.cameraShake = Math.max(MainGameCanvas.cameraShake,
                        GameAction.explosionNear ? 500 : 200);
                // Both flags are cleared, so each event adds shake only once.
                GameAction.explosionNear = GameAction.hurt = false;
            }
            // Subtracts the frame-scaled FPS(25) each frame and clamps at 0, so the value never
            // goes negative.
            MainGameCanvas.cameraShake = Math.max(MainGameCanvas.cameraShake - MainGameCanvas.FPS(25), 0);
            if (!GameAction.cutscene) {
                if (GameAction.level == 2 && !GameAction.introDone) {
                    this.introSequence();
                }
                if (GameAction.level == 1 && !GameAction.introDone) {
                    // Camera position follows the given matrix
                    this.transform.tx = matrix.tx;
                    this.transform.ty = matrix.ty;
                    this.transform.tz = matrix.tz;
                    this.transform.translateLocal(this.offsetX, this.offsetY, this.offsetZ);
                }
            }
            if (GameAction.cutscene && GameAction.level == 4) {
                // One-shot setup: state 14 places the camera and immediately moves the script on
                // to 15.
                if (GameAction.scriptState[2] == 14) {
                    this.transform.setRotX(89);
                    this.transform.setTranslation(-30970, -4000, 14800);
                    // Increment the state
                    GameAction.scriptState[2] = 15;
                }
                // Rewriting the shake to 500 every frame in states 15 and 16 keeps the decay above
                // from ever reaching 0.
                if (GameAction.scriptState[2] == 16 || GameAction.scriptState[2] == 15) {
                    MainGameCanvas.cameraShake = 500;
                }
                if (GameAction.scriptState[2] == 16) {
                    // scriptState[3] adds up frame times; the checks below run only after the
                    // total passes 5000.
                    GameAction.scriptState[3] += MainGameCanvas.frameTime;
                    if (GameAction.scriptState[3] > 5000) {
                        // Once m12 is above 1, the cut scene ends and the player's body takes a
                        // copy of the camera matrix. Until then, the branch below keeps tilting
                        // the camera by -10 on x while m12 is negative.
                        if (this.transform.m12 > 1) {
                            MainGameCanvas.gameState = 1;
                            GameAction.countdown = 1000;
                            GameAction.cutscene = false;
                            // Both spawners get cmode -117.
                            World.instance.spawners[0].cmode = -127 + 10;
                            World.instance.spawners[1].cmode = -127 + 10;
                            Player.instance.getBody().getTransform().copyFrom(this.transform);
                            MainGameCanvas.showMessage(MainGameCanvas.messages[75]);
                            MainGameCanvas.showMessage(MainGameCanvas.messages[76]);
                            MainGameCanvas.showMessage(MainGameCanvas.messages[77]);
                        }
                        if (this.transform.m12 < 0) {
                            GameObject.tempMatrix.setRotX(-10);
                            this.transform.multiplyBy(GameObject.tempMatrix);
                        }
                    }
                }
                // State 8 rebuilds the pose from identity every frame, so nothing from earlier
                // frames carries over.
                if (GameAction.scriptState[2] == 8) {
                    this.transform.setIdentity();
                    this.transform.setTranslation(-30970, -4000, 14800);
                    this.transform.rotateY(90);
                    this.transform.rotX(30);
                }
                if (GameAction.scriptState[2] == 6) {
                    // traceCamera points column 2 from the target toward the matrix's position, so
                    // a negative step moves the orbit point toward targets[0]. The camera is then
                    // aimed at the orbit point.
                    this.moveOrbit(-2000);
                    this.traceCamera(this.orbitMatrix, World.targets[0].transform.tx, World.targets[0].transform.ty, World.targets[0].transform.tz, 500);
                    this.traceCamera(this.transform, this.orbitMatrix.tx, this.orbitMatrix.ty, this.orbitMatrix.tz, 500);

                    // Once the orbit point is within 8000 of the target, the script moves to state
                    // 7 and an Explosion is added at the target. This happens once, because state
                    // 6 is left at the same moment.
                    if (MainGameCanvas.game.isInRange(this.orbitMatrix.tx,
                            this.orbitMatrix.ty, this.orbitMatrix.tz, World.targets[0].transform.tx,
                            World.targets[0].transform.ty, World.targets[0].transform.tz, 8000)) {
                        GameAction.scriptState[2] = 7;
                        World.instance.getHouse().objects.addElement(new Explosion(World.targets[0].transform.tx, World.targets[0].transform.ty, World.targets[0].transform.tz));
                    }

                }
                if (GameAction.scriptState[2] == 7) {
                    this.traceCamera(this.transform, World.targets[0].transform.tx, World.targets[0].transform.ty, World.targets[0].transform.tz, 500);
                }
            }
        }
    }

    /**
     * The final cut scene: the camera stands behind and above the actor (its matrix) and turns
     * toward him; World draws the level from it while the cut scene runs.
     */
    public final void follow(Matrix actor) {
        // In 14-bit fixed point, 16384 is 1.0. For example, with m02 = 16384 and m22 = 0, the
        // camera sits 6000 back on x, 0 on z, and 3000 up.
        this.transform.setTranslation(actor.tx - (actor.m02 * 6000 >> 14), actor.ty + 3000,
                actor.tz - (actor.m22 * 6000 >> 14));
        // Aims 1500 above the actor's origin, with a turn weight of 2000 per frame.
        traceCamera(this.transform, actor.tx, actor.ty + 1500, actor.tz, 2000);
    }

    public final void followHouse(House house) {
        // Uses the room from the previous call as the search start, so currentRoom only changes
        // when this is called.
        this.currentRoom = house.findRoom(this.lastRoom, this.transform.tx, this.transform.tz);
        this.lastRoom = this.currentRoom;
    }

    public final int getCurrentRoom() {
        return this.currentRoom;
    }

    // Intro script
    public void introSequence() {
        // The phases are checked with plain ifs in order, so the frame that switches phase also
        // runs the next phase's block once.
        if (this.phase == 0) {
            if (MainGameCanvas.secondTick) {
                this.secondCounter++;
            }
            if (this.secondCounter == 5) {
                this.phase = 1;
                this.transform.setTranslation(41493, -5500, -27163);
                this.transform.rotateY(90);
                this.secondCounter = -1;
            }

            // These per-frame steps are not scaled by FPS, unlike moveForward.
            this.transform.ty += 50;
            MainGameCanvas.introScrollY -= 3;
        }

        if (this.phase == 1) {
            if (MainGameCanvas.secondTick) {
                this.secondCounter++;
            }
            // Starting again from -1, phase 1 lasts eight secondTicks.
            if (this.secondCounter == 7) {
                this.phase = 2;
                this.transform.setTranslation(56377, -5500, -46993);
                this.transform.rotateY(90);
                this.secondCounter = -1;
            }
            this.moveForward(200);
            MainGameCanvas.introScrollX += 6;
        }
        if (this.phase == 2) {
            if (MainGameCanvas.secondTick) {
                this.secondCounter++;
            }
            // Nothing resets phase or secondCounter here; setting introDone is what stops update
            // from calling this again.
            if (this.secondCounter == 10) {
                // Reaching 10 takes eleven secondTicks in phase 2.
                GameAction.introDone = true;
                GameAction.state = 1;
                GameAction.frameCount = 0;
                GameAction.fadeLevel = 255;
                MainGameCanvas.startGame();
            }
            this.moveSideways(-300);
            MainGameCanvas.cameraShake = 500;
        }
    }

    public void moveForward(int amount) {
        // scaled by the length of the frame
        int delta = MainGameCanvas.FPS(amount);
        // Shifting right by 14 undoes the 14-bit scale. For example, m00 = 16384 with delta 200
        // adds 200 to tx.
        this.transform.tx += (this.transform.m00 * delta) >> 14;
        this.transform.tz += (this.transform.m20 * delta) >> 14;
    }

    public void moveSideways(int amount) {
        // scaled by the length of the frame
        int delta = MainGameCanvas.FPS(amount);
        // Moves along column 2, the axis that traceCamera aims.
        this.transform.tx += (this.transform.m02 * delta) >> 14;
        this.transform.tz += (this.transform.m22 * delta) >> 14;
    }

    public void renderLight(Graphics3D graphics) {
        // Draws only while level 4's script is in state 6, adding a new Smoke2 at the orbit point
        // on each call.
        if (GameAction.scriptState[2] == 6) {
            Matrix matrix = graphics.combineWithView(this.orbitMatrix);
            this.light.render(graphics, matrix);
            World.instance.getHouse().objects.addElement(new Smoke2(this.orbitMatrix.tx,
                    this.orbitMatrix.ty, this.orbitMatrix.tz, 50));
        }
    }

    public static void traceCamera(Matrix matrix, int ix, int iy, int iz, int s) {
        // scratchA starts as the matrix's current column 2.
        SettingsBot.scratchA.set(matrix.m02, matrix.m12, matrix.m22);
        // Each coordinate is divided by WorldLoader.worldScale before subtracting, so large world
        // values fit the vector maths.
        SettingsBot.scratchB.set(
                (int) (matrix.tx / WorldLoader.worldScale) - (int) (ix / WorldLoader.worldScale),
                (int) (matrix.ty / WorldLoader.worldScale) - (int) (iy / WorldLoader.worldScale),
                (int) (matrix.tz / WorldLoader.worldScale) - (int) (iz / WorldLoader.worldScale));

        // scratchB becomes the direction from the target to the matrix's position, scaled to
        // 16384.
        SettingsBot.scratchB.setLengthInfinity(16384);
        // Blends the old direction toward the new one, using the frame-scaled s as the weight,
        // then rescales the result to 16384.
        SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB,
                MainGameCanvas.FPS(s));
        SettingsBot.scratchA.setLengthInfinity(16384);

        // If the blended axis is close to the current one, the matrix is left unchanged.
        if (SettingsBot.isNear(SettingsBot.scratchA.x,
                SettingsBot.scratchA.y, SettingsBot.scratchA.z, matrix.m02,
                matrix.m12, matrix.m22)) {
            return;
        }
        SettingsBot.scratchC.set(matrix.m01, matrix.m11, matrix.m21);
        // Column 0 is rebuilt as the cross of the old column 1 with the new column 2. Column 1 is
        // then the cross of column 2 with column 0, so all three stay at right angles.
        SettingsBot.scratchD.cross(SettingsBot.scratchC, SettingsBot.scratchA,
                14);
        SettingsBot.scratchD.setLengthInfinity(16384);
        SettingsBot.scratchB.set(SettingsBot.scratchD.x,
                SettingsBot.scratchD.y, SettingsBot.scratchD.z);
        SettingsBot.scratchC.cross(SettingsBot.scratchA,
                SettingsBot.scratchB, 14);
        SettingsBot.scratchC.setLengthInfinity(16384);
        // If any rebuilt axis has zero length, the matrix keeps its old rotation.
        if (SettingsBot.scratchA.lengthSquared() != 0
                && SettingsBot.scratchD.lengthSquared() != 0
                && SettingsBot.scratchC.lengthSquared() != 0) {
            matrix.setColumn2(SettingsBot.scratchA.x,
                    SettingsBot.scratchA.y, SettingsBot.scratchA.z);
            matrix.setColumn0(SettingsBot.scratchD.x,
                    SettingsBot.scratchD.y, SettingsBot.scratchD.z);
            matrix.setColumn1(SettingsBot.scratchC.x,
                    SettingsBot.scratchC.y, SettingsBot.scratchC.z);
        }
    }

    public void moveOrbit(int amount) {
        // scaled by the length of the frame
        int delta = MainGameCanvas.FPS(amount);
        // Unlike moveForward, this moves on all three axes, so the orbit point can climb or drop.
        this.orbitMatrix.tx += (this.orbitMatrix.m02 * delta) >> 14;
        this.orbitMatrix.ty += (this.orbitMatrix.m12 * delta) >> 14;
        this.orbitMatrix.tz += (this.orbitMatrix.m22 * delta) >> 14;
    }
}
