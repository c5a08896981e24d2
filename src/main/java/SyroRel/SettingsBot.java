/*
 * Shared base for computer-controlled characters. updatePhysics picks updateAlive or the
 * falling-over death sequence, adds gravity, then hands off to GameObject. Turning helpers write a
 * wanted forward direction into scratchA and call applyRotation to rebuild the body matrix. The
 * scratch vectors and ray are static and shared by all bots and by Rocket.aimAt, so they hold
 * values only within one call. The findNearest methods scan a Vector for the closest living object
 * of chosen types by squared body distance.
 */
package SyroRel;

import java.util.Vector;

public abstract class SettingsBot extends GameObject
{
	public static Ray ray=new Ray();
	public static Vector3D scratchA = new Vector3D();
	public static Vector3D scratchB = new Vector3D();
	public static Vector3D scratchC = new Vector3D();
	public static Vector3D scratchD = new Vector3D();
	/**
	 * Which way the body tips over on death; picked at random on respawn.
	 */
	public boolean turnLeft;
	/**
	 * Counts updateDead calls since death; reset on respawn.
	 */
	public int deathTicks;

	public void respawn(Vector3D position)
	{
		deathTicks = 0;
		turnLeft = ProjectBeta.random.nextInt(2) != 0;
		getBody().reset();
		getBody().getTransform().setTranslation(position.x, position.y, position.z);
	}
	
	public void idle(){}

	public void shoot(World world){}

	public boolean isBlocked(){return false;}

	// only re-evaluated every third tick
	protected final boolean hasChanged()
	{
		if (getAge() % 3 != 0)
		{
			return false;
		}
		return super.hasChanged();
	}

	protected final void renderTo(Graphics3D g, int allowDraw)
	{}
	
	public final void updatePhysics(World world)
	{
		if (!isDead())
		{
			updateAlive(world);
		}
		else
		{
			updateDead(world);
		}
		// Bots fall back onto the floor, as the player does: pushes and blasts lift them.
		getBody().getVelocity().y -= Player.GRAVITY;
		super.updatePhysics(world);
	}

	/**
	 * Flags each blood-spawning subtype before the knock-back and the base damage are applied.
	 */
	public final boolean applyDamage(GameObject source, int amount)
	{
		if(this instanceof FriendlySoldier)((FriendlySoldier)this).bloodPending=true;
		if(this instanceof Dog)((Dog)this).needsBloodSpawn=true;
		if(this instanceof Zombie)((Zombie)this).bloodPending=true;
		if(this instanceof Soldier)((Soldier)this).bloodPending=true;

		// Knock-back needs both a source and a grounded body; rockets pass null as the source, so
		// their damage never pushes.
		if (source != null)
		{
			if (getBody().isOnGround())
			{
				// knock the body away from the source
				Matrix m1 = this.getBody().getTransform();
				Matrix m2 = source.getBody().getTransform();
				// Direction from source to this body, per axis after dividing by
				// WorldLoader.worldScale.
				scratchA.set(
						(int) (m1.tx / WorldLoader.worldScale) -
							(int) (m2.tx / WorldLoader.worldScale),
						(int) (m1.ty / WorldLoader.worldScale) -
							(int) (m2.ty / WorldLoader.worldScale),
						(int) (m1.tz / WorldLoader.worldScale) -
							(int) (m2.tz / WorldLoader.worldScale));
				// The push is scaled to amount × radius / 100; for example, 100 damage on radius
				// 300 gives 300.
				scratchA.setLengthInfinity(
						amount * getBody().getRadius() / 100);
				Vector3D velocity = getBody().getVelocity();
				velocity.x += scratchA.x;
				velocity.y += scratchA.y;
				velocity.z += scratchA.z;
			}
		}
		return super.applyDamage(source, amount);
	}
	protected abstract void updateAlive(World world);

