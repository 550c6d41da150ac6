import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One place on the board: an empty lot (category 0), a building (category 1, type = index 0-5,
 * upgrade level 0-4) or a unit (category 2, index mapped per level by Sprite.mapVariant). Its state
 * says what happens there:
 *
 *   0 a building at work, 1 a unit at work (both earn their income every pay round),
 *   2 an empty lot, 3 gone (sold, or a ruin: nothing more can be done with it),
 *   4 broken (repair it before the countdown runs out, or it is lost),
 *   5 up for sale (buyers make offers), 6 asked to grow (serve it: tryUpgrade, state 8),
 *   7 worn (pay restoreCost, or it breaks), 8 serving a demand, 9 upgrading, 10 being built,
 *   11 being cleared back to a lot, 12 being extended, 13 an offer waiting (sell or decline).
 *
 * States 8-12 are work: workAmount workers from the level's pool (GameConfig.assignUnit) work
 * until progress reaches progressMax, then go back to the pool. States 4, 6, 7 and 13 count
 * down in seconds (countdown) and lapse. Orders (setOrder) come from the player
 * (GameCanvas.handleInput and the order methods it calls), the level's AI (GameCanvas.update)
 * and the title world's self-play (GameCanvas.updateUnitAI).
 */
final class LevelEntity {
    /** Work time of a job: this much plus PER_WORKER for each worker on it (ms). */
    private static final int WORK_BASE = 2000;
    private static final int WORK_PER_WORKER = 2000;

    private final GameConfig config;

    /** What happens here (the states above). */
    byte state;
    /** 0 lot, 1 building, 2 unit. */
    byte category;
    /** Building type, or the unit's index before Sprite.mapVariant. */
    byte index;
    /** Upgrade level 0-4 (GameCanvas.drawWorld draws one pip per level). */
    byte level;
    /** Board position (px) of the centre. */
    int x;
    int y;
    /** Workers on the current job; they go back to GameConfig.workers when it ends. */
    int workAmount;
    /** Time (ms) the current job has run and will take. */
    int progress;
    int progressMax;
    /** Seconds left in states 4, 6, 7 and 13; -1 in the others. */
    int countdown;
    /** The offer a buyer made (state 13). */
    int saleValue;
    /** What putting a worn place back in order costs (state 7). */
    int restoreCost;
    /** Seconds a building below its top level has been at work since its last order. */
    int workSeconds;
    /** Time (ms) since the last order. */
    int lifetime;
    /** Left of the pause before the clearing dust shows (ms). */
    int lockTimer;
    /** How far the body of a working place bobs up (px). */
    int bobOffset;
    /** The level marks it: no event picks it and GameCanvas.drawWorld draws a cross on it. */
    boolean locked;
    /** A good site: units raised here are worth 120 per cent. */
    boolean bonus;
    /** Built and not cleared away since. */
    boolean active;
    /** Extended (state 12 done): it earns half as much again. */
    boolean expanded;
    /** Insured: it does not break down. */
    boolean insured;
    /** Unit 1's switch: income halved, score doubled. */
    boolean switchedOn;
    /** The level puts a marker on it (GameConfig.markerAt). */
    boolean marked;
    /** Under the cursor (GameCanvas.updatePointerHover), or picked by its number (selectSlot). */
    boolean hovered;
    /** GameCanvas.drawWorld draws the tip arrow over it while set. */
    boolean showLabel;
    /** The off-screen indicator slot GameCanvas.updateIndicatorSlots gave it, -1 = none. */
    byte slot;

    /** The drawn layers (GameCanvas.drawWorld) and their save parts. */
    final EntityPart basePart = new EntityPart();
    final EntityPart bodyPart = new EntityPart();
    final EntityPart topPart = new EntityPart();
    final EntityPart overlayPart = new EntityPart();
    final EntityPart statusPart = new EntityPart();
    final EntityPart brokenPart = new EntityPart();
    final EntityPart demandPart = new EntityPart();
    final EntityPart wornPart = new EntityPart();
    final EntityPart clearPart = new EntityPart();
    final EntityPart offerPart = new EntityPart();
    /** The layers in the order the save writes them. */
    final EntityPart[] parts = {basePart, bodyPart, topPart, overlayPart, statusPart, brokenPart, demandPart,
            wornPart, clearPart, offerPart};
    final Animation sprite = basePart.animation;
    final Animation bodySprite = bodyPart.animation;
    final Animation topSprite = topPart.animation;
    final Animation overlaySprite = overlayPart.animation;
    /** Also the repair (sequence 1) and sale (sequence 2) flourish handleInput starts. */
    final Animation statusSprite = statusPart.animation;
    /** Drawn in states 4 (sequence 0) and 5 (sequence 1). */
    final Animation brokenAnimation = brokenPart.animation;
    final Animation demandAnimation = demandPart.animation;
    final Animation wornAnimation = wornPart.animation;
    final Animation clearAnimation = clearPart.animation;
    final Animation offerAnimation = offerPart.animation;

