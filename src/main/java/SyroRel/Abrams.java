package SyroRel;

/**
 * An enemy tank with a turret.
 */
public class Abrams extends GameObject {
	public Matrix turretMatrix = new Matrix();
	public boolean active;
	/** Stun countdown: a grenade sets it to 255. */
	public int Sleep;

	public Abrams(int x, int y, int z, boolean active, int heading) {
		getBody().getTransform().setTranslation(x, y, z);
		this.active = active;
	}
}
