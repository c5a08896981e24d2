package SyroRel;

/**
 * A truck: bullets damage it, blasts wreck it, and a wreck burns.
 */
public class Ural {
	public Mesh mesh;
	public Matrix transform = new Matrix();
	public int health = 100, state, lifetime, velocity, pitchSpeed, rotationSpeed;
	public boolean destroyed, exploded, wrecked, guided, fire;
	public String modelName;

	public Ural(int x, int y, int z, int lifetime, int sx, int sy, int sz, String modelName) {
		this.lifetime = lifetime;
		this.modelName = modelName;
		transform.setTranslation(x, y, z);
	}
}
