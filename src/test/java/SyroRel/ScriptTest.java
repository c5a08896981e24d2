package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Scripted missions: the level in play is driven here, the canvas loop stays on its menu. */
public class ScriptTest {
	@Before
	public void start() {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
	}

	@After
	public void leave() {
		MainGameCanvas.game = null;
	}

	private static FriendlySoldier escort() {
		java.util.Vector v = World.instance.getHouse().getObjects();
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof FriendlySoldier) {
				return (FriendlySoldier) v.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void theEscortWinsMissionFiveAtHisLastWaypointAndNotBefore() throws Exception {
		GameAction game = new GameAction(5, false);
		FriendlySoldier escort = escort();
		World.instance.spawners = new WorldLoader[0];
		for (int frame = 0; frame < 20000 && game.result == 0; frame++) {
			// the player keeps close behind him, and nobody shoots him
			Matrix at = escort.getBody().getTransform();
			Player.instance.getBody().getTransform().setTranslation(at.tx + 1500, at.ty, at.tz);
			escort.setHealth(100);
			game.update();
			if (game.result == 0) {
				assertTrue(escort.waypointIndex < escort.waypoints.length);
			}
		}
		assertEquals(GameAction.WON, game.result);
		assertEquals(escort.waypoints.length, escort.waypointIndex);
	}
}
