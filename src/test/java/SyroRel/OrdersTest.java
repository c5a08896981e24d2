package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The orders the player gives from the pause menu (GameAction.order), in the placeholder levels. */
public class OrdersTest {
	private GameAction game;

	@Before
	public void start() {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
	}

	@After
	public void leave() {
		MainGameCanvas.game = null;
	}

	private void level(int n) throws Exception {
		game = new GameAction(n, false);
		// no bots come in
		World.instance.spawners = new WorldLoader[0];
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// 50 ms a frame, as in ActorsTest.
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
	}

	/**
	 * The first object of the kind in the house's order, or null if there is none.
	 */
	private static Object first(Class kind) {
		for (int i = 0; i < World.instance.getHouse().getObjects().size(); i++) {
			if (kind.isInstance(World.instance.getHouse().getObjects().elementAt(i))) {
				return World.instance.getHouse().getObjects().elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void aStrikeOnTheTankFliesItsRunFiresNineRocketsAtItAndSwitchesOff() throws Exception {
		// A fixed seed, so that the strike's random parts repeat on every run.
		ProjectBeta.random = new java.util.Random(1);
		level(9);
		Abrams tank = (Abrams) first(Abrams.class);
		// at the doorway of room 0, looking through it at the tank (8000, 0, -60000) some 40000 away:
		// the strike's point is the tank
		Matrix p = Player.instance.getBody().getTransform();
		p.setTranslation(0, 0, -20000);
		// The tank is 8000 across and 40000 ahead, and the angle whose tangent is 0.2 comes to
		// about 11 degrees.
		p.rotateY(-11);
		frames(1);
		GameAction.order("Air strike");
		AirStrike strike = GameAction.airStrike;
		assertTrue(strike.active);
		// The strike's point lies within 5000 of the tank.
		assertTrue(game.isInRange(strike.target.x, 0, strike.target.z, 8000, 0, -60000, 5000));
		// Bounded at 200 frames, which is 10 seconds.
		for (int i = 0; i < 200 && strike.active; i++) {
			frames(1);
		}
		assertFalse(strike.active);
		assertFalse(MainGameCanvas.rocketOrdered);
		assertEquals(9, strike.launchCount);
		frames(40);
		assertTrue(tank.getHealth() < 300);
	}

	@Test
	public void anAllyOrderedToAPointWalksThereAndStops() throws Exception {
		level(20);
		FriendlySoldier ally = (FriendlySoldier) first(FriendlySoldier.class);
		frames(20);
		// the player at 0, 0, 20000 looks along -z, through the doorway at z -32000
		GameAction.order("Go to point");
		// Copied when the order is given, so that later changes to targetPosition do not move the
		// point being checked.
		Vector3D point = new Vector3D(ally.targetPosition.x, 0, ally.targetPosition.z);
		assertTrue(point.z < -32000);
		frames(400);
		Matrix a = ally.getBody().getTransform();
		assertTrue(game.isInRange(a.tx, 0, a.tz, point.x, 0, point.z, 2000));
		// Still in range 20 frames later, so the ally has stopped there.
		frames(20);
		assertTrue(game.isInRange(a.tx, 0, a.tz, point.x, 0, point.z, 2000));
	}

	@Test
	public void aLightweightStrikeFliesItsRunDrawnBodyOnlyAndIsDisposedOfAfter() throws Exception {
		level(9);
		AirStrike strike = new AirStrike(180, 0, true);
		World.instance.getHouse().objects.addElement(strike);
		// in front of the player, who looks along -z
		strike.transform.setTranslation(0, 0, -20000);
		strike.active = true;
		frames(3);
		assertNull(strike.rotorImage);
		// Added to the house by hand here, so it is disposed of by hand too.
		strike.dispose();
	}
}
