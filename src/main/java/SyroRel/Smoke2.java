/*
 * A trail puff that, while unpaused, rises by riseSpeed and grows each render, fades after age
 * 5000 and is done at age 10000. Stationary puffs only age, by 1000 per render, and are always
 * drawn.
 */
package SyroRel;

public final class Smoke2
{
	public Sprite3D sprite;
	public int age;
	public boolean done;
	public int riseSpeed;
	public boolean stationary;

	public Smoke2(int x, int y, int z,int riseSpeed)
	{
		super();
		stationary=false;
		done=false;
		age=0;
		sprite = new Sprite3D(30);
		sprite.setTextures(new Texture[] {Texture.load("/textures/white_smoke.png")});
		sprite.getTopLeft().set(x, y, z);
		this.riseSpeed=riseSpeed;
	}
	
	public void dispose()
	{
		sprite.release();
		sprite = null;
	}

	public void render(Graphics3D g,Matrix transform)
	{
		if (!done)
		{
			if (!GameAction.paused&&!stationary)
			{
				// Each frame it rises by riseSpeed.
				sprite.getTopLeft().y+=riseSpeed;
				if (age>5000)
				{
					sprite.alpha-=30;
				}
				age+=500;
				sprite.setScale(age/250);
			}
			if (stationary)
			{
				if (age>5000)
				{
					sprite.alpha-=30;
				}
				age+=1000;
			}
			sprite.setOffset(0,-(sprite.getWidth()/2)-(0/40));
			sprite.project(transform, g);
			if(!stationary&&MainGameCanvas.showSmoke)g.addObject(sprite);
			if(stationary)g.addObject(sprite);
			sprite.depth+=2000;
			if (age==10000)
			{
				done=true;
			}
		}
		// Once done, the puff keeps ageing by 500, so tick removes it three renders later, at
		// 11500.
		if (done)
		{
			age+=500;
		}
	}
	public void tick(World input)
	{
		if (age>11000)
		{
			dispose();
			World.instance.getHouse().objects.removeElement(this);
		}
	}
}
