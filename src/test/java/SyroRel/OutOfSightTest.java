package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Objects that take their step in render() go on moving while the room they are in is not drawn:
 * survival's placeholder (rooms 0, 1, 2 along -z; the player at 0,0,4000).
 */
public class OutOfSightTest {
	@After
	public void leave() {
		MainGameCanvas.game = null;
	}

	@Test
	public void aZombieInARoomThePlayerDoesNotSeeWalksUpToHim() throws Exception {
		Emulator.start();
		// Weapons kept in these statics by an earlier run are cleared before the game is built.
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		GameAction game = new GameAction(1, true);
		// With no spawners, the zombie placed below is the only bot in play.
		World.instance.spawners = new WorldLoader[0];
		// the player turns his back on the doorways to rooms 1 and 2
		Player.instance.getBody().getTransform().rotateY(180);
		SettingsBot zombie = World.instance.bots[0];
		// z -32000 lies in room 2, two doorways from the player at z 4000.
		zombie.respawn(new Vector3D(0, 0, -32000));
		World.instance.getHouse().add(zombie);
		for (int i = 0; i < 20; i++) {
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
		assertEquals(2, zombie.getState());
		// The zombie has come at least 2000 toward the player while its room went undrawn.
		assertTrue(zombie.getBody().getTransform().tz > -30000);
	}
}
