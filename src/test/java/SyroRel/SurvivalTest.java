package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** A survival round in play: its zombies die and leave corpses while the round goes on. */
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
		World.instance.spawners = new WorldLoader[0];
		House house = World.instance.getHouse();
		SettingsBot zombie = World.instance.bots[0];
		zombie.respawn(new Vector3D(0, 0, -2000));
		house.add(zombie);
		int kills = MainGameCanvas.kills;
		new Bullet(Player.instance.getBody().getTransform(), 100, -30000, 0, 0, 0, 0, 750, Player.instance);
		assertTrue(zombie.isDead());
		assertEquals(kills + 1, MainGameCanvas.kills);
		for (int i = 0; i < 20; i++) {
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
		assertFalse(house.getObjects().contains(zombie));
		boolean corpse = false;
		for (int i = 0; i < house.objects.size(); i++) {
			corpse |= house.objects.elementAt(i) instanceof Corpse;
		}
		assertTrue(corpse);
	}
}
