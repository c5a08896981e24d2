/*
 * Plays one of two scripted scenes while GameAction.sceneMode is 0: an opening scene with a
 * soldier body and rifle, or a final scene where the body walks toward a fixed point with the
 * camera following it. On each render it turns toward that point and queues its meshes. Only the
 * final scene sets finished, once the body comes within 3000 units of the point. When finished,
 * render marks the cut scene done, sets phase 1 and full fade, ends the cut scene on the canvas,
 * then releases the meshes and removes itself from the house.
 */
package SyroRel;

public final class CutSceneObjects extends GameObject {
    public MeshImage mainMesh;
    public MeshImage gunMesh;
    public boolean finished;
    public boolean finalScene;

    public CutSceneObjects(int x, int y, int z, boolean finalScene, int type) {
        super();

        // In any other scene mode both meshes stay null and finalScene stays false; render returns
        // early in that mode as well.
        if (GameAction.sceneMode != 0) {
            return;
        }

        this.finalScene = finalScene;
        if (!this.finalScene) {
            // The opening scene uses a body mesh plus a rifle mesh. The final scene uses only the
            // body mesh, so gunMesh stays null there.
            mainMesh = new MeshImage(Soldier.bodyMesh, new AnimationController(Soldier.walkingWithRifle, Soldier.bodyMesh));
            gunMesh = new MeshImage(Soldier.rifleMesh, null);
            this.getBody().getTransform().setTranslation(x, y, z);
        }

        if (this.finalScene) {
            mainMesh = new MeshImage(Soldier.bodyMesh, new AnimationController(Soldier.Normal, Soldier.bodyMesh));
            // The final scene always starts from this fixed position and ignores x, y and z.
            this.getBody().getTransform().setTranslation(26998, -12000, -86946);
        }
    }

    @Override
    public final void releaseResources() {
        // Release must follow the same finalScene split as construction, since gunMesh exists
        // only when finalScene is false.
        if (finalScene) {
            mainMesh.reset();
            mainMesh = null;
        }

        if (!finalScene) {
            mainMesh.reset();
            mainMesh = null;
            gunMesh.reset();
            gunMesh = null;
        }

        World.instance.getHouse().removeObject(this);
    }

    @Override
    public final void render(Graphics3D graphics, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (GameAction.sceneMode != 0) {
            return;
        }

        if (GameAction.cutSceneDone) {
            return;
        }

        if (!finished) {
            if (!finalScene) {
                // Heading, health and bounds are reapplied each frame. Both meshes take the same
                // transform, so the rifle moves with the body.
                turnToward(25998, -77489);
                setHealth(5);
                setBoundSize(Soldier.meshSize);

                Matrix transform = graphics.combineWithView(getBody().getTransform());
                mainMesh.applyTransform(transform);
                graphics.addObject(mainMesh);

                mainMesh.depth += 2500;

                gunMesh.applyTransform(transform);
                graphics.addObject(gunMesh);

                gunMesh.depth += 2500;
            }

            if (finalScene) {
                // Arrival is checked before moving this frame, so the arriving frame stops the
                // speed and animation updates.
                finished = isWithinRange(getBody().getTransform().tx, getBody().getTransform().ty, getBody().getTransform().tz, 25998, -7740, -77489);

                if (!finished) {
                    setSpeed(60);
                    // Animation time grows by 120 per tick of age, and speed 60 is set only while
                    // the body is still walking.
                    mainMesh.animation.setElapsed(getAge() * 120);
                }

                turnToward(25998, -77489);
                setHealth(5);
                setBoundSize(Soldier.meshSize);

                Matrix transform = graphics.combineWithView(getBody().getTransform());
                mainMesh.applyTransform(transform);
                // the frame that ends the scene releases the mesh below, so it is not queued then
                if (!finished) {
                    graphics.addObject(mainMesh);
                }

                mainMesh.depth += 2500;
                World.instance.camera.follow(this.getBody().getTransform());
                // Each frame of the final scene lowers the canvas cut-scene timer by 5.
                MainGameCanvas.cutSceneTimer -= 5;
            }
        }

        if (finished) {
            // Setting cutSceneDone makes later render calls return early, so this block and the
            // release run only once.
            GameAction.cutSceneDone = true;
            GameAction.phase = 1;
            GameAction.phaseTimer = 0;
            GameAction.fadeLevel = 255;
            MainGameCanvas.endCutScene();
            releaseResources();
        }
    }

    /**
     * Blends the current horizontal forward direction (m02, m22) toward the direction to (posX,
     * posZ), divided by worldScale and passed through setLengthInfinity(16384), by a
     * frame-rate-scaled factor, then writes the rotation back. Both vectors are SettingsBot's
     * shared scratch vectors.
     */
    public void turnToward(int posX, int posZ) {
        SettingsBot.scratchA.set(this.getBody().getTransform().m02, 0, this.getBody().getTransform().m22);
        SettingsBot.scratchB.set((int) ((posX - this.getBody().getTransform().tx) / WorldLoader.worldScale), 0, (int) ((posZ - this.getBody().getTransform().tz) / WorldLoader.worldScale));
        SettingsBot.scratchB.setLengthInfinity(16384);
        SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, MainGameCanvas.FPS(2000));
        SettingsBot.applyRotation(this.getBody().getTransform());
    }

    public boolean isWithinRange(int px, int py, int pz, int qx, int qy, int qz) {
        final int THRESHOLD = 3000;

        final int dx = qx - px;
        final int dy = qy - py;
        final int dz = qz - pz;

        // After this per-axis reject each difference is at most 3000, so the sum of squares stays
        // within 27,000,000 and cannot overflow an int.
        if (Math.abs(dx) > THRESHOLD || Math.abs(dy) > THRESHOLD || Math.abs(dz) > THRESHOLD) {
            return false;
        }

        final int distSquared = dx * dx + dy * dy + dz * dz;
        // For differences of 2000, 2000 and 1000 the sum is 9,000,000, which equals 3000 squared,
        // so the point counts as in range.
        return distSquared <= THRESHOLD * THRESHOLD;
    }
}
