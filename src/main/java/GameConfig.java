import java.io.DataInputStream;
import java.io.IOException;

/**
 * The state of the level being played (or of the title world playing itself): its places
 * (entities), the player's resources, the clocks, the level's AI timers and the statistics the
 * objectives read. GameCanvas.loadLevel fills it from the level stream through readFirstGroup
 * ... readLinks (the layout is described at the level streams in src/main/pack/data.txt);
 * SaveData.saveGame writes and GameCanvas.loadConfig reads back the fields a game needs to go on.
 *
 * Resources: money pays hires, material purchases, repairs, restorations and insurance; workers
 * (of workerCapacity hired) are lent to jobs and come back when a job ends; materials go into
 * building, units and upgrades. Every pay round the places at work bring in their income.
 */
final class GameConfig {
    /** The level number (its index in the campaign). */
    int level;

    /** Sizes of the level stream's four entity groups, its decoration count and their sum. */
    int firstGroupCount;
    int secondGroupCount;
    int thirdGroupCount;
    int fourthGroupCount;
    int linkCount;
    int entityCount;
    /** The state each entity starts in (resetEntities), as the level stream gives it. */
    byte[] entityStates;
    LevelEntity[] entities;
    /** The level stream's decorations: x, y, image per decoration (prepare copies them out). */
    short[] links;
    /** Decorations GameCanvas.drawWorld draws: x, y and an index of decorationImages, per decoration. */
    int decorationCount;
    int[] decorations;
    /** The markers (GameCanvas.drawWorld draws the hint label on them), in entity order. */
    int markerCount;
    private Marker[] markers;

    int money;
    /** Workers free now, and all workers hired. */
    int workers;
    int workerCapacity;
    int materials;

    /** Time played (ms), time left and the level's limit (-1: none; easy mode). */
    int elapsed;
    int timeLeft;
    int timeLimit;
    /** 0 while the level is open, 1 won, 2 time is up. */
    int result;

    /** The statistics round (GameCanvas.update adds the income to totalIncome when it ends). */
    int roundLength;
    int roundTimer;
    /** The pay round: every payInterval ms the places at work earn their income. */
    int payInterval;
    int payTimer;
    int payCount;
    /** The one-second clock of countdowns and demand (tickLength ms). */
    int tickLength;
    int tickTimer;

    /** The level's AI (GameCanvas.update): demands on buildings (order 6). */
    int demandTimer;
    int demandStart;
    int demandInterval;
    /** Seconds of undisturbed work after which a building may be asked to grow. */
    int demandThreshold;
    /** Breakdowns (order 4). */
    int breakdownTimer;
    int breakdownStart;
    int breakdownInterval;
    /** Offers for places up for sale (order 13). */
    int tradeTimer;
    int tradeInterval;
    /** Wear (order 7). */
    int wearTimer;
    int wearStart;
    int wearInterval;

    /** A hire of workers (HUD tab 1) under way: which, time left, its whole time. */
    boolean hiring;
    int hireType;
    int hireTime;
    int hireTimeTotal;
    /** A purchase of materials (HUD tab 2) under way. */
    boolean purchasing;
    int purchaseType;
    int purchaseTime;
    int purchaseTimeTotal;

    /** Income every pay round and score of the places at work (recalculate). */
    int income;
    int score;
    int totalIncome;
    /**
     * Places built, broken down, repaired (buildings), upgraded, put up for sale, sold, cleared,
     * extended; demands served, offers received, insurances taken.
     */
    int builtCount;
    int brokenCount;
    int repairCount;
    int upgradedCount;
    int listedCount;
    int soldCount;
    int clearedCount;
    int expandedCount;
    int servedCount;
    int tradedCount;
    int insuredCount;
    /** Starts of building 0 (counted before the checks). */
    int firstCardCount;
    /** Times the player opened the objectives, and times their text was built. */
    int queueViews;
    int buildCount;
    boolean timeWarningShown;
    boolean pendingHintShown;

    /**
     * Forgets the previous level: its places, decorations, markers and every value loadLevel does
     * not zero itself.
     */
    void clear() {
        release();
        result = 0;
        demandThreshold = 0;
        breakdownTimer = 0;
        breakdownInterval = 0;
        tradeTimer = 0;
        purchaseTimeTotal = 0;
        insuredCount = 0;
        queueViews = 0;
        buildCount = 0;
    }

    /** Drops the places, decorations and markers (leaving a level). */
    void release() {
        entities = null;
        entityStates = null;
        entityCount = 0;
        links = null;
        decorations = null;
        decorationCount = 0;
        markers = null;
        markerCount = 0;
    }

    /** Reads the first group, the empty lots, into the entities from `start`; returns the next. */
    int readFirstGroup(DataInputStream in, int start) throws IOException {
        for (int i = start; i < start + firstGroupCount; i++) {
            LevelEntity entity = entities[i];
            entity.x = in.readShort();
            entity.y = in.readShort();
            entity.setFlags(in.readByte());
            entityStates[i] = 2;
        }
        return start + firstGroupCount;
    }

    /** Reads the second group, the buildings at work: type and level each. */
    int readSecondGroup(DataInputStream in, int start) throws IOException {
        return readAtWork(in, start, secondGroupCount, (byte) 1, (byte) 0);
    }

    /** Reads the third group, the units at work. */
    int readThirdGroup(DataInputStream in, int start) throws IOException {
        return readAtWork(in, start, thirdGroupCount, (byte) 2, (byte) 1);
    }

