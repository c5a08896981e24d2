/*
 * Draws an animated fire sprite that hurts the player. The five frames live in a static array, so
 * loadTextures must run before any Fire is built, and again after any dispose, because dispose
 * clears that shared array. While the game is not paused, each render or renderAt deals 1 damage
 * to a player within 2000 units. If that kills the player, the death cause is recorded as 3. The
 * same call advances the animation and queues a light.
 */
package SyroRel;

public final class Fire
{
	private int frameCount;
	public SpriteAdd3D sprite;
	public static Texture textures[];
	
	public Fire(int x, int y, int z)
	{
		frameCount=0;
		sprite = new SpriteAdd3D(60);
		sprite.setTextures(textures);
		sprite.getTopLeft().set(x, y, z);
	}

	public final void render(Graphics3D graphics3d)
	{
		
		if(!GameAction.paused)
		{
			if(MainGameCanvas.game.isInRange(sprite.getTopLeft().x, sprite.getTopLeft().y, sprite.getTopLeft().z, Player.instance.getBody().getTransform().tx, Player.instance.getBody().getTransform().ty, Player.instance.getBody().getTransform().tz, 2000)){
				Player.instance.applyDamage(null,1);
		   	if(Player.instance.isDead()){
		   		MainGameCanvas.deathCause=3;
			}}
			// frameCount only advances while unpaused, so the animation freezes during a pause;
			// frameCount%5 cycles through the five textures.
			frameCount++;
			Texture.pendingLights.addElement(new LightGame(sprite.getTopLeft().x, sprite.getTopLeft().y + 2000, sprite.getTopLeft().z));
		}
		sprite.setFrame(frameCount%5);
		sprite.setOffset(0, -sprite.getWidth() / 2 - 40 * 0);
		sprite.project(graphics3d.getViewMatrix(), graphics3d);
		graphics3d.addObject(sprite);
		sprite.depth += 1000;
	}

	public void dispose()
	{
		sprite.release();
		sprite = null;
		textures = null;
	}

	public static void loadTextures()
	{
		textures = new Texture[5];
		for(int i = 0; i < textures.length; i++){
			textures[i] = (Texture.loadSmoothed("/textures/fire/fire_" + i + ".png"));
		}		
	}

	public void renderAt(Graphics3D graphics3d, Matrix matrix)
	{
		if(!GameAction.paused)
		{
			// renderAt treats the sprite position as local to matrix, so the damage check and the
			// light both add matrix's translation.
			if(MainGameCanvas.game.isInRange(sprite.getTopLeft().x + matrix.tx, sprite.getTopLeft().y + matrix.ty, sprite.getTopLeft().z + matrix.tz, Player.instance.getBody().getTransform().tx, Player.instance.getBody().getTransform().ty, Player.instance.getBody().getTransform().tz, 2000)){
				Player.instance.applyDamage(null,1);
		   	if(Player.instance.isDead()){
			   	MainGameCanvas.deathCause=3;
			}}
			frameCount++;
			Texture.pendingLights.addElement(new LightGame(sprite.getTopLeft().x + matrix.tx, sprite.getTopLeft().y + matrix.ty + 2000, sprite.getTopLeft().z + matrix.tz));
		}
		sprite.setFrame(frameCount%5);
		sprite.setOffset(0, -sprite.getWidth() / 2 - 40 * 0);
		// The sprite is projected through matrix combined with the view, unlike render, which uses
		// the plain view matrix.
		sprite.project(graphics3d.combineWithView(matrix), graphics3d);
		graphics3d.addObject(sprite);
		sprite.depth += 2000;
	}
}
