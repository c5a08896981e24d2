package SyroRel;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The actors in a running level: mission 8's placeholder (rooms 0, 1, 2 along -z, joined by
 * doorways at z -8000 and -24000; the player at 0,0,4000 looking along -z).
 */
public class ActorsTest {
	/**
	 * The level, its house and its player are rebuilt before every test, so no actor carries over
	 * between tests.
	 */
	private GameAction game;
	private House house;
	private Player player;

	@Before
	public void level() throws Exception {
		Emulator.start();
		// Cleared so that no weapons carried over from an earlier test's level come into this one.
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
		game = new GameAction(8, false);
		house = World.instance.getHouse();
		player = Player.instance;
		// Reset because squadOrder is static and one test here sets it to 2.
		GameAction.squadOrder = 0;
		// no more bots come in than a test brings
		World.instance.spawners = new WorldLoader[0];
	}

	@After
	public void leave() {
		// MainGameCanvas.game is static; setting it to null leaves no level in play for the next
		// test class.
		MainGameCanvas.game = null;
	}

	/**
	 * One frame is an update followed by a draw, in the order the game runs them.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// the steps as at 20 frames a second (the canvas loop times its own frames)
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
	}

	/** A soldier of the level's pool, brought into play at x, z. */
	private Soldier soldier(int x, int z) {
		for (int i = 0;; i++) {
			if (!house.getObjects().contains(World.instance.bots[i])) {
				Soldier s = (Soldier) World.instance.bots[i];
				s.respawn(new Vector3D(x, 0, z));
				house.add(s);
				return s;
			}
		}
	}

