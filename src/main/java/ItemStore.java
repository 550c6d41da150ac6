public final class ItemStore {

	public static int count;
	static GameConfig listener;
	public static boolean dirty;
	public static boolean pending;
	public static int[] values;
	public static boolean[] flags;
	public static int[] weights;

	public static void init(int totalCount, GameConfig config) {
		count = totalCount;
		listener = config;
		dirty = false;
		pending = false;
		values = null;
		flags = null;
		weights = null;
		// Three ints per entry, so valid indexes for setEntry run from 0 to count - 1.
		values = new int[count * 3];
		flags = new boolean[count];
		weights = new int[count];
	}

	public static void setEntry(int index, int type, int target, int param) {
		values[index * 3] = type;
		values[index * 3 + 1] = target;
		values[index * 3 + 2] = param;
	}

	public static String getLabel(int id) {
		String strLabel = "";
		// Ids 5 and 6 map to text ids in reverse order; any other id yields an empty string.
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
