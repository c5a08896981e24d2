/*
 * Exercises the software renderer directly. The checks cover a projected, z-buffered mesh landing
 * inside its own screen box, a level frame showing more than one colour, bloom saturating rather
 * than wrapping, light that does not depend on the length of the direction vector, a clone keeping
 * its chosen texture, texture disposal and reloading, and two colour filters. The emulator starts
 * once for the class. Tests share static state (Texture.pendingLights, WorldLoader's light
 * direction, GameAction.mode), and the tests that change it put it back or clear it first.
 */
package SyroRel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RenderTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void aModelIsDrawnWhereItStandsAndNowhereElse() {
		Texture.pendingLights.removeAllElements(); // no lights left by an earlier test's level
		Mesh board = Room.loadMeshes("/3d/plank.3d", 35, 65, 2, 0, 0)[0];
		board.setTextures(new Texture[] {Texture.load("/textures/map_objects/target.png")});
		Graphics3D g = new Graphics3D(240, 320);
		g.setSize(240, 320);
		Matrix at = new Matrix();
		at.setTranslation(0, -800, -5000);
		// The order matters. Clearing to opaque black gives a background to compare against.
		// projectMesh fills each vertex's screenX/screenY, which the loop below reads. addMesh
		// queues the polygons clipped to the full 240x320 area, and renderZBuffer writes them into
		// the pixels.
		g.fill(0xFF000000);
		g.projectMesh(board, at);
		g.addMesh(board, 0, 0, 240, 320);
		g.renderZBuffer();
		int left = 240, right = 0, top = 320, bottom = 0;
		Vertex[] v = board.getVertices();
		for (int i = 0; i < v.length; i++) {
			left = Math.min(left, v[i].screenX);
			right = Math.max(right, v[i].screenX);
			top = Math.min(top, v[i].screenY);
			bottom = Math.max(bottom, v[i].screenY);
		}
		int[] px = g.getPixels();
		// The 10-pixel margins keep the probes below on screen: top > 10 makes (top - 5) a valid
		// row, and right < 230 keeps right + 5 inside its row.
		assertTrue(left > 10 && right < 230 && top > 10 && bottom < 310);
		assertNotEquals(0xFF000000, px[(top + bottom) / 2 * 240 + (left + right) / 2]);
		// Five pixels above the box's top-left corner and five pixels right of its bottom-right
		// corner must still be the black background.
		assertEquals(0xFF000000, px[(top - 5) * 240 + left]);
		assertEquals(0xFF000000, px[bottom * 240 + right + 5]);
	}

	@Test
	public void aFrameOfALevelShowsTheRoomAndTheOneBehindItsDoorway() {
		GameAction.level = 1;
		Player.instance = null;
		World world = WorldLoader.load("/txt/level_1.txt");
		world.camera.getTransform().setIdentity();
		// The camera starts at identity and then sits 1500 up at z 7000, inside room 0, so room 1
		// beyond its doorway can show.
		world.camera.getTransform().setTranslation(0, 1500, 7000);
		world.render();
		int[] px = world.graphics.getPixels();
		int first = px[0], colours = 1;
		// The scan stops at the second distinct colour it finds; one is enough to show that
		// something other than a flat fill was drawn.
		for (int i = 1; i < px.length && colours == 1; i++) {
			colours += px[i] != first ? 1 : 0;
		}
		assertTrue(colours > 1);
	}

	@Test
	public void theBloomBelowAWhiteAreaGlowsBrightAsTheWhiteOverflowsNoChannel() {
		Graphics3D g = new Graphics3D(240, 320);
		g.setSize(240, 320);
		g.fill(0xFF000000);
		int[] px = g.getPixels();
		// Rows 0 to 159 are white. The probe at row 160, column 120 is the first pixel below them.
		// bloom() must work on this same array, because the test reads px after the call.
		java.util.Arrays.fill(px, 0, 240 * 160, 0xFFFFFFFF);
		g.bloom();
		// the doubled excess of white over 96 is capped at 255, not wrapped to 62
		assertTrue((px[160 * 240 + 120] & 255) > 64);
	}

	@Test
	public void aLightDirectionLightsTheFacesAlikeHoweverLongItsVectorIs() {
		// Saved here so the loader's light direction can be restored after both passes.
		int[] dir = {WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ};
		short[][] light = new short[2][6];
		for (int k = 0; k < 2; k++) {
			// 28000 on each axis: the squares sum to more than an int holds
			WorldLoader.lightDirX = WorldLoader.lightDirZ = -4000 * (1 + 6 * k);
			WorldLoader.lightDirY = 4000 * (1 + 6 * k);
			// The plank is reloaded in each pass because the test reads each face's light straight
			// after loading under that pass's direction.
			RenderObject[] faces = Room.loadMeshes("/3d/plank.3d", 35, 65, 2, 0, 0)[0].getObjects();
			for (int i = 0; i < faces.length; i++) {
				light[k][i] = ((Polygon4V) faces[i]).light;
			}
		}
		WorldLoader.lightDirX = dir[0];
		WorldLoader.lightDirY = dir[1];
		WorldLoader.lightDirZ = dir[2];
		// Equal light for both lengths shows that only the direction counts. Exactly three of the
		// six faces get positive light.
		assertArrayEquals(light[0], light[1]);
		int lit = 0;
		for (int i = 0; i < 6; i++) {
			lit += light[0][i] > 0 ? 1 : 0;
		}
		assertEquals(3, lit);
	}

	@Test
	public void aClonedMeshIsDrawnWithTheTexturesItsPolygonsUsed() {
		Texture.pendingLights.removeAllElements();
		Mesh board = Room.loadMeshes("/3d/plank.3d", 35, 65, 2, 0, 0)[0];
		Texture[] two = {Texture.load("/textures/map_objects/target.png"), Texture.load("/textures/objects.png")};
		board.setTextures(two);
		// Selecting texture 1 must carry into the clone: every queued element of the copy is
		// expected to use two[1], not the first texture.
		board.setTexture(1);
		Mesh copy = new MeshClone(board).rebuild();
		Graphics3D g = new Graphics3D(240, 320);
		g.setSize(240, 320);
		Matrix at = new Matrix();
		at.setTranslation(0, -800, -5000);
		g.projectMesh(copy, at);
		g.addMesh(copy, 0, 0, 240, 320);
		// Without at least one element, the loop below would pass without checking anything.
		assertTrue(g.getElementCount() > 0);
		for (int i = 0; i < g.getElementCount(); i++) {
			assertSame(two[1], g.getZBuffer()[i].texture);
		}
	}

	@Test
	public void aDisposedPointMarkerLeavesTheOtherItsTextureAndTexturesLoadAgain() {
		int mode = GameAction.mode;
		GameAction.mode = 0;
		WorldLoader.pointTextureName = "/textures/point.png";
		SpritePoint first = new SpritePoint(), second = new SpritePoint();
		first.dispose();
		// Two SpritePoints use one texture, and disposing the first must leave the second's pixels
		// in place.
		assertNotNull(second.texture.pixels);
		second.dispose();
		GameAction.mode = mode;
		// a dog's texture is disposed with it, and stays in the list of loaded textures
		new Dog().releaseResources();
		assertNotNull(Texture.load("/textures/dog.png").pixels);
	}

	@Test
	public void theGreenAndBlueFiltersLeaveAnOpaqueImageOpaque() {
		int[] green = {0xFF306090}, blue = {0xFF306090};
		Effect2D.green(green);
		Effect2D.blue(blue);
		// The green filter keeps only the 0x60 green channel. The blue filter puts that same 0x60
		// in the blue channel, not the input's 0x90. Both keep alpha at 0xFF.
		assertEquals(0xFF006000, green[0]);
		assertEquals(0xFF000060, blue[0]);
	}
}
