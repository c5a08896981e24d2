package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * One font of CreatorFonts. It draws with the device's own font, so text shows without font art;
 * CreatorFonts does the alignment, so strings are drawn from their top-left corner.
 */
public final class Font {
	/**
	 * This must be set before any drawing call.
	 */
	public static Graphics graphics;

	private final javax.microedition.lcdui.Font font;
	private int spacing, color = 0xFFFFFF, frameColor;

	/**
	 * Only style is used: the face is always the system one and the size always small, whatever
	 * name and character size ask for.
	 */
	public Font(String name, int style, int charWidth, int charHeight) {
		font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style,
				javax.microedition.lcdui.Font.SIZE_SMALL);
	}

	public void drawString(String s, int x, int y) {
		graphics.setFont(font);
		graphics.setColor(color);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the string with a one-pixel outline in the frame colour. */
	public void drawStringFramed(String s, int x, int y) {
		graphics.setFont(font);
		graphics.setColor(frameColor);
		// This draws nine copies around the point, including the centre one that drawString then
		// covers in the main colour.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				graphics.drawString(s, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
			}
		}
		drawString(s, x, y);
	}

	public int stringWidth(String s) {
		// Spacing is added once per character: 5 characters with spacing 2 add 10.
		return font.stringWidth(s) + spacing * s.length();
	}

	public int substringWidth(String s, int begin, int end) {
		// end is exclusive. The device call takes a length, so this passes end - begin.
		return font.substringWidth(s, begin, end - begin) + spacing * (end - begin);
	}

	public int getCharWidth() {
		return font.charWidth('W') + spacing;
	}

	public int getHeight() {
		return font.getHeight();
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/** The device font has one style and CreatorFonts aligns the strings itself, so these keep nothing. */
	public void setStyle(int style) {
	}

	public void setAnchor(int anchor) {
	}

	public void setColors(int color, int frameColor, int frameStyle) {
		this.color = color;
		this.frameColor = frameColor;
	}
}
