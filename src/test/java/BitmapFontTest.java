import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Text wrapping as the dialogs and Sprite's panels use it: BitmapFont.wrapText gives the
 * characters, then the start, length and pixel width of each line, in the game's own font.
 */
@RunWith(InEmulator.class)
public class BitmapFontTest {

    private static String[] lines(char[][] wrapped) {
        String[] lines = new String[wrapped[1].length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new String(wrapped[0], wrapped[1][i], wrapped[2][i]);
        }
        return lines;
    }

    @Test
    public void linesBreakAtSpacesNewlinesAndInsideLongWords() {
        BitmapFont font = Sprite.fontRegular;

        // at the last space that fits, which is dropped; each width is the line's own
        char[][] wrapped = font.wrapText("aaaa bbbb cccc", font.stringWidth("aaaa bbbb cc"));
        assertArrayEquals(new String[] {"aaaa bbbb", "cccc"}, lines(wrapped));
        assertEquals(font.stringWidth("aaaa bbbb"), wrapped[3][0]);
        assertEquals(font.stringWidth("cccc"), wrapped[3][1]);
        // a line that ends just before a space
        assertArrayEquals(new String[] {"aaaa bbbb", "cccc"},
                lines(font.wrapText("aaaa bbbb cccc", font.stringWidth("aaaa bbbb"))));

        // at each newline; an empty line stays, a newline at the end opens none
        assertArrayEquals(new String[] {"aa", "", "bb"}, lines(font.wrapText("aa\n\nbb\n", 200)));

        // a word wider than the line is cut where it no longer fits
        int width = font.stringWidth("mmmm");
        String[] cut = lines(font.wrapText("mmmmmmmmmm", width));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < cut.length; i++) {
            assertTrue(cut[i].length() > 0 && font.stringWidth(cut[i]) <= width);
            joined.append(cut[i]);
        }
        assertEquals("mmmmmmmmmm", joined.toString());
        assertEquals(3, cut.length);

        // the panels' alignment marks take no room and stay at the start of their line
        wrapped = font.wrapText("\u000bab cd", font.stringWidth("ab cd"));
        assertArrayEquals(new String[] {"\u000bab cd"}, lines(wrapped));
        assertEquals(font.stringWidth("ab cd"), wrapped[3][0]);
    }
}
