package SyroRel;

/**
 * An aircraft that flies straight along its heading, fires rockets while near its target, then
 * jumps back to its start point and switches itself off once it reaches the drop site.
 */
public final class AirStrike
{
	public boolean lightweight;

	public Matrix transform;
	public Matrix rotation;

	public Vector3D target;

	public MeshImage bodyImage;

	public MeshImage rotorImage;

	public int launchCount;
	public boolean active;

	public BoundingBox bounds;

	/**
	 * Creates an airstrike rotated by the given angles. A lightweight airstrike
	 * has no rotor.
	 * 
	 * @param yRotation
	 *            rotation around the Y axis
	 * @param xRotation
	 *            rotation around the X axis
	 * @param lite
	 *            whether the airstrike is lightweight
	 */
	public AirStrike(int yRotation, int xRotation, boolean lite) {
		lightweight = lite;
		target = new Vector3D();
		active = false;
		launchCount = 0;

		transform = new Matrix();
		Matrix rotMatrix = new Matrix();

		// The Y rotation is applied first and the X rotation is multiplied in after it, so the X
		// tilt is taken relative to the yawed heading.
		transform.rotateY(yRotation);
		rotMatrix.setRotX(xRotation);
		transform.multiplyBy(rotMatrix);

		bodyImage = new MeshImage(Apache.bodyMesh, null);
		bounds = new BoundingBox(AnimationController.packVertices(new Mesh[]{Apache.bodyMesh}));
		if (!lightweight) {
			rotation = new Matrix();
			rotorImage = new MeshImage(Apache.rotorMesh, null);
		}
	}

	/**
	 * Draws the aircraft while it is active and in view; unless lightweight,
	 * the rotor mesh is drawn as well.
	 *
	 * @param g the graphics to draw with
	 */
	public final void render(Graphics3D g) {
		if (active) {
			Matrix render = g.combineWithView(transform);
			// Culled against the whole viewport before anything is drawn, so an off-screen
			// aircraft draws neither body nor rotor.
			if (!bounds.isInView(g, render, 0, 0, g.width, g.height))
				return;
			bodyImage.applyTransform(render);
			g.addObject(bodyImage);

			// The body is pushed back by 5000 in depth after it is queued.
			bodyImage.depth += 5000;
			if (lightweight)
				return;

			rotorImage.applyTransform(render);

			g.addObject(rotorImage);
		}
	}

	public void dispose() {
		bodyImage.reset();
		if (!lightweight) {
			rotorImage.reset();
			rotorImage = null;
		}

		bodyImage = null;
		transform = null;
		rotation = null;
		bounds.clearVertices();
		bounds = null;
		target = null;

	}

	/**
	 * Moves the aircraft forward.
	 * 
	 * @param speed
	 *            speed value scaled by the frame rate
	 */
	public void move(int speed) {
		// The speed value is scaled by the frame rate, so distance per second stays the same at
		// any frame rate.
		int step = MainGameCanvas.FPS(speed);
		// move forward
		transform.tx += (transform.m02 * step) >> 14;
		transform.tz += (transform.m22 * step) >> 14;
	}

