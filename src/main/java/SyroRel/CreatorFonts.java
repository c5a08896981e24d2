/*
 * Keeps a shared, growable table of fonts and routes text measuring, wrapping and drawing through
 * it by index. Fonts are appended by addFont, and the index passed to the other methods selects
 * one. Many methods return quietly on an out-of-range index, but lineHeight, linesHeight, the
 * default setters, drawAligned and drawStringAligned index the table directly. wrapText and
 * wrapTextLines split a string into display lines by repeated cutLine calls, and drawWrappedLines
 * draws such lines with the same first-lines indent rule. The table is null until addFont runs,
 * and clearFonts makes it null again.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

public final class CreatorFonts {
    /**
     * Fonts in the order addFont appended them. Index 0 is the default that lineHeight,
     * linesHeight and the default setters read, whatever font a caller draws with.
     */
    public static Font[] fonts;
    public static Graphics graphics;

    /**
     * Drops every font reference and the table itself, then requests a garbage collection. With no
     * table loaded it only requests the collection.
     */
    public static void clearFonts() {
        if (fonts != null) {
            for (int i = 0; i < fonts.length; i++) {
                fonts[i] = null;
            }
            fonts = null;
        }
        System.gc();
    }

    /**
     * Copies into an array one slot larger and puts the new font at the old length, so earlier
     * indices stay valid; after three calls the fonts sit at 0, 1 and 2.
     */
    public static void addFont(String name, int style, int width, int height) {
        if (fonts == null) {
            fonts = new Font[1];
            fonts[0] = new Font(name, style, 15, 16);
        } else {
            Font[] newFonts = new Font[fonts.length + 1];
            System.arraycopy(fonts, 0, newFonts, 0, fonts.length);
            newFonts[fonts.length] = new Font(name, style, 15, 16);
            fonts = newFonts;
        }
    }

    public static void applyFontStyle(int index, int font) {
        if (font < 0 || font >= fonts.length) {
            return;
        }
        fonts[font].setSpacing(-2);
    }

    /**
     * Font.graphics is assigned before the range check, so it changes even when nothing is drawn.
     */
    public static void drawString(Graphics src_g, String src_string, int x, int y, int font) {
        Font.graphics = src_g;
        if (font < 0 || font >= fonts.length) {
            return;
        }
        fonts[font].drawString(src_string, x, y);
    }

    public static void drawLines(Graphics src_g, String[] lines, int x, int y, int font) {
        Font.graphics = src_g;
        if (font < 0 || font >= fonts.length) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            // Lines are spaced by lineHeight(), the height of font 0; with a height of 16 they
            // start at y, y+16 and y+32.
            fonts[font].drawString(lines[i], x, y + i * lineHeight());
        }
    }

    public static int stringWidth(String src_string) {
        return stringWidthAt(src_string, 0);
    }

    /**
     * An out-of-range index measures as 0 instead of failing.
     */
    public static int stringWidthAt(String src_string, int font) {
        if (font < 0 || font >= fonts.length) {
            return 0;
        }
        return fonts[font].stringWidth(src_string);
    }

    public static void setDefaultStyle(int width) {
        fonts[0].setStyle(0);
    }

    public static void setFontStyle(int width, int font) {
        if (font < 0 || font >= fonts.length) {
            return;
        }
        fonts[font].setStyle(0);
    }

    public static int lineHeight() {
        return fonts[0].getHeight();
    }

    /**
     * An empty array gives 0; three lines at a height of 16 give 48.
     */
    public static int linesHeight(String[] lines) {
        return lines.length * fonts[0].getHeight();
    }

    public static void setDefaultAlignment(int index) {
        fonts[0].setAnchor(11);
    }

    public static void setAlignment(int style, int index) {
        if (index < 0 || index >= fonts.length) {
            return;
        }
        fonts[index].setAnchor(11);
    }

    /**
     * Works in two passes: the first counts pieces by calling cutLine until the text is used up,
     * and the second cuts the same pieces again into an array of that size. Lines whose index is
     * below maxHeight / lineHeight() + 1 are cut to width - firstIndent and the rest to width;
     * maxHeight 40 with a height of 16 gives 3 indented lines, and maxHeight 0 or less indents
     * none.
     */
    public static String[] wrapText(String src_string, int width, int font, int firstIndent, int maxHeight) {
        int n = 0;
        char[] line = null;

        // The added newline makes cutLine end the last piece at a break, which it returns as a
        // space, so the offset lands exactly on the end of the text.
        src_string += "\n";
        int howManyLinesFirstIndented = 0;
        if (maxHeight > 0) {
            howManyLinesFirstIndented = maxHeight / lineHeight() + 1;
        }
        // The offset advances by the length of each piece, so the count matches the pieces the
        // second pass cuts with the same widths.
        for (int j = 0; j < src_string.length(); j += line.length) {
            int lineWidth = 0;
            if (n < howManyLinesFirstIndented) {
                lineWidth = width - firstIndent;
            } else {
                lineWidth = width;
            }
            line = cutLine(src_string.substring(j, src_string.length()), lineWidth, font, false).toCharArray();
            n++;
        }
        String[] lines = new String[n];
        int j = 0;

        for (n = 0; n < lines.length; n++) {
            int lineWidth = 0;
            if (n < howManyLinesFirstIndented) {
                lineWidth = width - firstIndent;
            } else {
                lineWidth = width;
            }
            lines[n] = cutLine(src_string.substring(j, src_string.length()), lineWidth, font, false);
            // The offset advances by the untrimmed length, break character included, before
            // trimming, so the next cut starts right after this piece.
            j += lines[n].length();
            lines[n] = lines[n].trim();
        }

        return lines;
    }

    /**
     * The same two-pass split as wrapText, always with font 0 and no indent.
     */
    public static String[] wrapTextLines(String src_string, int width) {
        int font = 0;
        int n = 0;
        char[] line = null;
        src_string += "\n";
        for (int j = 0; j < src_string.length(); j += line.length) {
            line = cutLine(src_string.substring(j, src_string.length()), width, font, false).toCharArray();
            n++;
        }
        String[] lines = new String[n];
        int j = 0;
        for (n = 0; n < lines.length; n++) {
            lines[n] = cutLine(src_string.substring(j, src_string.length()), width, font, false);
            j += lines[n].length();
            lines[n] = lines[n].trim();
        }
        return lines;
    }

    // Returns the prefix that fits into maxWidth, breaking after the last space or at a line break.
    public static String cutLine(String src_string, int maxWidth, int font, boolean cutHyphen) {
        int lastBreakIndex = 0;

        int charWidth = 0;
        if (font >= 0 && font < fonts.length) {
            charWidth = fonts[font].getCharWidth();
        }
        // Starts at half a character width as a margin. With 10-pixel characters and maxWidth 50
        // the sum reaches 15, 25, 35, 45, then 55 on the fifth character, which triggers the cut.
        int width = charWidth >> 1;

        for (int i = 0; i < src_string.length(); i++) {
            // With cutHyphen every position counts as a break, so the cut falls on the character
            // that overflowed.
            if (cutHyphen || src_string.charAt(i) == ' ' || src_string.charAt(i) == '\n' || src_string.charAt(i) == '\r') {
                lastBreakIndex = i;
            }
            width += fonts[font].substringWidth(src_string, i, i + 1);
            if (width >= maxWidth) {
                // Zero means no break was seen past the first character, so the word is split and
                // the overflowing character is kept in the piece.
                if (lastBreakIndex > 0) {
                    return src_string.substring(0, lastBreakIndex + 1);
                }
                return src_string.substring(0, i + 1);
            }

            // A line break ends the piece. It comes back as a space, so the piece keeps its full
            // length for the caller's offset and trim later drops it.
            if (src_string.charAt(i) == '\n' || src_string.charAt(i) == '\r') {
                if (src_string.charAt(i) == '\n') {
                    return src_string.substring(0, i + 1).replace('\n', ' ');
                }
                return src_string.substring(0, i + 1).replace('\r', ' ');
            }
        }

        // Text that fits and has no break is returned whole when it has more than one character; a
        // single character or an empty string yields "".
        if (0 < src_string.length() - 1) {
            return src_string.substring(0, src_string.length());
        }
        return "";
    }

    public static void drawAligned(String src_string, int x, int y, int font, int alignment, Graphics src_g) {
        Font.graphics = src_g;

        // alignment is a bit set: 8 centres horizontally, 4 centres vertically, 32 aligns
        // to the bottom, and 2 draws with a frame.
        if ((alignment & 8) != 0) {
            // Bit 4 is tested before bit 32, so with both set only the half-height shift applies.
            // A string 40 wide and 16 high with alignment 12 at (100, 50) is drawn at (80, 42).
            x -= fonts[font].stringWidth(src_string) >> 1;
        }

        if ((alignment & 4) != 0) {
            y -= fonts[font].getHeight() >> 1;
        } else if ((alignment & 32) != 0) {
            y -= fonts[font].getHeight();
        }

        if ((alignment & 2) != 0) {
            fonts[font].drawStringFramed(src_string, x, y);
        } else {
            fonts[font].drawString(src_string, x, y);
        }
    }

    /**
     * Always draws to MainGameCanvas.graphics. Bit 8 centres each line on its own width, bit 2
     * frames it, and the vertical bits are not read here.
     */
    public static void drawAlignedLines(String[] lines, int x, int y, int font, int alignment) {
        Font.graphics = MainGameCanvas.graphics;
        // Read from font 0 before the range check; it spaces the lines whatever font draws them.
        int h = lineHeight();

        if (font < 0 || font >= fonts.length) {
            return;
        }

        int hOffset = 0;

        for (int i = 0; i < lines.length; i++) {
            if ((alignment & 8) != 0) {
                hOffset = -(fonts[font].stringWidth(lines[i]) >> 1);
            }

            if ((alignment & 2) != 0) {
                fonts[font].drawStringFramed(lines[i], x + hOffset, y + i * h);
            } else {
                fonts[font].drawString(lines[i], x + hOffset, y + i * h);
            }
        }
    }

    /**
     * Draws lines as wrapText produces them, shifting the first maxHeight / lineHeight() + 1 lines
     * right by firstIndent.
     */
    public static void drawWrappedLines(String[] lines, int x, int y, int font, int firstIndent, int maxHeight) {
        Font.graphics = MainGameCanvas.graphics;

        if (font < 0 || font >= fonts.length) {
            return;
        }

        int howManyLinesFirstIndented = 0;
        if (maxHeight > 0) {
            // As in wrapText, maxHeight is a pixel height and firstIndent the x offset applied to
            // the lines within it.
            howManyLinesFirstIndented = maxHeight / lineHeight() + 1;
        }

        for (int i = 0; i < lines.length; i++) {
            int lineX = i < howManyLinesFirstIndented ? x + firstIndent : x;
            fonts[font].drawString(lines[i], lineX, y + i * lineHeight());
        }
    }

    /**
     * Passes the fill colour, frame colour and frame style to the selected font; an out-of-range
     * index changes nothing.
     */
    public static void setFontColor(int iFontColor, int iFontFrameColor, int font, int frameStyle) {
        if (font < 0 || font >= fonts.length) {
            return;
        }
        fonts[font].setColors(iFontColor, iFontFrameColor, frameStyle);
    }

    /**
     * Reads the alignment bits as drawAligned does, but does not assign Font.graphics and does not
     * check the font index.
     */
    public static void drawStringAligned(String src_string, int x, int y, int font, int alignment) {
        if ((alignment & 0x8) != 0) {
            x -= fonts[font].stringWidth(src_string) >> 1;
        }

        if ((alignment & 0x4) != 0) {
            y -= fonts[font].getHeight() >> 1;
        } else if ((alignment & 0x20) != 0) {
            y -= fonts[font].getHeight();
        }

        if ((alignment & 0x2) != 0) {
            fonts[font].drawStringFramed(src_string, x, y);
        } else {
            fonts[font].drawString(src_string, x, y);
        }
    }
}
