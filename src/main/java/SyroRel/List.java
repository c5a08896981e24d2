/*
 * Shows wrapped text in a clipped box that scrolls vertically, with a scrollbar drawn at its right
 * edge when the text is taller than the box. scrollOffset runs from 0 at the top down to
 * -(contentHeight - viewHeight), and draw shifts the text and places the scrollbar thumb by that
 * value. init resets a List for reuse in the same way the constructor sets it up.
 */
package SyroRel;

public final class List {
    private int viewHeight;

    private boolean scrollable;

    private int listY;

    private int baseHeight;
    private int contentHeight;
    private int thumbHeight;
    private int listWidth;
    public String[] lines;
    private int listX;
    private int lineOffset;
    private boolean dirty;
    int scrollOffset;
    private String text;
    int textColor;

    public List(int x, int y, int width, int height, String content) {
        this.listX = x;
        this.listY = y;
        this.listWidth = width;
        this.viewHeight = height;
        this.baseHeight = height;
        this.scrollOffset = 0;
        if (content != null) setText(content);
        this.dirty = false;
        this.textColor = 0;
    }

    public final void setText(String content) {
        this.text = content;
        this.lineOffset = 0;
        if (content == null) return;
        this.lines = CreatorFonts.wrapTextLines(content, listWidth - 10);
        this.contentHeight = CreatorFonts.linesHeight(this.lines) + lineOffset;
        // The box shrinks to the text height plus 13 but never grows past baseHeight. Scrolling is
        // therefore enabled only when the text height exceeds baseHeight: with base 100 and text
        // 150, the view is 100 and the content is 150.
        this.viewHeight = MainGameCanvas.min(baseHeight, CreatorFonts.linesHeight(this.lines) + 13);
        this.scrollable = contentHeight > viewHeight;
        if (scrollable) {
            // Re-wrap within the same margin, which the scrollbar takes
            this.lines = CreatorFonts.wrapTextLines(content, listWidth - 10);
            this.contentHeight = CreatorFonts.linesHeight(this.lines) + lineOffset;
            // The thumb is sized in proportion to the visible share of the text: 100 / 150 * 100 -
            // 1 = 65.
            this.thumbHeight = (int) ((float) viewHeight / (float) contentHeight * viewHeight) - 1;
        }
    }

    public final void scrollDown(int dy) {
        if (contentHeight > viewHeight) {
            // The change in position is divided by 10, so a dy of 25 moves 2 pixels and a dy below
            // 10 moves nothing; the offset is clamped at the bottom of the content.
            scrollOffset -= dy / 10;
            if (scrollOffset < -(contentHeight - viewHeight)) scrollOffset = -(contentHeight - viewHeight);
        }
    }

    public final void scrollUp(int dy) {
        scrollOffset += dy / 10;
        if (scrollOffset > 0) scrollOffset = 0;
    }

    public final void draw() {
        // Text scrolled outside the box is clipped away, and the full-screen clip is restored
        // afterwards so later drawing is not clipped.
        MainGameCanvas.graphics.setClip(listX - 2, listY, listWidth + 5, viewHeight);
        if (lines != null) CreatorFonts.drawAlignedLines(lines, listX, listY + scrollOffset + lineOffset, textColor, 0);
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        // Draw scrollbar if the content overflows
        if (scrollable) {
            // Places the thumb along the track in step with the scroll offset: offset -50 with
            // content 150 and view 100 gives 50 / 150 * 93 = 31, so the thumb starts at listY +
            // 33.
            int sbY = listY + 2 - (int) ((float) scrollOffset / contentHeight * (viewHeight - 7));
            MainGameCanvas.graphics.setColor(0xFFFFFF);
            MainGameCanvas.graphics.drawLine(listX + listWidth, listY + 2, listX + listWidth, listY + viewHeight - 4);
            MainGameCanvas.graphics.setColor(0xFF7700);
            MainGameCanvas.graphics.fillRect(listX + listWidth - 1, sbY, 3, thumbHeight);
            MainGameCanvas.graphics.setColor(0xB65500);
            MainGameCanvas.graphics.drawLine(listX + listWidth - 1, sbY + 1, listX + listWidth - 1, sbY + thumbHeight - 2);
            MainGameCanvas.graphics.drawLine(listX + listWidth - 1, sbY + thumbHeight - 1, listX + listWidth - 1, sbY + thumbHeight - 1);
            MainGameCanvas.graphics.setColor(0xFFD300);
            MainGameCanvas.graphics.drawLine(listX + listWidth, sbY + 1, listX + listWidth, sbY + thumbHeight - 2);
        }
    }

    public void init(int x, int y, int width, int height, String content) {
        // Clearing first means a null content leaves the list empty rather than keeping old lines.
        this.text = null;
        this.lines = null;
        this.listX = x;
        this.listY = y;
        this.listWidth = width;
        this.viewHeight = height;
        this.baseHeight = height;
        this.scrollOffset = 0;
        if (content != null) setText(content);
        this.dirty = false;
        this.textColor = 0;
    }
}
