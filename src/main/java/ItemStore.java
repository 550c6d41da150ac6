/**
 * Holds a fixed number of goal entries in static arrays: init sizes the arrays and resets the
 * flags, setEntry then fills each entry's three values, and getLabel maps an id to its text.
 */
public final class ItemStore {

	public static int count;
	static GameConfig playerState;
	public static boolean dirty;
	public static boolean pending;
	public static int[] goals;
	public static boolean[] goalReached;
	public static int[] goalRows;

	public static void init(int totalCount, GameConfig config) {
		count = totalCount;
		playerState = config;
		dirty = false;
		pending = false;
		goals = null;
		goalReached = null;
		goalRows = null;
		goals = new int[count * 3];
		goalReached = new boolean[count];
		goalRows = new int[count];
	}

	/**
	 * Entry index uses goals[index*3] to goals[index*3+2], so index 2 writes slots 6, 7 and 8.
	 * init must run first, and index must stay below count.
	 */
	public static void setEntry(int index, int type, int target, int param) {
		goals[index * 3] = type;
		goals[index * 3 + 1] = target;
		goals[index * 3 + 2] = param;
	}

	public static String getLabel(int id) {
		// Ids outside 1 to 6 return the empty string.
		String strLabel = "";
		switch(id) {
			case 1: // '\001'
				strLabel = Sprite.getString(570360200);
				break;

			case 2: // '\002'
				strLabel = Sprite.getString(570360201);
				break;

			case 3: // '\003'
				strLabel = Sprite.getString(570360202);
				break;

			case 4: // '\004'
				strLabel = Sprite.getString(570360203);
				break;

			case 5: // '\005'
				strLabel = Sprite.getString(570360205);
				break;

			case 6: // '\006'
				strLabel = Sprite.getString(570360204);
				break;
		}
		return strLabel;
	}
}
