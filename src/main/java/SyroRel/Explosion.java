/*
 * Spawns one blast at a world point and plays it out over a few frames. The constructor does all
 * the one-off effects: optional splinters, a sprite picked by quality, a near-player flag, a
 * sound, a push on nearby guns and an optional dent in the room mesh. After that, render advances
 * the frame counter and draws. update removes the object from the house list once the counter
 * reaches 17.
 */
package SyroRel;

public final class Explosion{
	public int frame;
	public Sprite3D sprite;
	
	public Explosion(int x, int y, int z)
	{
		if(MainGameCanvas.splintersEnabled){
			// Six splinters are added; nextInt()%5000 can be negative, so targets spread from
			// -4999 to 4999 around x and z, and up to ±29999 in y.
			for(int l = 0; l < 6; l++)
				World.instance.getHouse().objects.addElement(new Splinter(x, y, z, x  + ProjectBeta.random.nextInt()%5000, y + ProjectBeta.random.nextInt()%30000, z + ProjectBeta.random.nextInt()%5000));
		}
		frame = 0;
		// Quality 1 uses a 16-frame animated sprite, while quality 0 uses one still texture at a
		// larger starting scale.
		if(MainGameCanvas.quality == 1)
		{
			sprite = new Sprite3D(100);
			Texture textures[] = new Texture[16];
			for(int file_index = 0; file_index < textures.length; file_index++)
				textures[file_index] = Texture.loadSmoothed("/textures/explosion/" + (file_index + 1) + ".png");
			sprite.setTextures(textures);
		}
		if(MainGameCanvas.quality == 0)
		{
			sprite = new Sprite3D(200);
			Texture textures[] = new Texture[1];
			textures[0] = Texture.load("/textures/explosion/Low.png");
			sprite.setTextures(textures);
		}
		sprite.getTopLeft().set(x, y, z);
		
        // This only raises a flag when the player is within 10000 units; the flag is read
        // elsewhere.
        if(MainGameCanvas.game.isInRange(x,y,z,Player.instance.getBody().getTransform().tx,Player.instance.getBody().getTransform().ty,Player.instance.getBody().getTransform().tz, 10000))
		{
			GameAction.explosionNear = true;
		}
        
        if(SoundEngine.sfxEnabled){
	        SoundEffects sound = MainGameCanvas.loadSound("/sounds/effects/fx_explosion.wav");
	        sound.setVolume(MainGameCanvas.sfxVolume);
	        sound.start();
        }
		for(int l1 = 0; l1 < World.instance.getHouse().objects.size(); l1++)
		{
			Object object = World.instance.getHouse().objects.elementAt(l1);
			if(!(object instanceof Gun))
				continue;
			Gun gun = (Gun)object;
			if(!MainGameCanvas.game.isInRange(x, y, z, gun.matrix.tx, gun.matrix.ty, gun.matrix.tz, 10000))
				continue;
			// Each gun's push direction blends a fixed +z vector with the flat XZ direction from
			// the blast to the gun, so the gun is driven roughly away from the blast.
			SettingsBot.scratchA.set(0, 0, 16384);
			SettingsBot.scratchB.set(gun.matrix.tx - x, 0, gun.matrix.tz - z);
			SettingsBot.scratchB.setLengthInfinity(16384);
			SettingsBot.scratchA.lerp(SettingsBot.scratchA, SettingsBot.scratchB, 8000);
			SettingsBot.scratchA.setLengthInfinity(16384);
			int push = 1000;
			// The blended vector is in 1.0=16384 units, so a component of 16384 adds the full 1000
			// to velocity.
			gun.velocity.x += SettingsBot.scratchA.x * push >> 14;
			gun.velocity.z += SettingsBot.scratchA.z * push >> 14;
		}

		if(MainGameCanvas.decalsEnabled)
		{
			int room = World.instance.getHouse().findRoom(-1, x, z);
			if(room != -1)
				Graphics3D.deformMesh(World.instance.getHouse().getRooms()[room].mesh, x, y, z, 5000);
		}
	}

	public void render(Graphics3D graphics3d)
	{
		if(MainGameCanvas.quality == 1)
		{
			// frame advances on every render, paused or not, so the blast always ends after 17
			// calls.
			frame++;
			// Only frames 1 to 14 draw, and each one also queues a light 2000 units above the
			// sprite.
			if(frame < 15)
			{
				Texture.pendingLights.addElement(new LightGame(sprite.getTopLeft().x, sprite.getTopLeft().y + 2000, sprite.getTopLeft().z));
				sprite.setFrame(frame);
				sprite.setOffset(0, -sprite.getWidth() / 2 - 40 * 0);
				sprite.project(graphics3d.getViewMatrix(), graphics3d);
				graphics3d.addObject(sprite);
				sprite.depth += 5000;
			}
		}
		if(MainGameCanvas.quality == 0)
		{
			frame++;
			if(frame < 15)
			{
				// At low quality the single sprite shrinks by 30 each frame, from 200 down to 0,
				// where it has no size and draws nothing.
				sprite.scale = Math.max(sprite.scale - 30, 0);
				sprite.setFrame(0);
				sprite.setOffset(0, -sprite.getWidth() / 2 - 40 * 0);
				sprite.project(graphics3d.getViewMatrix(), graphics3d);
				graphics3d.addObject(sprite);
				sprite.depth += 5000;
				if(frame < 11)
				{
					Texture.pendingLights.addElement(new LightGame(sprite.getTopLeft().x, sprite.getTopLeft().y + 2000, sprite.getTopLeft().z));
				}
			}
		}
	}

	public void dispose()
	{
		sprite.release();
		sprite = null;
	}

	public void update(World world)
	{
		// The check is for exactly 17; render raises frame by one per call, so the value cannot
		// skip past 17.
		if(frame == 17)
		{
			dispose();
			World.instance.getHouse().objects.removeElement(this);
		}
	}
}
