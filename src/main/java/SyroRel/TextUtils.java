/*
 * Reads a text resource into a String and splits delimiter-separated strings into String, byte,
 * int or float arrays. getStringFromResource drops carriage returns and shifts bytes 192 to 255 by
 * a fixed offset. Every cut method goes through scissors, which yields only non-empty pieces, and
 * the numeric ones trim outer spaces with deleteExtremeSpaces before parsing.
 */
package SyroRel;

import java.io.InputStream;
import java.util.Vector;

//this class loads text files and splits strings
public class TextUtils {

    public TextUtils() {
    }

    /**
     * Returns null when the resource cannot be read. A missing resource makes getResourceAsStream
     * return null, so the first read throws, and the catch turns that into a logged message.
     */
    public static String getStringFromResource(String file) {
        InputStream input = null;
        try {
            input = new Object().getClass().getResourceAsStream(file);
            StringBuffer str = new StringBuffer();

            int cDataByte;
            // Reads one byte at a time as a value from 0 to 255, until read returns -1 at the end
            // of the stream.
            for (; (cDataByte = input.read()) != -1;) {

                if (cDataByte == 13) {
                    //skip carriage returns
                    continue;

                }
                // Bytes below 192 map straight to the char of the same value.
                if (cDataByte < 192 || cDataByte > 255) {

                    str.append((char) cDataByte);
                    continue;
                }
                // Bytes 192 to 255 are shifted up by 848, so 192 becomes char 1040 and 255 becomes
                // char 1103.
                str.append((char) (848 + cDataByte));
            }

            input.close();

            return str.toString();
        } catch (Exception ex) {
            System.out.println("ERROR in getStr: " + ex);
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex2) {
                }
            }
        }

        return null;
    }

    /**
     * Splits on every run of delimiters and keeps only non-empty pieces, so ",,a,,b," gives "a"
     * and "b", and an empty or all-delimiter line gives an empty Vector.
     */
    private static Vector scissors(String line, char delimiter) {

        Vector pieces = new Vector();
        int begin = 0;
        int end = 0;
        for (int i = 0; begin < line.length();) {

            // The outer loop ends once begin reaches the end of the line; after a trailing run of
            // delimiters begin equals the length, so nothing more is added.
            for (; i < line.length() && line.charAt(i) == delimiter; i++);
            begin = i;
            for (; i < line.length() && line.charAt(i) != delimiter; i++);
            end = i;
            if (begin < end) {
                pieces.addElement(line.substring(begin, end));
            }
        }

        return pieces;
    }

    public static String[] cutOnString(String s, char delimiter) {
        Vector pieces = scissors(s, delimiter);
        String str[] = new String[pieces.size()];
        pieces.copyInto(str);
        return str;
    }

    public static byte[] cutOnByte(String s, char delimiter) {
        Vector pieces = scissors(s, delimiter);
        byte b[] = new byte[pieces.size()];
        for (int i = 0; i < b.length; i++) {
            // parseInt throws NumberFormatException on a non-numeric piece, and the cast keeps
            // only the low 8 bits, so "300" becomes 44.
            b[i] = (byte) parseInt((String) pieces.elementAt(i));
        }
        return b;
    }

    public static int[] cutOnInt(String s, char delimiter) {
        Vector pieces = scissors(s, delimiter);
        int values[] = new int[pieces.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = parseInt((String) pieces.elementAt(i));
        }
        return values;
    }

    public static float[] cutOnFloat(String s, char delimiter) {
        Vector pieces = scissors(s, delimiter);
        float values[] = new float[pieces.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = parseFloat((String) pieces.elementAt(i));
        }
        return values;
    }

    public static int parseInt(String s) {
        return Integer.parseInt(deleteExtremeSpaces(s));

    }

    public static float parseFloat(String s) {
        return Float.parseFloat(deleteExtremeSpaces(s));

    }

    //delete spaces at beginning and end of string
    public static String deleteExtremeSpaces(String s) {
        // Only the space character is trimmed, not tabs, so "  12 " becomes "12" and a string of
        // only spaces becomes empty.
        while (s.length() > 0 && s.charAt(0) == ' ') {
            s = s.substring(1, s.length());
        }

        while (s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String deleteAllSpaces(String s) {
        StringBuffer sb = new StringBuffer();
        char r;
        for (int a = 0; a < s.length(); a++) {
            r = s.charAt(a);
            if (r != ' ') {
                sb.append(r);
            }
        }
        return sb.toString();
    }

    public static String starsToNewlines(String s) {
        StringBuffer sb = new StringBuffer();
        char r;
        for (int a = 0; a < s.length(); a++) {
            r = s.charAt(a);
            if (r != '*') {
                sb.append(r);
            }
            // Each '*' is replaced by one newline, so "a*b" becomes "a", a newline, then "b".
            if (r == '*') {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
