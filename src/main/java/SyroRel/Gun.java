package SyroRel;

/**
 * A weapon dropped by a dead soldier: falls and bounces, explosions push it, and the player picks
 * it up by walking over it.
 */
public class Gun {
	public Mesh mesh;
	public Matrix matrix = new Matrix();
	public Vector3D velocity = new Vector3D(), oldPosition = new Vector3D();
	public boolean deleted, initialized;
	/** lifespan is the weapon id, alpha the variant. */
	public int lifespan, alpha, bounces, spin, amount, variant;

	public Gun(Mesh mesh, Matrix at, int weaponId, int variant, boolean unused) {
		this.mesh = mesh;
		if (at != null) {
			matrix.copyFrom(at);
		}
		this.lifespan = weaponId;
		this.alpha = variant;
	}
}
