package SyroRel;

/**
 * A short-lived moving light that leaves a smoke trail and removes itself after 40 updates.
 */
public final class Splinter
{

  public int age;

  // rendering visual parts
  public Matrix transform = new Matrix();

  public Light light;

  // constructor - setup transform position and direction
  public Splinter(final int x, final int y, final int z, final int aimX, final int aimY, final int aimZ )
  {
    light = new Light( 0, 0, 0 );
    transform.setTranslation( x, y, z );
    Graphics3D.lookAt( transform, aimX, aimY, aimZ );
  }

  // render the light through specified graphics object
  public void render( final Graphics3D gfx )
  {
    final Matrix view = gfx.combineWithView( transform );
    light.render( gfx, view );
  }

  // perform one loop of game logic
  public void update( final World world )
  {
    age++;
    advance( 1000 );

    // Operator precedence makes the rise speed 25 plus a random value from 0 to 25, so 25 to 50.
    final Smoke2 smoke = new Smoke2( this.transform.tx, this.transform.ty, this.transform.tz, ProjectBeta.random.nextInt( 1 + 50 / 2 ) + 1 * 25 );
    World.instance.getHouse().objects.addElement( smoke );

    smoke.sprite.setTextures( new Texture[]
    {
      Texture.load( "/textures/smoke.png" )
    } );

    // After 40 updates the splinter disposes itself; render must not be called afterwards since
    // transform and light are null.
    if( age == 40 )
    {
      dispose();
      World.instance.getHouse().objects.removeElement( this );
    }

  }

  public void advance( final int step )
  {
    final int distance = MainGameCanvas.FPS(step);
    // Moves along the matrix z axis, which lookAt in the constructor pointed at the aim point;
    // the axis is 2.14 fixed point, hence the 14-bit shift.
    transform.tx += ( transform.m02 * distance ) >> 14;
    transform.ty += ( transform.m12 * distance ) >> 14;
    transform.tz += ( transform.m22 * distance ) >> 14;
    // gravity pulls the direction down
    transform.m12 = Math.max( ( transform.m12 - ( 500 ) ), -1 << 14 );
  }

  // finalize and clear up resources
  public void dispose()
  {
    transform = null;
    light.dispose();
    light = null;
  }

}
