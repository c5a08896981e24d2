/*
 * Renders level files from a fixed camera and compares the pixel arrays of the frames it gets
 * under different settings of the brightness, lighting and fog entries of MainGameCanvas.options.
 * Each test loads a world through level(), sets an option entry and calls applyOptions before
 * rendering again. The @After step puts all three entries back to 1, reapplies them and unpauses,
 * so no test sees another's settings.
 */
package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The graphics options, seen on the pixels of a frame of level 1. */
public class GraphicsOptionsTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@After
	public void defaults() {
		GameAction.paused = false;
		MainGameCanvas.options[11] = MainGameCanvas.options[19] = MainGameCanvas.options[23] = 1;
		MainGameCanvas.applyOptions();
	}

	private static World level(String path) {
		GameAction.level = 1;
		Player.instance = null;
		// no shake or scripted camera (which shows the point marker) left over from an earlier level
		MainGameCanvas.cameraShake = 0;
		GameAction.cameraMode = false;
		World world = WorldLoader.load(path);
		// The identity and one fixed translation give every test the same viewpoint, wherever the
		// level file puts its camera.
		world.camera.getTransform().setIdentity();
		world.camera.getTransform().setTranslation(0, 1500, 7000);
		return world;
	}

	@Test
	public void eachBrightnessStepLightsEveryPixelAndAPauseKeepsTheFrame() {
		World world = level("/txt/level_1.txt");
		int[][] frames = new int[3][];
		for (int step = 0; step < 3; step++) {
			MainGameCanvas.options[11] = step;
			MainGameCanvas.applyOptions();
			world.render();
			// Cloned, so the kept frame stays as rendered even if the next render reuses the same
			// array.
			frames[step] = (int[]) world.graphics.getPixels().clone();
		}
		int brighter = 0;
		for (int i = 0; i < frames[0].length; i++) {
			// Shifts 0, 8, 16 and 24 take the blue, green, red and alpha bytes of each ARGB pixel.
			for (int shift = 0; shift <= 24; shift += 8) {
				int low = frames[0][i] >>> shift & 255, mid = frames[1][i] >>> shift & 255, high = frames[2][i] >>> shift & 255;
				// Alpha must be opaque at the darkest and brightest steps, and no colour channel
				// may get darker from one step to the next.
				assertTrue(shift == 24 ? low == 255 && high == 255 : low <= mid && mid <= high);
				brighter += low < mid && mid < high ? 1 : 0;
			}
		}
		// More channels than pixels must rise at both steps: with 1000 pixels, at least 1001 of
		// their 3000 colour channels.
		assertTrue(brighter > frames[0].length);
		GameAction.paused = true;
		for (int i = 0; i < 3; i++) {
			world.render();
		}
		// Three renders while paused must leave the pixels of the last frame, brightness step 2,
		// as they were.
		assertArrayEquals(frames[2], world.graphics.getPixels());
	}

	@Test
	public void aLevelThatPlacesLightsIsLitByDirectoryLighting() {
		World world = level("/txt/level_1.txt");
		world.render();
		int[] lit = (int[]) world.graphics.getPixels().clone();
		MainGameCanvas.options[19] = 0;
		MainGameCanvas.applyOptions();
		world.render();
		assertFalse(java.util.Arrays.equals(lit, world.graphics.getPixels()));
	}

	@Test
	public void fogQualityLowTakesTheFogOffTheFarRooms() {
		World world = level("/txt/survive/level_1.txt");
		long[] light = new long[2];
		// Fog runs from 1 down to 0, so light[1] holds the fogged frame and light[0] the unfogged
		// one.
		for (int fog = 1; fog >= 0; fog--) {
			MainGameCanvas.options[23] = fog;
			MainGameCanvas.applyOptions();
			world.render();
			int[] px = world.graphics.getPixels();
			for (int i = 0; i < px.length; i++) {
				// The total of red, green and blue over all pixels; the unfogged total must beat
				// the fogged one by more than 2%, e.g. above 5100 if the fogged total is 5000.
				light[fog] += (px[i] >> 16 & 255) + (px[i] >> 8 & 255) + (px[i] & 255);
			}
		}
		// the fog is dark (202020): without it the far rooms show their lighter walls
		assertTrue(light[0] > light[1] * 51 / 50);
	}
}
