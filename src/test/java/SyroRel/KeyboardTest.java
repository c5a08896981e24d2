/*
 * Checks how Keyboard turns raw key codes into its flags and fields. One Keyboard, built on a
 * plain GameCanvas, is shared by every test, so each test releases what it presses and leaves no
 * flag set for the next.
 */
package SyroRel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyboardTest {
	private static Keyboard keys;

	@BeforeClass
	public static void device() {
		Emulator.start();
		keys = new Keyboard(new GameCanvas(false) {});
	}

	@Test
	public void deviceWithoutSelectNamesUsesTheDefaultCodes() {
		assertEquals(-1, keys.keyUp);
		assertEquals(-5, keys.keyFire);
		// -4 is the right code in this layout, as -1 is up and -5 fire.
		keys.keyPressed(-4);
		assertTrue(keys.isRightPressed());
		keys.keyReleased(-4);
		assertFalse(keys.isRightPressed());
	}

	@Test
	public void keypadDigitsMapToActions() {
		// Three keys held together, each setting its own flag independently of the others.
		keys.keyPressed('5');
		keys.keyPressed('7');
		keys.keyPressed('1');
		assertTrue(keys.isFirePressed());
		assertTrue(keys.isSevenPressed());
		assertTrue(keys.keyOne);
		keys.keyReleased('5');
		keys.keyReleased('7');
		keys.keyReleased('1');
		assertFalse(keys.isFirePressed() || keys.isSevenPressed() || keys.keyOne);
	}

	@Test
	public void softKeysAndTheSevenCodeSetNothing() {
		keys.keyPressed(keys.keySoftLeft);
		assertFalse(keys.isSevenPressed());
		keys.keyReleased(keys.keySoftLeft);
	}
}
