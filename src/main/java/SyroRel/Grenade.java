/*
 * A thrown grenade simulated in integer world units. The constructor places it and gives it a
 * starting velocity along its matrix's third column. Each world update reaches tick, which ages it
 * and runs three update substeps: gravity, a sphere collision against the house, bounce or
 * push-off, ground friction, a rolling rotation and a smoke trail. Once age passes 51 it either
 * calls explode, which deals area damage and wrecks vehicles, or calls wakeNearbyEnemies and
 * spawns a plain Explosion. Both paths dispose it and remove it from the house objects. It shares
 * scratch state with other classes: Character.tempVector, SettingsBot.scratchA,
 * GameObject.tempMatrix and GameAction.ray.
 */
package SyroRel;

import java.util.Vector;

public final class Grenade
{
	public boolean armed;

	/**
	 * Shared by all grenades: each new grenade resets it to 0, and wakeNearbyEnemies sets it to
	 * 255 when the player sees a grenade.
	 */
	public static int alertLevel;
	/**
	 * Must be assigned before any Grenade is constructed, because the constructor builds the
	 * sprite from it.
	 */
	public static Mesh mesh;
	public Matrix position = new Matrix();
	public Vector3D velocity = new Vector3D();
	/**
	 * Drives the spawn lift, the collision sphere, the per-substep speed cap of 240 (300 * 0.8),
	 * gravity of 30 per substep and the render offset.
	 */
	public int radius = 300;
	/**
	 * Counts ticks, with four per tick on the ground. Rendering and smoke stop at 50 and
	 * detonation happens once it exceeds 51.
	 */
	public int age = 0;
	public boolean explodeOnImpact;
	public MeshImage sprite;
	public Matrix scratchPosition = new Matrix();

	public boolean onGround;

	/**
	 * The orientation is copied and the translation is raised by yDrop + radius. With a null
	 * position the default matrix is kept before accelerate reads its third column.
	 */
	public Grenade(Matrix position, boolean explodeOnImpact, int yDrop, int speed)
	{
		this.explodeOnImpact = explodeOnImpact;
		this.onGround = false;
		sprite = new MeshImage(mesh, null);
		if (position != null)
		{
			this.position.copyFrom(position);
			this.position.setTranslation(position.tx, position.ty + yDrop + radius, position.tz);
			scratchPosition.copyFrom(position);
		}
		alertLevel = 0;
		accelerate(speed);
	}

	/**
	 * Shifts position radius units back along its local z, queues the sprite, then shifts it
	 * forward again. Without the restore, the physics position would drift by radius every frame.
	 */
	public void render(Graphics3D g)
	{
		if (age < 50)
		{
			scratchPosition.setTranslation(position.tx, position.ty, position.tz);
			scratchPosition.translateLocal(0, 0, -radius);
			position.setTranslation(scratchPosition.tx, scratchPosition.ty, scratchPosition.tz);
			sprite.applyTransform(g.combineWithView(position));
			g.addObject(sprite);
			sprite.alternateTransform = position;
			sprite.depth += 8000;
			scratchPosition.translateLocal(0, 0, radius);
			position.setTranslation(scratchPosition.tx, scratchPosition.ty, scratchPosition.tz);

		}
	}

	/**
	 * Must be the last call on this object, because update, render and accelerate dereference the
	 * nulled fields.
	 */
	public void dispose()
	{
		position = null;
		scratchPosition = null;
		velocity = null;
		sprite.reset();
		sprite = null;
	}