	protected void updateDead(World world)
	{
		deathTicks++;
		Matrix m = this.getBody().getTransform();
		// Each tick the body rolls 30 about x, frame-rate scaled, until m11 stops being positive,
		// which is when the up column no longer points upward.
		if (!turnLeft)
		{
			if (m.m11 > 0)
			{
				tempMatrix.setRotX(MainGameCanvas.FPS(30));
				m.multiplyBy(tempMatrix);
			}
		}
		if (turnLeft)
		{
			if (m.m11 > 0)
			{
				tempMatrix.setRotX(MainGameCanvas.FPS(-30));
				m.multiplyBy(tempMatrix);
			}
		}
		
		// From the 8th death tick the bot is removed; when corpses are shown, Soldiers and Zombies
		// first leave a Corpse built from the current transform.
		if (deathTicks > 7)
		{
			if (!MainGameCanvas.showCorpses)
			{
				world.getHouse().removeObject(this);
			}
			else
			{
				if (this instanceof Soldier)
					World.instance.getHouse().objects.addElement(new Corpse(Soldier.bodyMesh, this.getBody().getTransform(), Soldier.hitBox));
				if (this instanceof Zombie)
					World.instance.getHouse().objects.addElement(new Corpse(Zombie.mesh, this.getBody().getTransform(), Soldier.hitBox));
				world.getHouse().removeObject(this);
			}
		}
	}
	
	/**
	 * Adds offset to the depth of each render object of the mesh.
	 */
	public static void offsetObjects(Mesh mesh, int offset)
	{
		RenderObject[] o = mesh.getObjects();
		for (int i=0; i < o.length; ++i)
		{
			o[i].depth += offset;
		}
	}
	
	/**
	 * Casts from this bot's head height toward the target's origin, with the end given as an
	 * offset, in the room its state names; true when nothing blocks the ray.
	 */
	protected final boolean hasClearLine(House house, GameObject target)
	{
		Matrix matrix=target.getBody().getTransform();
		int X=matrix.tx,Y=matrix.ty,Z=matrix.tz;
		matrix = this.getBody().getTransform();
		ray.reset();
		ray.getStart().set(matrix.tx,matrix.ty + this.getBody().getHeight(),matrix.tz);


		ray.getEnd().set(X - matrix.tx, Y - matrix.ty, Z - matrix.tz);
		house.raycast(this.getState(), ray);
		if (!ray.isHit())
			return true;
		return false;
	}
	
	protected static long square(int x)
	{
		// Widens to long before multiplying, so values past 46340 do not overflow int.
		return (long) x * x;
	}

	public void turnToward(int x, int z)
	{
		// y is zeroed on both vectors so the turn stays horizontal; the 2000 blend turns the bot
		// only part way per call.
		scratchA.set(getBody().getTransform().m02, 0,
				getBody().getTransform().m22);
		scratchB.set(x - getBody().getTransform().tx, 0,
				z - getBody().getTransform().tz);
		scratchB.setLengthInfinity(16384);
		scratchA.lerp(scratchA, scratchB, 2000);
		applyRotation(getBody().getTransform());
	}

	// turns the matrix to face along scratchA, keeping it upright
	public static void applyRotation(Matrix m)
	{
		scratchA.setLengthInfinity(16384);
		// Skips the rebuild when every component is within 20 of the current forward column.
		if (isNear(scratchA.x, scratchA.y, scratchA.z,
				   m.m02, m.m12, m.m22))
		{
			return;
		}
		scratchC.set(0, 16384, 0);
		// Right axis = up × forward, shifted 14 bits to stay in 16384 fixed point.
		scratchD.cross(scratchC, scratchA, 14);
		scratchD.setLengthInfinity(16384);
		// A zero forward, or one parallel to up, gives no usable right axis, so the matrix is left
		// unchanged.
		if (scratchA.lengthSquared() == 0 || scratchD.lengthSquared() == 0)
		{
			return;
		}
		// Column 2 becomes forward, column 0 right, and column 1 world up.
		m.setColumn2(scratchA.x, scratchA.y, scratchA.z);
		m.setColumn0(scratchD.x, scratchD.y, scratchD.z);
		m.setColumn1(scratchC.x, scratchC.y, scratchC.z);
	}

