/*
 * Turns the game state into byte arrays with DataOutputStream, stores them in record-store slots,
 * and reads the settings record back. saveGame always saves the settings first. It then writes the
 * player's statistics, every item with its optional parts, and the action queue into one buffer,
 * stored in slot 2 or 3 depending on GameCanvas.secondCampaign. saveSettings writes the static fields of
 * this class into slot 1, and loadSettings reads them back in exactly the same order. The field
 * order in those two methods is therefore the record format and must change in both together. All
 * state is held in static fields shared with the rest of the game.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SaveData {
    /**
     * Only ever assigned from a loaded settings record and written back unchanged, so it stays 0
     * until loadSettings has read one.
     */
    private static int settingsVersion;
    public static boolean campaignFinished;
    public static boolean secondCampaignFinished;
    public static boolean campaignSaved;
    public static boolean secondCampaignSaved;
    public static int musicVolume;
    public static boolean slotHintShown;
    public static int highScore;
    public static byte unlockedLevel;
    public static byte secondUnlockedLevel;
    public static boolean paused;
    public static boolean gameOver;
    /**
     * The level of each mode's saved game. Both are written on every settings save, so saving in
     * one mode keeps the value last stored for the other.
     */
    public static int savedLevel;
    public static int secondSavedLevel;

    /**
     * Returns whatever Sprite.writeRecord reports for the game slot. The result of the preceding
     * settings save is ignored.
     */
    public static boolean saveGame() {
        SaveData.saveSettings();
        // Everything is built in memory first, so the record store receives the whole save in a
        // single write call.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        // The sequence of writes below is the save layout, and any reader must consume it in the
        // same order. The header is 41 ints at 4 bytes each plus 4 booleans at 1 byte each, which
        // is 164 + 4 = 168 bytes before the first item.
        try {
            dataOutputStream.writeInt(GameCanvas.getConfig().level);
            dataOutputStream.writeInt(GameCanvas.getConfig().money);
            dataOutputStream.writeInt(GameCanvas.getConfig().workers);
            dataOutputStream.writeInt(GameCanvas.getConfig().workerCapacity);
            dataOutputStream.writeInt(GameCanvas.getConfig().materials);
            dataOutputStream.writeInt(GameCanvas.getConfig().elapsed);
            dataOutputStream.writeInt(GameCanvas.getConfig().timeLeft);
            dataOutputStream.writeInt(GameCanvas.getConfig().roundTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().payTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().payCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().hireType);
            dataOutputStream.writeInt(GameCanvas.getConfig().hireTime);
            dataOutputStream.writeInt(GameCanvas.getConfig().hireTimeTotal);
            dataOutputStream.writeInt(GameCanvas.getConfig().purchaseType);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().hiring);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().purchasing);
            dataOutputStream.writeInt(GameCanvas.getConfig().purchaseTime);
            dataOutputStream.writeInt(GameCanvas.getConfig().purchaseTimeTotal);
            dataOutputStream.writeInt(GameCanvas.getConfig().demandTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().breakdownTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().tradeTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().wearTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().tickTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().totalIncome);
            dataOutputStream.writeInt(GameCanvas.getConfig().result);
            dataOutputStream.writeInt(GameCanvas.getConfig().builtCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().brokenCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().repairCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().upgradedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().firstCardCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().listedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().soldCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().clearedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().expandedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().servedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().tradedCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().insuredCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().queueViews);
            dataOutputStream.writeInt(GameCanvas.getConfig().buildCount);
            dataOutputStream.writeInt(GameCanvas.getConfig().timeLimit);
            dataOutputStream.writeInt(GameCanvas.getConfig().income);
            dataOutputStream.writeInt(GameCanvas.getConfig().score);
            dataOutputStream.writeInt(GameCanvas.getConfig().demandThreshold);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().timeWarningShown);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().pendingHintShown);
            // Every slot of the entities array must hold an entity, because its fields are
            // dereferenced directly. Each entity contributes 43 fixed bytes: 1 + 8 + 5 for the
            // state, position and five bytes, 24 for six ints and 5 for five booleans. Its parts
            // follow.
            for (int i = 0; i < GameCanvas.getConfig().entities.length; ++i) {
                LevelEntity item = GameCanvas.getConfig().entities[i];
                dataOutputStream.writeByte(item.state);
                dataOutputStream.writeInt(item.x);
                dataOutputStream.writeInt(item.y);
                dataOutputStream.writeByte(item.category);
                dataOutputStream.writeByte(item.index);
                dataOutputStream.writeByte(item.level);
                dataOutputStream.writeByte(item.countdown);
                dataOutputStream.writeByte(item.workSeconds);
                dataOutputStream.writeInt(item.workAmount);
                dataOutputStream.writeInt(item.progress);
                dataOutputStream.writeInt(item.progressMax);
                dataOutputStream.writeInt(item.saleValue);
                dataOutputStream.writeInt(item.restoreCost);
                dataOutputStream.writeInt(item.lockTimer);
                dataOutputStream.writeBoolean(item.active);
                dataOutputStream.writeBoolean(item.expanded);
                dataOutputStream.writeBoolean(item.insured);
                dataOutputStream.writeBoolean(item.switchedOn);
                dataOutputStream.writeBoolean(item.bonus);
                // The base part is always written. The nine later parts are written only when
                // non-null, and nothing records which were skipped, so the length of each item's
                // block varies with them.
                LevelEntity.write(dataOutputStream, item.basePart);
                if (item.bodyPart != null) {
                    LevelEntity.write(dataOutputStream, item.bodyPart);
                }
                if (item.topPart != null) {
                    LevelEntity.write(dataOutputStream, item.topPart);
                }
                if (item.overlayPart != null) {
                    LevelEntity.write(dataOutputStream, item.overlayPart);
                }
                if (item.statusPart != null) {
                    LevelEntity.write(dataOutputStream, item.statusPart);
                }
                if (item.brokenPart != null) {
                    LevelEntity.write(dataOutputStream, item.brokenPart);
                }
                if (item.demandPart != null) {
                    LevelEntity.write(dataOutputStream, item.demandPart);
                }
                if (item.wornPart != null) {
                    LevelEntity.write(dataOutputStream, item.wornPart);
                }
                if (item.clearPart != null) {
                    LevelEntity.write(dataOutputStream, item.clearPart);
                }
                if (item.offerPart != null) {
                    LevelEntity.write(dataOutputStream, item.offerPart);
                }
            }
            // The entry count is written first so a reader knows how many entries follow. Each
            // entry's own length is not stored, only its ints: every step is an int[4], the four
            // ints GameCanvas.loadConfig reads back per entry.
            int count = GameCanvas.levelQueue.pending.size();
            dataOutputStream.writeInt(count);
            dataOutputStream.writeBoolean(GameCanvas.levelQueue.busy);
            dataOutputStream.writeInt(GameCanvas.levelQueue.timer);
            for (int i = 0; i < count; ++i) {
                // Entries are stored as int arrays. Each is written element by element in index
                // order.
                int[] entry = (int[]) GameCanvas.levelQueue.pending.elementAt(i);
                for (int j = 0; j < entry.length; ++j) {
                    dataOutputStream.writeInt(entry[j]);
                }
            }
        } catch (IOException iOException) {
            // empty catch block
        }
        // Easy mode saves into slot 3 and normal mode into slot 2, so each mode keeps its own
        // game. Whatever the buffer holds at this point is what gets stored.
        return Sprite.writeRecord(1, GameCanvas.secondCampaign ? 3 : 2, byteArrayOutputStream.toByteArray());
    }

    /**
     * Record 1 slot 1 is 29 bytes: 4 (version) + 4 booleans + 4 (volume) + 1 + 4 (high score) + 2
     * bytes + 2 booleans + 8 (the two saved levels).
     */
    public static boolean saveSettings() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(settingsVersion);
            dataOutputStream.writeBoolean(campaignFinished);
            dataOutputStream.writeBoolean(secondCampaignFinished);
            dataOutputStream.writeBoolean(campaignSaved);
            dataOutputStream.writeBoolean(secondCampaignSaved);
            dataOutputStream.writeInt(musicVolume);
            dataOutputStream.writeBoolean(slotHintShown);
            dataOutputStream.writeInt(highScore);
            dataOutputStream.writeByte(unlockedLevel);
            dataOutputStream.writeByte(secondUnlockedLevel);
            dataOutputStream.writeBoolean(paused);
            dataOutputStream.writeBoolean(gameOver);
            // the level of the saved game is kept separately for each mode
            if (GameCanvas.secondCampaign) {
                secondSavedLevel = GameCanvas.getConfig().level;
            } else {
                savedLevel = GameCanvas.getConfig().level;
            }
            // Both per-mode levels are written regardless of the current mode. Only the one for
            // the active mode was refreshed just above.
            dataOutputStream.writeInt(savedLevel);
            dataOutputStream.writeInt(secondSavedLevel);
        } catch (IOException iOException) {
            // empty catch block
        }
        return Sprite.writeRecord(1, 1, byteArrayOutputStream.toByteArray());
    }

    /**
     * Reads slot 1 back into the static fields. Nothing here reads the game slots.
     */
    public static void loadSettings() {
        // With no record 1, every field keeps the value it already has, either its static default
        // or a value set earlier.
        if (!Sprite.hasStore(1)) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Sprite.readRecord(1, 1));
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // The read order mirrors the writes in saveSettings field for field. Reordering one
            // without the other shifts every later value.
            settingsVersion = dataInputStream.readInt();
            campaignFinished = dataInputStream.readBoolean();
            secondCampaignFinished = dataInputStream.readBoolean();
            campaignSaved = dataInputStream.readBoolean();
            secondCampaignSaved = dataInputStream.readBoolean();
            musicVolume = dataInputStream.readInt();
            slotHintShown = dataInputStream.readBoolean();
            highScore = dataInputStream.readInt();
            unlockedLevel = dataInputStream.readByte();
            secondUnlockedLevel = dataInputStream.readByte();
            paused = dataInputStream.readBoolean();
            gameOver = dataInputStream.readBoolean();
            savedLevel = dataInputStream.readInt();
            secondSavedLevel = dataInputStream.readInt();
            // Reached only after all fields were read. A complete record means the game has saved
            // before, so the one demo play (GameCanvas.active, spent in GameCanvas.handleAction) is
            // gone. If the record is shorter than expected, the EOFException skips this reset and
            // leaves the remaining fields unchanged.
            GameCanvas.active = false;
        } catch (IOException iOException) {
            // empty catch block
        }
    }

}
