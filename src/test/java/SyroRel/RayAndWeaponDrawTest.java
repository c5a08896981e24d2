package SyroRel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rays through the House and the weapon in the frame, on mission 1's placeholder (rooms 0, 1, 2
 * along -z, 16000 wide, joined by doorways at z -8000 and -24000; room 2's end wall at z -40000).
 */
public class RayAndWeaponDrawTest {
	@Before
	public void start() {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
	}

	@After
	public void leave() {
		MainGameCanvas.game = null;
		// mapView is static and would put the next test's draw in the map view.
		GameAction.mapView = false;
	}

	private static House level1() {
		GameAction.level = 1;
		// Player.instance is static; it is cleared before the level loads.
		Player.instance = null;
		return WorldLoader.load("/txt/level_1.txt").getHouse();
	}

	@Test
	public void aRayHitsATargetTurnedAcrossItAndTheHitFacesTheRay() {
		House house = level1();
		// the board stands across x once turned by 90
		Target target = new Target(0, 0, -30000, 90);
		house.objects.addElement(target);
		Ray ray = new Ray();
		ray.getStart().set(3000, 800, -30000);
		// The end is an offset from the start: the ray runs 6000 along -x, through x 0 at the
		// board.
		ray.getEnd().set(-6000, 0, 0);
		house.raycast(2, ray);
		assertTrue(ray.isHit());
		assertSame(Target.mesh, ray.hitMesh);
		// The board's middle is at x 0.
		assertTrue(Math.abs(ray.getHitPoint().x) < 100);
		// the decal placed there lies on the board: its normal runs along the ray
		assertTrue(Math.abs(ray.getHitNormal().x) > 4000);
	}

	@Test
	public void aRayFromTheFirstRoomStopsAtTheWallOrTheTargetTwoRoomsAway() {
		House house = level1();
		Ray ray = new Ray();
		// Straight down -z from room 0 through both doorways; with no target it ends on room 2's
		// end wall at z -40000.
		ray.getStart().set(0, 1500, 4000);
		ray.getEnd().set(0, 0, -50000);
		house.raycast(0, ray);
		assertTrue(ray.isHit());
		assertSame(house.getRooms()[2].mesh, ray.hitMesh);
		assertEquals(-40000, ray.getHitPoint().z, 10);
		// and a target that stands in room 2, at the board's height
		house.objects.addElement(new Target(0, 0, -30000, 0));
		ray.reset();
		ray.getStart().y = 800;
		// The ray now ends at z -32000, past the target at -30000 and short of the end wall.
		ray.getEnd().z = -36000;
		house.raycast(0, ray);
		assertSame(Target.mesh, ray.hitMesh);
	}

	@Test
	public void aSphereThatMeetsATurnedTargetIsPushedOutOfItsFace() {
		House house = level1();
		// the board, 48 thick, turned by 45: its face looks along x and z alike
		house.objects.addElement(new Target(0, 0, -30000, 45));
		// 212 on each axis puts the centre 300 from the board's middle along its normal, inside
		// the radius of 500.
		Vector3D sphere = new Vector3D(212, 800, -29788);
		assertTrue(house.collideSphere(2, sphere, 500));
		// pushed straight out to 524 from the board's middle
		assertEquals(370, sphere.x, 5);
		assertEquals(-29630, sphere.z, 5);
	}

	@Test
	public void aPlayersLevelShotFromTheGroundHitsTheApacheWhereItComesIn() throws Exception {
		new GameAction(5, false);
		// the Apache where it comes in, 40360 up; the player on the ground of Petrov's route past his
		// fifth waypoint, 19000 from it, turned toward it
		Matrix body = Player.instance.getBody().getTransform();
		body.setRotY(160);
		body.setTranslation(-24000, -2565, 43000);
		MainGameCanvas.Weapons_Now.fire();
		// The Apache's health falling below 110 means the shot hit.
		assertTrue(World.apache.getHealth() < 110);
	}

	@Test
	public void aPlayersLevelShotHitsTheHelicopterAtEyeHeightFromEverySide() throws Exception {
		new GameAction(5, false);
		// A fixed seed gives the weapon's spread the same values on every run.
		ProjectBeta.random = new java.util.Random(1);
		Matrix body = Player.instance.getBody().getTransform();
		int eyeHeight = Player.instance.getBody().getHeight();
		int x = body.tx, y = body.ty, z = body.tz;
		Apache apache = World.apache;
		for (int angle = 0; angle < 360; angle += 10) {
			// the player turned by the angle fires his weapon, its spread and all, at the helicopter
			// 20000 ahead at his eye height
			body.setRotY(angle);
			body.setTranslation(x, y, z);
			// m02 and m22, in 16384ths, are the body's z axis; the helicopter goes 20000 along its
			// negative, ahead of the player.
			apache.getBody().getTransform().setTranslation(x - body.m02 * 20000 / 16384,
					y + eyeHeight - apache.getBody().getHeight(), z - body.m22 * 20000 / 16384);
			apache.setHealth(110);
			MainGameCanvas.Weapons_Now.fire();
			assertTrue("turned by " + angle, apache.getHealth() < 110);
		}
	}

	/** Pixels of the weapon's colour (its placeholder image) in the lower middle of the frame. */
	private static int weaponPixels(int[] px) {
		int n = 0;
		for (int y = 280; y < 320; y++) {
			for (int x = 40; x < 200; x++) {
				// Alpha is masked off; rows are 240 pixels apart.
				n += (px[y * 240 + x] & 0xFFFFFF) == 0x3C3C3C ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void theWeaponIsDrawnOnceInTheFrameWithItsChargeBarAndNotInTheMapView() throws Exception {
		int mode = MainGameCanvas.renderMode;
		// renderMode is static, so it is put back in the finally block.
		MainGameCanvas.renderMode = 1;
		try {
			GameAction game = new GameAction(5, false);
			game.update();
			Image screen = Image.createImage(240, 320);
			int[] drawn = new int[240 * 320];
			// A reload is running, so the charge bar is drawn.
			MainGameCanvas.Weapons_Now.magazine.startReload();
			game.draw(screen.getGraphics());
			// These are the 3D frame's own pixels, where the weapon must show; drawn gets the
			// screen with the HUD over it.
			int[] frame = World.instance.graphics.getPixels();
			assertTrue(weaponPixels(frame) > 50);
			// the charge bar's frame, at the bottom of the view
			assertEquals(0xFFFFFF, frame[312 * 240 + 60] & 0xFFFFFF);
			// nothing is drawn over the frame after it: the HUD alone
			screen.getRGB(drawn, 0, 240, 0, 0, 240, 320);
			assertEquals(0, weaponPixels(drawn));

			GameAction.mapView = true;
			screen = Image.createImage(240, 320);
			game.draw(screen.getGraphics());
			// In the map view the weapon shows neither in the 3D frame nor on the screen.
			assertEquals(0, weaponPixels(World.instance.graphics.getPixels()));
			screen.getRGB(drawn, 0, 240, 0, 0, 240, 320);
			assertEquals(0, weaponPixels(drawn));
		} finally {
			MainGameCanvas.renderMode = mode;
		}
	}
}
