/*
 * Pins down how StringStore reads KEY=VALUE text and how the TextUtils helpers split and parse it:
 * trimming, the first '=', duplicates, missing keys, lists and hex.
 */
package SyroRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringStoreTest {

	@Test
	public void readsTrimmedPairsSplitAtTheFirstEquals() {
		// The line without '=' and the blank line make no keys, so two keys remain, and NAME's
		// value keeps its second '='.
		StringStore s = new StringStore("  NAME =  a=b \ncomment line\n\nFOG= 3 ");
		assertEquals("a=b", s.get("NAME"));
		assertEquals(3, s.getInt("FOG"));
		assertFalse(s.contains("comment line"));
		assertEquals(2, s.getKeys().size());
	}

	@Test
	public void keepsDuplicateKeysAndReturnsTheFirst() {
		// Both DOOR lines are stored in order; get() returns the first.
		StringStore s = new StringStore("DOOR=1\nDOOR=2");
		assertEquals("1", s.get("DOOR"));
		assertEquals("2", s.getValues().elementAt(1));
	}

	@Test
	public void missingKeysReadAsZeroOrNull() {
		StringStore s = new StringStore("A=1");
		assertEquals(0, s.getInt("B"));
		assertEquals(0f, s.getFloat("B"), 0f);
		assertNull(s.getStringArray("B", ','));
	}

	@Test
	public void listsDropEmptyPiecesAndTrimSpaces() {
		// The leading, doubled and trailing commas yield no empty elements, and " 1" and "-2 " are
		// trimmed.
		StringStore s = new StringStore("L=, 1,,-2 ,3,\nF=0.5,2");
		assertArrayEquals(new int[] {1, -2, 3}, s.getIntArray("L", ','));
		assertEquals(2f, s.getFloatArray("F", ',')[1], 0f);
	}

	@Test
	public void hexKeepsTheSignBit() {
		StringStore s = new StringStore("C=FF8000\nD=80000000");
		assertEquals(0xFF8000, s.getIntFromHex("C"));
		// 80000000 is above Integer.MAX_VALUE as a positive number, yet it must read back as
		// 0x80000000, which is Integer.MIN_VALUE.
		assertEquals(0x80000000, s.getIntFromHex("D"));
	}

	@Test(expected = NumberFormatException.class)
	public void tabsAreNotTrimmedFromNumbers() {
		TextUtils.parseInt("\t5");
	}

	@Test
	public void starsBecomeNewlinesForListsOnOneLine() {
		StringStore s = new StringStore("W=a*b*c");
		String[] v = TextUtils.cutOnString(TextUtils.starsToNewlines(s.get("W")), '\n');
		assertArrayEquals(new String[] {"a", "b", "c"}, v);
	}
}
