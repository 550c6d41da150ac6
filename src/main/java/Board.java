import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The tile board the world stands on, and the view onto it. The view is the screen-sized window
 * whose top-left corner getX/getY give in board pixels; moveTo keeps it on the board. (The cursor
 * inside the board is Sprite's cameraX/cameraY.)
 *
 * A board is a grid of cells. Each cell has a ground tile kind and up to eight overlay tiles on
 * top; a tile kind is drawn as its image, or filled with its colour when it has none. The
 * layout load reads is described at the boards in src/main/pack/data.txt.
 */
public final class Board {
    /** Resource id of the title world's board. */
    private static final int TITLE_BOARD = 0x03000440;
    /** Resource id of the board of mission 0; mission n is NORMAL_BOARDS + n. */
    private static final int NORMAL_BOARDS = 0x03000441;
    /** The same for the easy campaign. */
    private static final int EASY_BOARDS = 0x03000464;

    /** Board size in pixels. */
    int width;
    int height;
    /** Ground tile kind of each cell, row by row. */
    byte[] tiles;
    /** Per cell, bit k set when overlay k has a tile there. */
    byte[] masks;
    /** Overlay k's tile kind of each cell (read where masks has bit k). */
    byte[][] layers;
    /** Colour of each tile kind, drawn when the kind has no image. */
    int[] colors;
    /** Image of each tile kind, or null. */
    Sprite[] sprites;

    private final int viewWidth;
    private final int viewHeight;
    private int x;
    private int y;
    private int columns;
    private int rows;
    private int cellWidth;
    private int cellHeight;

    public Board(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /** Left edge of the view, in board pixels. */
    public int getX() {
        return x;
    }

    /** Top edge of the view, in board pixels. */
    public int getY() {
        return y;
    }

    /** Puts the view's top-left corner at (x, y), kept within the board. */
    public void moveTo(int x, int y) {
        this.x = Math.max(0, Math.min(x, width - viewWidth));
        this.y = Math.max(0, Math.min(y, height - viewHeight));
    }

    /**
     * Loads the board for `level`. mode is the state the board is loaded for: 1 the title world
     * (state 1), 4 a mission (state 4) of the campaign GameCanvas.secondCampaign names.
     */
    public void load(int level, int mode) {
        int id;
        if (mode == 1) {
            id = TITLE_BOARD;
        } else {
            id = (GameCanvas.secondCampaign ? EASY_BOARDS : NORMAL_BOARDS) + level;
        }
        try {
            DataInputStream stream = Sprite.openStream(id);
            columns = stream.readShort();
            rows = stream.readShort();
            cellWidth = stream.readShort();
            cellHeight = stream.readShort();
            int kinds = stream.readUnsignedByte();
            colors = new int[kinds];
            sprites = new Sprite[kinds];
            for (int k = 0; k < kinds; k++) {
                colors[k] = stream.readInt();
                int imageId = stream.readInt();
                if (imageId != 0) {
                    sprites[k] = new Sprite(Sprite.getResource(imageId));
                }
            }
            int cells = columns * rows;
            tiles = new byte[cells];
            stream.readFully(tiles);
            layers = new byte[stream.readUnsignedByte()][cells];
            masks = new byte[cells];
            stream.readFully(masks);
            for (int k = 0; k < layers.length; k++) {
                stream.readFully(layers[k]);
            }
            stream.close();
        } catch (IOException e) {
        }
        width = columns * cellWidth;
        height = rows * cellHeight;
    }

    /** Draws the cells the view shows. */
    public void draw(Graphics graphics) {
        int firstColumn = x / cellWidth;
        int firstRow = y / cellHeight;
        int lastColumn = Math.min(columns - 1, (x + viewWidth - 1) / cellWidth);
        int lastRow = Math.min(rows - 1, (y + viewHeight - 1) / cellHeight);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int cell = row * columns + column;
                int cellX = column * cellWidth - x;
                int cellY = row * cellHeight - y;
                drawTile(graphics, tiles[cell], cellX, cellY);
                for (int k = 0; k < layers.length; k++) {
                    if ((masks[cell] >> k & 1) != 0) {
                        drawTile(graphics, layers[k][cell], cellX, cellY);
                    }
                }
            }
        }
    }

    private void drawTile(Graphics graphics, int kind, int cellX, int cellY) {
        if (sprites[kind] != null) {
            sprites[kind].drawAt(graphics, cellX, cellY);
        } else {
            graphics.setColor(colors[kind]);
            graphics.fillRect(cellX, cellY, cellWidth, cellHeight);
        }
    }

    /** Empties the board and puts the view back at the origin. */
    public void reset() {
        columns = 0;
        rows = 0;
        width = 0;
        height = 0;
        x = 0;
        y = 0;
    }
}
