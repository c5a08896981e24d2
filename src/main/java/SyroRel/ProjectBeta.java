/*
 * Starts the game as a MIDlet, links the game canvas to the display, counts the bundled level
 * resources, and keeps progress and settings in a record store. The constructor publishes the
 * MIDlet and shared objects through static fields, then probes resource paths to learn how many
 * mission and survival levels exist. startApp restores stored settings, runs the canvas on a new
 * thread and shows it, while pauseApp stops sound and sets the game's paused flag.
 * saveSettingToStore writes one boolean and five ints in a fixed order, and loadSettingFromStore
 * reads them back in that same order, so the two must change together. English fills the canvas's
 * static text tables and the about text.
 */
package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ProjectBeta extends MIDlet{
	/**
	 * Set once in the constructor to this MIDlet, as is midlet, so other classes can reach it
	 * without a reference being passed.
	 */
	public static ProjectBeta instance;
	public static Display display;
	public static MIDlet midlet;
	public static MainGameCanvas gameCanvas;
	/**
	 * Persisted as the first field of the stored record and reset to false on every startApp
	 * before loading.
	 */
	boolean soundEnabled;
	public static int savedScore;
	/**
	 * unlockedLevels starts at 1 and only grows through addAvailableLevel or a load; a stored
	 * value above levelCount is clamped by getAvailableLevelCount.
	 */
	public int displaySize,unlockedLevels;
	public static SoundEngine soundEngine;
	public static Random random;
	/**
	 * Record store that holds exactly one settings record, because saving deletes and recreates
	 * it.
	 */
	public static final String STORE_NAME = "PBAW_store";
	public static int survivalLevelCount;
	public int levelCount;
	public static String aboutText;

	/**
	 * Reports whether a bundled resource can be opened, and closes the stream at once. Any
	 * exception counts as absent.
	 */
	private static boolean resourceExists(final String path) {
		try {
			// path.getClass() is String.class, and a path starting with "/" resolves from the root
			// of the application's resources whatever the class.
			final InputStream is = path.getClass().getResourceAsStream(path);
			if (is != null) {
				is.close();
				return true;
			}

			return false;
		}
		catch (final Exception e)
		{
			return false;
		}
	}

	public ProjectBeta() {
		ProjectBeta.instance = this;
		ProjectBeta.display = Display.getDisplay(this);
		ProjectBeta.midlet = this;
		ProjectBeta.gameCanvas = new MainGameCanvas();
		this.soundEnabled = false;
		this.unlockedLevels = 1;
		// count the consecutively numbered level files bundled as resources
		int i = 0;
		// The scan stops at the first missing number, so with level_1 to level_3 present and
		// level_4 absent the count is 3 even if level_5 exists. It never goes past 50.
		while (i < 50) {
			if (!resourceExists("/txt/level_" + (i + 1) + ".txt"))
				break;
			i++;
		}
		this.levelCount = i;
		i = 0;
		// The survival count uses the same gap-stopping scan, under the survive subfolder.
		while (i < 50) {
			if (!resourceExists("/txt/survive/level_" + (i + 1) + ".txt"))
				break;
			i++;
		}
		ProjectBeta.survivalLevelCount = i;

	}

	@Override
	protected final void startApp() {
		// Defaults are reset before loading so a missing store still yields a consistent state.
		// displaySize is the Screen Format option's, which a resume keeps.
		this.soundEnabled = false;
		this.unlockedLevels = 1;
		this.loadSettingFromStore();
		// The canvas is passed to Thread as a Runnable, so its run method drives the game loop.
		new Thread(ProjectBeta.gameCanvas).start();
		ProjectBeta.display.setCurrent(ProjectBeta.gameCanvas);
	}

	@Override
	protected final void pauseApp() {
		SoundEngine.stop();
		// Sets a static flag on GameAction so the game state records the pause alongside the
		// stopped sound.
		GameAction.paused = true;
	}

	@Override
	protected final void destroyApp(boolean unconditional){
		// Only an unconditional request calls notifyDestroyed. Otherwise the method returns and
		// the MIDlet keeps running.
		if (unconditional) {
			this.notifyDestroyed();
		}

	}


	public final void setDisplaySize(final int size) {
		this.displaySize = size;
	}

	public final int getDisplaySize() {
		return this.displaySize;
	}


	/**
	 * Clamps to the levels that actually exist, so unlockedLevels 5 with levelCount 3 gives 3.
	 */
	public final int getAvailableLevelCount() {
		return Math.min(this.unlockedLevels, this.levelCount);
	}

	public final void addAvailableLevel(final int currentLevel) {
		// Unlocks the next level only when it is beyond the current unlock and still exists. With
		// unlockedLevels 2 and levelCount 5, finishing level 2 sets 3 and saves. Replaying level 1
		// changes nothing, and finishing level 5 unlocks nothing further.
		if (currentLevel + 1 > unlockedLevels && currentLevel + 1 <= this.levelCount) {
			unlockedLevels =  currentLevel + 1;
			this.saveSettingToStore();
		}
	}

	public final boolean isLastLevel(int n) {
		// Levels are numbered from 1, so with levelCount 22 only n of 22 or more is the last.
		return n >= this.levelCount;
	}

	public final void saveSettingToStore() {
		try {
			try {
				// Deleting first keeps the store to a single record. A new store hands out record
				// ID 1 first, which is the ID the load reads.
				RecordStore.deleteRecordStore(STORE_NAME);
			} catch (final RecordStoreNotFoundException e) {
			}
			byte[] data = null;
			final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			final DataOutputStream dos=new DataOutputStream(byteArrayOS);
			// Layout: sound boolean, unlocked count, savedOption, savedScore, savedProgress,
			// savedOption2. That is 1 + 5 × 4 = 21 bytes.
			dos.writeBoolean(this.soundEnabled);
			dos.writeInt(this.unlockedLevels);
			dos.writeInt(MainGameCanvas.savedOption);
			dos.writeInt(savedScore);
			dos.writeInt(MainGameCanvas.savedProgress);
			dos.writeInt(MainGameCanvas.savedOption2);
			// DataOutputStream writes straight through to the byte array stream, so the bytes are
			// complete here, before close.
			data = byteArrayOS.toByteArray();
			dos.close();
			byteArrayOS.close();
			final RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				rs.addRecord(data, 0, data.length);
			} finally {
				// The store is closed even when adding the record throws.
				rs.closeRecordStore();
			}
		}
		catch (final Exception e) {
		}
	}

	public final void loadSettingFromStore() {
		try {
			// An empty or absent store leaves the defaults set in startApp untouched.
			if (MeshClone.getRecordCount(STORE_NAME) != 0) {
				final byte[] data = MeshClone.readRecord(STORE_NAME, 1);
				final ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(data);
				final DataInputStream dis=new DataInputStream(byteArrayIS);
				// Fields are read in exactly the write order. A short record throws EOF part way
				// through, and fields read before that keep their loaded values.
				this.soundEnabled = dis.readBoolean();
				this.unlockedLevels = dis.readInt();
				MainGameCanvas.savedOption = dis.readInt();
				ProjectBeta.savedScore = dis.readInt();
				MainGameCanvas.savedProgress = dis.readInt();
				MainGameCanvas.savedOption2 = dis.readInt();
			}
		}
		catch (final Exception ex) {
		}
	}

    /**
     * Assigns every user-facing string in English, replacing any tables that were set earlier.
     */
    public static void English()
    {
        // One string in which runs of newlines separate the credit sections.
        aboutText = "Game Version #MIDLET_VERSION ©2k19 Designed and developed by Foxtail Studio, built on the Iceberg® Game Engine. Project Beta: Advanced Warfighter ™ and Iceberg® are registered trademarks of Foxtail Studio. All rights reserved. More information is available at\nwww.studio.example \n\n\n\n-Producer- \nAdam Reed \n\n\n\n-Idea-\nBrian Cole\nCarl Dunn\nDean Ford\nAdam Reed\nEvan Gray \n\n\n\n-Programming- Adam Reed\nCarl Dunn \n\n\n\n-Dialogue- \nAdam Reed \nDean Ford \n\n\n\n-Graphics- \nFrank Hale\nGlen Irwin\nEvan Gray \nHenry Jones \nDean Ford\nAdam Reed\nCarl Dunn\n\n\n\n-Music and effects- Adam Reed\nGlen Irwin\nDean Ford\nCarl Dunn \n-3D Simulation- \nEvan Gray \nDean Ford \nCarl Dunn \nIan Kemp \nBrian Cole \nJack Lowe \n\n\n\n-Testing- \nJack Lowe \nKyle Marsh \nBrian Cole \nCarl Dunn \nGlen Irwin \nDean Ford \nAdam Reed \nEvan Gray \nIan Kemp \nHenry Jones \nFrank Hale \nLiam Nash \nNIGHTOWL77 \nMark Olsen \nNeil Price \nOwen Quinn \nPaul Rhodes \nRoss Shaw \nSean Todd \nTom Upton \nWalt Young \nAlan Bishop \nChris Dale \nEric Field \nGary Holt \nJason Kerr \nLewis Moore \nNick Perry \n\n\n\n-Connection with the Developer-\nFacebook\nhttps://m.facebook.example/profile.php?id=developer\n\nSpaces.ru\nhttps://spaces.example/mysite/?name=developer\n\nVk.com\nhttps://vk.example/developer\n\nMail\ndeveloper@mail.example";

    //Menus
        MainGameCanvas.menuLabels = new String[]{"Missions", "Survival", "Options", "About", "Exit"};
        MainGameCanvas.pauseLabels = new String[]{"Resume", "Save", "Main menu"};
        MainGameCanvas.optionPages = new String[]{"Controls", "Game", "Graphics", "Sound"};
        MainGameCanvas.continueLabels = new String[]{"Continue", "New game"};
        // Indices 0 and 1 serve on/off options, and indices 2 to 4 serve three-level quality
        // options.
        MainGameCanvas.valueNames = new String[]{"Off", "On", "Low", "Medium", "High"};
        // the orders that the pause menu adds where the level offers them (GameAction.orders)
        MainGameCanvas.orderLabels = new String[]{"Air strike", "Follow me", "Go to point", "Map", "Door"};

    //Death, by MainGameCanvas.deathCause
        MainGameCanvas.deathTexts = new String[]{
            "You are dead.",
            "Killed by a grenade.",
            "Killed in a blast.",
            "Burned.",
            "Killed by radiation."
        };

    //Results of a survival round (0-4) and of a mission (4-10)
        MainGameCanvas.resultLabels = new String[]{
            "Survival over",
            "Score: ",
            "New best score!",
            "Best: ",
            "Time: ",
            "The end",
            "Mission complete",
            "Kills: ",
            "Headshots: ",
            "Helicopters: ",
            "Allies lost: "
        };

    //Controls
        MainGameCanvas.controlLabels = new String[]{
            "Camera Speed:",
            "Inertia:",
            "Touch Buttons:"
        };

    //Game
    	MainGameCanvas.gameLabels = new String[]{
            "Scaling Weapons:",
    		"FPS counter:",
    		"Camera Position Off",
    		"Vibration:",
    		"Radar:"
        };


        // Thirty entries, with Screen Format at index 1.
        MainGameCanvas.graphicsLabels = new String[]{
    	//Render
        	"Quality Graphics:",
        	"Screen Format:",
        	"Aspect ratio:",
        	"Brightness:",
        	"Frame Synchronization:",
        	"Texture Size:",
        	"Texture Quality:",
        	"Interpolation of Textures:",
        	"Texture Smoothing:",
        	"MIP Mapping:",
        	"Materials:",
        	"Directory Lighting:",
        	"Lighting:",
        	"Additional Lighting:",
        	"Blum:",
        	"Fog Quality:",
        	"Bullet Trails:", 
        	"Traces of Blood:",
        	"Damage Model:",
        	"Bullet Model:",
        	"Helicopter Detail:",
        	"Additional Objects:",
        	"Corpses:",
        	"Smoke:",
        	"Shards:",
        	"Anime explosion:",
        	"HDR:",
        	"Sky Quality:",
        	"Thermal Imager:",
        	"Buffer Size:"
        };

    //Missions
        MainGameCanvas.missionNames = new String[]{
            "Start",
            "Time is running out",
            "Abandoned mine",
            "Last Frontier",
            "Meat grinder",
            "Mansion assault",
            "Escape",
            "Counter Strike",
            "It was necessary to rest yesterday",
            "In the Mouth of the Beast",
            "Step into the Fire",
            "Alone",
            "Friends from afar",
            "End of Bukashev's plan",
            "Invasion",
            "Breakthrough Blockade",
            "Battle for Las Vegas",
            "Rangers",
            "Beginning of the End",
            "Death Road",
            "Blood Pass",
            "last pull",
        };

    //Messages, at the indices the game code shows them
        MainGameCanvas.messages = new String[96];
        // The array has 96 slots, but only indices 72 to 95 are filled here, so any lower index
        // read from this table is null.
        MainGameCanvas.messages[72] = "The helicopter is at the landing zone. Get to it.";
        MainGameCanvas.messages[73] = "The helicopter has landed.";
        MainGameCanvas.messages[74] = "Headshot!";
        MainGameCanvas.messages[75] = "You are on your own now.";
        MainGameCanvas.messages[76] = "Find the enemy positions.";
        MainGameCanvas.messages[77] = "Clear the area.";
        MainGameCanvas.messages[78] = "He fights on your side now.";
        MainGameCanvas.messages[79] = "Follow him.";
        MainGameCanvas.messages[80] = "He waits while you stay close.";
        MainGameCanvas.messages[81] = "Cover him from the enemy.";
        MainGameCanvas.messages[82] = "Almost there.";
        MainGameCanvas.messages[83] = "Keep him alive.";
        // #DEAD is left as a literal token inside the text.
        MainGameCanvas.messages[84] = "#DEAD is dead.";
        MainGameCanvas.messages[85] = "Hit the targets 15 times.";
        MainGameCanvas.messages[86] = "Good. Now 15 more.";
        MainGameCanvas.messages[87] = "Saved";
        MainGameCanvas.messages[88] = "Paused";
        MainGameCanvas.messages[89] = "Project Beta";
        MainGameCanvas.messages[90] = "Best survival score: ";
        MainGameCanvas.messages[91] = "Hold this position.";
        MainGameCanvas.messages[92] = "The way is clear.";
        MainGameCanvas.messages[93] = "Air strike ordered.";
        MainGameCanvas.messages[94] = "The aircraft is not ready.";
        MainGameCanvas.messages[95] = "The aircraft is ready.";
        
    }

}
