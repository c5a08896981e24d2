/*
 * Stores string key/value pairs in two parallel Vectors, so element i of keys belongs to element i
 * of values. The text constructor splits its input on a separator character (a newline by default)
 * and keeps only the pieces that contain '='. put always appends, so duplicate keys coexist and
 * lookups return the first one. The typed getters go through get and return 0 or null when a key
 * is absent.
 */
package SyroRel;

import java.util.Vector;

public class StringStore {
	private Vector keys;
	private Vector values;
	
	public static StringStore createFromResource(String filename) {
		return new StringStore(TextUtils.getStringFromResource(filename));
	}
	
	public static StringStore createFromResource(String filename, char sepChar) {
		return new StringStore(TextUtils.getStringFromResource(filename), sepChar);
	}
	
	public StringStore(String data) {
		this(data, '\n');
	}
	
	public StringStore(String data, char sepChar) {
		keys = new Vector();
		values = new Vector();
		
		String[] pairs = TextUtils.cutOnString(data, sepChar);
		
		for (int i = 0; i < pairs.length; i++) {
			// The split happens at the first '=', so "a=b=c" gives key "a" and value "b=c", both
			// trimmed.
			int eqIdx = pairs[i].indexOf('=');
			if (eqIdx != -1) {
				String key = pairs[i].substring(0, eqIdx).trim();
				String value = pairs[i].substring(eqIdx + 1).trim();
				put(key, value);
			}
		}
	}
	
	public StringStore(String[] keys, String[] values) {
		this();
		// The loop runs over values.length, so keys must have at least as many entries.
		for (int i = 0; i < values.length; i++) {
			put(keys[i], values[i]);
		}
	}
	
	public StringStore() {
		keys = new Vector();
		values = new Vector();
	}
	
	public void put(String key, String value) {
		keys.addElement(key);
		values.addElement(value);
	}
	
	public String get(String key) {
		// Vector.indexOf compares keys with equals and returns the first match.
		int idx = keys.indexOf(key);
		if (idx == -1) {
			return null;
		} else {
			return (String)values.elementAt(idx);
		}
	}
	
	public int getInt(String key) {
		String val = get(key);
		if (val == null) {
			return 0;
		} else {
			return TextUtils.parseInt(val);
		}
	}
	
	public float getFloat(String key) {
		String val = get(key);
		if (val == null) {
			return 0;
		} else {
			return TextUtils.parseFloat(val);
		}
	}
	
	public int getIntFromHex(String key) {
		String val = get(key);
		if (val == null) {
			return 0;
		} else {
			return parseInt(val, 16);
		}
	}
	
	private int parseInt(String intString, int radix) throws NumberFormatException {   
		int result = 0;   
		try {
			long lResult = Long.parseLong(intString, radix);
			if (radix == 16) {
				// hex values may use the full 32 bits, so the sign bit is carried over
				result = (int) (lResult & 0x7FFFFFFF);
				if ((lResult & 0xFFFFFFFF80000000L) != 0) {
					result |= 0x80000000;
				}
			} else if ((lResult < Integer.MIN_VALUE) || (lResult > Integer.MAX_VALUE)) {
				throw new NumberFormatException(intString);
			} else {
				result = (int) lResult;
			}
			return (result);
		} catch (Throwable t) {
			// Any failure, including the range check above, is rethrown as a NumberFormatException
			// carrying the input string.
			throw new NumberFormatException(intString);
		}
	}
	
	public String[] getStringArray(String key, char delimiter) {
		String val = get(key);
		if (val == null) {
			return null;
		} else {
			return TextUtils.cutOnString(val, delimiter);
		}
	}
	
	public int[] getIntArray(String key, char delimiter) {
		String val = get(key);
		if (val == null) {
			return null;
		} else {
			return TextUtils.cutOnInt(val, delimiter);
		}
	}
	
	public float[] getFloatArray(String key, char delimiter) {
		String val = get(key);
		if (val == null) {
			return null;
		} else {
			return TextUtils.cutOnFloat(val, delimiter);
		}
	}
	
	public boolean contains(String key) {
		return keys.contains(key);
	}
	
	public Vector getKeys() {
		// Returns the store's own Vector, so changes made by the caller change the lookups.
		return keys;
	}
	
	public Vector getValues() {
		return values;
	}
}
