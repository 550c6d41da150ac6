/**
 * Holds constant lookup tables as public static final arrays, with no code of their own. Many
 * arrays have six entries, so a single index from 0 to 5 can address costTable, rewardTable,
 * delays, thresholds and the rows of the two-dimensional tables alike. The other arrays have their
 * own lengths, and parallel ones are kept the same length. Changing one entry alters the value at
 * that index only, but adding or removing entries breaks the shared lengths.
 */
public final class MenuTables {
    /**
     * Has 14 entries, the same length as sizes and steps below.
     */
    public static final byte[] defaultTypes = new byte[]{5, 1, 3, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 2};
    public static final int[] typeIndices = new int[]{0, 1, 3, 4, 5};
    public static final int[] bonusIds = new int[]{9, 10, 0};
    public static final int[] shortIds = new int[]{2, 3};
    public static final int[] sideIds = new int[]{12, 3};
    public static final int[] extraSideIds = new int[]{13, 3};
    public static final int[] pairIds = new int[]{7, 8};
    public static final int[] costTable = new int[]{2000, 4000, 7500, 15000, 30000, 60000};
    public static final int[] rewardTable = new int[]{9000, 12000, 12000, 12000, 12000, 12000};
    /**
     * Six rows of five values. Within the first row each step adds 5000, from 50000 up to 70000.
     */
    public static final int[][] buildingIncomes = new int[][]{
            new int[]{50000, 55000, 60000, 65000, 70000},
            new int[]{75000, 82500, 90000, 97500, 105000},
            new int[]{150000, 165000, 180000, 195000, 211000},
            new int[]{300000, 330000, 360000, 390000, 420000},
            new int[]{600000, 660000, 720000, 780000, 840000},
            new int[]{1200000, 1320000, 1440000, 1560000, 1680000}
    };
    /**
     * Same six-by-five shape as buildingIncomes. The first column roughly doubles from row to row:
     * 750, 1500, 3000, 6000, 12000, 25000.
     */
    public static final int[][] buildingScores = new int[][]{
            new int[]{750, 900, 1200, 1650, 2250},
            new int[]{1500, 1800, 2400, 3300, 4500},
            new int[]{3000, 3600, 4800, 6600, 9000},
            new int[]{6000, 7200, 9600, 13200, 18000},
            new int[]{12000, 14400, 19200, 26400, 36000},
            new int[]{25000, 30000, 40000, 50000, 60000}
    };
    public static final byte[] buildingWorkers = new byte[]{1, 2, 3, 5, 7, 9};
    public static final int[] delays = new int[]{75, 150, 300, 600, 1200, 2500};
    public static final int[] thresholds = new int[]{1000000, 1000000, 1000000, 1500000, 1750000, 2500000};
    public static final byte[] extendWorkers = new byte[]{3, 5, 5, 9, 9, 9};
    public static final int[] limits = new int[]{900, 750, 900, 2000, 2000, 2000};
    public static final byte[] ranks = new byte[]{5, 2, 3, 9, 9, 9};
    public static final byte[] buildingClearWorkers = new byte[]{2, 2, 3, 5, 7, 9};
    public static final int[] buildingMaterials = new int[]{25, 50, 100, 200, 400, 500};
    public static final int[] ranges = new int[]{200, 100, 150, 250, 250, 250};
    /**
     * upgradeWorkers, timeTable and upgradeMaterials each have six rows of four values followed by a
     * fifth column that is always -1.
     */
    public static final byte[][] upgradeWorkers = new byte[][]{new byte[]{1, 1, 1, 2, -1}, new byte[]{1, 1, 2, 3, -1}, new byte[]{2, 2, 2, 3, -1}, new byte[]{2, 2, 3, 4, -1}, new byte[]{2, 3, 3, 4, -1}, new byte[]{3, 3, 4, 5, -1}};
    public static final int[][] timeTable = new int[][]{new int[]{3000, 4000, 7000, 9000, -1}, new int[]{3000, 4000, 7000, 9000, -1}, new int[]{3000, 7000, 9000, 12000, -1}, new int[]{4000, 9000, 12000, 15000, -1}, new int[]{4000, 9000, 12000, 15000, -1}, new int[]{4000, 9000, 12000, 15000, -1}};
    public static final int[][] upgradeMaterials = new int[][]{new int[]{15, 30, 45, 60, -1}, new int[]{30, 60, 90, 120, -1}, new int[]{60, 120, 180, 240, -1}, new int[]{120, 240, 360, 480, -1}, new int[]{240, 480, 720, 960, -1}, new int[]{500, 1000, 1500, 2000, -1}};
    public static final int[] unitWorkers = new int[]{1, 2, 3, 5, 6, 8};
    public static final int[] capacities = new int[]{7000, 7000, 7000, 9000, 9000, 9000};
    public static final int[] unitMaterials = new int[]{25, 45, 90, 180, 360, 750};
    public static final int[] bigCosts = new int[]{50000, 90000, 120000};
    public static final int[] smallCosts = new int[]{5000, 7000, 10000};
    public static final short[] prices = new short[]{100, 250, 500, 1000, 2500, 5000};
    public static final int[] materialCosts = new int[]{10000, 22500, 40000, 75000, 150000, 250000};
    public static final int[] stages = new int[]{1, 2, 3};
    public static final int[] stepCosts = new int[]{4000, 5000, 6000, 7000, 8000, 9000};
    public static final byte[] unitClearWorkers = new byte[]{1, 1, 2, 3, 4, 6};
    public static final int[] timeouts = new int[]{7000, 9000, 9000, 9000, 9000, 9000};
    public static final int[] unitNameIds = new int[]{570360168, 570360167, 570360166, 570360169, 570360171, 570360170};
    public static final int[] resourceIds = new int[]{570360119, 570360129, 570360253, 570360429, 570360427, 570360122};
    /**
     * Has eight entries. flagPairs below holds sixteen values, which is eight pairs, matching that
     * count.
     */
    public static final int[] counts = new int[]{3, 3, 4, 5, 5, 5, 5, 5};
    public static final int[] flagPairs = new int[]{33555486, -1, 33555486, 67109948, 33555486, 67109949, 33555486, 67109950, 33555486, 67109947, 33555486, 67109946, 33555487, -1, 33555487, -1};
    public static final int[] extraIds = new int[]{570360128, 570360127};
    /**
     * buildingUnlockLevels and unitUnlockLevels both have seven entries.
     */
    public static final int[] buildingUnlockLevels = new int[]{0, 3, 6, 10, 16, 25, 0};
    public static final int[] unitUnlockLevels = new int[]{8, 12, 19, 0, 20, 29, 32};
    /**
     * sizes and steps are nonzero only at indices 4, 5 and 12.
     */
    public static final int[] sizes = new int[]{0, 0, 0, 0, 11, 21, 0, 0, 0, 0, 0, 0, 14, 0};
    public static final int[] steps = new int[]{0, 0, 0, 0, 2, 4, 0, 0, 0, 0, 0, 0, 2, 0};
    /**
     * Three ascending start values: 0, 6 and 14.
     */
    public static final int[] groupStarts = new int[]{0, 6, 14};
    /**
     * Per unit (indexed by Sprite.mapVariant): its income every pay round.
     */
    public static final int[] unitValues = new int[]{
            90000, 150000, 300000, 450000, 600000, 1200000};
    /**
     * Per building type: the money insuring it costs.
     */
    public static final int[] insuranceCosts = new int[]{
            50000, 75000, 150000, 300000, 600000, 1200000};

}
