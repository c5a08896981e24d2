/*
 * Drives the live canvas through its menus with key presses and checks that options reach record 1
 * of the record store and come back from it into the canvas fields.
 */
package SyroRel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainGameCanvasTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void anOptionChangedInTheMenuIsSavedInTheRecordStore() throws Exception {
		javax.microedition.rms.RecordStore.deleteRecordStore(ProjectBeta.STORE_NAME);	// the first save finds no store
		Emulator.keys('0', '0', '8', '8', '5', '5', '8', '6');	// Options, Controls, Inertia, change
		assertEquals(0, MainGameCanvas.options[1]);
		assertFalse(MainGameCanvas.inertia);
		// Record 1 starts with a boolean and an int, and the packed options int follows them.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(MeshClone.readRecord(ProjectBeta.STORE_NAME, 1)));
		in.readBoolean();
		in.readInt();
		int savedOption = in.readInt();
		assertEquals(0, savedOption >> 2 & 1);	// Camera Speed takes two bits, Inertia the next
		Emulator.keys('6', '0', '0');
		assertTrue(MainGameCanvas.inertia);
	}

	@Test
	public void optionsComeBackFromTheirPackedForm() {
		MainGameCanvas.options[37] = 2;
		MainGameCanvas.options[4] = 1;
		MainGameCanvas.saveOptions();
		// Zeroed after the save, so the fields can only show 2 and true if they come from the
		// stored form.
		MainGameCanvas.options[37] = 0;
		MainGameCanvas.options[4] = 0;
		// The store is read before loadOptions unpacks the options into their fields.
		ProjectBeta.instance.loadSettingFromStore();
		MainGameCanvas.loadOptions();
		assertEquals(2, MainGameCanvas.zBufferShift);
		assertTrue(MainGameCanvas.showFps);
	}
}
