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

public final class ProjectBeta extends MIDlet{
	public static ProjectBeta instance;
	public static Display display;
	public static MIDlet midlet;
	public static MainGameCanvas gameCanvas;
	private boolean soundEnabled;
	public static int savedScore;
	public int displaySize,unlockedLevels;
	public static SoundEngine soundEngine;
	public static Random random;
	public static final String STORE_NAME = "PBAW_store";
	public static int survivalLevelCount;
	public int levelCount;
	public static String aboutText;

	private static boolean resourceExists(final String path) {
		try {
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
		// Counting stops at the first gap, so level files must be numbered 1, 2, 3 without holes;
		// at most 50 are counted.
		while (i < 50) {
			if (!resourceExists("/txt/level_" + (i + 1) + ".txt"))
				break;
			i++;
		}
		this.levelCount = i;
		i = 0;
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
		this.soundEnabled = false;
		this.displaySize = 0;
		this.unlockedLevels = 1;
		this.loadSettingFromStore();
		new Thread(ProjectBeta.gameCanvas).start();
		ProjectBeta.display.setCurrent(ProjectBeta.gameCanvas);
	}

	@Override
	protected final void pauseApp() {
		SoundEngine.stop();
		MainGameCanvas.gameState = 1;
	}

	@Override
	protected final void destroyApp(boolean unconditional){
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


	public final int getAvailableLevelCount() {
		// A saved unlock count larger than the bundled level files is clamped here.
		return Math.min(this.unlockedLevels, this.levelCount);
	}

	public final void addAvailableLevel(final int currentLevel) {
		// Unlocking only ever moves forward by one past the finished level and never beyond
		// levelCount; e.g. finishing level 3 with 2 unlocked sets 4, and persists it immediately.
		if (currentLevel + 1 > unlockedLevels && currentLevel + 1 <= this.levelCount) {
			unlockedLevels =  currentLevel + 1;
			this.saveSettingToStore();
		}
	}

	public final boolean isLastLevel(int n) {
		return n >= this.levelCount;
	}

	public final void saveSettingToStore() {
		try {
			// The store holds exactly one record: deleting first makes the next addRecord get id
			// 1, which loadSettingFromStore reads back; without it records would pile up and id 1
			// would stay the oldest.
			RecordStore.deleteRecordStore(STORE_NAME);
			byte[] data = null;
			final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			final DataOutputStream dos=new DataOutputStream(byteArrayOS);
			// Field order here must match the reads in loadSettingFromStore exactly; adding a
			// field means appending it in both places.
			dos.writeBoolean(this.soundEnabled);
			dos.writeInt(this.unlockedLevels);
			dos.writeInt(MainGameCanvas.savedOption);
			dos.writeInt(savedScore);
			dos.writeInt(MainGameCanvas.savedProgress);
			data = byteArrayOS.toByteArray();
			dos.close();
			byteArrayOS.close();
			final RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (final Exception e) {
		}
	}

	public final void loadSettingFromStore() {
		try {
			// On first run the store is empty, so the defaults set in startApp stay in effect. Any
			// read failure is swallowed, which can leave fields partly loaded.
			if (MeshClone.getRecordCount(STORE_NAME) != 0) {
				final byte[] data = MeshClone.readRecord(STORE_NAME, 1);
				final ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(data);
				final DataInputStream dis=new DataInputStream(byteArrayIS);
				this.soundEnabled = dis.readBoolean();
				this.unlockedLevels = dis.readInt();
				MainGameCanvas.savedOption = dis.readInt();
				ProjectBeta.savedScore = dis.readInt();
				MainGameCanvas.savedProgress = dis.readInt();
			}
		}
		catch (final Exception ex) {
		}
	}

}
