/*
 * A rocket flies along its matrix's forward column, leaves a smoke trail and blows up when it
 * strikes a wall, the floor, a unit or a vehicle, or when it gets too old. tick calls update,
 * which either sets exploded or moves the rocket. It then calls explode, which acts on that flag:
 * it spawns an Explosion, damages units in range, releases the ray, light and matrix, and removes
 * the rocket from the house's object list. Rockets with fromPlayer unset travel against the column
 * and can steer toward Apaches and hit them.
 */
package SyroRel;

import java.util.Vector;

public final class Rocket
{

	public Matrix matrix = new Matrix();
	public boolean exploded, fromPlayer, guided;
	public Light light;
	public int age;
	public Ray ray = new Ray();
	public int speed;

	/**
	 * An enemy-fired rocket starts at the given transform, raised by the player's body height, and
	 * moves against its forward column.
	 */
	public Rocket(Matrix transform)
	{
		if (transform != null)
			matrix.copyFrom(transform);

		light = new Light(0, 0, 0);

		matrix.ty += Player.instance.getBody().getHeight();
		exploded = false;
		fromPlayer = false;
		guided = false;
		age = 0;
		speed = 2000;
	}

	public Rocket(Matrix transform, int x, int y, int z)
	{
		if (transform != null)
			matrix.copyFrom(transform);
		light = new Light(0, 0, 0);

		matrix.tx = x;
		matrix.ty = y;
		matrix.tz = z;
		exploded = false;
		fromPlayer = true;
		age = 0;
		guided = false;
		speed = 2000;
	}

