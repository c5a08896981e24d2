package SyroRel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Mission flow: the level in play is driven here, the canvas loop stays on its menu. */
public class MissionTest {
	private MainGameCanvas canvas;

	@Before
	public void start() {
		Emulator.start();
		canvas = ProjectBeta.gameCanvas;
		MainGameCanvas.Pistol = MainGameCanvas.Gun_1 = MainGameCanvas.Gun_2 = null;
	}

	@After
	public void leave() {
		MainGameCanvas.game = null;
	}

	/**
	 * Skips the leading boolean and returns the int at the given 0-based index. For example, index
	 * 2 reads three ints and returns the third.
	 */
	private static int storedInt(int index) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(MeshClone.readRecord(ProjectBeta.STORE_NAME, 1)));
		in.readBoolean();
		int value = 0;
		for (int i = 0; i <= index; i++) {
			value = in.readInt();
		}
		return value;
	}

	@Test
	public void winningAMissionUnlocksTheNextAndCarriesTheWeaponsOver() throws Exception {
		ProjectBeta.instance.levelCount = 22;	// the bundled level files, as the device counts them
		ProjectBeta.instance.unlockedLevels = 1;
		GameAction game = new GameAction(1, false);
		game.update();
		// Not yet won after one update.
		assertEquals(0, game.result);
		MainGameCanvas.Weapons_Now.setAmmo(9);
		GameAction.taskProgress[0] = 5;	// both rounds on the targets
		game.update();
		assertEquals(GameAction.WON, game.result);
		RecordStore.deleteRecordStore("PBAW_level_1");	// the first save finds no store to replace
		canvas.endLevel();
		// The first stored int holds the number of unlocked levels, now 2.
		assertEquals(2, storedInt(0));
		assertEquals(2, ProjectBeta.instance.getAvailableLevelCount());
		Weapon.weaponImages = null;	// as in a new session
		new GameAction(2, false);
		assertEquals(9, MainGameCanvas.Weapons_Now.getAmmo());	// the weapons carry over
	}

	@Test
	public void aLevelSavedInPlayComesBackWithHealthAmmunitionAndEnemies() throws Exception {
		GameAction game = new GameAction(2, false);
		SettingsBot bot = World.instance.bots[0];
		bot.respawn(new Vector3D(1234, 0, -5678));
		World.instance.getHouse().add(bot);
		Player.instance.setHealth(37);
		MainGameCanvas.Weapons_Now.setAmmo(11);
		RecordStore.deleteRecordStore("PBAW_level_action_2");	// nor does the first save in play
		game.arsenal.SaveLevel();

		// Building level 2 again loads the saved state.
		new GameAction(2, false);
		assertEquals(37, Player.instance.getHealth());
		assertEquals(11, MainGameCanvas.Weapons_Now.getAmmo());
		Matrix m = World.instance.bots[0].getBody().getTransform();
		assertEquals(1234, m.tx);
		assertEquals(-5678, m.tz);
		// Removed so that later loads of level 2 start afresh.
		RecordStore.deleteRecordStore("PBAW_level_action_2");
	}

	@Test
	public void survivalEndsOnDeathAndKeepsOnlyABetterScore() throws Exception {
		ProjectBeta.savedScore = 5;
		survive(7);
		assertEquals(7, ProjectBeta.savedScore);
		// The third stored int holds the best score.
		assertEquals(7, storedInt(2));
		survive(3);
		// A score of 3 is below the kept 7, so the 7 stands.
		assertEquals(7, ProjectBeta.savedScore);
	}

	private void survive(int kills) throws Exception {
		GameAction game = new GameAction(1, true);
		MainGameCanvas.kills = kills;
		Player.instance.setHealth(0);
		game.update();
		assertEquals(0, game.result);	// the death screen waits first
		// A wait of 1 runs out on the next update.
		MainGameCanvas.waitBeforeRestart = 1;
		game.update();
		assertEquals(GameAction.LOST, game.result);
		canvas.endLevel();
	}
}