	public void update() {
		if (active) {
			move(4000);
			if (!lightweight) {

				if (GameAction.mode == 18 && !lightweight) {
					rotation.rotateY(30);

					// Fires only within 40000 of the point (target.x, 30000, target.z). Nothing
					// here resets launchCount, so an aircraft fires at most nine rockets.
					if (MainGameCanvas.game.isInRange(transform.tx, transform.ty,
						transform.tz, target.x, 30000,
						target.z, 40000)
						&& launchCount < 9) {
						launchCount++;

						GameObject.tempMatrix.copyFrom(transform);
						// nextInt() % 5000 keeps the sign of nextInt(), so each axis is scattered
						// by anywhere in (-5000, 5000). The Y value is negated before lookAt.
						Graphics3D.lookAt(GameObject.tempMatrix,
							target.x
							+ ProjectBeta.random.nextInt()
							% 5000,
							-(target.y
							+ ProjectBeta.random.nextInt()
							% 5000), target.z
							+ ProjectBeta.random.nextInt()
							% 5000);

						// Aim straight at the target when a tank stands near it.
						for (int c = 0; c < World.instance.getHouse().getObjects().size(); c++) {
							Object o = World.instance.getHouse().getObjects()
								.elementAt(c);
							if (o instanceof Abrams) {
								if (MainGameCanvas.game.isInRange(((Abrams) o).getBody()
									.getTransform().tx, 0, ((Abrams) o).getBody().getTransform().tz,
									target.x, 0, target.z,
									5000))
								{
									// A tank within 5000 of the target on the ground plane
									// replaces the scattered aim with an exact aim at the target.
									GameObject.tempMatrix.copyFrom(transform);
									Graphics3D.lookAt(GameObject.tempMatrix,
										target.x, -target.y, target.z);
								}
							}

						}

						// Fire from a randomly chosen side of the aircraft.
						int rand = ProjectBeta.random.nextInt(2);
						// The launch point is 4000 to one side, 5000 below and 4000 behind the
						// aircraft, on either the left or the right.
						if (rand == 0)
							GameObject.tempMatrix.translateLocal(
								4000,
								-5000,
								-4000);
						if (rand == 1)
							GameObject.tempMatrix.translateLocal(
								-4000,
								-5000,
								-4000);

						// tempMatrix is a shared scratch matrix, so the rocket is built straight
						// after it is set up.
						World.instance.getHouse().objects
							.addElement(new Rocket(GameObject.tempMatrix,
								GameObject.tempMatrix.tx,
								GameObject.tempMatrix.ty,
								GameObject.tempMatrix.tz));
					}

					// If aircraft meets the dropSite, transfer him to start
					// site and switch himself off.
					if (MainGameCanvas.game.isInRange(transform.tx, transform.ty,
						transform.tz, target.x,
						30000, -250000, 8000)) {
						// Sends the aircraft back to z = 200000 at the target's x, ready for its
						// next run.
						transform.setTranslation(target.x,
							30000,
							200000);

						active = false;
					}

				}

				// In modes 6 and 7 the run is along x instead: the drop site is at x = 208000 and
				// the start point at x = -200000.
				if (GameAction.mode == 6 || GameAction.mode == 7) {
					rotation.rotateY(30);

					if (MainGameCanvas.game.isInRange(transform.tx, transform.ty,
						transform.tz, target.x, 30000,
						target.z, 40000)
						&& launchCount < 9) {
						launchCount++;

						GameObject.tempMatrix.copyFrom(transform);
						{
							Graphics3D.lookAt(GameObject.tempMatrix,
								target.x
								+ ProjectBeta.random.nextInt()
								% 5000,
								-(target.y
								+ ProjectBeta.random.nextInt()
								% 5000), target.z
								+ ProjectBeta.random.nextInt()
								% 5000);

							// Fire from a randomly chosen side of the
							// aircraft.
							int rand = ProjectBeta.random.nextInt(2);
							if (rand == 0)
								GameObject.tempMatrix.translateLocal(
									4000,
									-5000,
									-4000);
							if (rand == 1)
								GameObject.tempMatrix.translateLocal(
									-4000,
									-5000,
									-4000);

							World.instance.getHouse().objects
								.addElement(new Rocket(GameObject.tempMatrix,
									GameObject.tempMatrix.tx,
									GameObject.tempMatrix.ty,
									GameObject.tempMatrix.tz));
						}
					}

					// If airplane meets the dropSite, transfer him to start
					// site and switch himself off.
					if (MainGameCanvas.game.isInRange(transform.tx, transform.ty,
						transform.tz, 208000,
						30000, target.z, 8000)) {
						transform.setTranslation(-200000, 30000, target.z);

						active = false;
					}

				}
			}
		}
	}

}