	/**
	 * Blends the forward column toward the direction pointing away from the target, normalised to
	 * 16384. Enemy rockets move by minus speed, so this steers their flight at the target. The
	 * blend is written into the shared SettingsBot scratch vectors, which applyRotation then
	 * reads.
	 */
	public void aimAt(int x, int y, int z)
	{
		SettingsBot.scratchA.set(matrix.m02, matrix.m12, matrix.m22);
		SettingsBot.scratchB.set(-(x - matrix.tx), -(y - matrix.ty), -(z - matrix.tz));
		SettingsBot.scratchB.setLengthInfinity(16384);
		SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, 500);
		SettingsBot.applyRotation(matrix);
	}

	public final void render(Graphics3D g)
	{
		if (!exploded)
		{
			Matrix transform = g.combineWithView(matrix);
			light.render(g, transform);
		}


	}

	/**
	 * Step is frame-rate scaled; the column is 14-bit fixed point (16384 = 1.0), so a step of 2000 with
	 * m02 16384 moves tx by 2000.
	 */
	public void move(int step)
	{
		step = MainGameCanvas.FPS(step);
		matrix.tx += (step * matrix.m02) >> 14;
		// Adds vertical jitter: Java's remainder keeps the sign of the dividend, so nextInt() %
		// 500 lies in -499..499.
		matrix.ty += ((step * matrix.m12) >> 14) + ProjectBeta.random.nextInt() % 500;
		matrix.tz += (step * matrix.m22) >> 14;
	}

	public void release()
	{
		ray.dispose();
		ray = null;
		light.dispose();
		light = null;
		matrix = null;
	}

	public void update()
	{
		if (!exploded)
		{
			Matrix transform = matrix;
			ray.reset();
			ray.getStart().set(transform.tx, transform.ty, transform.tz);
			// The end is an offset from the start, set to twice the negated column; for example,
			// m02 16384 gives -32768 on x.
			ray.getEnd().set(-transform.m02 << 1, -transform.m12 << 1, -transform.m22 << 1);
			ray.reset();
			int room = World.instance.getHouse().findRoom(-1, transform.tx, transform.tz);
			World.instance.getHouse().raycast(room, ray);
			if (ray.isHit())
				ray.getEnd().copy(ray.getHitVector());
			int range = 55;
			long distance;
			Vector3D start = ray.getStart();
			// If the hit point lies within 55 of the probe segment, the squared distance from the
			// start to the hit point is kept; otherwise the sentinel 8147483 stands for no hit.
			if ((distance = MathUtils.distSqToSegmentDir(ray.getHitPoint(), ray.getStart(), ray.getEnd())) < range * range)
				distance = (long) (ray.getHitPoint().x - start.x) * (ray.getHitPoint().x - start.x) + (long) (ray.getHitPoint().y - start.y) * (ray.getHitPoint().y - start.y) + (long) (ray.getHitPoint().z - start.z) * (ray.getHitPoint().z - start.z);
			else
				distance = 8147483;


			// Any hit closer than about 2854 units explodes: a hit 2000 away gives 4000000, which
			// is below the sentinel, while one 3000 away gives 9000000 and is ignored.
			if (distance < 8147483)
				exploded = true;

			// Player rockets also explode near the floor; x and z are passed as 0, so only height
			// is compared, within 2000.
			if (fromPlayer)
				if (MainGameCanvas.game.isInRange(0, transform.ty, 0, 0, World.instance.getHouse().getFloorHeight(room, transform.tx, transform.ty, transform.tz), 0, 2000))
					exploded = true;
			Vector vector = World.instance.getHouse().getObjects();
			for (int i = 0; i < vector.size(); i++)
			{
				Object object = vector.elementAt(i);
				if (!((GameObject) object).isDead())
				{
					if (object instanceof FriendlySoldier || object instanceof Abrams || object instanceof Zombie || object instanceof Dog || object instanceof Soldier)
					{
						Character body;
						Matrix bodyMatrix = (body = ((GameObject) object).getBody()).getTransform();
						if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, bodyMatrix.tx, bodyMatrix.ty + body.getHeight(), bodyMatrix.tz, body.getHeight()))
							exploded = true;
					}
				}

				// Only enemy rockets look for Apaches: they steer if guided, and within 5000 they
				// deal 500 damage at once and explode.
				if (!fromPlayer)
					if (object instanceof Apache)
					{
						if (!((GameObject) object).isDead())
						{
							Character body;
							Matrix bodyMatrix = (body = ((GameObject) object).getBody()).getTransform();
							if (guided)
								aimAt(bodyMatrix.tx, bodyMatrix.ty, bodyMatrix.tz);
							if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, bodyMatrix.tx, bodyMatrix.ty + body.getHeight(), bodyMatrix.tz, 5000))
								if (!fromPlayer)
								{
									((GameObject) object).applyDamage(null, 500);
									exploded = true;
								}
						}
					}
			}
			// A live Ural in range is destroyed and detonates the rocket, while a Car in range
			// gets health -1 without stopping it.
			for (int j = 0; j < World.instance.getHouse().objects.size(); j++)
			{
				Object object = World.instance.getHouse().objects.elementAt(j);
				if (object instanceof Ural)
					if (((Ural) object).health > 1)
						if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, ((Ural) object).transform.tx, ((Ural) object).transform.ty, ((Ural) object).transform.tz, 5000))
						{
							((Ural) object).health = 0;
							((Ural) object).destroyed = true;
							exploded = true;
						}
				if (object instanceof Car)
					if (MainGameCanvas.game.isInRange(transform.tx, transform.ty, transform.tz, ((Car) object).transform.tx, ((Car) object).transform.ty, ((Car) object).transform.tz, 5000))
						((Car) object).health = -1;
			}
			// Enemy rockets travel against the column and player rockets along it; both fastMode
			// branches make the same call, so each update moves the rocket once.
			if (!fromPlayer)
			{
				if (MainGameCanvas.fastMode)
					move(-speed);
				if (!MainGameCanvas.fastMode)
					move(-speed);
			}
			if (fromPlayer)
			{
				if (MainGameCanvas.fastMode)
					move(speed);
				if (!MainGameCanvas.fastMode)
					move(speed);
			}
			World.instance.getHouse().objects.addElement(new Smoke2(transform.tx, transform.ty, transform.tz, ProjectBeta.random.nextInt(26) + 25));
		}

		// This runs even after explosion; the check comes before the increment, so the 101st
		// update forces the explosion.
		if (age == 100)
			exploded = true;
		age++;
	}

	public void explode()
	{
		if (exploded)
		{
			World.instance.getHouse().objects.addElement(new Explosion(matrix.tx, matrix.ty, matrix.tz));
			Vector vector = World.instance.getHouse().getObjects();
			for (int i = 0; i < vector.size(); i++)
			{
				Object object = vector.elementAt(i);
				if (!((GameObject) object).isDead())
				{
					// Units, the player included, within 5000 take 100 damage, but only if
					// isClearShot finds no wall between them and the blast.
					if (object instanceof Player || object instanceof Abrams || object instanceof FriendlySoldier || object instanceof Dog || object instanceof Zombie || object instanceof Soldier)
					{
						Character body;
						Matrix bodyMatrix = (body = ((GameObject) object).getBody()).getTransform();
						if (MainGameCanvas.game.isInRange(matrix.tx, matrix.ty, matrix.tz, bodyMatrix.tx, bodyMatrix.ty + body.getHeight(), bodyMatrix.tz, 5000))
							if (isClearShot((GameObject) object))
								((GameObject) object).applyDamage(null, 100);
					}
				}

				if (!fromPlayer)
					if (object instanceof Apache)
					{
						if (!((GameObject) object).isDead())
						{
							Character body;
							Matrix bodyMatrix = (body = ((GameObject) object).getBody()).getTransform();
							if (MainGameCanvas.game.isInRange(matrix.tx, matrix.ty, matrix.tz, bodyMatrix.tx, bodyMatrix.ty + body.getHeight(), bodyMatrix.tz, 5000))
								if (!fromPlayer)
									((GameObject) object).applyDamage(null, 100);
						}
					}
			}
			release();
			World.instance.getHouse().objects.removeElement(this);
		}
	}

	public void tick(World world)
	{
		// update runs first, so a collision found this tick detonates in the same tick.
		update();
		explode();
	}

	/**
	 * Traces from the unit's body, raised by its height, to the rocket's position, passing the
	 * unit's state as the room just as update passes its room index; true means the ray hit
	 * nothing.
	 */
	public boolean isClearShot(GameObject from)
	{
		int height;
		House house=World.instance.getHouse();
		int X=matrix.tx,Y=matrix.ty,Z=matrix.tz;
		height = from.getBody().getHeight();
		// tanks are traced from twice their body height
		if (from instanceof Abrams)
			height += from.getBody().getHeight();
		Matrix bodyMatrix = from.getBody().getTransform();
		GameAction.ray.reset();
		GameAction.ray.getStart().set(bodyMatrix.tx, bodyMatrix.ty + height, bodyMatrix.tz);
		GameAction.ray.getEnd().set(X - bodyMatrix.tx, Y - bodyMatrix.ty, Z - bodyMatrix.tz);
		house.raycast(from.getState(), GameAction.ray);
		if (!GameAction.ray.isHit())
			return true;
		return false;
	}

}
