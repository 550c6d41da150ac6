import java.util.Hashtable;

/**
 * The registry of loaded animation groups. set(id, ...) reads group id's data from the resource
 * pack and keeps it until clear(id, ...); an Animation that selects group id reads it through
 * data(id). Callers load a group before they select it and clear the groups a level no longer
 * needs.
 */
final class LevelFlags {
    /**
     * Group id's data is the packed resource GROUP_BASE | id (type 0x04, pack file 4, entry id).
     */
    static final int GROUP_BASE = 0x24040000;
    private static final Hashtable groups = new Hashtable();

    /**
     * Loads group id, again if it is loaded already. The second argument is 0 at every call and
     * is not read.
     */
    static void set(int id, int unused) {
        groups.put(new Integer(id), Sprite.getResource(GROUP_BASE | id));
    }

    static boolean isSet(int id) {
        return groups.containsKey(new Integer(id));
    }

    /**
     * Drops group id's data. The second argument is 0 at every call and is not read.
     */
    static void clear(int id, int unused) {
        groups.remove(new Integer(id));
    }

    /**
     * The data of group id, or null while it is not loaded.
     */
    static byte[] data(int id) {
        return (byte[]) groups.get(new Integer(id));
    }
}
