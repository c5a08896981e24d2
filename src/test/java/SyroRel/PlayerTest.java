/*
 * Drives the player and his weapons through a survival level that is rebuilt before each test,
 * advancing it with update() alone and feeding keys through the canvas keyboard. level() builds
 * the GameAction and keeps the shared keyboard. leave() releases the keys and clears
 * MainGameCanvas.game. tap() holds a key down for exactly one update, so it starts one action
 * rather than a held one.
 */
package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The player and its weapons in the survival placeholder level (rooms 0, 1, 2 along -z; room 0 ends in a wall at z 8000). */
public class PlayerTest {
	private GameAction game;
	private Keyboard keys;

	@Before
	public void level() throws Exception {
		Emulator.start();
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		game = new GameAction(1, true);
		keys = MainGameCanvas.keyboard;
	}

	@After
	public void leave() {
		// This list holds every key a test here presses, and more. A test that ends with a key
		// still down, such as '8' in the walking test, leaves none held for the next test.
		int[] all = {'1', '2', '5', '7', '8', '9'};
		for (int i = 0; i < all.length; i++) {
			keys.keyReleased(all[i]);
		}
		MainGameCanvas.game = null;
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
		}
	}

	private void tap(int key) {
		keys.keyPressed(key);
		frames(1);
		keys.keyReleased(key);
	}

	@Test
	public void walksThroughThePortalIntoTheNextRoomButNotThroughAWall() {
		Matrix body = Player.instance.getBody().getTransform();
		keys.keyPressed('2');
		frames(50);
		keys.keyReleased('2');
		assertEquals(1, Player.instance.getState());
		// Room 1 lies past the doorway at z -8000, so a body beyond it has crossed the portal; the
		// test expects getState() to read 1 there.
		assertTrue(body.tz < -8000);
		body.setTranslation(0, 0, 4000);
		keys.keyPressed('8');
		frames(80);
		// Walking toward +z from 4000, the body must stop short of room 0's end wall at z 8000,
		// yet have moved at least 2000.
		assertTrue(body.tz > 6000 && body.tz < 8000);
	}

	@Test
	public void aShotThatHitsATargetsBoxTakesHealthAndAMissDoesNot() {
		Matrix eye = Player.instance.getBody().getTransform();
		Zombie target = new Zombie();
		// The target stands so that the player's eye level (ty plus body height) falls 3/8 of the
		// zombie's mesh height above its feet.
		int y = eye.ty + Player.instance.getBody().getHeight() - Zombie.meshHeight * 3 / 8;
		target.respawn(new Vector3D(eye.tx + 5000, y, eye.tz - 5000));
		World.instance.getHouse().add(target);
		Weapon weapon = MainGameCanvas.Weapons_Now;
		weapon.firing = true;
		weapon.update();
		assertEquals(Zombie.startHealth, target.getHealth());
		weapon.firing = false;
		weapon.update();
		weapon.update();
		// The first shot, with the target 5000 off to the side, takes no health. Moving the target
		// onto the player's x puts it in the line of the second shot.
		target.getBody().getTransform().tx = eye.tx;
		weapon.firing = true;
		weapon.update();
		assertTrue(target.getHealth() < Zombie.startHealth);
	}

	@Test
	public void reloadRefillsFromTheReserveAndStopsAtZero() {
		Weapon weapon = MainGameCanvas.Weapons_Now;
		int capacity = Integer.parseInt(WorldLoader.config.getStringArray("CAPACITY", '\n')[weapon.id]);
		weapon.setAmmo(0);
		weapon.setReserve(1);
		for (int round = 0; round < 2; round++) {
			weapon.firing = true;
			weapon.update();
			weapon.firing = false;
			// The `<=` runs RELOAD_TICKS + 1 updates. In round 0, a reserve of 1 must refill the
			// whole magazine to capacity. In round 1, with the reserve at 0, the magazine stays
			// empty.
			for (int i = 0; i <= Weapon.RELOAD_TICKS; i++) {
				weapon.update();
			}
			assertEquals(round == 0 ? capacity : 0, weapon.getAmmo());
			assertEquals(0, weapon.getReserve());
			weapon.setAmmo(0);
		}
	}

	@Test
	public void nineLowersTheWeaponAndRaisesTheNextButAnItemIsTakenAtOnce() {
		int first = MainGameCanvas.Weapons_Now.id;
		tap('9');
		assertTrue(Player.switchLocked);
		frames(40);
		assertFalse(Player.switchLocked || GameAction.weaponSwitching || Arsenal.returning);
		Weapon next = MainGameCanvas.Weapons_Now;
		assertEquals(first + 1, next.id);
		assertEquals(next.id, ChoiceWeapons.selected);
		// Each tap plus 40 frames moves the selection by one. Once it reaches slotCount it is on
		// an item, and the weapon in hand stays the last slot with no switch running.
		while (ChoiceWeapons.selected < Arsenal.slotCount) {
			tap('9');
			frames(40);
		}
		assertFalse(GameAction.weaponSwitching);
		assertEquals(Arsenal.slotCount - 1, MainGameCanvas.Weapons_Now.id);
	}

	@Test
	public void oneThrowsAGrenadeThatExplodes() {
		tap('1');
		boolean exploded = false;
		// The loop stops as soon as any house object is an Explosion, or after 80 frames.
		for (int i = 0; i < 80 && !exploded; i++) {
			frames(1);
			for (int j = 0; j < World.instance.getHouse().objects.size(); j++) {
				exploded |= World.instance.getHouse().objects.elementAt(j) instanceof Explosion;
			}
		}
		assertTrue(exploded);
	}
}
