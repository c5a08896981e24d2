/*
 * Wraps a single-frame Sprite3D with its own texture, built only in modes 0, 2 and 3; in other
 * modes sprite and texture stay null. update moves the anchor and resets age to zero. Each
 * unpaused draw in state 0 increments age, raises the sprite by age * 40 and queues it. isAlive
 * reports whether fewer than three such draws have happened since the last update.
 */
package SyroRel;

/**
 * Marker sprite placed above the camera target; each instance loads and disposes its own texture.
 */
public final class SpritePoint {
	private int age;
	
	public Sprite3D sprite;
	public Texture texture;

	
	public SpritePoint(){
		if(GameAction.mode == 3||
				GameAction.mode == 0||  
				GameAction.mode == 2){
			
					texture = new Texture(MainGameCanvas.loadImage(WorldLoader.pointTextureName), false);	
					
		            // Starting at Integer.MAX_VALUE makes isAlive false until the first update.
		            age = Integer.MAX_VALUE;
					sprite = new Sprite3D(0);
					sprite.setTextures(new Texture[] { texture });
					
					sprite.setScale(0);
			
		}
	}
	
	public final void update(int x, int y, int z)
	{
		
		if( (GameAction.mode == 0||  
				GameAction.mode == 3 || GameAction.mode == 2) &&
			     GameAction.state == 0){
			
		    	
		    	sprite.getTopLeft().set(x, y+800, z );
		    	   
		    	age = 0;
			}
		// In mode 0 both branches run, so this later anchor wins: y = 100 gives y + 1500 = 1600,
		// while modes 2 and 3 give 900.
		if(GameAction.mode == 0 &&  
			     GameAction.state == 0){
			
		    	
		    	sprite.getTopLeft().set(x, y+1500, z );
		    	   
		    	age = 0;
			
			}
		
		
	}
	
	public final void draw(Graphics3D g3d, int quality)
	{
		if( !GameAction.paused ){
			if(( GameAction.mode == 3 ||
					 GameAction.mode == 2 )&& GameAction.state == 0){
					
				age++;
				     
				sprite.setScale(10);     
				// Example: a 16-wide frame at scale 10 with quality 1 is 320 wide, so at age 2 the
				// offset is -160 - 80 = -240.
				sprite.setOffset(0, -sprite.getWidth() / 2 - age*40);
		   		sprite.project(g3d.getViewMatrix(), g3d);
				g3d.addObject(sprite);
		   		
			}
			
			if( GameAction.mode == 0 && GameAction.state == 0){
				
				age++;
				     
				sprite.setScale(5);     
				sprite.setOffset(0, -sprite.getWidth() / 2 - age*40);
		   		sprite.project(g3d.getViewMatrix(), g3d);
				g3d.addObject(sprite);
		   		
			}
		}
		
	}
	
	
	
	public final boolean isAlive()
	{
		if (age < 3)
			return true;
		return false;
	}
	
	
	public void dispose(){
		// The null check makes a second dispose call, or a call in a mode that built nothing, do
		// nothing.
		if(sprite != null){
			
			sprite.release();
			sprite = null;
			
			// Releases this instance's own texture; other instances keep theirs.
			texture.dispose();
			texture = null;
		}
		
	}
	
}
