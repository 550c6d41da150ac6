import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font. The long packs two resource ids, the glyph image in the high int and the
 * glyph metrics in the low int (0x02000295 and 0x03000298 for the game font). A low int of
 * 0xFFFFnnnn names no resource but the device font of size nnnn (the font used before the pack is
 * read). The pack holds no glyph art, so the text is drawn with the device's lcdui Font, in
 * white; the caller's colour and font are left as they were.
 */
public final class BitmapFont {
    private final Font font;

    public BitmapFont(long ids) {
        int metrics = (int) ids;
        int size = (metrics >>> 16) == 0xFFFF ? metrics & 0xFFFF : Font.SIZE_SMALL;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Draws text with its top left corner at x, y. */
    public void drawString(Graphics g, String text, int x, int y) {
        drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text at x, y placed by an lcdui anchor (17 = HCENTER | TOP). */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight(), anchor);
    }

    /** Draws the characters centred on x, with their top at y. */
    public void drawChars(Graphics g, char[] chars, int x, int y) {
        drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws length characters from offset at x, y by anchor, clipped to clipX, clipY, clipW, clipH. */
    public void drawCharsClipped(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX,
            int clipY, int clipW, int clipH, int anchor) {
        int color = g.getColor();
        Font previous = g.getFont();
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawChars(chars, offset, length, x, y, anchor);
        g.setFont(previous);
        g.setColor(color);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Breaks text into lines no wider than width: at each '\n', else after the last space that
     * fits (the space is dropped), else inside a word too long for a line. Characters below ' '
     * (the alignment marks Sprite.paintScreen reads) take no width. A '\n' at the very end opens
     * no new line. Returns [0] the characters, [1] the line starts, [2] the line lengths and [3]
     * the line widths in pixels, one entry per line.
     */
    public char[][] wrapText(String text, int width) {
        char[] chars = text.toCharArray();
        int count = chars.length;
        char[] starts = new char[count];
        char[] lengths = new char[count];
        char[] widths = new char[count];
        int lines = 0;
        int start = 0;
        while (start < count) {
            int end = start;
            int lineWidth = 0;
            int spaceAt = -1;
            int spaceWidth = 0;
            int next;
            while (end < count && chars[end] != '\n') {
                int charWidth = chars[end] < ' ' ? 0 : font.charWidth(chars[end]);
                if (lineWidth + charWidth > width && end > start) {
                    break;
                }
                if (chars[end] == ' ') {
                    spaceAt = end;
                    spaceWidth = lineWidth;
                }
                lineWidth += charWidth;
                end++;
            }
            if (end == count || chars[end] == '\n') {
                next = end + 1;
            } else if (chars[end] == ' ') {
                next = end + 1;
            } else if (spaceAt > start) {
                end = spaceAt;
                lineWidth = spaceWidth;
                next = spaceAt + 1;
            } else {
                next = end;
            }
            starts[lines] = (char) start;
            lengths[lines] = (char) (end - start);
            widths[lines] = (char) lineWidth;
            lines++;
            start = next;
        }
        char[][] result = new char[][]{chars, new char[lines], new char[lines], new char[lines]};
        System.arraycopy(starts, 0, result[1], 0, lines);
        System.arraycopy(lengths, 0, result[2], 0, lines);
        System.arraycopy(widths, 0, result[3], 0, lines);
        return result;
    }
}