	public static boolean isNear(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		return Math.abs(x0 - x1) < 20 && Math.abs(y0 - y1) < 20 &&
				Math.abs(z0 - z1) < 20;
	}
	
	public void seekPoint(int x, int y, int z)
	{
		scratchA.set(this.getBody().getTransform().m02,
				this.getBody().getTransform().m12,
				this.getBody().getTransform().m22);
		// Unlike turnToward, this includes height, and the offset is divided by worldScale before
		// setLength normalises it.
		scratchB.set((int) ((x - this.getBody().getTransform().tx) / 
								WorldLoader.worldScale),
				(int) ((y - this.getBody().getTransform().ty) / 
								WorldLoader.worldScale),
				(int) ((z - this.getBody().getTransform().tz) / 
								WorldLoader.worldScale));
		scratchB.setLength(16384);
		scratchA.lerp(scratchA, scratchB, 2000);
		applyRotation(this.getBody().getTransform());
	}
	
	public GameObject findNearest(Vector objects)
	{
		long nearestDistance = Long.MAX_VALUE;
		GameObject nearest = null;
		for (int i=0; i<objects.size(); ++i)
		{
			GameObject object = (GameObject) objects.elementAt(i);
			if (object.isDead())
			{
				continue;
			}
// Each flag is 1 for a matching type and -1 otherwise. It is compared with 1 under infighting or
// with 0 without it, and ±1 never equals 0. So Dogs and Soldiers count only with infighting, while
// FriendlySoldiers, Zombies and the Player always count. Returns null if nothing qualifies.
int dog1=1,dog2=1,soldier1=1;
if(!(object instanceof Dog))dog1=-1;


if(!(object instanceof Soldier))soldier1=-1;


if(!(object instanceof Dog))dog2=-1;
if((dog1==(MainGameCanvas.infighting?1:0)||dog2==(MainGameCanvas.infighting?1:0)||soldier1==(MainGameCanvas.infighting?1:0)||
(object instanceof FriendlySoldier)||
(object instanceof Zombie)||
(object instanceof Player))&&
			object!=this)
			{
				long distance = getBody().distanceSquared(object.getBody());
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = object;
				}
			}
		}
		
		return nearest;
	}
	
	public GameObject findNearestTarget(Vector objects)
	{
		long nearestDistance = Long.MAX_VALUE;
		GameObject nearest = null;
		for (int i=0; i<objects.size(); ++i)
		{
			GameObject object = (GameObject) objects.elementAt(i);
			if (object.isDead())
			{
				continue;
			}
			// Hostile kinds are Zombie, Dog, Soldier and Apache, with this bot excluded.
			if((GameAction.mode!=3&&object instanceof Apache||
			(object instanceof Zombie)||(object instanceof Dog)||(object instanceof Soldier)||(object instanceof Apache))

			&&
			object!=this)
			{
				long distance = getBody().distanceSquared(object.getBody());
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = object;
				}
			}
		}
		
		return nearest;
	}
	
	public GameObject findNearestFriend(Vector objects)
	{
		long nearestDistance = Long.MAX_VALUE;
		GameObject nearest = null;
		for (int i=0; i<objects.size(); ++i)
		{
			GameObject object = (GameObject) objects.elementAt(i);
			if (object.isDead())
			{
				continue;
			}

			// Friendly kinds are Soldier, Player, FriendlySoldier and Dog, with this bot excluded.
			if(((object instanceof Soldier)||(object instanceof Player)||
			(object instanceof FriendlySoldier)
			||
			(object instanceof Dog))
			&&
			object!=this)
			{
				long distance = getBody().distanceSquared(object.getBody());
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = object;
				}
			}
		}
		
		return nearest;
	}
}