	/**
	 * Uses isInstance, so subclasses of the kind are counted as well.
	 */
	private int count(Class kind) {
		int n = 0;
		for (int i = 0; i < house.objects.size(); i++) {
			n += kind.isInstance(house.objects.elementAt(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aSoldierWhoCannotSeeThePlayerMakesForTheDoorwayAndFiresOnceHeSeesHim() {
		// the player stands in a corner of room 0 that the doorway does not show to room 1
		player.getBody().getTransform().setTranslation(6000, 0, 6000);
		Soldier s = soldier(6000, -12000);
		frames(2);
		assertFalse(s.canSee);
		// bound for the middle of the doorway into the player's room
		assertEquals(0, s.targetPos.x);
		assertEquals(-8000, s.targetPos.z);
		// once he sees him through it he engages and turns his gun on him
		for (int i = 0; i < 400 && s.mode != 2; i++) {
			frames(1);
		}
		assertTrue(s.canSee);
		for (int i = 0; i < 30 && !s.aimedAtTarget; i++) {
			frames(1);
		}
		assertTrue(s.aimedAtTarget);
		// in the open, in front of him, he hits him
		s.getBody().getTransform().setTranslation(6000, 0, -2000);
		for (int i = 0; i < 60 && player.getHealth() == 100; i++) {
			frames(1);
		}
		assertTrue(player.getHealth() < 100);
	}

	@Test
	public void aShotAtTheHeadCountsAndTriplesTheDamage() {
		Soldier s = soldier(0, -2000);
		s.mode = 1;
		int headshots = MainGameCanvas.headshots;
		Matrix eye = player.getBody().getTransform();
		// Aimed 250 above the soldier's body height, into the head.
		new Bullet(eye, 10, -30000, 0, 0, 0, 0, s.getBody().getHeight() + 250, player);
		assertEquals(headshots + 1, MainGameCanvas.headshots);
		// 70 is 100 less three times the shot's 10.
		assertEquals(70, s.getHealth());
		// a shot soldier turns on the shooter
		assertEquals(3, s.mode);
		assertSame(player, s.target);
	}

	@Test
	public void aTargetStopsTheShotsAtTheSoldierBehindIt() {
		Soldier s = soldier(0, -5000);
		// Dazed, so that he stands still on the line of fire.
		s.cooldown = 255;
		Matrix eye = player.getBody().getTransform();
		new Bullet(eye, 10, -30000, 0, 0, 0, 0, 750, player);
		// 100 less the shot's 10.
		assertEquals(90, s.getHealth());
		// The target sits at z -2000, between the player at z 4000 and the soldier at z -5000.
		house.objects.addElement(new Target(0, 0, -2000, 0));
		new Bullet(eye, 10, -30000, 0, 0, 0, 0, 750, player);
		assertEquals(90, s.getHealth());
	}

	@Test
	public void theDogOfLevelSevenIsShotDeadByAStandingPlayerAndCountsAKill() throws Exception {
		new GameAction(7, false);
		// In level 7, the sixth pool bot is the dog.
		Dog dog = (Dog) World.instance.bots[5];
		Matrix feet = Player.instance.getBody().getTransform();
		dog.getBody().getTransform().setTranslation(feet.tx, feet.ty, feet.tz - 3000);
		int kills = MainGameCanvas.kills;
		Weapon weapon = MainGameCanvas.Weapons_Now;
		// Each shot is one update with the trigger held, then five with it released. The dog gets
		// at most ten shots.
		for (int shot = 0; shot < 10 && !dog.isDead(); shot++) {
			weapon.firing = true;
			weapon.update();
			weapon.firing = false;
			for (int i = 0; i < 5; i++) {
				weapon.update();
			}
		}
		assertTrue(dog.isDead());
		assertEquals(kills + 1, MainGameCanvas.kills);
	}

	@Test
	public void aGrenadeKillsTheSoldiersNearItAndEachDropsAGun() {
		// Near and beside stand 2000 apart around the grenade; far is some 15000 off.
		Soldier near = soldier(-1000, -5000), beside = soldier(1000, -5000), far = soldier(5000, -20000);
		// dazed, so that they stand still
		near.cooldown = beside.cooldown = far.cooldown = 255;
		house.objects.addElement(new Grenade(beside.getBody().getTransform(), false, 0, 0));
		for (int i = 0; i < 80 && count(Explosion.class) == 0; i++) {
			frames(1);
		}
		assertTrue(near.isDead() && beside.isDead());
		assertFalse(far.isDead());
		frames(2);
		// One gun for each of the two dead soldiers.
		assertEquals(2, count(Gun.class));
		// the dead are taken out of play a few ticks later
		frames(10);
		assertFalse(house.getObjects().contains(near) || house.getObjects().contains(beside));
	}

	@Test
	public void doorsOpenAndCloseAtThePlayersOrderWhenHeIsNearUnlessTheyAreLocked() {
		Door door = new Door(0, 0, -8000, 0, 20, 15, 20, "/textures/map_objects/door.png");
		house.objects.addElement(door);
		GameAction.doorsLocked = true;
		// 1500 from the door at z -8000.
		player.getBody().getTransform().setTranslation(0, 0, -6500);
		frames(1);
		GameAction.order("Door");
		frames(12);
		// 12 frames is 0.6 seconds. A locked door does not move at all.
		assertEquals(0, door.openSteps);
		GameAction.doorsLocked = false;
		frames(12);
		assertEquals(0, door.openSteps);
		GameAction.order("Door");
		frames(12);
		assertEquals(10, door.openSteps);
		GameAction.order("Door");
		frames(3);
		// Closing takes one step a frame: 10 less 3 frames gives 7.
		assertEquals(7, door.openSteps);
		// it holds its pose once the player has gone
		player.getBody().getTransform().setTranslation(0, 0, 4000);
		frames(5);
		assertEquals(7, door.openSteps);
	}

	@Test
	public void aWreckedCarBlowsUpOnceAndKillsThoseNearIt() {
		Car car = new Car(-4000, 0, -4000, 90, 0, 0, 0);
		house.objects.addElement(car);
		// turned by its yaw: the jeep lies along x
		assertTrue(car.mesh.maxX() - car.mesh.minX() > car.mesh.maxZ() - car.mesh.minZ());
		// Near stands about 2830 from the car, at 2000 off on both x and z.
		Soldier near = soldier(-6000, -6000), far = soldier(5000, -20000);
		frames(1);
		car.health = -1;
		frames(1);
		assertTrue(car.destroyed);
		assertTrue(near.isDead());
		assertFalse(far.isDead());
		assertEquals(1, count(Explosion.class));
	}

	@Test
	public void aTruckShotPastItsHealthBlowsUpAndItsWreckBurnsForItsLifetime() {
		Ural truck = new Ural(-4000, 0, -4000, 30, 5, 5, 5, "ural");
		house.objects.addElement(truck);
		Soldier near = soldier(-6000, -6000);
		frames(1);
		// an ally's shot from beside the truck, straight at it
		Matrix gun = new Matrix();
		gun.setTranslation(2000, 0, -4000);
		gun.rotateY(-90);
		new Bullet(gun, 60, 30000, 1, 0, 0, 0, 1500, null);
		// 100 less the shot's 60.
		assertEquals(40, truck.health);
		assertFalse(truck.destroyed);
		new Bullet(gun, 60, 30000, 1, 0, 0, 0, 1500, null);
		assertTrue(truck.destroyed);
		frames(1);
		assertTrue(truck.wrecked && truck.fire && near.isDead());
		assertEquals(1, count(Explosion.class));
		// a wreck takes no more shots, and its fire goes out
		new Bullet(gun, 60, 30000, 1, 0, 0, 0, 1500, null);
		// The wreck's health stays at 0 after a further shot.
		assertEquals(0, truck.health);
		frames(30);
		assertFalse(truck.fire);
	}

	@Test
	public void theTankShellsThePlayerItSeesButNotWhileStunnedAndBlastsWreckIt() {
		Abrams tank = new Abrams(0, 0, -5000, false, 180);
		house.add(tank);
		// For the 255 frames of the stun, the player keeps his full health.
		tank.stunTimer = 255;
		while (tank.stunTimer != 0) {
			frames(1);
			assertEquals(100, player.getHealth());
		}
		assertFalse(tank.active);
		// 130 frames is 6.5 seconds.
		frames(130);
		assertTrue(tank.active);
		assertTrue(player.getHealth() <= 50);
		Rocket blast = new Rocket(null, 3000, 500, -5000);
		house.objects.addElement(blast);
		// Flagged as exploded, so its blast goes off on the next frame.
		blast.exploded = true;
		frames(1);
		assertEquals(200, tank.getHealth());
		tank.applyDamage(null, 200);
		frames(1);
		// The rocket's blast and the tank's own.
		assertEquals(2, count(Explosion.class));
		frames(150);
		// The wreck stays in the house 150 frames later.
		assertTrue(house.getObjects().contains(tank));
	}

	@Test
	public void anAllyOrderedToFollowComesIntoThePlayersRoomAndStopsBesideHim() {
		// The shared texture is set before any FriendlySoldier is built.
		FriendlySoldier.sharedTexture = Texture.load("/textures/friend.png");
		FriendlySoldier ally = new FriendlySoldier(new Vector3D(2000, 0, 2000), true, 0, "Orlov");
		house.add(ally);
		player.getBody().getTransform().setTranslation(0, 0, -16000);
		frames(100);
		assertEquals(0, ally.getState());
		GameAction.squadOrder = 2;
		frames(150);
		assertEquals(1, ally.getState());
		assertEquals(0, ally.mode);
		Matrix a = ally.getBody().getTransform();
		// Within 4000 of the player, on the ground plane.
		assertTrue(game.isInRange(a.tx, 0, a.tz, 0, 0, -16000, 4000));
	}

	@Test
	public void aHelicopterFarOffHoldsItsFireIsHitByAShotPassingBesideItAndCountsOneKill() {
		Apache.loadMeshes();
		Apache heli = new Apache();
		house.add(heli);
		// 40000 from the player on every axis: out of its range
		heli.getBody().getTransform().setTranslation(40000, 40000, 44000);
		frames(1);
		assertFalse(heli.isFiring);
		// 3000 to the right of the player's line of fire, 11000 ahead of him
		heli.getBody().getTransform().setTranslation(3000, 0, -7000);
		new Bullet(player.getBody().getTransform(), 10, -30000, 0, 0, 0, 0, heli.getBody().getHeight(), player);
		assertEquals(100, heli.getHealth());
		// the wreck takes more hits before it is gone
		int destroyed = MainGameCanvas.helicoptersDestroyed;
		// The first 100 wrecks it and the second takes the wreck away. The kill is counted once.
		heli.applyDamage(null, 100);
		heli.applyDamage(null, 100);
		assertEquals(destroyed + 1, MainGameCanvas.helicoptersDestroyed);
	}
}
