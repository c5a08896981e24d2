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
		Texture.pendingTextures.removeAllElements(); // no lights left by an earlier test's level
		Mesh board = Room.loadMeshes("/3d/plank.3d", 35, 65, 2, 0, 0)[0];
		board.setTextures(new Texture[] {Texture.load("/textures/map_objects/target.png")});
		Graphics3D g = new Graphics3D(240, 320);
		g.setSize(240, 320);
		Matrix at = new Matrix();
		at.setTranslation(0, -800, -5000);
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
		assertTrue(left > 10 && right < 230 && top > 10 && bottom < 310);
		assertNotEquals(0xFF000000, px[(top + bottom) / 2 * 240 + (left + right) / 2]);
		assertEquals(0xFF000000, px[(top - 5) * 240 + left]);
		assertEquals(0xFF000000, px[bottom * 240 + right + 5]);
	}

	@Test
	public void aFrameOfALevelShowsTheRoomAndTheOneBehindItsDoorway() {
		GameAction.level = 1;
		Player.instance = null;
		World world = WorldLoader.load("/txt/level_1.txt");
		world.camera.getTransform().setIdentity();
		world.camera.getTransform().setTranslation(0, 1500, 7000);
		world.render();
		int[] px = world.graphics.getPixels();
		int first = px[0], colours = 1;
		for (int i = 1; i < px.length && colours == 1; i++) {
			colours += px[i] != first ? 1 : 0;
		}
		assertTrue(colours > 1);
	}
}
