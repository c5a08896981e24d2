package SyroRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of the weapon table: fires bullets from the view, keeps its magazine and reserve, and
 * draws itself and its sight on the HUD.
 */
public class Weapon {
	public static Image[] weaponImages, bloodImages;
	public static int switchOffset, gripType, drawMode;

	public final int id;
	public Image sightImage;
	public int Scale, fireTimer, D, E, F;
	public boolean firing;
	public Ammunition magazine;

	public Weapon(float fireX, float fireY, float damage, float delay, float recoil, boolean twoHands, int capacity,
			int unused, boolean crosshair, int bullet, int ballistics, boolean explosion, String sound, int id,
			String sight, int data) {
		this.id = id;
	}

	public static void initAll() {
	}

	public void activate(int a, int b) {
	}

	public void destroy() {
	}

	public void unload() {
	}

	public boolean isCharging() {
		return false;
	}

	public int getCharge() {
		return 0;
	}

	public int getAmmo() {
		return 0;
	}

	public void setAmmo(int ammo) {
	}

	public int getReserve() {
		return 0;
	}

	public void setReserve(int reserve) {
	}

	public void draw(Graphics g, int x, int y, int width, int height) {
	}

	public void addTrace(Vector3D point, Mesh mesh, Vector3D normal, Object trace) {
	}
}
