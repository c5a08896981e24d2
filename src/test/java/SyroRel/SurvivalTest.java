/*
 * Runs a survival level (GameAction(1, true)) in each test after starting the emulator and
 * clearing the three weapon fields; leave() drops the game afterwards. One test kills a placed
 * zombie with a single bullet and steps 20 frames to see a Corpse replace it. One adds a Light2
 * whose flash pattern has one entry. One adds an F16 while the game is paused and random is
 * rigged.
 */
package SyroRel;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/** A survival round in play: its zombies die and leave corpses while the round goes on; a light and a jet put into it. */
public class SurvivalTest {
	@After
	public void leave() {
		MainGameCanvas.game = null;
	}

	@Test
	public void aZombieShotDeadLeavesACorpseAndTheRoundGoesOnDrawing() throws Exception {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		MainGameCanvas.showCorpses = true;
		GameAction game = new GameAction(1, true);
		// With no spawners, no other bots enter during the frames below.
		World.instance.spawners = new WorldLoader[0];
		House house = World.instance.getHouse();
		SettingsBot zombie = World.instance.bots[0];
		zombie.respawn(new Vector3D(0, 0, -2000));
		house.add(zombie);
		int kills = MainGameCanvas.kills;
		// The test expects the hit to land as the Bullet is constructed: the zombie is dead and
		// the kill counted before any update runs.
		new Bullet(Player.instance.getBody().getTransform(), 100, -30000, 0, 0, 0, 0, 750, Player.instance);
		assertTrue(zombie.isDead());
		assertEquals(kills + 1, MainGameCanvas.kills);
		// frameTime is set before each update, so each of the 20 frames counts as 50.
		for (int i = 0; i < 20; i++) {
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
		// With showCorpses set above, the dead zombie must leave the house objects and a Corpse
		// must take its place.
		assertFalse(house.getObjects().contains(zombie));
		boolean corpse = false;
		for (int i = 0; i < house.objects.size(); i++) {
			corpse |= house.objects.elementAt(i) instanceof Corpse;
		}
		assertTrue(corpse);
	}

	@Test
	public void aLightWithAOneEntryFlashPatternLightsUpOnEveryFrame() throws Exception {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		GameAction game = new GameAction(1, true);
		World.instance.getHouse().objects.addElement(new Light2(0, 0, 2000, "/textures/light.png", new boolean[] {true}, 1));
		// A one-entry pattern of true must light on both frames, each time adding a pending light
		// whose y is 1000.
		for (int i = 0; i < 2; i++) {
			game.update();
			game.draw(MainGameCanvas.graphics);
			assertEquals(1000, ((LightGame) Texture.pendingLights.lastElement()).y);
		}
	}

	@Test
	public void aJetFiresNoRocketWhileTheGameIsPaused() throws Exception {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		GameAction game = new GameAction(1, true);
		House house = World.instance.getHouse();
		house.objects.addElement(new F16(0, 60000, -60000, 20, 20, 20));
		// The original random is kept so the finally block can restore it even if draw throws.
		Random random = ProjectBeta.random;
		// the jet's 1-in-500 roll for a rocket comes up
		ProjectBeta.random = new Random() {
			public int nextInt(int n) {
				// Only the 1-in-500 draw is forced to 250; other bounds still draw normally.
				return n == 500 ? 250 : super.nextInt(n);
			}
		};
		GameAction.paused = true;
		try {
			// Only draw() runs, with paused set, so any rocket would have to come from drawing.
			game.draw(MainGameCanvas.graphics);
		} finally {
			ProjectBeta.random = random;
			GameAction.paused = false;
		}
		for (int i = 0; i < house.objects.size(); i++) {
			assertFalse(house.objects.elementAt(i) instanceof Rocket);
		}
	}
}
