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
		// The first FriendlySoldier in the House, or null if there is none.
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
		// the level's spawn points and Apache are on, and the fight draws him off his route: the same fight on every run
		ProjectBeta.random = new java.util.Random(2);
		GameAction game = new GameAction(5, false);
		FriendlySoldier escort = escort();
		// Up to 20000 frames, stopping as soon as the mission has a result.
		for (int frame = 0; frame < 20000 && game.result == 0; frame++) {
			// the level's clock runs as at 20 frames a second, so the bots come in
			MainGameCanvas.frameTime = 50;
			// One second's tick on every 20th frame.
			MainGameCanvas.secondTick = frame % 20 == 0;
			// the player keeps close behind him, and both live through the fight
			Matrix at = escort.getBody().getTransform();
			Player.instance.getBody().getTransform().setTranslation(at.tx + 1500, at.ty, at.tz);
			// Health is topped up on every frame, so neither of them can die.
			escort.setHealth(1000);
			Player.instance.setHealth(1000);
			game.update();
			game.draw(MainGameCanvas.graphics);
			// he never leaves the map
			assertTrue(escort.getState() >= 0);
		}
		assertEquals(GameAction.WON, game.result);
		// waypointIndex equals the number of waypoints: he has passed every one.
		assertEquals(escort.waypoints.length, escort.waypointIndex);
	}

	@Test
	public void continueGoesOnWithTheScriptStepAndTheKills() throws Exception {
		GameAction game = new GameAction(3, false);
		GameAction.scenarioSteps[2] = 3;	// the helicopter waits at the landing zone
		MainGameCanvas.kills = 2;
		// Saves the script step and the kill count.
		game.arsenal.SaveLevel();

		MainGameCanvas.kills = 0;	// as startLevel does
		game = new GameAction(3, false);
		// The first update of a fresh level 3 game brings back the saved step and kills.
		game.update();
		assertEquals(3, GameAction.scenarioSteps[2]);
		assertEquals(2, MainGameCanvas.kills);
		// Deletes the saved record so it does not carry into later runs.
		javax.microedition.rms.RecordStore.deleteRecordStore("PBAW_level_action_3");
	}

	@Test
	public void aLevelAfterTheFinalSceneAndTheIntroStartsFresh() throws Exception {
		new GameAction(22, false);
		GameAction.phase = 1;	// as the final scene leaves it
		GameAction.state = 1;	// as the level-2 intro leaves it
		new GameAction(6, false);
		// phase and state are static; starting a new level sets both back to 0.
		assertEquals(0, GameAction.phase);
		assertEquals(0, GameAction.state);
	}

	@Test
	public void theLevelThreeHelicopterFallsToTwentyThousandLandsAtTheCrashSiteAndEveryLivingSoldierLeaves() throws Exception {
		GameAction game = new GameAction(3, false);
		// two soldiers side by side in the list, who live through the shots of the frames below
		for (int i = 0; i < 2; i++) {
			((Soldier) World.instance.bots[i]).respawn(new Vector3D(4000 * i, 0, 0));
			World.instance.bots[i].setHealth(1000);
			World.instance.getHouse().add(World.instance.bots[i]);
		}
		// shot down and falling in 2000 steps from a height 20000 above the mark
		GameAction.scenarioSteps[2] = 7;
		// 20000 to fall is ten steps of 2000, well within the 20 frames below.
		GameAction.helicopter.transform.ty = 40000;
		for (int frame = 0; frame < 20; frame++) {
			MainGameCanvas.frameTime = 50;
			// the level's clock stands, so no bot comes in at the spawn points
			MainGameCanvas.secondTick = false;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
		assertEquals(9, GameAction.scenarioSteps[2]);
		assertFalse(World.instance.getHouse().getObjects().contains(World.instance.bots[0]));
		assertFalse(World.instance.getHouse().getObjects().contains(World.instance.bots[1]));
	}

	@Test
	public void theFinalSceneActorWalksStraightToItsEndPointAndTheMissionIsWon() throws Exception {
		GameAction game = new GameAction(22, false);
		Matrix at = ((CutSceneObjects) World.instance.getHouse().getObjects().elementAt(0)).getBody().getTransform();
		// 2000 frames of 50 ms each: at most 100 seconds of play.
		for (int frame = 0; frame < 2000 && game.result == 0; frame++) {
			MainGameCanvas.frameTime = 50;
			game.update();
			game.draw(MainGameCanvas.graphics);
		}
		assertEquals(GameAction.WON, game.result);
		// on the line from his start (26998, -86946) to the end point (25998, -77489)
		assertEquals(26998 - 1000 * (at.tz + 86946) / 9457, at.tx, 500);
	}
}
