/*
 * Places a jet that shares one static mesh and moves itself on a few levels. Each call to render
 * first calls update, so movement, respawning and firing happen once per drawn frame. On levels 6,
 * 14 and 15, during phase 0, the jet flies along its own rotated axis and jumps back to a random
 * start every 100 ticks. Level 10 uses a fixed +z axis instead. On any level, each unpaused update
 * has a 1-in-500 chance of dropping a rocket. Any exception raised during update is swallowed, so
 * a failure there only skips that tick.
 */
package SyroRel;

public final class F16
{
	public Matrix matrix;
	public BoundingBox boundingBox;
	public static Mesh mesh;
	public MeshImage meshImage;
	public int timer;

 public F16(int x, int y, int z, float scaleX, float scaleY, float scaleZ)
 {
  timer = 0;
  matrix = new Matrix();
  // The rotation is chosen before the translation so that, on levels 6 and 14, the jet's forward
  // axis (m02, m22) points along its flight path.
  if(GameAction.level == 6)
   matrix.rotateY(130);
  if(GameAction.level == 14)
   matrix.rotateY(90);
  matrix.setTranslation(x, y, z);
  // The mesh is static and shared by all jets, so only the first instance loads it, using the
  // scale arguments scaleX, scaleY and scaleZ.
  if(mesh == null)
  {
   Texture texture = Texture.load("/textures/objects.png");
   Mesh meshes[] = Room.loadMeshes("/3d/map_objects/f16.3d", scaleX, scaleY, scaleZ, texture.width, texture.height);
   mesh = meshes[0];
   mesh.setTextures(new Texture[] {
    texture
   });
  }
  meshImage = new MeshImage(mesh, null);
  // The bounding box is built per instance from the shared mesh and is used by render to skip jets
  // outside the view.
  boundingBox = new BoundingBox(AnimationController.packVertices(new Mesh[] {
   mesh
  }));
 }

 public final void render(Graphics3D graphics3d)
 {
  update();
  Matrix view = graphics3d.combineWithView(matrix);
  if(!boundingBox.isInView(graphics3d, view, 0, 0, graphics3d.width, graphics3d.height))
   return;
  meshImage.applyTransform(view);
  graphics3d.addObject(meshImage);
 }

 public void dispose()
 {
  boundingBox.clearVertices();
  boundingBox = null;
  matrix = null;
  meshImage.reset();
  meshImage = null;
 }
 
 public void move(int speed,int dirX,int dirZ)
 {
 	 // The speed is first passed through the frame-rate scaling, so the distance per frame depends
 	 // on MainGameCanvas.FPS.
 	 speed = MainGameCanvas.FPS(speed);
  // dirX and dirZ act as a direction in 1.0=16384 units, so a step of -6000 along 16384 moves 6000
  // units a frame.
  matrix.tx += dirX*speed>>14;
  matrix.tz += dirZ*speed>>14;
 }

 public void update()
 {
 	try
 	{
  if(GameAction.level == 10)
  {
  	//Mouvement
  	if(!GameAction.paused){
		   // A speed of -6000 along +z moves the jet toward -z on every unpaused tick.
		   move(-6000,0,16384);
			timer+=1;
  	}
	   // The respawn check is outside the pause test; because the timer only grows while unpaused,
	   // it stays frozen at its value during a pause.
	   if(timer==100){
	   	timer=0;
	   	int newDirection=ProjectBeta.random.nextInt(2);
	   	if(newDirection==0) this.matrix.setTranslation(ProjectBeta.random.nextInt(50000),40000 + ProjectBeta.random.nextInt(30000),200000);
	   	if(newDirection==1) this.matrix.setTranslation(-ProjectBeta.random.nextInt(50000),40000 + ProjectBeta.random.nextInt(30000),200000);
	   }
  }
  if(GameAction.level == 6&&GameAction.phase==0&&!GameAction.paused)
  {
  	//Mouvement
		timer+=1;
	   if(timer==100){
	   	timer=0;
	   	int newDirection=ProjectBeta.random.nextInt(2);
	   	if(newDirection==0) this.matrix.setTranslation(150000,50000 + ProjectBeta.random.nextInt(30000),-25557+ProjectBeta.random.nextInt(30000));
	   	if(newDirection==1) this.matrix.setTranslation(150000,50000 + ProjectBeta.random.nextInt(30000),-25557-ProjectBeta.random.nextInt(30000));
	   }
    // On these levels the direction comes from the matrix's z column, so the jet follows the
    // rotation set in the constructor.
    move(-6000,this.matrix.m02,this.matrix.m22);
  }
  if(GameAction.level == 14&&GameAction.phase==0&&!GameAction.paused)
  {
  	//Mouvement
		timer+=1;
	   if(timer==100){
	   	timer=0;
	   	int newDirection=ProjectBeta.random.nextInt(2);
	   	if(newDirection==0) this.matrix.setTranslation(120000,50000 + ProjectBeta.random.nextInt(30000),-25172+ProjectBeta.random.nextInt(30000));
	   	if(newDirection==1) this.matrix.setTranslation(120000,50000 + ProjectBeta.random.nextInt(30000),-25172-ProjectBeta.random.nextInt(30000));
	   }
    move(-6000,this.matrix.m02,this.matrix.m22);
  }
  if(GameAction.level == 15&&GameAction.phase==0&&!GameAction.paused)
  {
  	//Mouvement
		timer+=1;
	   if(timer==100){
	   	timer=0;
	   	int newDirection=ProjectBeta.random.nextInt(2);
	   	if(newDirection==0) this.matrix.setTranslation(-100000+ProjectBeta.random.nextInt(30000),10000 + ProjectBeta.random.nextInt(30000),-300000);
	   	if(newDirection==1) this.matrix.setTranslation(-100000-ProjectBeta.random.nextInt(30000),10000 + ProjectBeta.random.nextInt(30000),-300000);
	   }
    move(6000,this.matrix.m02,this.matrix.m22);
  }
  //Tir
  if(!GameAction.paused && ProjectBeta.random.nextInt(500) == 250)
		{
			Rocket rocket = new Rocket(this.matrix);
			// The rocket starts below the jet by the player's body height plus 5000 and is given a
			// speed of -8000.
			rocket.matrix.ty -= Player.instance.getBody().getHeight();
			rocket.matrix.ty -= 5000;
			rocket.speed=-8000;
			World.instance.getHouse().objects.addElement(rocket);
		}
	}
	catch (Exception ex)
	{}
 }
}