	public void update()
	{
		onGround = false;
		int oldX = position.tx;
		int oldZ = position.tz;
		// Velocity passes through MainGameCanvas.FPS before use. The stored velocity itself is
		// left unscaled.
		Character.tempVector.set(MainGameCanvas.FPS(velocity.x), MainGameCanvas.FPS(velocity.y), MainGameCanvas.FPS(velocity.z));

		// Keeps each step no longer than 240, under the 300 collision radius, so the sphere test
		// runs at most 240 units from the previous position.
		int maxSpeed = (int) (radius * 0.8f);

		if (Character.tempVector.lengthSquared() > maxSpeed * maxSpeed)
		{

			Character.tempVector.setLength(maxSpeed);
		}

		position.tx += Character.tempVector.x;
		position.ty += Character.tempVector.y;
		position.tz += Character.tempVector.z;

		int groundIndex = World.instance.getHouse().findRoom(-1, position.tx, position.tz);
		// The sweep works on the sphere centre, which sits one radius above position.ty. The radius
		// is subtracted back below after the collider adjusts the centre.
		Character.tempVector.set(position.tx, position.ty + radius, position.tz);
		boolean groundCollision = false;
		if (World.instance.getHouse().collideSphere(groundIndex, Character.tempVector, radius))
		{
			groundCollision = true;
			if (SphereCast.lastHit != null)
			{


				// A hit whose normalY is strictly between -2048 and 2048 replaces velocity with a
				// push-off vector. A hit above 2048 reverses vertical velocity. Both leave
				// groundCollision false, so gravity still applies. Any other hit counts as resting
				// on ground.
				if (SphereCast.lastHit.normalY < 2048 && SphereCast.lastHit.normalY > -2048)
				{
					SettingsBot.scratchA.copy(Character.tempVector);
					pushAway(SettingsBot.scratchA, position);
					velocity.copy(SettingsBot.scratchA);
					groundCollision = false;
				}
				if (SphereCast.lastHit.normalY > 2048)
				{
					velocity.y = -velocity.y;
					groundCollision = false;
				}

			}
			// Takes the collider-adjusted sphere centre, lowered by radius back to the position's
			// height.
			position.tx = Character.tempVector.x;
			position.ty = Character.tempVector.y - radius;
			position.tz = Character.tempVector.z;
		}


		if (groundCollision == false)
		{
			// Gravity of 30 per substep, which adds up to 90 per tick.
			velocity.y -= radius / 10;
		}

		if (groundCollision == true)
		{
			onGround = true;
			// Friction removes a quarter per substep: 100 becomes 75, and -100 becomes -75 since
			// -100 >> 2 is -25. Because 3 >> 2 is 0, a value of 3 would never shrink, so the
			// checks below zero ±3.
			velocity.x -= velocity.x >> 2;
			velocity.y -= velocity.y >> 2;
			velocity.z -= velocity.z >> 2;
			if (velocity.x == -3 || velocity.x == 3)
			{
				velocity.x = 0;
			}
			if (velocity.y == -3 || velocity.y == 3)
			{
				velocity.y = 0;
			}
			if (velocity.z == -3 || velocity.z == 3)
			{
				velocity.z = 0;
			}
		}

		int dx = position.tx - oldX;
		int dz = position.tz - oldZ;
		// Computes the horizontal distance moved, since 1/invSqrt(d²) is d. A 300-unit move gives
		// rotX(100), so the grenade rolls in proportion to how far it travels.
		float distance = 1.0f / MathUtils.invSqrt((float) (dx * dx + dz * dz));
		float rotAngle = distance / 3;
		GameObject.tempMatrix.setRotX((int) rotAngle);
		position.multiplyBy(GameObject.tempMatrix);

		// Each substep adds a stationary smoke puff 50 above the grenade, giving three per tick
		// until age 50.
		if (age < 50)
		{
			Smoke2 smoke = new Smoke2(position.tx, position.ty + 50, position.tz, 0);
			smoke.stationary = true;
			smoke.sprite.setFog(15);
			smoke.sprite.setTextures(new Texture[] {Texture.loadSmoothed("/textures/grenade_track.png")});
			World.instance.getHouse().objects.addElement(smoke);
		}
	}

