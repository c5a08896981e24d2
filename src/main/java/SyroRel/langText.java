/*
 * Loads 64 localized strings from a binary resource into a static table and serves them by index.
 * loadLanguage picks the resource from a language number and reads the strings in order, and
 * getText returns them afterwards.
 */
package SyroRel;

import java.io.DataInputStream;
import java.io.InputStream;

public final class langText {

    private static String[] texts = new String[64];
    private static int language;
    public final void loadLanguage(int language) {

        langText.language = language;
        InputStream stream = null;
        try {
            // Only value 6 opens a resource; every other value leaves the stream null, so reading
            // fails and the catch below runs.
            switch (langText.language) {
                case 0:
                    stream = null;
                    break;
                case 1:
                    stream = null;
                    break;
                case 2:
                    stream = null;
                    break;
                case 3:
                    stream = null;
                    break;
                case 4:
                    stream = null;
                    break;
                case 5:
                    stream = null;
                    break;
                case 6:
                    stream = getClass().getResourceAsStream("/lang/ru/ru.lang");
                    break;
                case 7:
                    stream = null;
                    break;
                case 8:
                    stream = null;
                    break;
                default:
                    break;
            }
            DataInputStream input = new DataInputStream(stream);
            for (int i = 0; i < texts.length; i++) {
                texts[i] = input.readUTF();
            }
            input.close();
        } catch (Exception e) {
            for (int i = 0; i < texts.length; i++) {
                texts[i] = "<ERROR|LANG>";
            }
        }
    }

    /**
     * Valid ids run from 0 to 63; every entry is null until loadLanguage has run.
     */
    public static String getText(int id) {
        return texts[id];
    }
}
