package SyroRel;

import java.util.Vector;

/**
 * The player: a GameObject in the House whose body is the camera. Moves, turns, crouches and
 * jumps from the keys; takes damage through applyDamage.
 */
public class Player extends GameObject {
	public static Player instance;
	public static boolean switchLocked;
	/** Where hits came from, and the enemies and allies seen this frame, for the radar. */
	public static Vector hitMarkers = new Vector();

	public boolean wasHit, onGround, falling;
	public int fallSpeed, jumpHeight, yaw, pitch;
	public Matrix bodyMatrix = new Matrix(), headMatrix = new Matrix();

	public Player() {
		instance = this;
	}

	public static void register(Soldier soldier) {
	}

	public static void trackAlly(FriendlySoldier ally) {
	}
}