	/**
	 * Rewrites vel as the offset from mtx's translation to vel, with Y negated, scaled to length
	 * 600 minus the distance. For an offset of (200,0,0) the distance is 200, so vel becomes
	 * (400,0,0). If the point lies beyond 600 on any axis or in distance, vel is left unchanged. A
	 * zero offset becomes (1,0,0) scaled to 600.
	 */
	public static void pushAway(Vector3D vel, Matrix mtx)
	{
		int maxDistance = 600;

		int dX = vel.x - mtx.tx;
		int dY = -(vel.y - mtx.ty);
		int dZ = vel.z - mtx.tz;

		if (Math.abs(dX) > maxDistance || Math.abs(dY) > maxDistance || Math.abs(dZ) > maxDistance) 
			return;

		long distSq = (long) dX * dX + (long) dY * dY + (long) dZ * dZ;
		if (distSq < maxDistance * maxDistance)
		{
			int dist = 0;
			if (distSq != 0)
				dist = (int) (1 / MathUtils.invSqrt(distSq));
			else dX = 1;

			int magnitude = (int) (maxDistance - dist);
			vel.set(dX, dY, dZ);
			vel.setLength(magnitude);
		}
	}


	/**
	 * Adds throttle times the third column, shifted right by 14. With m22 = 16384 and throttle
	 * 200, z gains 200.
	 */
	public void accelerate(int throttle)
	{
		velocity.x += (position.m02 * throttle) >> 14;
		velocity.y += (position.m12 * throttle) >> 14;
		velocity.z += (position.m22 * throttle) >> 14;
	}

	/**
	 * Every element of the objects vector is cast to GameObject, so it must hold only GameObjects.
	 * Damage is clamp((30 - distance) * 7, 0, 100): distance 20 gives 70, and 30 or more gives 0.
	 */
	public void explode()
	{
		World.instance.getHouse().objects.addElement(new Explosion(position.tx, position.ty, position.tz));

		Vector v = World.instance.getHouse().getObjects();
		for (int i = 0; i < v.size(); i++)
		{
			Object obj = v.elementAt(i);

			if (((GameObject) obj).isDead() || (!(obj instanceof Player
				|| obj instanceof Dog || obj instanceof Zombie || obj instanceof FriendlySoldier || obj instanceof Soldier)))
			{
				continue;
			}
			Character body = ((GameObject) obj).getBody();
			Matrix mx = body.getTransform();
			
			if (MainGameCanvas.game.isInRange(position.tx, position.ty, position.tz, mx.tx, mx.ty + body.getHeight(), mx.tz, 10000))   
			{
				if (!isPathClear((GameObject) obj))
				{
					continue;
				}
				float distance = MainGameCanvas.game.getDistance(position.tx, position.ty, position.tz, mx);
				float damage = 30.0f - distance;
				damage *= 7f;
				damage = Math.max(damage, 0.0f);
				damage = Math.min(damage, 100.0f);
				((GameObject) obj).applyDamage(null, (int) damage);
				
				if (obj instanceof Player && Player.instance.isDead())
				{
					MainGameCanvas.deathCause  = 1;
					
				}
				
			}
		}
		
		
		// Within 5000, a Ural whose state is above 1 gets state 0 and is marked exploded, and a
		// Car's health is set to -1.
		for ( int i = 0 ; i < World.instance.getHouse().objects.size() ; i++ )
		{
						Object object = World.instance.getHouse().objects.elementAt(i);
						
						if ( object instanceof Ural)
						{
							if ( ((Ural)object).state > 1 )
							{
								if (MainGameCanvas.game.isInRange(position.tx, position.ty, position.tz, ((Ural)object).transform.tx, ((Ural)object).transform.ty, ((Ural)object).transform.tz, 5000)) 
								{
															
														((Ural)object).state = 0;
														((Ural)object).exploded = true;
								}
							}	
						}
						
						if (object instanceof Car)
						{
							if (MainGameCanvas.game.isInRange(position.tx, position.ty, position.tz, ((Car)object).transform.tx, ((Car)object).transform.ty, ((Car)object).transform.tz, 5000)) 
								{
										
														((Car)object).health = -1;
								}
						}
		}
		
		
		dispose();
		World.instance.getHouse().objects.removeElement(this);
		
		if (GameAction.key == 32 && GameAction.keyStates[0] == 7) 
			{
				GameAction.keyStates[0] = 8;
			}
	}

	/**
	 * onGround holds the result of the previous tick's last substep. A grenade airborne throughout
	 * detonates after 52 ticks, and one resting from the start detonates after 13.
	 */
	public void advanceAge()
	{
		if (onGround == false)
			age++;

		if (onGround == true)
			age += 4;

	}