    /** Reads `count` places of `category` at work (starting in `state`): index and level each. */
    private int readAtWork(DataInputStream in, int start, int count, byte category, byte state)
            throws IOException {
        for (int i = start; i < start + count; i++) {
            LevelEntity entity = entities[i];
            entity.x = in.readShort();
            entity.y = in.readShort();
            entity.category = category;
            entity.index = in.readByte();
            entity.level = in.readByte();
            entity.setFlags(in.readByte());
            entityStates[i] = state;
        }
        return start + count;
    }

    /** Reads the fourth group, places that start in a state of their own (worn, for sale ...). */
    int readFourthGroup(DataInputStream in, int start) throws IOException {
        for (int i = start; i < start + fourthGroupCount; i++) {
            LevelEntity entity = entities[i];
            entity.x = in.readShort();
            entity.y = in.readShort();
            entity.category = in.readByte();
            entity.index = in.readByte();
            entity.level = in.readByte();
            entityStates[i] = in.readByte();
            entity.setFlags(in.readByte());
        }
        return start + fourthGroupCount;
    }

    /** Reads the decorations: x, y and image of each. */
    void readLinks(DataInputStream in) throws IOException {
        for (int i = 0; i < links.length; i++) {
            links[i] = in.readShort();
        }
    }

    /** Sets up what the stream gave: the decorations and the markers. */
    void prepare() {
        decorationCount = linkCount;
        decorations = new int[linkCount * 3];
        for (int i = 0; i < decorations.length; i++) {
            decorations[i] = links[i];
        }
        markerCount = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].marked) {
                markerCount++;
            }
        }
        markers = new Marker[markerCount];
        int n = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].marked) {
                markers[n++] = new Marker(i, entities[i].x, entities[i].y);
            }
        }
    }

    /** The first marker on an entity at index `from` or later (drawWorld chains them). */
    Marker markerAt(int from) {
        for (int n = 0; n < markerCount; n++) {
            if (markers[n].entityIndex >= from) {
                return markers[n];
            }
        }
        return null;
    }

    /** Puts every place in the state the level starts it in. */
    void resetEntities() {
        for (int i = 0; i < entityCount; i++) {
            entities[i].reset(entityStates[i]);
        }
    }

    /** Starts the AI timers loadLevel does not start itself, and the level's demand threshold. */
    void applyTimers() {
        breakdownTimer = breakdownInterval;
        tradeTimer = tradeInterval;
        demandThreshold = Sprite.interpolateByLevel(1, 40, 20, level + 1);
        recalculate();
    }

    /** Advances the level's own clocks by `tick` ms: the pay round and the one-second clock. */
    void updateTime(int tick) {
        payTimer -= tick;
        if (payTimer <= 0) {
            payTimer += payInterval;
            money += income;
            payCount++;
        }
        tickTimer -= tick;
        if (tickTimer <= 0) {
            tickTimer += tickLength;
            for (int i = 0; i < entityCount; i++) {
                entities[i].secondPassed();
            }
        }
    }

    /** Sums the income and the score of the places at work (states 0 and 1). */
    void recalculate() {
        income = 0;
        score = 0;
        for (int i = 0; i < entityCount; i++) {
            LevelEntity entity = entities[i];
            if (entity.state == 0 || entity.state == 1) {
                income += entity.getPrimaryStat(0);
                score += entity.getSecondaryStat(0);
            }
        }
    }

    /** Income of the places at work, every pay round. */
    int getIncome() {
        return income;
    }

    /** Money a hire of workers costs (HUD tab 1, entry `type`). */
    int hireCost(int type) {
        return MenuTables.bigCosts[type];
    }

    /** Money a purchase of materials costs (HUD tab 2, entry `type`). */
    int purchaseCost(int type) {
        return MenuTables.materialCosts[type];
    }

    /** Lends `workers` workers to `entity`'s job (its workAmount); more workers, a longer job. */
    void assignUnit(int workers, LevelEntity entity) {
        entity.startWork(workers);
    }

    /** Places in `state` of `category` and index `index`. */
    int count(int state, int category, int index) {
        int n = 0;
        for (int i = 0; i < entityCount; i++) {
            LevelEntity entity = entities[i];
            if (entity.state == state && entity.category == category && entity.index == index) {
                n++;
            }
        }
        return n;
    }

    /** Places of `category` and index `index`, in any state. */
    int countOwned(int category, int index) {
        int n = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].category == category && entities[i].index == index) {
                n++;
            }
        }
        return n;
    }

    /** Places in `state`. */
    int countInState(byte state) {
        int n = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].state == state) {
                n++;
            }
        }
        return n;
    }

    /** Places at work, buildings and units. */
    int countAtWork() {
        return countInState((byte) 0) + countInState((byte) 1);
    }

    /** Places on a job (states 8-12). */
    int countBusy() {
        int n = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].state >= 8 && entities[i].state <= 12) {
                n++;
            }
        }
        return n;
    }

    /** The place in `state` left longest since its last order, or null; locked ones left out. */
    LevelEntity findIdle(int state) {
        LevelEntity found = null;
        for (int i = 0; i < entityCount; i++) {
            LevelEntity entity = entities[i];
            if (entity.state == state && !entity.locked
                    && (found == null || entity.lifetime > found.lifetime)) {
                found = entity;
            }
        }
        return found;
    }

    /**
     * One place drawn at random, if it may break down now: a building at work (state 0), not locked
     * nor insured, for more than `minLifetime` ms. Otherwise null (the caller may draw again).
     */
    LevelEntity findBreakdownTarget(int minLifetime) {
        if (entityCount == 0) {
            return null;
        }
        LevelEntity entity = entities[Sprite.randomInt(entityCount - 1)];
        if (entity.state == 0 && !entity.locked && !entity.insured
                && entity.lifetime > minLifetime) {
            return entity;
        }
        return null;
    }
}
