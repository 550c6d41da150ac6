import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Sprite {
    Image image;
    private int packedSize;
    private int drawFlags;

    public static int cameraX;
    public static int cameraY;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int targetCameraX;
    public static int targetCameraY;
    private static boolean cameraBounded;
    private static int boundMaxX;
    private static int boundMaxY;
    private static int boundMinX;
    private static int boundMinY;

    public static final byte[] orderCounts = {5, 1, 3, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 2};
    public static final int[] buildingOrders = {0, 1, 3, 4, 5};
    public static final int[] lotOrders;
    public static final int[] demandOrders;
    public static final int[] switchOnOrders;
    public static final int[] switchOffOrders;
    public static final int[] offerOrders;
    public static final int[] timeLimits;
    public static final int[] rewardScores;
    public static final int[][] goldRewards;
    public static final int[][] silverRewards;
    public static final byte[] rankMultipliers;
    public static final int[] materialAmounts;
    public static final int[] fuelCapacities;
    public static final byte[] speedLevels;
    public static final int[] armorValues;
    public static final byte[] damageTable;
    public static final byte[] reloadTable;
    public static final int[] cooldowns;
    public static final int[] ammoCounts;
    public static final byte[][] upgradeWorkers;
    public static final int[][] waveDelays;
    public static final int[][] upgradeMaterials;
    public static final int[] enemyCounts;
    public static final int[] enemyHealth;
    public static final int[] enemySpeeds;
    public static final int[] scoreThresholdsA;
    public static final int[] hireTimes;
    public static final short[] scoreLevels;
    public static final int[] healthPoints;
    public static final int[] hireAmounts;
    public static final int[] materialTimes = {4000, 5000, 6000, 7000, 8000, 9000};
    public static final byte[] stageCodes;
    public static final int[] stageDurations;
    public static final int[] stringKeys;
    public static final int[] statKeys;
    static int[] levelSizes;
    public static final int[] menuKeys;
    public static final int[] buildingUnlockLevels;
    public static final int[] unitUnlockLevels;
    private static int[] orderUnlockLevels;
    private static int[] easyOrderUnlockLevels;
    public static final int[] tutorialFirstSteps;
    public static final int[] colorPalette;
    public static int goalCount;
    private static GameConfig goalCity;
    public static boolean nearlyComplete;
    public static boolean goalsPending;
    private static int[] goals;
    public static boolean[] goalMet;
    public static int[] goalLineOffsets;
    public static final int timeLimitSeconds[];
    public static final int startMoney[];
    public static final short startMaterials[];
    public static final byte startWorkers[];
    public static final byte goal1Types[];
    public static final int goal1Targets[];
    public static final int goal1Params[];
    public static final byte goal2Types[];
    public static final int goal2Targets[];
    public static final int goal2Params[];
    public static final byte goal3Types[];
    public static final int goal3Targets[];
    public static final int goal3Params[];
    public static final byte goal4Types[];
    public static final int goal4Targets[];
    public static final int goal4Params[];
    public static final int secondStartMoney[];
    public static final short secondStartMaterials[];
    public static final byte secondStartWorkers[];
    public static final int incomeTargets[];
    private static BitmapFont levelSelectFont;
    public static int selectedWorld;
    public static int selectedLevel;
    private static int maxLevelInWorld;
    private static int targetWorld;
    private static int targetMaxLevel;
    private static int arrowBounce;
    private static int cursorPulse;
    private static int arrowPhase;
    private static int pulsePhase;
    private static boolean sliding;
    private static int slideDirection;
    private static int slideTime;
    private static int slideOffset;
    private static int gridBaseX;
    private static boolean levelChosen;
    private static boolean levelSelectCancelled;
    private static int gridX;
    private static int incomingGridX;
    private static String levelSelectTitle;
    public static boolean flagRaised;
    public static final boolean[] featureFlags;
    private static GameCanvas gameCanvas;
    public static GameMIDletBUILDLOT midlet;
    private static int idleThreshold;
    public static Thread[] workerThreads;
    private static boolean repaintPending;
    public static boolean paused;
    private static boolean pauseRequested;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static int centerY;
    public static int centerX;
    static String pendingText;
    private static long lastFrameTime;
    private static long lastFrameDelta;
    private static long totalTime;
    public static int idleCounter;
    public static Thread mainThread;
    private static Thread runningThread;
    public static String wapType;
    public static boolean cheatsEnabled;
    public static boolean ignoreNotify;
    private static int canvasVariance;
    public static String midletVersion;
    private static boolean needsRedraw;
    public static boolean positiveEnabled;
    /**
     * The demo's last level (levels count from 0). GameCanvas.runPhase stops progress there and
     * GameCanvas.handleInput ends the demo there while featureFlags[2] is set; runPhase (level 3)
     * and LevelSelectScreen.maxIndexFor (progress at most 3) hold the same cap.
     */
    public static int demoLevelLimit;
    /**
     * Link-out addresses, copied to pendingText before state 31. No JAD key or literal gives
     * them in this build, so they stay null and state 31 only exits.
     */
    public static String moreGamesUrl;
    public static String altUrl;
    public static String upsellUrl;
    /**
     * In the demo, message 570360845 links out to upsellUrl and message 570360143 grants the one
     * demo play (GameCanvas.handleAction). Nothing sets it in this build.
     */
    public static boolean upsellEnabled;
    /**
     * Sends every in-game key down GameCanvas.handleInput's back path. Nothing sets it in this
     * build.
     */
    public static boolean forceBackKey;
    /**
     * One-shot character-set tests for the about box (GameCanvas.handleInput). Nothing sets them
     * in this build.
     */
    public static boolean extendedCharsPending;
    public static boolean defaultCharsPending;
    public static boolean customCharsPending;
    /**
     * Repeats GameCanvas.update spends one per 10 ms once repeatTimer passes 500. Nothing sets
     * repeatCount in this build.
     */
    public static int repeatCount;
    public static int repeatTimer;
    private static byte[] sineTable;
    private static Random randomSource;
    private static boolean[] timerActive;
    private static int[] timerLeft;
    private static int[] timerRepeat;
    private static Stack clipStack;
    public static int lastInput;
    public static int inputState;
    private static int pendingInput;
    private static int leftSoftKeyCode;
    private static int rightSoftKeyCode;
    private static int backKeyCode;
    public static boolean softkeysReversed;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] altLeftLabel;
    private static char[] altRightLabel;
    private static char[] okLabel;
    private static Sprite softkeySprite;
    private static int leftSoftkeyIndex;
    private static int rightSoftkeyIndex;
    private static int leftCommandPriority;
    private static int rightCommandPriority;
    private static final char[] emptyChars;
    public static int softkeyHeight;
    private static int[] bitValues;
    private static int[] extraStateSlots;
    private static int recordLength;
    private static boolean localisationTest;
    public static boolean cacheDisabled;
    private static int loadingIndex;
    private static boolean loadingBlocked;
    private static int resourceOffsetFile;
    private static int resourceOffset;
    private static int[] resourceIds;
    private static int[] resourceOffsets;
    private static DataInputStream resourceStream;
    private static byte[] lastReadBytes;
    private static byte[] copyBuffer;
    static Hashtable resourceCache;
    private static String[] localeNames;
    private static String[] localeLabels;
    private static int[] localeFlags;
    private static int[] resourceHandles;
    private static int localeIndex;
    private static Object[] dispatchState;
    private static String[] textSlots;
    public static int gameState;
    public static BitmapFont fontRegular;
    public static BitmapFont fontSmall;
    private static int confirmedState;
    private static int[] stateStack;
    private static int stateStackDepth;
    public static int spareValue;
    private static int spriteX;
    private static int spriteY;
    private static int logoTop;
    private static int sequenceIndex;
    private static int logoX;
    private static int logoY;
    private static Sprite logoSprite;
    private static Sprite currentSprite;
    private static Sprite[] spriteSequence;
    private static int loadedCount;
    private static int spriteIndex;
    private static GameCanvas gameScreen;
    private static int keyBuffer;
    private static BitmapFont activeFont;
    private static Sprite panelImage;
    private static Object[] menuItems;
    private static int[] menuIndices;
    private static int timerDuration;
    private static int menuMode;
    private static int loadProgress;
    private static int animTime;
    private static char[] titleText;
    private static char[] subtitleText;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int panelFlags;
    public static boolean panelReady;
    private static int[] axisResult;
    private static int selectedMenuIndex;
    private static char[][] wrappedLines;
    private static int visibleLines;
    private static int contentHeight;
    private static int scrollOffset;
    private static int repeatDelay;
    private static boolean panelDirty;
    private static boolean panelFirstDraw;
    private static int blinkCounter;

    static {
        (new int[1])[0] = 3;
        lotOrders = new int[]{9, 10, 0};
        (new int[1])[0] = 9;
        (new int[1])[0] = 11;
        demandOrders = new int[]{2, 3};
        switchOnOrders = new int[]{12, 3};
        switchOffOrders = new int[]{13, 3};
        offerOrders = new int[]{7, 8};
        timeLimits = new int[]{2000, 4000, 7500, 15000, 30000, 60000};
        rewardScores = new int[]{9000, 12000, 12000, 12000, 12000, 12000};
        goldRewards = new int[][]{{50000, 55000, 60000, 65000, 70000}, {75000, 82500, 90000, 97500, 105000},
                {150000, 165000, 180000, 195000, 211000}, {300000, 330000, 360000, 390000, 420000},
                {600000, 660000, 720000, 780000, 840000}, {1200000, 1320000, 1440000, 1560000, 1680000}};
        silverRewards = new int[][]{{750, 900, 1200, 1650, 2250}, {1500, 1800, 2400, 3300, 4500},
                {3000, 3600, 4800, 6600, 9000}, {6000, 7200, 9600, 13200, 18000}, {12000, 14400, 19200, 26400, 36000},
                {25000, 30000, 40000, 50000, 60000}};
        rankMultipliers = new byte[]{1, 2, 3, 5, 7, 9};
        materialAmounts = new int[]{75, 150, 300, 600, 1200, 2500};
        fuelCapacities = new int[]{1000000, 1000000, 1000000, 1500000, 1750000, 2500000};
        speedLevels = new byte[]{3, 5, 5, 9, 9, 9};
        armorValues = new int[]{900, 750, 900, 2000, 2000, 2000};
        damageTable = new byte[]{5, 2, 3, 9, 9, 9};
        reloadTable = new byte[]{2, 2, 3, 5, 7, 9};
        cooldowns = new int[]{25, 50, 100, 200, 400, 500};
        ammoCounts = new int[]{200, 100, 150, 250, 250, 250};
        upgradeWorkers = new byte[][]{{1, 1, 1, 2, -1}, {1, 1, 2, 3, -1}, {2, 2, 2, 3, -1}, {2, 2, 3, 4, -1},
                {2, 3, 3, 4, -1}, {3, 3, 4, 5, -1}};
        waveDelays = new int[][]{{3000, 4000, 7000, 9000, -1}, {3000, 4000, 7000, 9000, -1},
                {3000, 7000, 9000, 12000, -1}, {4000, 9000, 12000, 15000, -1}, {4000, 9000, 12000, 15000, -1},
                {4000, 9000, 12000, 15000, -1}};
        upgradeMaterials = new int[][]{{15, 30, 45, 60, -1}, {30, 60, 90, 120, -1}, {60, 120, 180, 240, -1},
                {120, 240, 360, 480, -1}, {240, 480, 720, 960, -1}, {500, 1000, 1500, 2000, -1}};
        enemyCounts = new int[]{1, 2, 3, 5, 6, 8};
        enemyHealth = new int[]{7000, 7000, 7000, 9000, 9000, 9000};
        enemySpeeds = new int[]{25, 45, 90, 180, 360, 750};
        scoreThresholdsA = new int[]{50000, 90000, 120000};
        hireTimes = new int[]{5000, 7000, 10000};
        scoreLevels = new short[]{100, 250, 500, 1000, 2500, 5000};
        healthPoints = new int[]{10000, 22500, 40000, 75000, 150000, 250000};
        hireAmounts = new int[]{1, 2, 3};
        stageCodes = new byte[]{1, 1, 2, 3, 4, 6};
        stageDurations = new int[]{7000, 9000, 9000, 9000, 9000, 9000};
        stringKeys = new int[]{570360146, 570360145, 570360144, 570360147, 570360149, 570360148};
        int[] statKeysFull = {570360098, 570360108, 570360231, 570360290, 570360288, 570360101};
        statKeys = new int[]{570360098, 570360108, 570360231, 570360290, 570360101};
        levelSizes = new int[]{3, 3, 4, 5, 5, 5, 5, 5};
        int[] keyFlags = {0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1};
        menuKeys = new int[]{570360107, 570360106};
        buildingUnlockLevels = new int[]{0, 3, 6, 10, 16, 25, 0};
        unitUnlockLevels = new int[]{8, 12, 19, 0, 20, 29, 32};
        orderUnlockLevels = new int[]{0, 0, 0, 0, 11, 21, 0, 0, 0, 0, 0, 0, 14, 0};
        easyOrderUnlockLevels = new int[]{0, 0, 0, 0, 2, 4, 0, 0, 0, 0, 0, 0, 2, 0};
        tutorialFirstSteps = new int[]{0, 6, 14};
        colorPalette = new int[]{4091944, 5473319, 9726239, 8734008, 2911537, 9801525, 11780811, 13020814};
        secondStartMoney = new int[]{100000, 100000, 150000, 150000, 250000, 250000};
        secondStartMaterials = new short[]{500, 500, 750, 750, 1000, 1000};
        secondStartWorkers = new byte[]{4, 4, 6, 6, 8, 8};
        timeLimitSeconds = new int[]{450, 450, 450, 450, 480, 600, 492, 643, 622, 874, 703, 791, 793, 915, 989, 901, 1041,
                1069, 994, 803, 1058, 900, 753, 1011, 1000, 1000, 1000, 769, 1300, 908, 950, 1200, 980, 975, 1400};
        startMoney = new int[]{250000, 250000, 50000, 50000, 50000, 75000, 75000, 25000, 100000, 75000, 150000, 75000,
                100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000,
                200000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000};
        startMaterials = new short[]{250, 1500, 40, 500, 600, 750, 750, 1000, 2000, 750, 1000, 750, 1000, 1000, 750, 750,
                1000, 1000, 1000, 1800, 1000, 1000, 1000, 1000, 1000, 2000, 2000, 2000, 2000, 2500, 2500, 2500, 2000,
                2000, 2000};
        startWorkers = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                5, 5, 5, 5, 5, 5};
        goal1Types = new byte[]{2, 1, 2, 21, 9, 21, 4, 9, 21, 21, 9, 26, 26, 24, 26, 15, 9, 13, 9, 26, 26, 26, 13, 11,
                11, 9, 13, 9, 26, 14, 11, 13, 14, 11, 0};
        goal1Targets = new int[]{2, 2, 2, 2, 2, 10, 1, 3, 8, 11, 4, 1, 2, 5, 2, 2, 5, 5, 5, 3, 4, 3, 3, 2000000,
                2500000, 6, 6, 6, 2, 5, 7000000, 6, 6, 10000000, 0};
        goal1Params = new int[]{0, 0, 0, 1, 3, 0, 0, 4, 0, 0, 2, 1, 1, 4, 1, 0, 1, 3, 7, 1, 1, 1, 1, 0, 1, 1, 3, 5, 1,
                1, 1, 3, 1, 0, 1};
        goal2Types = new byte[]{0, 16, 18, 9, 17, 9, 21, 11, 26, 0, 8, 10, 24, 8, 5, 8, 11, 23, 10, 24, 13, 12, 13, 9,
                0, 25, 7, 26, 11, 24, 25, 25, 10, 25, 13};
        goal2Targets = new int[]{0, 4000, 2, 2, 2, 2, 3, 150000, 1, 0, 0, 1, 2, 0, 1, 0, 1000000, 2, 5, 1, 4, 3, 4, 2,
                0, 3, 3, 3, 5000000, 4, 6, 4, 10, 5, 6};
        goal2Params = new int[]{0, 0, 0, 1, 0, 5, 3, 0, 1, 1, 0, 0, 3, 0, 0, 0, 0, 4, 0, 3, 2, 0, 1, 5, 0, 3, 0, 1, 0,
                4, 1, 5, 0, 5, 3};
        goal3Types = new byte[]{0, 0, 11, 9, 16, 16, 9, 24, 20, 24, 16, 9, 16, 11, 16, 24, 16, 8, 11, 16, 11, 25, 13,
                25, 0, 25, 8, 25, 6, 16, 13, 25, 3, 0, 11};
        goal3Targets = new int[]{0, 0, 115000, 1, 10000, 12000, 3, 1, 6, 2, 35000, 4, 40000, 500000, 80000, 3, 100000,
                0, 1000000, 180000, 4000000, 3, 5, 1, 0, 4, 0, 3, 18, 400000, 2, 5, 8, 0, 17000000};
        goal3Params = new int[]{0, 0, 0, 2, 0, 0, 3, 2, 0, 1, 0, 4, 0, 0, 0, 3, 0, 0, 0, 0, 0, 5, 1, 4, 0, 4, 0, 5,
                0, 0, 1, 4, 0, 0, 0};
        goal4Types = new byte[]{0, 0, 0, 16, 0, 0, 24, 16, 24, 16, 0, 11, 0, 16, 0, 16, 0, 16, 0, 0, 0, 24, 16, 0, 16,
                16, 16, 16, 0, 0, 20, 16, 11, 0, 16};
        goal4Targets = new int[]{0, 0, 0, 6000, 0, 0, 1, 25000, 5, 30000, 0, 250000, 0, 75000, 0, 85000, 0, 150000, 0,
                0, 0, 5, 200000, 0, 250000, 275000, 350000, 400000, 0, 0, 12, 500000, 10000000, 0, 500000};
        goal4Params = new int[]{0, 0, 0, 0, 0, 0, 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        incomeTargets = new int[]{1000000, 2500000, 5000000, 10000000, 25000000, 50000000, 0, 0};
        levelSelectFont = fontRegular;
        featureFlags = new boolean[3];
        idleThreshold = 0;
        workerThreads = new Thread[7];
        repaintPending = true;
        paused = true;
        pauseRequested = false;
        pendingText = null;
        idleCounter = 0;
        ignoreNotify = true;
        needsRedraw = true;
        positiveEnabled = false;
        demoLevelLimit = 3;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        new StringBuffer();
        new Hashtable();
        System.currentTimeMillis();
        int[] bounceSteps = {0, 1, 2, 3, 3, 3, 2, 1, 0};
        randomSource = new Random(System.currentTimeMillis());
        timerActive = new boolean[5];
        timerLeft = new int[5];
        timerRepeat = new int[5];
        clipStack = new Stack();
        emptyChars = new char[0];
        softkeyHeight = 0;
        bitValues = new int[]{
                1,
                2,
                4,
                8,
                16,
                32,
                64,
                128,
                256,
                512,
                1024,
                2048,
                4096,
                8192,
                16384,
                32768,
                65536,
                131072,
                262144,
                524288,
                1048576,
                2097152,
                4194304,
                8388608,
                16777216,
                33554432,
                67108864,
                134217728,
                268435456,
                536870912,
                1073741824,
                Integer.MIN_VALUE
        };
        extraStateSlots = new int[]{4, 0};
        copyBuffer = new byte[128];
        resourceCache = new Hashtable();
        textSlots = new String[4];
        gameState = 2;
        confirmedState = 1;
        stateStack = new int[10];
        stateStackDepth = 0;
        new Hashtable();
        new Vector(0, 1);
        axisResult = new int[2];
        panelDirty = true;
        panelFirstDraw = true;
        blinkCounter = 0;
    }

    public final int getWidth2() {
        return this.packedSize & 0xFFF;
    }

    public final int getHeight2() {
        return (this.packedSize & 0xFFF000) >>> 12;
    }

    private void setSize(int width, int height) {
        this.packedSize = width | (height << 12);
    }

    private void setReady() {
        this.packedSize |= 1 << 24;
    }

    protected Sprite() {
    }

    protected Sprite(byte[] data) {
        if (this.image == null) {
            this.image = Image.createImage(data, 0, data.length);
            setSize(this.image.getWidth(), this.image.getHeight());
        }

        setReady();
    }

    private Sprite(Sprite source, int width, int height) {
        setSize(width, height);
        setReady();
        this.image = source.image;
        this.drawFlags = 1 << 30;
    }

    public final void drawAt(Graphics graphics, int x, int y) {
        drawWithAnchor(graphics, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawCentered(Graphics graphics, int x, int y) {
        drawWithAnchor(graphics, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawWithAnchor(Graphics graphics, int x, int y, int anchor) {
        boolean usesRegion = (this.drawFlags & (1 << 30)) != 0;
        if (usesRegion) {
            graphics.drawRegion(this.image,
                    this.drawFlags & 32767,
                    (this.drawFlags & -1073741825) >>> 15,
                    getWidth2(),
                    getHeight2(),
                    0,
                    x,
                    y,
                    anchor);
        } else {
            graphics.drawImage(this.image, x, y, anchor);
        }
    }

    public final void drawRegionAt(Graphics graphics, int regionX, int regionW, int regionH, int x, int y) {
        graphics.drawRegion(this.image, regionX, 0, regionW, regionH, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void moveCamera(int dx, int dy) {
        targetCameraX = dx;
        targetCameraY = dy;
        setCamera(cameraX + dx, cameraY + dy);
    }

    public static void enableCameraBounds() {
        cameraBounded = true;
    }

    public static void setCamera(int newX, int newY) {
        if (cameraBounded) {
            if (newX < boundMinX) {
                newX = boundMinX;
            } else if (newX > boundMaxX) {
                newX = boundMaxX;
            }

            if (newY < boundMinY) {
                newY = boundMinY;
            } else if (newY > boundMaxY) {
                newY = boundMaxY;
            }
        }

        cameraX = newX;
        cameraY = newY;
    }

    public static void setCameraBounds(int minX, int maxX, int maxY) {
        boundMaxY = boundMinY = boundMinX = minX;
        boundMaxX = maxX;
        boundMaxY = maxY;
    }

    public static void initGoals(GameConfig city) {
        goalCount = 4;
        goalCity = city;
        nearlyComplete = false;
        goalsPending = false;
        goals = null;
        goalMet = null;
        goalLineOffsets = null;
        goals = new int[12];
        goalMet = new boolean[4];
        goalLineOffsets = new int[4];
    }

    public static void setGoal(int index, int type, int value, int extra) {
        goals[index * 3] = type;
        goals[index * 3 + 1] = value;
        goals[index * 3 + 2] = extra;
    }

    public static boolean checkGoals() {
        int remaining = goalCount;
        int specialFailed = 0;
        for (int index = 0; index < goalCount; index++) {
            int type = goals[index * 3];
            int value = goals[index * 3 + 1];
            int extra = goals[index * 3 + 2];
            boolean met;
            switch (type) {
                case 1:
                    met = goalCity.repairCount >= value;
                    break;
                case 2:
                    met = goalCity.builtCount >= value;
                    break;
                case 3:
                    met = goalCity.countAtWork() >= value;
                    break;
                case 4:
                    met = goalCity.clearedCount >= value;
                    break;
                case 5:
                    met = goalCity.countBusy() >= value;
                    break;
                case 6: {
                    int pending = goalCity.countInState((byte) 10);
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].category == 0) {
                            count++;
                        }
                    }
                    met = count - pending >= value;
                    break;
                }
                case 7: {
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].category == 1 && goalCity.entities[building].state != 3
                                && goalCity.entities[building].level >= 4) {
                            count++;
                        }
                    }
                    met = count >= value;
                    break;
                }
                case 8: {
                    int pending = goalCity.countInState((byte) 10);
                    met = goalCity.countOwned(0, 0) + pending == 0;
                    break;
                }
                case 9:
                    met = goalCity.countOwned(1, value - 1) - goalCity.count(3, 1, value - 1)
                            - goalCity.count(4, 1, value - 1) >= extra;
                    break;
                case 10:
                    met = goalCity.expandedCount >= value;
                    break;
                case 11:
                    met = goalCity.totalIncome >= value;
                    break;
                case 12:
                    met = goalCity.servedCount >= value;
                    break;
                case 13: {
                    int kind = value - 1;
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].state != 10 && goalCity.entities[building].state != 3
                                && goalCity.entities[building].category == 1
                                && goalCity.entities[building].index == kind
                                && goalCity.entities[building].active) {
                            count++;
                        }
                    }
                    met = count >= extra;
                    break;
                }
                case 14: {
                    int kind = value - 1;
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].state != 10 && goalCity.entities[building].state != 3
                                && goalCity.entities[building].category == 2
                                && goalCity.entities[building].index == kind
                                && goalCity.entities[building].active) {
                            count++;
                        }
                    }
                    met = count >= extra;
                    break;
                }
                case 15: {
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].state != 3 && goalCity.entities[building].state != 4
                                && goalCity.entities[building].active) {
                            count++;
                        }
                    }
                    met = count >= value;
                    break;
                }
                case 16:
                    met = goalCity.score >= value;
                    break;
                case 17:
                    met = goalCity.tradedCount >= value;
                    break;
                case 18:
                    met = goalCity.soldCount >= value;
                    break;
                case 19: {
                    // compares the statistic belonging to another goal type
                    int stat = 0;
                    switch (extra) {
                        case 1:
                            stat = goalCity.repairCount;
                            break;
                        case 2:
                            stat = goalCity.builtCount;
                            break;
                        case 4:
                            stat = goalCity.clearedCount;
                            break;
                        case 17:
                            stat = goalCity.tradedCount;
                            break;
                        case 18:
                            stat = goalCity.listedCount;
                            break;
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            stat = goalCity.upgradedCount;
                            break;
                        default:
                            break;
                    }
                    met = stat >= value;
                    break;
                }
                case 20:
                    met = goalCity.workers >= value;
                    break;
                case 22:
                case 23:
                case 24:
                case 25: {
                    int minLevel = type - 22 + 1;
                    int kind = extra - 1;
                    int count = 0;
                    for (int building = 0; building < goalCity.entityCount; building++) {
                        if (goalCity.entities[building].category == 1 && goalCity.entities[building].index == kind
                                && goalCity.entities[building].state != 3
                                && goalCity.entities[building].level >= minLevel) {
                            count++;
                        }
                    }
                    met = count >= value;
                    break;
                }
                case 26:
                    met = goalCity.countOwned(2, value - 1) - goalCity.count(3, 2, value - 1)
                            - goalCity.count(4, 2, value - 1) >= extra;
                    break;
                default:
                    met = true;
                    break;
            }
            goalMet[index] = met;
            if (met) {
                remaining--;
            } else if (goals[index * 3] == 16) {
                specialFailed++;
            }
        }
        if (remaining <= 0) {
            if (goalCity.countInState((byte) 11) != 0) {
                return false;
            }
            if (goalCity.countInState((byte) 6) + goalCity.countInState((byte) 8) == 0) {
                goalsPending = false;
                return true;
            }
            goalsPending = true;
        } else if (remaining == 1 && specialFailed > 0) {
            nearlyComplete = true;
        } else {
            nearlyComplete = false;
        }
        return false;
    }

    public static int describeGoals(StringBuffer buffer) {
        int textId = 0;
        String name = "";
        getString(570360282);
        for (int index = 0; index < goalCount; index++) {
            StringBuffer number = new StringBuffer();
            int type = goals[index * 3];
            int value = goals[index * 3 + 1];
            int extra = goals[index * 3 + 2];
            switch (type) {
                case 0:
                case 21:
                    goalLineOffsets[index] = -1;
                    continue;
                case 1:
                    textId = 570360253;
                    appendFormattedNumber(value, number);
                    break;
                case 2:
                    textId = 570360254;
                    appendFormattedNumber(value, number);
                    break;
                case 3:
                    textId = 570360255;
                    appendFormattedNumber(value, number);
                    break;
                case 4:
                    if (value > 1) {
                        textId = 570360256;
                    } else {
                        textId = 570360257;
                    }
                    appendFormattedNumber(value, number);
                    break;
                case 5:
                    textId = 570360258;
                    appendFormattedNumber(value, number);
                    break;
                case 6:
                    textId = 570360259;
                    appendFormattedNumber(value, number);
                    break;
                case 7:
                    textId = 570360260;
                    appendFormattedNumber(value, number);
                    break;
                case 8:
                    textId = 570360261;
                    break;
                case 9:
                    textId = 570360262;
                    appendFormattedNumber(extra, number);
                    name = getString(value + 570360138 - 1);
                    if (extra > 1) {
                        name = pluralName(value);
                    }
                    break;
                case 10:
                    if (value > 1) {
                        textId = 570360263;
                    } else {
                        textId = 570360264;
                    }
                    appendFormattedNumber(value, number);
                    break;
                case 11:
                    textId = 570360265;
                    appendFormattedNumber(value, number);
                    break;
                case 12:
                    textId = 570360266;
                    appendFormattedNumber(value, number);
                    break;
                case 13:
                    if (extra > 1) {
                        textId = 570360267;
                    } else {
                        textId = 570360268;
                    }
                    appendFormattedNumber(extra, number);
                    name = getString(value + 570360138 - 1);
                    if (extra > 1) {
                        name = pluralName(value);
                    }
                    break;
                case 14: {
                    if (extra > 1) {
                        textId = 570360267;
                    } else {
                        textId = 570360268;
                    }
                    appendFormattedNumber(extra, number);
                    byte variant = mapVariant(goalCity.level, value - 1);
                    name = getString(stringKeys[variant]);
                    if (extra > 1) {
                        name = pluralName(value);
                    }
                    break;
                }
                case 15:
                    textId = 570360269;
                    appendFormattedNumber(value, number);
                    break;
                case 16:
                    textId = 570360270;
                    appendFormattedNumber(value, number);
                    break;
                case 17:
                    textId = 570360271;
                    appendFormattedNumber(value, number);
                    break;
                case 18:
                    textId = 570360272;
                    appendFormattedNumber(value, number);
                    break;
                case 19:
                    textId = 570360273;
                    appendFormattedNumber(value, number);
                    appendFormattedNumber(extra, number);
                    break;
                case 20:
                    textId = 570360274;
                    appendFormattedNumber(value, number);
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                    textId = 570360275 + (type - 22);
                    appendFormattedNumber(value, number);
                    name = getString(extra + 570360138 - 1);
                    if (value > 1) {
                        name = pluralName(extra);
                    }
                    break;
                case 26:
                    textId = 570360262;
                    appendFormattedNumber(extra, number);
                    name = getString(stringKeys[value - 1]);
                    if (extra > 1) {
                        name = pluralName(value);
                    }
                    break;
                default:
                    break;
            }
            String template = getString(textId);
            String line = replaceFirst(replaceFirst(template, "%s", number.toString()), "%s", name);
            buffer.append(line);
            // number of wrapped lines that precede this goal's text
            goalLineOffsets[index] = fontRegular.wrapText(buffer.toString(), 80)[1].length;
            goalLineOffsets[index] -= fontRegular.wrapText(line, 80)[1].length;
            String newline = "\n";
            buffer.append(newline);
            buffer.append(newline);
        }
        return textId;
    }

    private static String pluralName(int kind) {
        String name = "";
        switch (kind) {
            case 1:
                name = getString(570360178);
                break;
            case 2:
                name = getString(570360179);
                break;
            case 3:
                name = getString(570360180);
                break;
            case 4:
                name = getString(570360181);
                break;
            case 5:
                name = getString(570360183);
                break;
            case 6:
                name = getString(570360182);
                break;
            default:
                break;
        }
        return name;
    }

    public static void initLevelSelect() {
        gridBaseX = 28;
        int savedLevel = 0;
        boolean resumed = false;
        levelChosen = false;
        levelSelectCancelled = false;
        selectedWorld = worldOfLevel(SaveData.unlockedLevel);
        if (GameCanvas.secondCampaign && SaveData.secondCampaignFinished && !SaveData.secondCampaignSaved) {
            selectedWorld = 0;
        } else if (!GameCanvas.secondCampaign && SaveData.campaignFinished && !SaveData.campaignSaved) {
            selectedWorld = 0;
        }
        if (GameCanvas.secondCampaign && SaveData.secondCampaignSaved) {
            selectedWorld = savedLevel = SaveData.secondSavedLevel;
            resumed = true;
        } else if (!GameCanvas.secondCampaign && SaveData.campaignSaved) {
            selectedWorld = worldOfLevel(savedLevel = SaveData.savedLevel);
            resumed = true;
        }
        targetWorld = selectedWorld;
        targetMaxLevel = maxLevelInWorld = levelsAvailable(selectedWorld);
        if (resumed) {
            if (!GameCanvas.secondCampaign) {
                selectedLevel = levelInWorld(savedLevel);
            } else {
                selectedLevel = selectedWorld;
            }
        } else {
            selectedLevel = maxLevelInWorld;
        }
        if (GameCanvas.secondCampaign && SaveData.secondCampaignFinished && !resumed) {
            selectedLevel = 0;
        } else if (!GameCanvas.secondCampaign && SaveData.campaignFinished && !resumed) {
            selectedLevel = 0;
        }
        levelSelectTitle = getString(GameCanvas.secondCampaign ? 570360236 : 570360235);
    }

    public static void raiseFlag() {
        flagRaised = true;
    }

    public static void paintLevelSelect(Graphics graphics) {
        levelSelectFont = fontRegular;
        fillRect(graphics, 0, 0, screenWidth, screenHeight, 5481424);
        GameCanvas.metMark.drawAt(graphics, 10, 6);
        levelSelectFont.drawString(graphics, levelSelectTitle, 10, 24);
        paintLevelGrid(graphics, selectedWorld, selectedLevel, maxLevelInWorld, false);
        if (sliding) {
            paintLevelGrid(graphics, targetWorld, 0, targetMaxLevel, true);
        }
    }

    private static void startSlide(int direction) {
        slideDirection = direction;
        slideTime = 0;
        sliding = true;
        int world;
        switch (slideDirection) {
            case 2:
                world = targetWorld - 1 >= 0 ? targetWorld - 1 : 7;
                targetWorld = world;
                break;
            case 3:
                world = ++targetWorld % 8;
                targetWorld = world;
                break;
            default:
                break;
        }
        targetMaxLevel = levelsAvailable(targetWorld);
        int shift = 0;
        switch (slideDirection) {
            case 2:
                shift = -(screenWidth << 1);
                break;
            case 3:
                shift = screenWidth << 1;
                break;
            default:
                break;
        }
        incomingGridX = gridBaseX + slideOffset + shift;
    }

    public static int fixedToInt(int value) {
        return value >> 10;
    }

    public static int scaledSine(int value, int range, int degrees, int scale) {
        return (int) (((long) (int) ((long) sine(value * 100 / range * degrees / 100 << 10 >> 10) * (scale << 10)
                >> 10) << 10) / 1024);
    }

    public static int updateLevelSelect(int elapsed) {
        if (levelSelectCancelled) {
            return 2;
        }
        if (levelChosen) {
            return 1;
        }
        if (sliding) {
            if ((slideTime += elapsed) >= 800) {
                slideTime = 0;
                sliding = false;
                slideOffset = 0;
                selectedWorld = targetWorld;
                selectedLevel = 0;
                maxLevelInWorld = targetMaxLevel;
            } else {
                slideOffset = scaledSine(slideTime, 800, 90, screenWidth << 1) >> 10;
                if (slideDirection == 3) {
                    slideOffset = -slideOffset;
                }
            }
        }
        arrowPhase = (arrowPhase + elapsed) & 0x3ff;
        arrowBounce = sineAmplitude(arrowPhase, 1023, 360, 4);
        pulsePhase = (pulsePhase + elapsed) & 0x3ff;
        cursorPulse = scaledSine(pulsePhase, 1023, 360, 1);
        int shift = 0;
        switch (slideDirection) {
            case 2:
                shift = -(screenWidth << 1);
                break;
            case 3:
                shift = screenWidth << 1;
                break;
            default:
                break;
        }
        gridX = gridBaseX + slideOffset;
        if (sliding) {
            incomingGridX = gridBaseX + slideOffset + shift;
        }
        return 0;
    }

    public static boolean handleLevelSelectKey(int key) {
        if (sliding) {
            return true;
        }
        if (key == 128) {
            selectedLevel++;
            if (selectedWorld == worldOfLevel(SaveData.unlockedLevel)) {
                selectedLevel %= maxLevelInWorld + 1;
            } else {
                selectedLevel %= levelSizes[selectedWorld];
            }
        } else if (key == 256) {
            if (--selectedLevel < 0) {
                if (selectedWorld == worldOfLevel(SaveData.unlockedLevel)) {
                    selectedLevel = maxLevelInWorld;
                } else {
                    selectedLevel = levelSizes[selectedWorld] - 1;
                }
            }
        } else if (key == 64) {
            startSlide(2);
        } else if (key == 32) {
            startSlide(3);
        } else if (key == 16) {
            if (selectedWorld <= worldOfLevel(SaveData.unlockedLevel)) {
                levelChosen = true;
                inputState = 0;
            }
        } else if (wasKeyPressed(2097152) || wasKeyPressed(8388608)) {
            levelSelectCancelled = true;
        }
        return true;
    }

    private static void paintLevelGrid(Graphics graphics, int world, int current, int maxLevel, boolean incoming) {
        levelSelectFont = fontRegular;
        int shift = 0;
        if (incoming) {
            switch (slideDirection) {
                case 2:
                    shift = -(screenWidth << 1);
                    break;
                case 3:
                    shift = screenWidth << 1;
                    break;
                default:
                    break;
            }
        }
        int columnHeight = 14 * levelSizes[world] - 2;
        int y = 46 - ((columnHeight >> 1) - 36);
        for (int level = 0; level < levelSizes[world]; level++) {
            String label = String.valueOf(globalLevelIndex(world, level) + 1);
            int boxX = 6;
            int textX = 6 + (6 - (levelSelectFont.stringWidth(label) >> 1));
            int textY = y + (6 - (levelSelectFont.getHeight() >> 1));
            if (worldOfLevel(SaveData.unlockedLevel) >= world) {
                if (level == current) {
                    graphics.setColor(65280);
                    boxX = 6 + (1 + (cursorPulse >> 10));
                    textX += 1 + (cursorPulse >> 10);
                } else if (level <= maxLevel) {
                    graphics.setColor(16776960);
                } else {
                    graphics.setColor(0);
                }
            } else {
                graphics.setColor(0);
            }
            graphics.fillRect(boxX + slideOffset + shift, y, 13, 13);
            levelSelectFont.drawString(graphics, label, textX + slideOffset + shift, textY);
            y += 14;
        }
        String worldName = getString(world + 570360238);
        int nameY = screenHeight - 20;
        int nameX = (screenWidth >> 1) - (fontSmall.stringWidth(worldName) >> 1);
        int nameWidth = fontSmall.stringWidth(worldName);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        fontSmall.drawString(graphics, worldName, nameX + shift + slideOffset, nameY);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GameCanvas.drawCell(graphics, 2, nameX - 8 - 4 + shift + slideOffset - arrowBounce, nameY + 3);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GameCanvas.drawCell(graphics, 3, nameX + nameWidth + 4 + shift + slideOffset + arrowBounce, nameY + 3);
        // 12 world thumbnails were drawn here (a 3-column grid at gridX or incomingGridX, y 46,
        // 31x21 steps) by a tile painter the game does not have; nothing calls this level select
        // (the game's is LevelSelectScreen).
    }

    private static int levelsAvailable(int world) {
        if (GameCanvas.secondCampaign) {
            return 0;
        }
        byte unlocked;
        if (worldOfLevel(unlocked = SaveData.unlockedLevel) > world) {
            return levelSizes[world];
        }
        if (worldOfLevel(unlocked) == world) {
            return levelInWorld(unlocked);
        }
        return 0;
    }

    public static int percentOf(int value, int percent) {
        return percentOfRounded(value, percent, 0);
    }

    public static final int percentOfRounded(int value, int percent, int step) {
        if (percent == 100) {
            return value;
        }
        int result = value * percent / 100;
        if (step > 0) {
            result = result / step * step;
        }
        return result;
    }

    public static final int growthValue(int unused, int base, int percent) {
        int max = Math.max(1, base * 22 / 100);
        int result;
        if (percent >= 100) {
            result = lerp(base + max, base, percent - 100, 100);
        } else {
            result = lerp(0, base + max, percent, 100);
        }
        return result;
    }

    public static final int lerp(int from, int to, int amount, int total) {
        return from + (to - from) * amount / total;
    }

    public static int scaleX(int value) {
        return value;
    }

    public static int scaleY(int value) {
        return value;
    }

    public static int sineAmplitude(int value, int range, int degrees, int amplitude) {
        return sine(value * 100 / range * degrees / 100) * amplitude / 1024;
    }

    public static void appendFormattedNumber(int value, StringBuffer buffer) {
        int length = Integer.toString(value).length();
        String template = getString(570360219);
        buffer.append(formatInt(template, value));
        int inserted = 0;
        for (int index = 0; index < length; index++) {
            if ((length - index) % 3 == 0 && index != 0) {
                buffer.insert(index + inserted, ',');
                inserted++;
            }
        }
    }

    public static final int threeDigitWidth() {
        return fontRegular.stringWidth("4") * 3;
    }

    public static final void appendCompact(int value, StringBuffer buffer) {
        appendCompactNumber(value, buffer, false);
    }

    public static final void appendCompactNumber(int value, StringBuffer buffer, boolean withDollar) {
        int suffix = 0;
        boolean millions = false;
        boolean thousands = false;
        int length;
        // 77 is 'M', 75 is 'K'
        if ((length = Integer.toString(value).length()) > 6) {
            value /= 100000;
            suffix = 77;
            millions = true;
        } else if (length > 4) {
            value /= 1000;
            suffix = 75;
            thousands = true;
        }
        int originalLength = length;
        int digits = Integer.toString(value).length();
        int prefix = 0;
        String text;
        if (withDollar) {
            digits++;
            prefix++;
            text = new StringBuffer().append("$").append(value).toString();
        } else {
            text = Integer.toString(value);
        }
        // digits before the decimal point grow with the original length
        if (millions && originalLength > 7) {
            prefix += originalLength - 7;
        }
        int inserted = 0;
        buffer.append(text);
        if (millions) {
            for (int index = 0; index < digits; index++) {
                if (index == prefix + 1) {
                    buffer.insert(index + inserted, '.');
                    inserted++;
                }
            }
        } else if (thousands) {
            for (int index = 0; index < digits; index++) {
                if ((digits - index) % 3 == 0 && index > prefix) {
                    buffer.insert(index + inserted, ',');
                    inserted++;
                }
            }
        } else {
            for (int index = 0; index < digits; index++) {
                if ((digits - index) % 3 == 0 && index > prefix) {
                    buffer.insert(index + inserted, ',');
                    inserted++;
                }
            }
        }
        if (suffix > 0) {
            buffer.append((char) suffix);
        }
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int globalLevelIndex(int world, int level) {
        int total = 0;
        for (int index = 0; index < world; index++) {
            total += levelSizes[index];
        }
        return total + level;
    }

    public static final int interpolateByLevel(int unused, int first, int last, int level) {
        if (level <= 1) {
            return first;
        }
        if (level >= 35) {
            return last;
        }
        if (last > first) {
            return (level - 1) * (last - first) / 34 + first;
        }
        return first - (level - 1) * (first - last) / 34;
    }

    public static final void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static final int worldOfLevel(int level) {
        if (level < levelSizes[0]) {
            return 0;
        }
        for (int world = 0; world < 8; world++) {
            if ((level -= levelSizes[world]) < 0) {
                return world;
            }
        }
        return -1;
    }

    public static String formatString(String template, String value) {
        return replaceFirst(template, "%s", value);
    }

    public static String formatInt(String template, int value) {
        return replaceFirst(template, "%i", Integer.toString(value));
    }

    static String replaceFirst(String text, String token, String value) {
        if (value == null) {
            value = "";
        }
        int at;
        if ((at = text.indexOf(token)) != -1) {
            text = new StringBuffer().append(text.substring(0, at)).append(value)
                    .append(text.substring(at + token.length())).toString();
        }
        return text;
    }

    static int levelInWorld(int level) {
        int world = 0;
        while (level >= levelSizes[world]) {
            level -= levelSizes[world];
            world++;
        }
        return level;
    }

    public static int orderUnlockLevel(int index) {
        if (GameCanvas.secondCampaign) {
            return easyOrderUnlockLevels[index];
        }
        return orderUnlockLevels[index];
    }

    public static byte mapVariant(int mapId, int index) {
        int variant = 0;
        if (index <= 2) {
            variant = index;
        } else {
            switch (mapId) {
                case 20:
                    variant = 3;
                    break;
                case 29:
                    variant = 4;
                    break;
                case 32:
                    variant = 5;
                    break;
                default:
                    break;
            }
        }
        return (byte) variant;
    }

    public static GameCanvas createCanvas() {
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
        setScreenSize(gameCanvas.getWidth(), gameCanvas.getHeight());
        return gameCanvas;
    }

    private static void setScreenSize(int width, int height) {
        int adjustedHeight = height + canvasVariance;
        screenWidth = width;
        centerX = width >>> 1;
        screenHeight = adjustedHeight;
        centerY = adjustedHeight >>> 1;
    }

    public static void run() {
        Thread thread = Thread.currentThread();
        synchronized (gameCanvas) {
            while (runningThread != null) {
                if (mainThread != thread) {
                    return;
                }
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e1) {
                }
            }
            runningThread = thread;
        }
        do {
            pauseRequested = false;
            long now;
            long delta;
            while ((delta = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {
            }
            lastFrameTime = now;
            if (idleThreshold > 0 && delta > idleThreshold) {
                pause(false);
            }
            if (delta > 1000L) {
                delta = lastFrameDelta;
            }
            lastFrameDelta = delta;
            if (paused) {
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e1) {
                }
            } else {
                synchronized (midlet) {
                    lastInput = pendingInput;
                    pendingInput = 0;
                    int elapsed = (int) delta;
                    if (panelReady) {
                        animTime += elapsed;
                        boolean anyInput = lastInput != 0;
                        boolean up = wasKeyPressed(256);
                        boolean down = wasKeyPressed(128);
                        // auto-repeat while up or down is held
                        if (isKeyHeld(384)) {
                            if (!up && !down) {
                                if ((repeatDelay -= elapsed) <= 0) {
                                    if (isKeyHeld(256)) {
                                        up = true;
                                    } else if (isKeyHeld(128)) {
                                        down = true;
                                    }
                                    repeatDelay = 150;
                                }
                            } else {
                                repeatDelay = 500;
                            }
                        }
                        int visibleHeight = panelHeight;
                        switch (menuMode) {
                            case 1:
                                if (up) {
                                    selectIndex(selectedMenuIndex - 1);
                                    break;
                                }
                                if (down) {
                                    selectIndex(selectedMenuIndex + 1);
                                }
                                break;
                            case 2:
                                if (contentHeight > visibleHeight) {
                                    int lineHeight = activeFont.getHeight();
                                    if (up) {
                                        scrollOffset = Math.max(0, scrollOffset - lineHeight);
                                        break;
                                    }
                                    if (down) {
                                        scrollOffset = Math.min(contentHeight - (panelHeight - 4),
                                                scrollOffset + lineHeight);
                                    }
                                }
                                break;
                            case 4:
                                if (!timerActive[0]) {
                                    startTimer(0, timerDuration);
                                    break;
                                }
                                if (!tickTimer(0, elapsed) && !anyInput) {
                                    break;
                                }
                                menuMode = 5;
                                break;
                            default:
                                break;
                        }
                    }
                    boolean anyKey = lastInput != 0;
                    int previousMode = menuMode;
                    boolean back = wasKeyPressed(8388608);
                    boolean confirm = wasKeyPressed(16777216);
                    int nextState = 0;
                    spriteX = logoX;
                    spriteY = logoY;
                    if (gameState >= 100) {
                        gameScreen.update(elapsed);
                        gameScreen.handleInput(0, 0, 0);
                    } else {
                        if (back && stateStackDepth > 0) {
                            nextState = 1;
                        }
                        if (confirm && dispatchState != null) {
                            int selected = ((int[]) dispatchState[1])[3];
                            int selectedId = ((int[]) dispatchState[0])[selected];
                            if (nextState != 0) {
                                stateStack[stateStackDepth++] = gameState | ((int[]) dispatchState[1])[3] << 16;
                            }
                            switch (gameState) {
                                case 4:
                                    selectLocale(localeNames[((int[]) dispatchState[1])[3]]);
                                    nextState = 5;
                                    break;
                                case 25:
                                    nextState = selectedId == 570360477 ? 0 : confirmedState;
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch (gameState) {
                            case 2:
                                gameState = 3;
                                break;
                            case 3:
                                try {
                                    DataInputStream stream;
                                    resourceHandles = new int[(stream = openStream(537461390)).readInt()];
                                    for (int index = 0; index < resourceHandles.length; index++) {
                                        resourceHandles[index] = stream.readInt();
                                    }
                                    int localeCount;
                                    localeNames = new String[localeCount = stream.readUnsignedByte()];
                                    localeLabels = new String[localeCount];
                                    localeFlags = new int[localeCount];
                                    for (int index = 0; index < localeCount; index++) {
                                        localeNames[index] = stream.readUTF();
                                        localeLabels[index] = stream.readUTF();
                                        localeFlags[index] = stream.readInt();
                                    }
                                    stream.close();
                                } catch (IOException e1) {
                                }
                                midletVersion = midlet.getProperty("MIDlet-Version", "1.0.0");
                                selectLocale(midlet.getProperty("Glu-Locale", null));
                                leftSoftKeyCode = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code",
                                        String.valueOf(-6)));
                                rightSoftKeyCode = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code",
                                        String.valueOf(-7)));
                                backKeyCode = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code",
                                        String.valueOf(-255)));
                                if (softkeysReversed = parseBoolean(midlet.getProperty("Glu-Softkey-Reverse", null))) {
                                    leftCommandPriority = 2;
                                    rightCommandPriority = 1;
                                } else {
                                    leftCommandPriority = 1;
                                    rightCommandPriority = 2;
                                }
                                softkeySprite = new Sprite(loadBytes(33555089));
                                okLabel = "OK".toCharArray();
                                leftCommand = new Command("+", Command.SCREEN, leftCommandPriority);
                                rightCommand = new Command("-", Command.SCREEN, rightCommandPriority);
                                ignoreNotify = parseBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
                                wapType = midlet.getProperty("Glu-Wap-Type", "0");
                                cheatsEnabled = parseBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
                                localisationTest = parseBoolean(midlet.getProperty("Glu-Test-Localisation", null));
                                idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
                                positiveEnabled = parseBoolean(midlet.getProperty("Glu-Positive-Enable", null));
                                setScreenSize(gameCanvas.getWidth(),
                                        gameCanvas.getHeight());
                                if (hasStore(0)) {
                                    try {
                                        byte[] data = readRecord(0, 1);
                                        // the sound and vibration options OptionFlags.confirm saves
                                        DataInputStream options = new DataInputStream(new ByteArrayInputStream(data));
                                        OptionFlags.soundEnabled = options.readBoolean();
                                        OptionFlags.vibrationEnabled = options.readBoolean();
                                    } catch (IOException e1) {
                                        deleteStore(0);
                                    }
                                }
                                setScreen(0);
                                fontRegular = new BitmapFont(-65536L);
                                fontSmall = new BitmapFont(-65536L);
                                activeFont = fontRegular;
                                if (localeIndex == -1) {
                                    nextState = 4;
                                    break;
                                }
                                nextState = 5;
                                break;
                            case 5: {
                                loadAll(loadIntArray(621347468));
                                logoSprite = new Sprite(getResource(33555103));
                                resourceCache.remove(new Integer(33555103));
                                okLabel = getString(570360473).toCharArray();
                                altRightLabel = getString(570360481).toCharArray();
                                altLeftLabel = getString(570360474).toCharArray();
                                fontSmall = fontRegular = new BitmapFont(144118027099570840L);
                                activeFont = fontRegular;
                                nextState = 6;
                                break;
                            }
                            case 7:
                            case 8:
                                nextState = 9;
                                break;
                            case 9:
                                nextState = 10;
                                break;
                            case 10:
                                if (anyKey) {
                                    nextState = 12;
                                    break;
                                }
                                if (tickTimer(1, elapsed)) {
                                    sequenceIndex++;
                                }
                                if (sequenceIndex < spriteSequence.length) {
                                    currentSprite = spriteSequence[sequenceIndex];
                                    break;
                                }
                                nextState = 11;
                                break;
                            case 11:
                                if (!anyKey && !tickTimer(1, elapsed)) {
                                    break;
                                }
                                nextState = 12;
                                break;
                            case 12:
                                if (workerThreads[0] == null) {
                                    loadProgress = 100;
                                    nextState = 13;
                                }
                                break;
                            case 13:
                                if (!anyKey && !tickTimer(1, elapsed)) {
                                    sequenceIndex += elapsed;
                                    break;
                                }
                                logoSprite = null;
                                nextState = 14;
                                break;
                            case 14:
                                if (previousMode == 5) {
                                    nextState = 14;
                                }
                                break;
                            case 17:
                                nextState = 23;
                                break;
                            case 23:
                                nextState = 100;
                                break;
                            case 31:
                                pendingText = null;
                                nextState = 33;
                                break;
                            default:
                                break;
                        }
                    }
                    if (nextState != 0) {
                        setState(nextState);
                    }
                    if (dispatchState != null) {
                        dispatchScreen(0, 3, new Object[]{new int[]{elapsed}}, dispatchState);
                    }
                }
                if (gameState == 33) {
                    mainThread = null;
                    midlet.notifyDestroyed();
                }
            }
            if (!paused) {
                repaintPending = true;
                gameCanvas.repaint();
            }
            long sleep = 100L;
            if (idleCounter == 0) {
                sleep = Math.max(0L - delta, 60L);
            }
            totalTime += delta;
            if (sleep > 0L) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e1) {
                }
            }
        } while (mainThread == runningThread);
        runningThread = null;
    }

    public static void paint(Graphics graphics) {
        try {
            if (!repaintPending) {
                return;
            }
            if (needsRedraw) {
                resetClip(graphics);
                clearScreen(graphics);
                needsRedraw = false;
            }
            synchronized (midlet) {
                if (gameState >= 100) {
                    if (gameScreen != null) {
                        gameScreen.render(graphics);
                    }
                } else {
                    switch (gameState) {
                        case 2:
                        case 3:
                        case 5:
                            resetClip(graphics);
                            clearScreen(graphics);
                            graphics.setColor(16777215);
                            graphics.drawString("...", centerX, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            needsRedraw = true;
                            if (currentSprite != null) {
                                currentSprite.drawAt(graphics, spriteX, spriteY);
                            }
                            break;
                        case 12:
                            needsRedraw = true;
                            logoSprite.drawAt(graphics, logoX, logoY);
                            graphics.setColor(16777215);
                            graphics.drawString(getString(570360464), centerX,
                                    logoY + logoSprite.getHeight2() + 5, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 13: {
                            needsRedraw = true;
                            graphics.setColor(0);
                            logoSprite.drawAt(graphics, logoX, logoY);
                            // horizontal bands thicken as the sequence time grows
                            int thickness = (logoSprite.getHeight2() * sequenceIndex << 2) / 1000 / 10 / 3 + 1;
                            for (int band = 0; band < 10; band++) {
                                int width = logoSprite.getWidth2();
                                int bandY = spriteY + logoSprite.getHeight2() * band / 10;
                                for (int line = 0; line < thickness; line++) {
                                    graphics.drawLine(spriteX, bandY + line, spriteX + width, bandY + line);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                paintScreen(graphics);
                if (dispatchState != null) {
                    dispatchScreen(0, 2, new Object[]{graphics}, dispatchState);
                }
                if (softkeyHeight > 0) {
                    resetClip(graphics);
                    int iconWidth = softkeySprite.getWidth2() / 3;
                    int left;
                    if ((left = softkeysReversed ? rightSoftkeyIndex : leftSoftkeyIndex) != -1) {
                        softkeySprite.drawRegionAt(graphics, iconWidth * left, iconWidth, softkeyHeight, 0,
                                screenHeight - softkeyHeight);
                    }
                    int right;
                    if ((right = softkeysReversed ? leftSoftkeyIndex : rightSoftkeyIndex) != -1) {
                        softkeySprite.drawRegionAt(graphics, iconWidth * right, iconWidth, softkeyHeight,
                                screenWidth - iconWidth, screenHeight - softkeyHeight);
                    }
                }
            }
            if (pauseRequested) {
                resetClip(graphics);
                clearScreen(graphics);
            }
            repaintPending = false;
        } catch (Exception e1) {
        }
    }

    protected static void pause(boolean stopThread) {
        if (!paused) {
            if (stopThread) {
                mainThread = null;
                paused = true;
                loadingBlocked = true;
            }
            if (gameState >= 100) {
                gameScreen.handleInput(1411673571, 0, 0);
            }
            inputState = 0;
            needsRedraw = true;
            panelDirty = true;
        }
        pauseRequested = true;
    }

    protected static void resume() {
        panelDirty = true;
        if (paused) {
            paused = false;
            if (gameState >= 100) {
                gameScreen.handleInput(1967276899, 0, 0);
            }
            loadingBlocked = false;
            lastFrameTime = System.currentTimeMillis();
            lastFrameDelta = 1000L;
            (mainThread = new Thread(gameCanvas)).start();
        }
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] bytes = new byte[length];
        stream.readFully(bytes);
        return bytes;
    }

    public static byte[] getResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return mergeResource(resourceHandles[index], resourceHandles[index + 2]);
            }
        }
        return loadBytes(id);
    }

    public static byte[] mergeResource(int baseId, int patchId) {
        byte[] base = getResource(baseId);
        byte[] patch = loadBytes(patchId);
        if (patch == null) {
            return base;
        }
        byte[] merged = new byte[base.length];
        System.arraycopy(base, 0, merged, 0, base.length);
        // the patch overwrites the base data from offset 41 on
        System.arraycopy(patch, 0, merged, 41, patch.length);
        return merged;
    }

    static int sine(int angle) {
        boolean negateHalf = false;
        boolean negative = false;
        if (angle < 0) {
            angle = -angle;
            negative = true;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        if (angle > 180) {
            angle = 360 - angle;
            negateHalf = true;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        int index;
        int value;
        if ((index = angle * 90 / 90) < 90) {
            if (sineTable == null) {
                sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
                        87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102,
                        -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44,
                        -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9,
                        -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }
            if ((value = sineTable[index]) < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }
        if (negateHalf) {
            value = -value;
        }
        if (negative) {
            value = -value;
        }
        return value << 2;
    }

    public static int randomInt(int max) {
        return Math.abs(randomSource.nextInt()) / (2147483647 / (max + 1) + 1);
    }

    public static int binarySearch(int[] values, int key, int unused, int high) {
        if (high < 0) {
            high = values.length - 1;
        }

        int low = 0;

        while (true) {
            if (low <= high) {
                int mid = low + high >> 1;
                int midValue;
                if ((midValue = values[mid]) == key) {
                    return mid;
                }

                if (key < midValue) {
                    high = mid - 1;
                    continue;
                }

                if (key > midValue) {
                    low = mid + 1;
                    continue;
                }
            }

            return -1;
        }
    }

    private static String recordStoreName(int index) {
        return new StringBuffer().append("template.1p").append("_").append(String.valueOf(index)).toString();
    }

    public static void deleteStore(int index) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(index));
        } catch (Exception e1) {
        }
    }

    public static boolean hasStore(int index) {
        RecordStore store = null;
        int count = 0;

        try {
            store = RecordStore.openRecordStore(recordStoreName(index), false);
            count = store.getNumRecords();
        } catch (Exception e1) {
        }

        closeStore(store);
        if (count != 0) {
            return true;
        }

        return false;
    }

    public static byte[] readRecord(int index, int record) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(recordStoreName(index), false);
            data = store.getRecord(record);
        } catch (Exception e1) {
        }

        closeStore(store);
        return data;
    }

    public static boolean writeRecord(int index, int record, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = recordStoreName(index);

        try {
            try {
                try {
                    store = RecordStore.openRecordStore(name, false);
                } catch (Exception e1) {
                    closeStore(null);
                    store = RecordStore.openRecordStore(name, true);
                }

                store.setRecord(record, data, 0, data.length);
                written = true;
            } catch (InvalidRecordIDException e1) {
                // A record store numbers new records in turn: empty ones fill the gap below this one.
                while (store.getNextRecordID() < record) {
                    store.addRecord(new byte[0], 0, 0);
                }
                store.addRecord(data, 0, data.length);
                written = true;
            }
        } catch (Exception e1) {
        }

        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }

    private static boolean parseBoolean(String text) {
        if (text != null && ("true".equals(text.toLowerCase()) || "1".equals(text))) {
            return true;
        }

        return false;
    }

    private static void startTimer(int index, int duration) {
        timerRepeat[index] = 0;
        timerLeft[index] = duration;
        timerActive[index] = true;
    }

    private static boolean tickTimer(int index, int elapsed) {
        boolean fired = false;
        if (timerActive[index]) {
            timerLeft[index] -= elapsed;
            if (timerLeft[index] <= 0) {
                if (timerRepeat[index] > 0) {
                    timerLeft[index] += timerRepeat[index];
                } else {
                    timerActive[index] = false;
                }

                fired = true;
            }
        }

        return fired;
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip(Graphics graphics) {
        clipStack.push(new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
    }

    public static void popClip(Graphics graphics) {
        int[] clip = (int[]) clipStack.pop();
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void handleKeyInput(int key, boolean pressed) {
        if (pressed) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                keyBuffer = keyBuffer << 4 | key - Canvas.KEY_NUM0;
            } else if (key == Canvas.KEY_STAR) {
                keyBuffer = keyBuffer << 4 | 10;
            } else if (key == Canvas.KEY_POUND) {
                keyBuffer = keyBuffer << 4 | 11;
            }
        }

        int mapped = mapKey(key);
        if (pressed) {
            boolean handled = false;

            softKey:
            {
                int softDir = 1;
                int leftDir = 1;
                int rightDir = -1;
                if (softkeysReversed) {
                    leftDir = -1;
                    rightDir = 1;
                }

                if (key != leftSoftKeyCode && key != -leftSoftKeyCode) {
                    if (key != rightSoftKeyCode && key != -rightSoftKeyCode) {
                        break softKey;
                    }

                    softDir = rightDir;
                } else {
                    softDir = leftDir;
                }

                handled = true;

                Command command = leftCommand;
                char[] label = leftLabel;
                if (softDir == -1) {
                    command = rightCommand;
                    label = rightLabel;
                }

                if (label != emptyChars) {
                    handleCommand(command);
                }
            }

            if (!handled) {
                if (key == backKeyCode) {
                    queueInput(10485760);
                } else {
                    if (mapped != 4194304 && mapped != 2097152) {
                        inputState |= mapped;
                    }

                    queueInput(mapped);
                }
            }
        } else {
            inputState = 0;
        }
    }

    private static int mapKey(int key) {
        switch (key) {
            case Canvas.KEY_POUND:
                return 1024;
            case Canvas.KEY_STAR:
                return 512;
            case Canvas.KEY_NUM0:
                return 1048576;
            case Canvas.KEY_NUM1:
                return 524288;
            case Canvas.KEY_NUM2:
                return 262400;
            case Canvas.KEY_NUM3:
                return 131072;
            case Canvas.KEY_NUM4:
                return 65600;
            case Canvas.KEY_NUM5:
                return 16810000;
            case Canvas.KEY_NUM6:
                return 16416;
            case Canvas.KEY_NUM7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 4224;
            case Canvas.KEY_NUM9:
                return 2048;
            default:
                int action = 0;

                try {
                    action = gameCanvas.getGameAction(key);
                } catch (Exception e1) {
                }

                switch (action) {
                    case Canvas.UP:
                        return 256;
                    case Canvas.LEFT:
                        return 64;
                    case Canvas.RIGHT:
                        return 32;
                    case Canvas.DOWN:
                        return 128;
                    case Canvas.FIRE:
                        return 16777232;
                    case Canvas.GAME_A:
                        return 8;
                    case Canvas.GAME_B:
                        return 4;
                    case Canvas.GAME_C:
                        return 2;
                    case Canvas.GAME_D:
                        return 1;
                    default:
                        return 33554432;
                }
        }
    }

    public static boolean isKeyHeld(int mask) {
        if ((inputState & mask) != 0) {
            return true;
        }

        return false;
    }

    public static boolean wasKeyPressed(int mask) {
        if ((lastInput & mask) != 0) {
            return true;
        }

        return false;
    }

    static void queueInput(int mask) {
        pendingInput |= mask;
    }

    public static void handleCommand(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == leftCommandPriority) {
                queueInput(20971520);
            } else if (priority == rightCommandPriority) {
                queueInput(10485760);
            }

        }
    }

    public static void updateSoftkeys(int flags) {
        switch (flags & 5) {
            case 1:
                leftLabel = okLabel;
                leftSoftkeyIndex = 0;
                break;
            case 4:
                leftLabel = altLeftLabel;
                leftSoftkeyIndex = 0;
                break;
            default:
                leftLabel = emptyChars;
                leftSoftkeyIndex = -1;
        }

        switch (flags & 10) {
            case 2:
                rightLabel = altRightLabel;
                rightSoftkeyIndex = 1;
                break;
            case 8:
                rightLabel = altRightLabel;
                rightSoftkeyIndex = 2;
                break;
            default:
                rightLabel = emptyChars;
                rightSoftkeyIndex = -1;
        }

        softkeyHeight = softkeySprite.getHeight2();
    }

    private static int bitMask(int bits) {
        int mask = 1;

        for (int index = 0; index < bits; ++index) {
            mask <<= 1;
        }

        return mask - 1;
    }

    private static Object[] dispatchScreen(int unused, int mode, Object[] args, Object[] previous) {
        switch (mode) {
            case 0: {
                Object[] state = new Object[2 + extraStateSlots[0]];
                System.arraycopy(args, 0, state, 0, 2);
                state[5] = args[2];
                int[] ids = (int[]) state[1];
                String[] itemTexts = null;
                String[] headerTexts = null;
                if (ids[2] < 0) {
                    itemTexts = (String[]) dispatchMenu(0, 0, state);
                    headerTexts = (String[]) dispatchMenu(0, 1, state);
                }

                state[3] = itemTexts;
                state[4] = headerTexts;
                int bits = ids[1];
                String title = headerTexts == null ? null : headerTexts[0];
                String subtitle = headerTexts == null ? null : headerTexts[1];
                setScreen(1);
                int min = Math.min(itemTexts.length, 32);
                int matchCount = 0;

                int index;
                int value;
                // keep only the entries whose bit is set
                for (index = 0; index < min; ++index) {
                    value = bitValues[index];
                    if ((bits & value) == value) {
                        ++matchCount;
                    }
                }

                Object[] matched = new Object[matchCount];
                int[] matchedIndices = new int[matchCount];
                int matchPos = 0;

                for (index = 0; index < min; ++index) {
                    value = bitValues[index];
                    if ((bits & value) == value) {
                        matched[matchPos] = itemTexts[index];
                        matchedIndices[matchPos++] = index;
                    }
                }

                menuItems = matched;
                menuIndices = matchedIndices;
                selectedMenuIndex = 0;
                setTexts(title, subtitle);
                layoutText();

                int pos;
                for (pos = 0; pos < menuIndices.length && ids[3] != menuIndices[pos]; ++pos) {
                }

                selectIndex(pos);
                previous = state;
                break;
            }
            case 1: {
                if (previous != null) {
                    previous[2] = args[0];
                }

                int[] rect = (int[]) args[0];
                setPanel(rect[0], rect[1], rect[2], rect[3], rect[4]);
                break;
            }
            case 2:
                paintScreen((Graphics) args[0]);
                break;
            case 3:
                ((int[]) previous[1])[3] = menuIndices[selectedMenuIndex];
                break;
            default:
                break;
        }

        return previous;
    }

    private static void selectLocale(String locale) {
        localeIndex = 0;
        if (!"multi".equals(locale)) {
            for (int index = 0; index < localeNames.length; ++index) {
                if (localeNames[index].equals(locale)) {
                    localeIndex = index;
                    break;
                }
            }
        } else {
            localeIndex = -1;
        }

        resourceCache.clear();
    }

    /**
     * Drops every cached resource and string; each is read again from the pack when next used.
     */
    public static void clearCache() {
        resourceCache.clear();
    }

    private static byte[] loadBytes(int id) {
        if ((id & 520093696) == 100663296) {
            id = resourceHandles[id & 32767];
        }

        byte[] data = null;
        Integer key = new Integer(id);
        Object cached;
        if ((cached = resourceCache.get(key)) instanceof byte[]) {
            data = (byte[]) cached;
        }

        DataInputStream stream;
        ByteArrayOutputStream output;
        if (data == null && (stream = openStream(id)) != null) {
            try {
                if (lastReadBytes != null) {
                    data = lastReadBytes;
                    stream.close();
                } else if (recordLength >= 0) {
                    data = readBytes(stream, recordLength);
                } else {
                    output = new ByteArrayOutputStream();

                    int read;
                    while ((read = stream.read(copyBuffer)) != -1) {
                        output.write(copyBuffer, 0, read);
                    }

                    data = output.toByteArray();
                    output.close();
                    stream.close();
                }

                if (data != null) {
                    resourceCache.put(key, data);
                }
            } catch (IOException e1) {
            }
        }

        if (cacheDisabled) {
            resourceCache.remove(key);
        }

        return data;
    }

    public static DataInputStream openStream(int id) {
        if ((id & 520093696) == 100663296) {
            id = resourceHandles[id & 32767];
        }

        recordLength = -1;
        lastReadBytes = null;

        try {
            Integer key = new Integer(id);
            byte[] cached = null;
            if ((id & 520093696) != 16777216) {
                cached = (byte[]) resourceCache.get(key);
            }

            if (cacheDisabled) {
                resourceCache.remove(key);
            }

            if (cached != null) {
                recordLength = cached.length;
                return new DataInputStream(new ByteArrayInputStream(cached));
            } else if ((id & 536870912) != 0) {
                // entry inside a packed resource file
                int fileIndex = id >>> 16 & 255;
                int entryId = id & 32767;
                if (fileIndex == 255) {
                    fileIndex = localeFlags[localeIndex] & 32767;
                }

                if (fileIndex != resourceOffsetFile) {
                    loadIndex(fileIndex);
                }

                int entry;
                for (entry = 0; entry < resourceIds.length && (resourceIds[entry] & 32767) != entryId; ++entry) {
                }

                int start = resourceOffsets[entry];
                int size = resourceOffsets[entry + 1] - start;
                if (start < resourceOffset) {
                    loadIndex(fileIndex);
                }

                int skip;
                if ((skip = start - resourceOffset) > 0) {
                    resourceStream.skip(skip);
                }

                if (size == 0) {
                    lastReadBytes = new byte[1];
                } else {
                    lastReadBytes = readBytes(resourceStream, size);
                }

                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(lastReadBytes));
                resourceOffset += skip + size;
                return stream;
            } else {
                String path;
                InputStream input;
                if ((input = (path = new StringBuffer()
                        .append("/")
                        .append(Integer.toHexString(id & 32767))
                        .toString())
                        .getClass()
                        .getResourceAsStream(path)) == null) {
                    return null;
                } else {
                    return new DataInputStream(input);
                }
            }
        } catch (IOException e1) {
            return null;
        }
    }

    private static void loadIndex(int fileIndex) {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }

            int header;
            int flagsShared = ((header = ((resourceStream = openStream(resourceOffsetFile = fileIndex & 32767))
                    .readUnsignedShort())) & 0x8000) != 0 ? 1 : 0;
            int longOffsets = (header & 0x4000) != 0 ? 1 : 0;

            int count;
            resourceIds = new int[count = resourceStream.readUnsignedShort()];
            resourceOffsets = new int[count + 1];
            resourceOffset = 4 + (count << 1) + 4;
            if (longOffsets != 0) {
                resourceOffset += count << 1;
            }

            int sharedBase = 0;
            if (flagsShared != 0) {
                sharedBase = resourceStream.readUnsignedShort();
                resourceOffset += 2;
            }

            for (int index = 0; index < count; ++index) {
                if (flagsShared != 0) {
                    resourceIds[index] = sharedBase + index;
                } else {
                    resourceIds[index] = resourceStream.readUnsignedShort();
                    resourceOffset += 2;
                }

                resourceIds[index] |= resourceOffsetFile << 16 | 536870912;
                resourceOffsets[index] = longOffsets != 0 ? resourceStream.readInt() : resourceStream.readUnsignedShort();
            }

            resourceOffsets[count] = resourceStream.readInt();
        } catch (IOException e1) {
        }

    }

    public static String getString(int id) {
        if (localisationTest && (id & 536870912) != 0 && (id >> 16 & 255) == 255) {
            return String.valueOf(id);
        } else if (id != 0 && id != 32767) {
            try {
                Integer key = new Integer(id);
                Object cached;
                if ((cached = resourceCache.get(key)) instanceof String) {
                    return (String) cached;
                } else {
                    byte[] bytes;
                    if ((bytes = (byte[]) cached) == null) {
                        bytes = loadBytes(id);
                    }

                    String text;
                    if (bytes.length == 1 && bytes[0] == 0) {
                        text = "";
                    } else {
                        text = new String(bytes, "UTF-8");
                    }

                    if (cacheDisabled) {
                        resourceCache.remove(key);
                    } else {
                        resourceCache.put(key, text);
                    }

                    return text;
                }
            } catch (Exception e1) {
                return null;
            }
        } else {
            return null;
        }
    }

    private static int[] loadIntArray(int id) {
        if ((id & 520093696) == 83886080) {
            try {
                DataInputStream stream = openStream(id);
                short count;
                int[] values = new int[count = stream.readShort()];

                for (int index = 0; index < count; ++index) {
                    values[index] = stream.readInt();
                }

                stream.close();
                return values;
            } catch (Exception e1) {
            }
        }

        if ((id & 520093696) == 134217728) {
            loadIndex(id);
            return resourceIds;
        } else {
            return new int[]{id};
        }
    }

    private static byte[][] loadAll(int[] ids) {
        byte[][] result = new byte[ids.length][];

        for (loadingIndex = 0; loadingIndex < ids.length; ++loadingIndex) {
            while (loadingBlocked) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e1) {
                }
            }

            result[loadingIndex] = loadBytes(ids[loadingIndex]);
            if (loadingIndex % 5 == 0) {
                Thread.yield();
            }
        }

        return result;
    }

    public static void setState(int newState) {
        int extra = 0;
        switch (gameState) {
            case 25:
                textSlots[0] = null;
                confirmedState = 1;
                break;
            default:
        }

        int flagBits = 0;
        switch (newState) {
            case 1:
                // go back to the state on top of the stack
                int packed;
                newState = (packed = stateStack[--stateStackDepth]) & 0xffff;
                extra = packed >>> 16;
                break;
            case 6:
                newState = 9;
                break;
            case 14:
                if (spriteIndex < spriteSequence.length) {
                    currentSprite = spriteSequence[spriteIndex];
                    ++spriteIndex;
                    break;
                }

                spriteSequence = null;
                spriteIndex = 0;
                currentSprite = null;
                newState = 17;
                setScreen(17);
                break;
            case 20:
                for (int index = 0; index < 4; ++index) {
                    deleteStore(index);
                }

                newState = 1;
        }

        if (newState >= 100) {
            stateStackDepth = 0;
            if (gameState != 30 && gameState != 25) {
                gameScreen.changeState(6);
            } else {
                gameScreen.changeState(1);
            }
        } else {
            switch (newState) {
                case 4:
                    fontSmall = fontRegular = new BitmapFont(144118027099570840L);
                    activeFont = fontRegular;
                    showPanel(centerX, centerY, 0, 240);
                    dispatchState = dispatchScreen(0,
                            0,
                            new Object[]{localeFlags,
                                    new int[]{
                                            bitMask(localeFlags.length),
                                            bitMask(localeFlags.length),
                                            -1,
                                            extra
                                    },
                                    null},
                            null);
                    flagBits = 1;
                    break;
                case 9:
                    panelReady = false;
                    int logoHeight = logoSprite.getHeight2();
                    spriteSequence = new Sprite[3];
                    spriteSequence[0] = new Sprite(logoSprite, 30, logoHeight);
                    spriteSequence[1] = new Sprite(logoSprite, 39, logoHeight);
                    spriteSequence[2] = logoSprite;
                    sequenceIndex = 0;
                    logoTop = (screenHeight - logoHeight) / 2;
                    logoX = (screenWidth - logoSprite.getWidth2()) / 2;
                    logoY = logoTop;
                    break;
                case 10:
                    sequenceIndex = 0;
                    spriteX = logoX;
                    spriteY = logoY;
                    startTimer(1, 250);
                    timerRepeat[1] = 250;
                    break;
                case 11:
                    currentSprite = logoSprite;
                    startTimer(1, 800);
                    break;
                case 12:
                    // the loading bar under the logo, filled as initGame raises loadProgress
                    setPanel(centerX, logoY + logoSprite.getHeight2() + 25, screenWidth / 2, 8, 16);
                    setScreen(3);
                    layoutText();
                    workerThreads[0] = new Thread(midlet);
                    workerThreads[0].start();
                    break;
                case 13:
                    sequenceIndex = 0;
                    panelReady = false;
                    startTimer(1, 1000);
                    break;
                case 14:
                    if (currentSprite != null) {
                        setPanel(centerX, centerY, 0, 0, 240);
                        setScreen(4);
                        panelImage = currentSprite;
                        timerDuration = 3000;
                        layoutText();
                    }
                    break;
                case 23:
                    stateStackDepth = 0;
                    inputState = 0;
                    break;
                case 25:
                    String text = textSlots[0];
                    String title = text;
                    String subtitle = null;
                    int pipe;
                    if (text != null && (pipe = text.indexOf(124)) != -1) {
                        title = text.substring(0, pipe);
                        subtitle = text.substring(pipe + 1);
                    }

                    textSlots[1] = title;
                    textSlots[2] = subtitle;
                    int yesId = 570360475;
                    int noId = 570360477;
                    showPanel(centerX, centerY, screenWidth / 3, 176);
                    dispatchState = dispatchScreen(0,
                            0,
                            new Object[]{new int[]{yesId, noId}, new int[]{3, 3, -6, extra}, new int[]{-1, -2}},
                            null);
                    flagBits = 1;
                    break;
                case 31:
                case 33:
                    panelReady = false;
                    stateStackDepth = 0;
            }

            if (stateStackDepth > 0) {
                flagBits |= 2;
            }

            updateSoftkeys(flagBits);
            panelDirty = true;
            needsRedraw = true;
        }

        if (newState == 1) {
            setState(newState);
        } else {
            gameState = newState;
        }
    }

    public static void initGame() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e1) {
        }

        int[] ids = loadIntArray(621347469);
        int[] spriteIds = loadIntArray(621347466);
        loadedCount = 0;
        loadAll(ids);
        cacheDisabled = true;
        loadProgress = 20;
        spriteSequence = new Sprite[spriteIds.length];

        for (int index = 0; index < spriteIds.length; ++index) {
            byte[] spriteBytes = getResource(spriteIds[index]);
            spriteSequence[index] = new Sprite(spriteBytes);
            ++loadedCount;
        }

        loadProgress = 50;
        cacheDisabled = false;
        loadProgress = 70;
        gameScreen = new GameCanvas();
        loadProgress = 100;
        GameCanvas.initGame();
    }

    private static Object[] dispatchMenu(int unused, int mode, Object[] args) {
        if (mode == 0) {
            int flags = ((int[]) args[1])[2];
            int[] values;
            String[] texts = new String[(values = (int[]) args[0]).length];

            for (int index = 0; index < texts.length; ++index) {
                String text = null;
                if (flags == -1) {
                    text = localeLabels[index];
                }

                if (text == null) {
                    int key;
                    text = (key = values[index]) >= 0 ? getString(key) : textSlots[-key];
                }

                texts[index] = text;
            }

            return texts;
        } else if (mode == 1) {
            Object labelIds;
            if ((labelIds = args[5]) == null) {
                return null;
            } else {
                int[] pair;
                int first = (pair = (int[]) labelIds)[0];
                int second = pair[1];
                String title = first >= 0 ? getString(first) : textSlots[-first];
                String subtitle = second >= 0 ? getString(second) : textSlots[-second];
                return new String[]{title, subtitle};
            }
        } else {
            return null;
        }
    }

    private static Object[] showPanel(int x, int y, int width, int flags) {
        return dispatchScreen(0, 1, new Object[]{new int[]{x, y, width, 0, flags}}, dispatchState);
    }

    private static void setScreen(int newScreen) {
        panelReady = false;
        menuMode = newScreen;
        if (panelFirstDraw) {
            panelX = 0;
            panelY = 0;
            panelWidth = screenWidth;
            panelHeight = screenHeight;
            panelFlags = 0;
        } else {
            panelFirstDraw = true;
        }

        panelImage = null;
        menuItems = null;
        wrappedLines = null;
        loadProgress = 0;
        setTexts(null, null);
    }

    private static void setTexts(String title, String subtitle) {
        titleText = null;
        subtitleText = null;
        if (title != null) {
            titleText = title.toCharArray();
        }

        if (subtitle != null) {
            subtitleText = subtitle.toCharArray();
        }

    }

    private static void layoutText() {
        String text = null;
        switch (menuMode) {
            case 1:
                StringBuffer buffer = new StringBuffer(200);

                for (int index = 0; index < menuItems.length; ++index) {
                    buffer.append('\u000b').append(menuItems[index]).append('\n');
                }

                text = buffer.toString();
                break;
            case 2:
                text = (String) menuItems[0];
                break;
            case 3:
                fitPanel(panelWidth, panelHeight);
                break;
            case 4:
                fitPanel(panelImage.getWidth2(), panelImage.getHeight2());
                break;
            default:
                break;
        }

        if (text != null) {
            layoutLines(text);
        }

        panelReady = true;
    }

    private static void layoutLines(String text) {
        if (text != null) {
            int lineCount;
            visibleLines = Math.min(lineCount = (wrappedLines = activeFont.wrapText(text, panelWidth - 4))[1].length,
                    (panelHeight - 4) / activeFont.getHeight());
            contentHeight = lineCount * activeFont.getHeight();
            scrollOffset = 0;
            int width = 0;
            if ((panelFlags & 64) != 0) {
                for (int index = 0; index < wrappedLines[3].length; ++index) {
                    width = Math.max(wrappedLines[3][index], width);
                }

                width += 5;
            } else {
                width = panelWidth;
            }

            fitPanel(width + 4, visibleLines * activeFont.getHeight() + 4);
        }
    }

    private static void selectIndex(int index) {
        if (menuMode == 1) {
            selectedMenuIndex = (index + menuItems.length) % menuItems.length;
            if (contentHeight > panelHeight - 4) {
                int lineH = activeFont.getHeight();
                int rem = scrollOffset % lineH;
                int firstVisible;
                int lastVisible =
                        (firstVisible = scrollOffset / lineH + (rem > 0 ? 1 : 0)) +
                                (visibleLines - ((lineH - rem) % lineH > (panelHeight - 4) % lineH ? 2 : 1));
                if (selectedMenuIndex < firstVisible) {
                    scrollOffset = selectedMenuIndex * lineH;
                } else if (selectedMenuIndex > lastVisible) {
                    scrollOffset = (selectedMenuIndex + 1) * lineH - (panelHeight - 4);
                }
            }
        }
    }

    private static void paintScreen(Graphics graphics) {
        if (!panelReady) {
            return;
        }

        if (!panelDirty) {
            try {
                Thread.sleep(85L);
                return;
            } catch (InterruptedException e1) {
                return;
            }
        }

        int panelXLocal = panelX;
        int panelYLocal = panelY;
        int panelWidthLocal = panelWidth;
        int panelHeightLocal = panelHeight;
        if (menuMode != 3) {
            clearScreen(graphics);
        }

        if (titleText != null || subtitleText != null) {
            int lineH = activeFont.getHeight() + 2;
            int centerXLocal = panelXLocal + (panelWidthLocal >> 1);
            int textY = panelYLocal;
            if (subtitleText != null) {
                textY -= lineH;
                activeFont.drawChars(graphics, subtitleText, centerXLocal, textY);
            }

            if (titleText != null) {
                activeFont.drawChars(graphics, titleText, centerXLocal, textY - lineH);
            }
        }

        if (menuMode != 4 && menuMode != 3) {
            graphics.setColor(15906560);
            graphics.drawRect(panelXLocal, panelYLocal, panelWidthLocal - 1, panelHeightLocal - 1);
            graphics.setColor(16777215);
            panelYLocal += 2;
            panelHeightLocal -= 4;
            panelXLocal += 2;
            panelWidthLocal -= 4;
        }

        graphics.setClip(panelXLocal, panelYLocal, panelWidthLocal, panelHeightLocal);
        switch (menuMode) {
            case 1:
                graphics.setColor(15906560);
                graphics.fillRect(panelXLocal, panelYLocal + selectedMenuIndex * activeFont.getHeight() - scrollOffset,
                        panelWidthLocal, activeFont.getHeight());
                break;
            case 2:
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(panelXLocal, panelYLocal, panelWidthLocal - 1, panelHeightLocal - 1);
                graphics.setColor(15906560);
                graphics.drawRect(panelXLocal, panelYLocal, panelWidthLocal - 1, panelHeightLocal - 1);
                graphics.fillRect(panelXLocal + 2, panelYLocal + 2, (panelWidthLocal - 4) * loadProgress / 100, panelHeightLocal - 4);
                panelDirty = true;
                return;
            case 4:
                panelImage.drawAt(graphics, panelXLocal, panelYLocal);
                if (featureFlags[2]) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (blinkCounter < 5) {
                        activeFont.drawString(graphics, getString(0), screenWidth / 2, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }

                    if (++blinkCounter > 10) {
                        blinkCounter = 0;
                    }
                }
                return;
            default:
                return;
        }

        if (wrappedLines != null) {
            if (contentHeight > panelHeightLocal) {
                int barHeight = Math.max(10, (panelHeightLocal << 10) / contentHeight * panelHeightLocal >> 10);
                graphics.fillRect(panelXLocal + panelWidthLocal + 1,
                        panelYLocal + ((scrollOffset << 10) / (contentHeight - panelHeightLocal) * (panelHeightLocal - barHeight) >> 10),
                        -1,
                        barHeight);
            }

            int lineH = activeFont.getHeight();
            int rem = scrollOffset % lineH;
            int lineY = panelYLocal - rem;
            int firstLine;
            int lastLine = (firstLine = scrollOffset / lineH) + visibleLines;
            if (rem > 0) {
                ++lastLine;
            }

            if (wrappedLines[1].length > visibleLines && (lineH - rem) % lineH < panelHeightLocal % lineH) {
                ++lastLine;
            }

            for (int line = firstLine; line < lastLine; ++line) {
                boolean visible = true;
                int anchor = Graphics.TOP | Graphics.LEFT;
                int charIndex = 0;
                int xPos = panelXLocal;
                char[] chars = wrappedLines[0];
                char[] lineStarts = wrappedLines[1];
                char[] lineLengths = wrappedLines[2];

                // leading control characters select blinking and alignment
                while (true) {
                    boolean stop = false;
                    switch (chars[lineStarts[line] + charIndex]) {
                        case '\u0003':
                            visible = animTime % 500 < 250;
                            break;
                        case '\u000b':
                            anchor = Graphics.TOP | Graphics.HCENTER;
                            xPos = panelXLocal + (panelWidthLocal >> 1) - (panelWidthLocal % 2 << 1);
                            break;
                        case '\f':
                            anchor = Graphics.TOP | Graphics.RIGHT;
                            xPos += panelWidth - 4;
                            break;
                        default:
                            stop = true;
                            break;
                    }

                    if (stop) {
                        break;
                    }

                    ++charIndex;
                }

                if (visible) {
                    activeFont.drawCharsClipped(graphics,
                            chars,
                            lineStarts[line] + charIndex,
                            lineLengths[line] - charIndex,
                            xPos,
                            lineY,
                            panelXLocal,
                            panelYLocal,
                            panelWidthLocal,
                            panelHeightLocal,
                            anchor);
                }

                lineY += lineH;
            }
        }
    }

    private static void setPanel(int x, int y, int width, int height, int flags) {
        panelReady = false;
        panelX = x;
        panelY = y;
        panelWidth = width;
        panelHeight = height;
        panelFlags = flags;
        computeAxis(panelX,
                panelWidth,
                screenWidth,
                (panelFlags & 16) != 0,
                (panelFlags & 2) != 0,
                (panelFlags & 256) != 0,
                (panelFlags & 64) != 0);
        panelX = axisResult[0];
        panelWidth = axisResult[1];
        computeAxis(panelY,
                panelHeight,
                screenHeight,
                (panelFlags & 32) != 0,
                (panelFlags & 8) != 0,
                (panelFlags & 512) != 0,
                (panelFlags & 128) != 0);
        panelY = axisResult[0];
        panelHeight = axisResult[1];
        panelFirstDraw = false;
    }

    private static void fitPanel(int width, int height) {
        fitAxis(panelX,
                panelWidth,
                width,
                (panelFlags & 16) != 0,
                (panelFlags & 2) != 0,
                (panelFlags & 64) != 0);
        panelX = axisResult[0];
        panelWidth = axisResult[1];
        fitAxis(panelY,
                panelHeight,
                height,
                (panelFlags & 32) != 0,
                (panelFlags & 8) != 0,
                (panelFlags & 128) != 0);
        panelY = axisResult[0];
        panelHeight = axisResult[1];
        panelFlags = 0;
    }

    private static void computeAxis(int pos, int size, int total, boolean alignCenter, boolean alignEnd, boolean fillTotal, boolean fillAuto) {
        if (fillTotal || fillAuto) {
            if (alignCenter) {
                size = total;
            } else if (alignEnd) {
                size = pos;
            } else {
                size = total - pos;
            }
        }

        if (alignCenter) {
            pos -= size >> 1;
        } else if (alignEnd) {
            pos -= size;
        }

        axisResult[0] = pos;
        axisResult[1] = size;
    }

    private static void fitAxis(int pos, int size, int total, boolean alignCenter, boolean alignEnd, boolean fill) {
        if (fill) {
            if (alignCenter) {
                pos += size - total >> 1;
            } else if (alignEnd) {
                pos += size - total;
            }

            size = total;
        }

        axisResult[0] = pos;
        axisResult[1] = size;
    }
}
