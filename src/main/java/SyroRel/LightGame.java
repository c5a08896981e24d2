package SyroRel;

/**
 * A point light for one frame: queued in Texture.pendingLights by muzzle flashes, explosions and
 * fire, read back by the polygon lighting, and cleared by the world each frame.
 */
public final class LightGame {
	/**
	 * The light's position is all this class holds.
	 */
	public int x, y, z;

	public LightGame(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
