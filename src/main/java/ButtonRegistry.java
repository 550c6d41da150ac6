import java.util.Hashtable;

/**
 * Named sets of touch regions (Object[] of TouchRegion). One set is active at a time; a tap
 * inside one of its regions queues that region's key mask as a key press would.
 */
final class ButtonRegistry {
    private static final Hashtable sets = new Hashtable();
    private static Object[] active;

    static boolean has(String name) {
        return sets.containsKey(name);
    }

    static void register(String name, Object[] regions) {
        sets.put(name, regions);
    }

    static void activate(String name) {
        active = (Object[]) sets.get(name);
    }

    static void tap(int x, int y) {
        if (active == null) {
            return;
        }
        for (int i = 0; i < active.length; i++) {
            TouchRegion region = (TouchRegion) active[i];
            if (region.contains(x, y)) {
                Sprite.queueInput(region.key);
            }
        }
    }
}
