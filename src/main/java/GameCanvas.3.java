import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    static boolean active;
    public static int gameState;
    private static Board camera;
    private static int dragStartX;
    private static int cursorIndex;
    public static ActionQueue actionQueue;
    private static ActionQueue buffer;
    private static boolean hintVisible;
    public static boolean debugMode;
    private static CarouselMenu menu;
    private static byte phase;
    private static GameHud gameState2;
    private static SpeechBubble messageBox;
    private static Dialog audio;
    private static Dialog dialog;
    private static SpeechBubble overlay;
    private static boolean[] itemFlags;
    private static int hueCounter;
    private static Animation cursor2;
    private static Animation effects;
    private static Animation audioManager;
    private static Animation loadingSpinner;
    private static Sprite barSprite;
    private static int counter;
    private static int scrollOffset;
    private static Sprite iconA;
    private static Sprite fontRegular2;
    private static Sprite fontBold2;
    private static Sprite iconD;
    private static Sprite helpScreen;
    public static Sprite fontRegular;
    public static Sprite fontBold;
    private static Sprite hintLabel;
    private static boolean initialized;
    private static boolean busy;
    private static GameConfig playerState;
    private static Sprite[] imgDigits;
    public static boolean easyMode;
    private static boolean dirty2;
    private static boolean bonusAwarded;
    private static boolean needsRedraw;
    private static boolean fightEventSent;
    private static Sprite flagIcon;
    private static Sprite imgShield;
    private static Sprite alertIcon;
    private static Sprite imgCross;
    private static Sprite imgExit;

    public GameCanvas() {
        setFullScreenMode(true);
        setCommandListener(this);
    }

    /**
     * Creates the shared objects that loadLevel and runAction use, so it must run before either of
     * them.
     */
    public static void initGame() {
        gameState2 = new GameHud();
        messageBox = new SpeechBubble();
        audio = new Dialog();
        dialog = new Dialog();
        overlay = new SpeechBubble();
        menu = new CarouselMenu();
        actionQueue = new ActionQueue();
        buffer = new ActionQueue();
        playerState = new GameConfig();
        camera = new Board(Sprite.screenWidth, Sprite.screenHeight);
        LevelFlags.set(0, 0);
        (loadingSpinner = new Animation()).select(0, 0);
        loadingSpinner.setState(3);
        SaveData.loadSettings();
    }

    /**
     * Zeroes every per-level counter before loading, so no value from the previous level survives.
     * levelIndex is set to i only after this.
     */
    private static void loadLevel(int i) {
        playerState.clear();
        playerState.levelIndex = 0;
        playerState.firstGroupCount = 0;
        playerState.secondGroupCount = 0;
        playerState.thirdGroupCount = 0;
        playerState.fourthGroupCount = 0;
        playerState.linkCount = 0;
        playerState.entityCount = 0;
        playerState.cycleLength = 0;
        playerState.cycleCount = 0;
        playerState.cycleTimer = 0;
        playerState.timeLeft = 0;
        playerState.timeLimit = 0;
        playerState.goal = 0;
        playerState.collected = 0;
        playerState.missed = 0;
        playerState.startAmount = 0;
        playerState.amount = 0;
        playerState.bonusCount = 0;
        playerState.reward = 0;
        playerState.combo = 0;
        playerState.maxCombo = 0;
        playerState.paused = false;
        playerState.finished = false;
        playerState.spawned = 0;
        playerState.removed = 0;
        playerState.elapsed = 0;
        playerState.eventDelay = 0;
        playerState.longDelay = 0;
        playerState.shortDelay = 0;
        playerState.tickLength = 0;
        playerState.pauseLength = 0;
        playerState.mediumDelay = 0;
        playerState.extendedDelay = 0;
        playerState.variableDelay = 0;
        playerState.eventTimer = 0;
        playerState.longTimer = 0;
        playerState.tickTimer = 0;
        playerState.pauseTimer = 0;
        playerState.eventCount = 0;
        playerState.mediumCount = 0;
        playerState.extendedCount = 0;
        playerState.variableCount = 0;
        playerState.shortCount = 0;
        playerState.longCount = 0;
        playerState.levelEventCount = 0;
        playerState.pauseCount = 0;
        playerState.tickCount = 0;
        playerState.failCount = 0;
        playerState.successCount = 0;
        playerState.totalScore = 0;
        playerState.won = false;
        playerState.failed = false;
        playerState.levelIndex = i;
        int resourceId;
        // easyMode wins over gameState when picking the resource. Each level uses a stride of 5
        // ids, so level 2 lies 10 ids past level 0. Under state 6 the id does not depend on the
        // level.
        if (easyMode) {
            resourceId = 50332519 + i * 5;
        } else {
            switch (gameState) {
                case 2:
                case 3:
                    resourceId = 0 + i * 5;
                    break;
                case 6:
                    resourceId = 50332549;
                    break;
                default:
                    resourceId = 50332344 + i * 5;
                    break;
            }
        }
        DataInputStream stream = new DataInputStream(Sprite.openStream(resourceId));
        try {
            // Header: two skipped shorts, four entity group sizes and the link count
            stream.readShort();
            stream.readShort();
            playerState.firstGroupCount = stream.readShort();
            playerState.secondGroupCount = stream.readShort();
            playerState.thirdGroupCount = stream.readShort();
            playerState.fourthGroupCount = stream.readShort();
            playerState.linkCount = stream.readShort();
            playerState.entityCount = playerState.firstGroupCount + playerState.secondGroupCount + playerState.thirdGroupCount + playerState.fourthGroupCount;
            stream.readShort();
            playerState.entityStates = new byte[playerState.entityCount];
            playerState.entities = new LevelEntity[playerState.entityCount];
            for (int entityIdx = 0; entityIdx < playerState.entities.length; entityIdx++) {
                playerState.entities[entityIdx] = new LevelEntity(playerState);
            }
            // Each link takes three shorts, so 4 links need a 12-entry array.
            playerState.links = new short[playerState.linkCount * 3];
            // The groups must be read first to fourth, each starting at the entity index the
            // previous one returned, beginning at 0. The nested calls run innermost first, so that
            // order holds. The links follow the groups in the stream.
            playerState.readFourthGroup(stream, playerState.readThirdGroup(stream, playerState.readSecondGroup(stream, playerState.readFirstGroup(stream, 0))));
            playerState.readLinks(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        playerState.prepare();
        // Only delays still zero after prepare() get a generated default; nonzero values from the
        // level data are kept. levelDelay alone passes the level number plus one as the last
        // argument.
        if (playerState.mediumDelay == 0) {
            playerState.mediumDelay = Sprite.interpolateByLevel(1, 45000, 30000, 0);
        }
        if (playerState.variableDelay == 0) {
            playerState.variableDelay = Sprite.interpolateByLevel(1, 90000, 30000, 0);
        }
        if (playerState.eventDelay == 0) {
            playerState.eventDelay = Sprite.interpolateByLevel(1, 45000, 30000, 0);
        }
        if (playerState.levelDelay == 0) {
            playerState.levelDelay = Sprite.interpolateByLevel(1, 60000, 45000, playerState.levelIndex + 1);
        }
        if (playerState.extendedDelay == 0) {
            playerState.extendedDelay = Sprite.interpolateByLevel(1, 120000, 60000, 0);
        }
        if (playerState.shortDelay == 0) {
            playerState.shortDelay = Sprite.interpolateByLevel(1, 45000, 15000, 0);
        }
        if (playerState.longDelay == 0) {
            playerState.longDelay = Sprite.interpolateByLevel(1, 180000, 90000, 0);
        }
        if (playerState.tickLength == 0) {
            playerState.tickLength = 1000;
        }
        // Cycle and pause lengths are always 15000, whatever the level data held.
        playerState.cycleLength = 15000;
        playerState.cycleTimer = playerState.cycleLength;
        playerState.pauseLength = 15000;
        if (easyMode) {
            playerState.timeLimit = -1;
            playerState.goal = Sprite.milestoneCosts[i];
            playerState.reward = Sprite.milestoneValues[i];
            playerState.startAmount = Sprite.milestoneLevels[i];
            playerState.amount = playerState.startAmount;
            ItemStore.init(1, playerState);
            ItemStore.setEntry(0, 11, Sprite.moneyTargets[i], 0);
        } else {
            // Limits are stored in seconds; 90 becomes 90000. Easy mode uses -1 in place of a
            // limit.
            playerState.timeLimit = Sprite.stepTimes[i] * 1000;
            playerState.goal = Sprite.stepCosts[i];
            playerState.reward = Sprite.stepValues[i];
            playerState.startAmount = Sprite.stepLevels[i];
            playerState.amount = playerState.startAmount;
            // The slot count passed here matches the number of setSlot calls that follow: one in
            // easy mode, four otherwise.
            ItemStore.init(4, playerState);
            ItemStore.setEntry(0, Sprite.stepKinds[i], Sprite.stepRewards[i], Sprite.stepFlags[i]);
            ItemStore.setEntry(1, Sprite.stepCodes[i], Sprite.stepExtras[i], Sprite.stepModes[i]);
            ItemStore.setEntry(2, Sprite.stepTargets[i], Sprite.stepAmounts[i], Sprite.stepCounters[i]);
            ItemStore.setEntry(3, Sprite.stepMasks[i], Sprite.stepLimits[i], Sprite.stepBonuses[i]);
        }
        // The timers start full and must be set after the default delays above are filled in.
        // Otherwise a zero delay would start a zero timer.
        playerState.eventTimer = playerState.eventDelay;
        playerState.tickTimer = playerState.tickLength;
        playerState.longTimer = playerState.longDelay;
        playerState.pauseTimer = playerState.pauseLength;
        playerState.timeLeft = playerState.timeLimit;
        playerState.elapsed = 0;
        playerState.resetEntities();
        playerState.applyTimers();
        GameHud.bind(playerState);
        // Centres the view: a 480-wide board on a 240-wide screen scrolls to x 120.
        camera.moveTo((camera.width >> 1) - (Sprite.screenWidth >> 1), (camera.height >> 1) - (Sprite.screenHeight >> 1));
        messageBox.reset();
        messageBox.showIcons = true;
        messageBox.stats = playerState;
        messageBox.loadBubbleImage();
        messageBox.active = false;
        messageBox.sticky = false;
        audio.reset(true);
        actionQueue.clear();
        GameHud.reset();
        GameHud.animating = false;
        runPhase((byte) 0);
        // itemFlags, audioManager, effects and cursor2 are not created in initGame, so they must
        // already be non-null when a level loads.
        for (int flagIdx = 0; flagIdx < itemFlags.length; flagIdx++) {
            itemFlags[flagIdx] = false;
        }
        if (LevelFlags.isSet(25)) {
            audioManager.select(25, 0);
            audioManager.start(0, true, 0);
        }
        effects.select(9, 0);
        effects.setState(0);
        cursor2.select(8, 0);
        cursor2.setState(0);
        Sprite.setCamera(camera.getX() + (Sprite.screenWidth >> 1), camera.getY() + (Sprite.screenHeight >> 1));
        Sprite.enableCameraBounds();
        // The cursor is kept 7 pixels inside every board edge. A 480-wide board gives an x range
        // of 7 to 473.
        int cursorX = camera.width - 7;
        int cursorY = camera.height - 7;
        Sprite.setCameraBounds(7, cursorX, cursorY);
        hintVisible = false;
        debugMode = false;
        busy = false;
        if (easyMode) {
            actionQueue.addText((byte) 5, 570360352);
        } else {
            actionQueue.addText((byte) 5, i + 570360272);
        }
        if (!easyMode) {
            switch (i) {
                case 3:
                    int imgW = SpeechBubble.bubbleImage.getWidth2();
                    int imgH = SpeechBubble.bubbleImage.getHeight2();
                    actionQueue.addAt((byte) 11, (imgW - 2) >> 1, imgH, 0);
                    actionQueue.addText((byte) 5, 570360451);
                    actionQueue.add((byte) 12);
                    actionQueue.addText((byte) 5, 570360446);
                    break;
                case 4:
                    actionQueue.addText((byte) 5, 570360452);
                    break;
                case 5:
                    actionQueue.addText((byte) 5, 570360453);
                    break;
                case 6:
                    actionQueue.addText((byte) 5, 570360462);
                    break;
                default:
                    break;
            }
        }
        // Only normal levels above 1 turn on debugMode. Levels 2 to 5 build the menu text with
        // true, and later levels with false.
        if (i > 1 && !easyMode) {
            debugMode = true;
            if (i > 5) {
                buildMenuText(actionQueue, false);
            } else {
                buildMenuText(actionQueue, true);
            }
        } else if (easyMode) {
            buildMenuText(actionQueue, false);
        }
        bonusAwarded = false;
        needsRedraw = false;
        fightEventSent = false;
        Tutorial.config = playerState;
        Tutorial.actions = actionQueue;
        Tutorial.done = false;
        Tutorial.reset();
        // Levels above 2 and all easy levels skip the Tutorial sequence. The others start one step
        // before their entry in buttonLayout.
        if (i > 2 || easyMode) {
            Tutorial.done = true;
            Tutorial.active = false;
        }
        if (!Tutorial.done) {
            Tutorial.step = Sprite.buttonLayout[i] - 1;
            Tutorial.begin();
        }
    }

    /**
     * resourceType selects one branch, each handling a fixed range. Images are loaded once, on the
     * first request, and reused afterwards.
     */
    private static void runAction(int action, boolean complete, int resourceType, boolean silent) {
        // levelIndex is overwritten with action before any resource branch runs, even when no
        // level is loaded.
        playerState.levelIndex = action;
        if (resourceType == 1) {
            if (barSprite == null) {
                barSprite = new Sprite(Sprite.getResource(33555427));
            }
            if (gameState == 6) {
                camera.load(action, 1);
            } else {
                camera.load(action, 4);
            }
        }
        if (resourceType == 2) {
            int configId = Sprite.worldOfLevel(action);
            if (gameState == 9) {
                audio.load(configId, true);
            } else {
                audio.load(configId, false);
            }
            if (hintLabel == null) {
                hintLabel = new Sprite(Sprite.getResource(33555440));
            }
        }
        if (resourceType == 3) {
            if (fontRegular2 == null) {
                fontRegular2 = new Sprite(Sprite.getResource(33555417));
            }
            if (fontBold2 == null) {
                fontBold2 = new Sprite(Sprite.getResource(33555416));
            }
            if (iconD == null) {
                iconD = new Sprite(Sprite.getResource(33555414));
            }
            if (helpScreen == null) {
                helpScreen = new Sprite(Sprite.getResource(33555415));
            }
        }
        if (resourceType == 4) {
            if (imgDigits == null) {
                // The 19 digit images come from consecutive ids starting at the first one.
                imgDigits = new Sprite[19];
                for (int imgIdx = 0; imgIdx < imgDigits.length; imgIdx++) {
                    imgDigits[imgIdx] = new Sprite(Sprite.getResource(imgIdx + 33555334));
                }
            }
        }
        if (resourceType == 5) {
            if (iconA == null) {
                iconA = new Sprite(Sprite.getResource(33555413));
            }
            if (gameState == 6) {
                LevelFlags.clear(13, 0);
                LevelFlags.clear(14, 0);
                LevelFlags.clear(15, 0);
                if (!LevelFlags.isSet(27)) {
                    LevelFlags.set(27, 0);
                }
            }
            if (gameState == 9) {
                if (!LevelFlags.isSet(25)) {
                    LevelFlags.set(25, 0);
                }
                // Flag 16 is set along with 18 and 24, so this group is set only once per
                // progress.
                if (!LevelFlags.isSet(16)) {
                    LevelFlags.set(18, 0);
                    LevelFlags.set(24, 0);
                    LevelFlags.set(16, 0);
                }
                // Which of flags 13 to 15 is set depends on dragStartX (the selected level). Other
                // levels set none.
                switch (dragStartX) {
                    case 20:
                        LevelFlags.set(13, 0);
                        break;
                    case 29:
                        LevelFlags.set(14, 0);
                        break;
                    case 32:
                        LevelFlags.set(15, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        if (resourceType == 6) {
            if (fontRegular == null) {
                fontRegular = new Sprite(Sprite.getResource(33555434));
            }
            if (fontBold == null) {
                fontBold = new Sprite(Sprite.getResource(33555435));
            }
            if (imgCross == null) {
                imgCross = new Sprite(Sprite.getResource(33555429));
            }
            if (flagIcon == null) {
                flagIcon = new Sprite(Sprite.getResource(33555430));
            }
            if (alertIcon == null) {
                alertIcon = new Sprite(Sprite.getResource(33555431));
            }
            if (imgShield == null) {
                imgShield = new Sprite(Sprite.getResource(33555428));
            }
            if (imgExit == null) {
                imgExit = new Sprite(Sprite.getResource(33555432));
            }
        }
        if (resourceType == 7 && gameState == 6 && !dirty2) {
            LevelFlags.set(7, 0);
            LevelFlags.set(6, 0);
            LevelFlags.set(8, 0);
        }
        // Type 8 only rebinds the HUD. Types 9 to 33 map to index 0 to 24. Only indexes 0 to 7 set
        // progress flags, and only in state 6 with dirty2 clear.
        if (resourceType >= 8 && resourceType <= 33) {
            if (resourceType == 8) {
                GameHud.bind(playerState);
            } else {
                if (gameState == 6) {
                    int listenerIdx = resourceType - 9;
                    if (!dirty2) {
                        if (listenerIdx == 0) {
                            LevelFlags.set(1, 0);
                            LevelFlags.set(2, 0);
                        }
                        if (listenerIdx == 1) {
                            LevelFlags.set(3, 0);
                            LevelFlags.set(4, 0);
                        }
                        if (listenerIdx == 2) {
                            LevelFlags.set(5, 0);
                        }
                        if (listenerIdx == 3) {
                            LevelFlags.set(10, 0);
                            LevelFlags.set(11, 0);
                        }
                        if (listenerIdx == 4) {
                            LevelFlags.set(12, 0);
                            LevelFlags.set(7, 0);
                        }
                        if (listenerIdx == 5) {
                            LevelFlags.set(9, 0);
                            LevelFlags.set(21, 0);
                        }
                        if (listenerIdx == 6) {
                            LevelFlags.set(19, 0);
                            LevelFlags.set(17, 0);
                        }
                        if (listenerIdx == 7) {
                            LevelFlags.set(22, 0);
                            LevelFlags.set(20, 0);
                        }
                    }
                }
                // Type 31 also reloads level action, which resets all level state.
                if (resourceType == 31) {
                    loadLevel(action);
                }
                if (gameState == 9) {
                    GameHud.loadSprites(resourceType - 9, false);
                }
            }
        }
        // Types 34 and 35 open menu 0 and 1.
        if (resourceType >= 34 && resourceType <= 35) {
            CarouselMenu.buildMenuItems();
            CarouselMenu.loadImages(resourceType - 34, false);
        }
        if (resourceType == 36) {
            initialized = true;
            // The saved game is loaded over the level only when complete is set, the current mode
            // has a saved game (selectFlag), and action is the level saved for that mode. Normal
            // mode also requires action to be at least 3.
            if (easyMode && complete) {
                if (selectFlag(easyMode) && action == SaveData.lastScoreB) {
                    loadConfig();
                    return;
                }
            } else if (complete && action >= 3 && selectFlag(easyMode) && action == SaveData.lastScoreA) {
                loadConfig();
            }
        }
    }

    /**
     * Loops over entityCount, which loadLevel sets together with the entities array. A level must
     * be loaded before this is called.
     */
    private static void notifySprites(int status) {
        for (int idx = 0; idx < playerState.entityCount; idx++) {
            playerState.entities[idx].update(status);
        }
    }

}