    LevelEntity(GameConfig config) {
        this.config = config;
        slot = -1;
        countdown = -1;
    }

    /** Puts the place back as the level starts it, in state `startState`. */
    void reset(int startState) {
        workAmount = 0;
        progress = 0;
        progressMax = 0;
        saleValue = 0;
        restoreCost = 0;
        lockTimer = 0;
        expanded = false;
        insured = false;
        switchedOn = false;
        hovered = false;
        slot = -1;
        active = category != 0;
        setOrder((byte) startState, 0, true);
    }

    /**
     * Puts the place in state `newState`. `param` is the offer for state 13. A silent order (the
     * states a level starts with) counts in no statistic.
     */
    void setOrder(byte newState, int param, boolean silent) {
        state = newState;
        lifetime = 0;
        workSeconds = 0;
        countdown = -1;
        switch (newState) {
            case 4:
                countdown = 30;
                if (!silent) {
                    config.brokenCount++;
                }
                break;
            case 6:
                countdown = 30;
                break;
            case 7:
                countdown = 30;
                restoreCost = getPrice(0) >> 1;
                break;
            case 11:
                lockTimer = 500;
                break;
            case 13:
                countdown = 20;
                saleValue = param;
                if (!silent) {
                    config.tradedCount++;
                }
                break;
            default:
                break;
        }
        showLayers();
        config.recalculate();
    }

    /** Advances the place by `delta` ms: its job, its layers. */
    void update(int delta) {
        lifetime += delta;
        if (lockTimer > 0) {
            lockTimer = Math.max(lockTimer - delta, 0);
        }
        if (state >= 8 && state <= 12) {
            bobOffset = Sprite.sineAmplitude(lifetime & 0x3FF, 1023, 360, 2);
            progress += delta;
            if (progress >= progressMax) {
                finishWork();
            }
        } else {
            bobOffset = 0;
        }
        showLayers();
        for (int i = 0; i < parts.length; i++) {
            parts[i].animation.update(delta);
        }
    }

    /** Starts a job of `workers` workers (GameConfig.assignUnit). */
    void startWork(int workers) {
        progress = 0;
        progressMax = WORK_BASE + WORK_PER_WORKER * workers;
    }

    /** The job is done: the workers go back, the place takes its new shape. */
    private void finishWork() {
        config.workers += workAmount;
        workAmount = 0;
        progress = 0;
        progressMax = 0;
        switch (state) {
            case 8:
                raiseLevel();
                config.servedCount++;
                break;
            case 9:
                raiseLevel();
                config.upgradedCount++;
                break;
            case 10:
                active = true;
                config.builtCount++;
                break;
            case 11:
                category = 0;
                index = 0;
                level = 0;
                active = false;
                expanded = false;
                insured = false;
                switchedOn = false;
                config.clearedCount++;
                break;
            case 12:
                expanded = true;
                config.expandedCount++;
                break;
            default:
                break;
        }
        setOrder(workingState(), 0, false);
    }

    private void raiseLevel() {
        if (level < getMaxLevel()) {
            level++;
        }
    }

