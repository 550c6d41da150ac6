/**
 * A square of the screen the player can tap: size pixels wide and high from (x, y). A tap inside
 * it queues key, the key mask it stands for.
 */
final class TouchRegion {
    int x;
    int y;
    int size;
    /**
     * LevelSelectScreen sets 0. No region does anything other than queue its key, so it is not
     * read.
     */
    int action;
    int key;

    static TouchRegion create(int x, int y, int size) {
        TouchRegion region = new TouchRegion();
        region.x = x;
        region.y = y;
        region.size = size;
        return region;
    }

    boolean contains(int px, int py) {
        return px >= x && px < x + size && py >= y && py < y + size;
    }
}
