import javax.microedition.lcdui.Graphics;

/**
 * The text dialog: a box in the middle of the screen with an optional title row and the text
 * wrapped into rows, which the player scrolls with selectNext/selectPrevious and closes with
 * dismiss. The box grows open and shrinks shut through the dialog's own queue of steps (OPEN and
 * CLOSE, each STEP_TIME long), run by update. x, y, width and height are the rows' area;
 * contentX, 16 px left of it, is the margin where GameCanvas marks rows.
 */
public final class Dialog {
    private static final byte OPEN = 1;
    private static final byte CLOSE = 2;
    private static final int STEP_TIME = 200;
    /** The width the rows wrap at: GameCanvas.queueObjectives counts its rows at the same width. */
    private static final int TEXT_WIDTH = 160;
    /** The first image id of the box art, one image per world (src/main/pack/images.txt). */
    private static final int ART = 33555512;

    static BitmapFont font = Sprite.fontRegular;

    /** The open and close steps; busy while one runs. */
    final ActionQueue queue = new ActionQueue();
    /** Open: from showText until dismissed. The game is paused meanwhile. */
    boolean visible;
    /** Painted: as visible, and on while the close step runs. */
    boolean shown;
    int contentX;
    int x;
    int y;
    int width;
    int height;
    /** The first row in view. */
    int scrollRow;
    private String title;
    private char[][] lines;
    private int rows;
    private Sprite art;

    /**
     * Takes the look of world configId: its box art when withArt is set (a mission), none
     * otherwise (the title world, where this dialog is not shown).
     */
    final void load(int configId, boolean withArt) {
        art = withArt ? new Sprite(Sprite.getResource(ART + configId)) : null;
    }

    /** Opens the dialog on text msgId, or on text when msgId is 0, under title titleId (0: none). */
    final void showText(int msgId, String text, int titleId) {
        if (msgId != 0) {
            text = Sprite.getString(msgId);
        }
        title = titleId != 0 ? Sprite.getString(titleId) : null;
        int rowHeight = font.getHeight();
        int titleHeight = title != null ? rowHeight + 2 : 0;
        width = TEXT_WIDTH;
        x = (Sprite.screenWidth - width + 16) >> 1;
        contentX = x - 16;
        lines = font.wrapText(text, width);
        rows = Math.min(lines[1].length, (Sprite.screenHeight >> 1) / rowHeight);
        height = rows * rowHeight;
        y = ((Sprite.screenHeight - (height + titleHeight + 8)) >> 1) + 4 + titleHeight;
        scrollRow = 0;
        visible = true;
        shown = true;
        queue.add(OPEN, STEP_TIME);
    }

    /** Opens or shuts the dialog at once, without the open or close step. */
    final void setVisible(boolean visible) {
        this.visible = visible;
        shown = visible;
    }

    /**
     * Starts closing the dialog. Unforced, a dialog still opening stays open. Returns true when the
     * dialog closes.
     */
    final boolean dismiss(boolean force) {
        if (!force && queue.isRunning()) {
            return false;
        }
        queue.clear();
        visible = false;
        queue.add(CLOSE, STEP_TIME);
        return true;
    }

    final void selectNext() {
        if (scrollRow + rows < lines[1].length) {
            scrollRow++;
        }
    }

    final void selectPrevious() {
        if (scrollRow > 0) {
            scrollRow--;
        }
    }

    /** Runs the open and close steps: each counts down its time, and CLOSE ends the painting. */
    final void update(int delta) {
        if (queue.busy) {
            queue.timer -= delta;
            if (queue.timer > 0) {
                return;
            }
            if (queue.getParams()[0] == CLOSE) {
                shown = false;
            }
            queue.complete();
        }
        if (queue.isReady()) {
            queue.timer = queue.getParams()[1];
            queue.busy = true;
        }
    }

    final void draw(Graphics g) {
        int rowHeight = font.getHeight();
        int titleHeight = title != null ? rowHeight + 2 : 0;
        int boxX = contentX - 4;
        int boxY = y - titleHeight - 4;
        int boxWidth = width + 24;
        int boxHeight = height + titleHeight + 8;
        // While a step runs or waits, the box grows (OPEN) or shrinks (CLOSE) about its middle.
        if (queue.isRunning()) {
            int[] step = queue.getParams();
            int elapsed = step[1] - (queue.busy ? queue.timer : step[1]);
            int openHeight = step[0] == OPEN ? Sprite.lerp(0, boxHeight, elapsed, step[1])
                    : Sprite.lerp(boxHeight, 0, elapsed, step[1]);
            boxY += (boxHeight - openHeight) >> 1;
            boxHeight = openHeight;
        }
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        if (art != null) {
            art.drawAt(g, boxX, boxY);
        }
        g.setColor(15906560);
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        if (!queue.isRunning()) {
            if (title != null) {
                font.drawString(g, title, boxX + (boxWidth >> 1), boxY + 4, Graphics.TOP | Graphics.HCENTER);
            }
            for (int row = scrollRow; row < scrollRow + rows; row++) {
                font.drawCharsClipped(g, lines[0], lines[1][row], lines[2][row], x, y + (row - scrollRow) * rowHeight,
                        x, y, width, height, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
    }
}