    /** The state this place rests in: at work (0, 1) or an empty lot (2). */
    private byte workingState() {
        switch (category) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 2;
        }
    }

    /** One second of the level's clock (GameConfig.updateTime): countdowns and demand. */
    void secondPassed() {
        if (countdown > 0 && --countdown == 0) {
            switch (state) {
                case 4:
                    setOrder((byte) 3, 0, false);
                    break;
                case 6:
                    setOrder((byte) 0, 0, false);
                    break;
                case 7:
                    setOrder((byte) 4, 0, false);
                    break;
                case 13:
                    setOrder((byte) 5, 0, false);
                    break;
                default:
                    countdown = -1;
                    break;
            }
        }
        if (state == 0 && level < getMaxLevel() && workSeconds < 127) {
            workSeconds++;
        }
    }

    /** Index of the unit's look and values on this level (units), or the building type. */
    private int variant() {
        return category == 2 ? Sprite.mapVariant(config.level, index) : index;
    }

    /** The highest level it can be upgraded to: the first -1 of its upgrade table row. */
    int getMaxLevel() {
        if (category != 1) {
            return 0;
        }
        byte[] row = MenuTables.upgradeWorkers[index];
        int max = 0;
        while (max < row.length && row[max] != -1) {
            max++;
        }
        return max;
    }

    /** Its income every pay round at `levels` levels above its own (0: now). */
    int getPrimaryStat(int levels) {
        int value;
        switch (category) {
            case 1:
                value = MenuTables.buildingIncomes[index][column(levels)];
                if (expanded) {
                    value = Sprite.percentOfRounded(value, 150, 0);
                }
                return value;
            case 2:
                value = MenuTables.unitValues[variant()];
                if (bonus) {
                    value = Sprite.percentOfRounded(value, 120, 100);
                }
                return switchedOn ? value >> 1 : value;
            default:
                return 0;
        }
    }

    /** Its score at `levels` levels above its own (0: now). */
    int getSecondaryStat(int levels) {
        switch (category) {
            case 1:
                return MenuTables.buildingScores[index][column(levels)];
            case 2:
                int value = MenuTables.buildingScores[variant()][0];
                return switchedOn ? value << 1 : value;
            default:
                return 0;
        }
    }

    private int column(int levels) {
        return Math.min(level + levels, MenuTables.buildingIncomes[index].length - 1);
    }

    /**
     * What it is worth at `levels` levels above its own: a repair costs this, and buyers offer 60
     * to 100 per cent of it. Two rounds of its income; a lot is worth a round of the first
     * building's (a good site 120 per cent).
     */
    int getPrice(int levels) {
        if (category == 0) {
            int value = MenuTables.buildingIncomes[0][0];
            return bonus ? Sprite.percentOfRounded(value, 120, 100) : value;
        }
        return getPrimaryStat(levels) << 1;
    }

    /** Workers that serving a demand takes (state 6 -> 8): the next upgrade's. */
    int getUpgradeWorkers() {
        return MenuTables.upgradeWorkers[index][upgradeColumn()];
    }

    /** Materials that serving a demand takes. */
    int getUpgradeMaterials() {
        return MenuTables.upgradeMaterials[index][upgradeColumn()];
    }

    private int upgradeColumn() {
        return Math.max(Math.min(level, getMaxLevel() - 1), 0);
    }

    /** The level's flag bits for this place: 1 a good site, 2 locked, 4 marked. */
    void setFlags(int flags) {
        bonus = (flags & 1) != 0;
        locked = (flags & 2) != 0;
        marked = (flags & 4) != 0;
    }

    /** Shows on each layer what the place's state, kind and level call for. */
    private void showLayers() {
        if (category == 0 || state == 3 || state == 10 || state == 11) {
            basePart.show(7, 0, state == 3 ? 1 : 0);
        } else if (category == 1) {
            basePart.show(1 + index, 0, level);
        } else {
            // groups 10-12 hold units 0-2, 13-15 the ones of levels 20, 29 and 32
            basePart.show(10 + variant(), 0, 0);
        }
        bodyPart.show(16, 0, state >= 8 && state <= 12 ? state - 8 : -1);
        topPart.show(17, 0, state == 0 || state == 1 ? 0 : -1);
        overlayPart.show(18, 0, switchedOn && state == 1 ? 0 : -1);
        statusPart.show(24, 0, -1);
        brokenPart.show(19, 0, state == 4 ? 0 : state == 5 ? 1 : -1);
        demandPart.show(20, 0, state == 6 ? 0 : -1);
        wornPart.show(21, 0, state == 7 ? 0 : -1);
        clearPart.show(16, 1, state == 11 ? 0 : -1);
        offerPart.show(22, 0, state == 13 ? 0 : -1);
    }

    /** Writes one layer of the save: group, animation, sequence and frame. */
    static void write(DataOutputStream out, EntityPart part) throws IOException {
        out.writeByte(part.group);
        out.writeByte(part.anim);
        out.writeByte(part.sequence);
        out.writeByte(part.animation.frame);
    }

    /** Reads one layer as write wrote it; restore() (or the next update) shows it again. */
    static void readPart(DataInputStream in, EntityPart part) throws IOException {
        part.group = in.readByte();
        part.anim = in.readByte();
        part.sequence = in.readByte();
        part.frame = in.readByte();
        part.applied = false;
    }
}