	/**
	 * Casts from the target's body, at its height (doubled for Abrams), toward the grenade. The
	 * end is given as the offset from the body origin. Returns true only when the shared ray
	 * reports no hit.
	 */
	public boolean isPathClear(GameObject e)
	{

		int bodyHeight = e.getBody().getHeight();

		if (e instanceof Abrams)
			bodyHeight += e.getBody().getHeight();
		Matrix mx = e.getBody().getTransform();
		House h = World.instance.getHouse();

		GameAction.ray.reset();
		GameAction.ray.getStart().set(mx.tx, mx.ty + bodyHeight, mx.tz);
		GameAction.ray.getEnd().set(position.tx - mx.tx, position.ty - mx.ty, position.tz - mx.tz);
		h.raycast(e.getState(), GameAction.ray);
		if (!GameAction.ray.isHit())
		{

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A target reacts when the grenade lies within 90 of its facing and isPathClear holds. The
	 * player's facing comes from getYaw, and the others' from their matrix's third column. Abrams
	 * is checked even when dead.
	 */
	public void wakeNearbyEnemies()
	{
		Vector v = World.instance.getHouse().getObjects();
		for (int i = 0; i < v.size(); i++)
		{
			Object obj = v.elementAt(i);

			if (!((GameObject) obj).isDead())
			{
				if (obj instanceof Player)
				{
					if (Math.abs(MathUtils.getAnglez(Player.instance.getBody().getTransform().tx, Player.instance.getBody().getTransform().tz, position.tx, position.tz) - Player.instance.getBody().getTransform().getYaw()) < 90)
					{
						if (isPathClear((GameObject) obj))
						{

							{
								alertLevel = 255;
								GameAction.alertGauge = 0;
							}
						}
					}
				}
				if (obj instanceof FriendlySoldier)
				{
					if (Math.abs(MathUtils.getAnglez(((GameObject) obj).getBody().getTransform().tx, ((GameObject) obj).getBody().getTransform().tz, position.tx, position.tz) - MathUtils.getAnglez(0, 0, ((GameObject) obj).getBody().getTransform().m02, ((GameObject) obj).getBody().getTransform().m22)) < 90)
					{
						if (isPathClear((GameObject) obj))
						{
							((FriendlySoldier) obj).stunTimer = 255;
						}
					}
				}
				if (obj instanceof Soldier)
				{
					if (Math.abs(MathUtils.getAnglez(((GameObject) obj).getBody().getTransform().tx, ((GameObject) obj).getBody().getTransform().tz, position.tx, position.tz) - MathUtils.getAnglez(0, 0, ((GameObject) obj).getBody().getTransform().m02, ((GameObject) obj).getBody().getTransform().m22)) < 90)
					{
						if (isPathClear((GameObject) obj))
						{
							((Soldier) obj).cooldown = 255;
						}
					}
				}



			}

			if (obj instanceof Abrams)
			{

				if (Math.abs(MathUtils.getAnglez(((Abrams) obj).getBody().getTransform().tx, ((Abrams) obj).getBody().getTransform().tz, position.tx, position.tz) - MathUtils.getAnglez(0, 0, ((Abrams) obj).getBody().getTransform().m02, ((Abrams) obj).getBody().getTransform().m22)) < 90)
				{
					if (isPathClear((GameObject) obj))
					{
						((Abrams) obj).stunTimer  = 255;
					}
				}

			}


		}

	}

	public void tick()
	{
		// While paused, neither age nor physics advance.
		if (GameAction.paused) 
		{
			return;
		}
		advanceAge();
		update();
		update();
		update();
		if (age > 51)
		{


			// This branch removes the grenade without calling explode. Because explodeOnImpact
			// stays true, the next check skips explode.
			if (explodeOnImpact)
			{
				wakeNearbyEnemies();

				World.instance.getHouse().objects.addElement(new Explosion(position.tx, position.ty, position.tz));
				dispose();
				World.instance.getHouse().objects.removeElement(this);
			}

			if (explodeOnImpact == false)
				explode();


		}
	}

	public void onWorldUpdate(World w)
	{
		tick();
	}
}
