/*
 * A looping smoke puff: while unpaused, each render drifts it 500 sideways (direction set by
 * reversed), lifts it 500 and grows it, and it fades after age 5000.
 */
package SyroRel;

public final class Smoke
{
	public Sprite3D sprite;
	private int age;
	public boolean reversed;
	public int drift;

	public Smoke(int x, int y, int z,int startAge,boolean reverse)
	{
		super();
		reversed=reverse;
		age=0;
		sprite = new Sprite3D(30);
		sprite.setTextures(new Texture[] {Texture.load("/textures/smoke.png")});
		sprite.getTopLeft().set(x, y+startAge, z);
		age=startAge;
		drift=0;
	}
	
	public void dispose()
	{
		sprite.release();
		sprite = null;
	}

	public void render(Graphics3D g,Matrix transform)
	{
		if (!GameAction.paused)
		{
			if (age>5000){
			sprite.alpha-=30;}
			if (!reversed){
			drift-=500;
			sprite.getTopLeft().x-=500;}
			if (reversed){
			drift+=500;
			sprite.getTopLeft().x+=500;}
			sprite.getTopLeft().y+=500;
			age+=500;
			sprite.setScale(age/100);
		}
		// The reset returns the puff home. It began startAge above y and rose 10000 - startAge, so
		// subtracting age 10000 lands on the constructor's y, and subtracting drift undoes the
		// sideways travel.
		if (age==10000)
		{
			// start the puff over from its origin
			sprite.alpha=0;
			sprite.setScale(0);
			if (!reversed)
			{
			sprite.getTopLeft().x-=drift;
			}
			if (reversed)
			{
			sprite.getTopLeft().x-=drift;
			}
			sprite.getTopLeft().y-=age;
			age=0;
			drift=0;
		}
		sprite.setOffset(0,-(sprite.getWidth()/2)-(0/40));
		sprite.project(transform, g);
		if(MainGameCanvas.showSmoke)g.addObject(sprite);
		sprite.depth+=2000;
	}
}
