/*
 * Turns the game state into byte arrays with DataOutputStream, stores them in record-store slots,
 * and reads the settings record back. saveGame always saves the settings first. It then writes the
 * player's statistics, every item with its optional parts, and the dialog queue into one buffer,
 * stored in slot 2 or 3 depending on GameCanvas.easyMode. saveSettings writes the static fields of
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
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean hintsEnabled;
    public static boolean musicEnabled;
    public static int musicVolume;
    public static boolean firstRun;
    public static int highScore;
    public static byte difficulty;
    public static byte level;
    public static boolean paused;
    public static boolean gameOver;
    /**
     * Both scores are written on every settings save, so saving in one mode keeps the value last
     * stored for the other.
     */
    public static int lastScoreA;
    public static int lastScoreB;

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
            dataOutputStream.writeInt(GameCanvas.getConfig().score);
            dataOutputStream.writeInt(GameCanvas.getConfig().day);
            dataOutputStream.writeInt(GameCanvas.getConfig().hour);
            dataOutputStream.writeInt(GameCanvas.getConfig().minute);
            dataOutputStream.writeInt(GameCanvas.getConfig().cash);
            dataOutputStream.writeInt(GameCanvas.getConfig().debt);
            dataOutputStream.writeInt(GameCanvas.getConfig().reputation);
            dataOutputStream.writeInt(GameCanvas.getConfig().visitors);
            dataOutputStream.writeInt(GameCanvas.getConfig().staff);
            dataOutputStream.writeInt(GameCanvas.getConfig().wages);
            dataOutputStream.writeInt(GameCanvas.getConfig().rent);
            dataOutputStream.writeInt(GameCanvas.getConfig().upkeep);
            dataOutputStream.writeInt(GameCanvas.getConfig().earnings);
            dataOutputStream.writeInt(GameCanvas.getConfig().spending);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().tutorialSeen);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().bankrupt);
            dataOutputStream.writeInt(GameCanvas.getConfig().goalIndex);
            dataOutputStream.writeInt(GameCanvas.getConfig().goalProgress);
            dataOutputStream.writeInt(GameCanvas.getConfig().bestDay);
            dataOutputStream.writeInt(GameCanvas.getConfig().totalIncome);
            dataOutputStream.writeInt(GameCanvas.getConfig().totalSpending);
            dataOutputStream.writeInt(GameCanvas.getConfig().totalVisitors);
            dataOutputStream.writeInt(GameCanvas.getConfig().totalSales);
            dataOutputStream.writeInt(GameCanvas.getConfig().salesToday);
            dataOutputStream.writeInt(GameCanvas.getConfig().salesYesterday);
            dataOutputStream.writeInt(GameCanvas.getConfig().adBudget);
            dataOutputStream.writeInt(GameCanvas.getConfig().adDays);
            dataOutputStream.writeInt(GameCanvas.getConfig().priceLevel);
            dataOutputStream.writeInt(GameCanvas.getConfig().qualityLevel);
            dataOutputStream.writeInt(GameCanvas.getConfig().decorLevel);
            dataOutputStream.writeInt(GameCanvas.getConfig().securityLevel);
            dataOutputStream.writeInt(GameCanvas.getConfig().cleanliness);
            dataOutputStream.writeInt(GameCanvas.getConfig().satisfaction);
            dataOutputStream.writeInt(GameCanvas.getConfig().popularity);
            dataOutputStream.writeInt(GameCanvas.getConfig().eventTimer);
            dataOutputStream.writeInt(GameCanvas.getConfig().eventType);
            dataOutputStream.writeInt(GameCanvas.getConfig().weather);
            dataOutputStream.writeInt(GameCanvas.getConfig().season);
            dataOutputStream.writeInt(GameCanvas.getConfig().loanDays);
            dataOutputStream.writeInt(GameCanvas.getConfig().loanAmount);
            dataOutputStream.writeInt(GameCanvas.getConfig().savings);
            dataOutputStream.writeInt(GameCanvas.getConfig().taxDue);
            dataOutputStream.writeInt(GameCanvas.getConfig().taxDays);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().eventActive);
            dataOutputStream.writeBoolean(GameCanvas.getConfig().endlessMode);
            // Every slot of the items array must hold an item, because its fields are dereferenced
            // directly. Each item contributes 75 fixed bytes: 1 + 8 + 5 for the type, position and
            // five bytes, 36 for nine ints, 5 for five booleans and 20 for five more ints. Its
            // parts follow.
            for (int i = 0; i < GameCanvas.getConfig().items.length; ++i) {
                LevelEntity item = GameCanvas.getConfig().items[i];
                dataOutputStream.writeByte(item.type);
                dataOutputStream.writeInt(item.posX);
                dataOutputStream.writeInt(item.posY);
                dataOutputStream.writeByte(item.level);
                dataOutputStream.writeByte(item.state);
                dataOutputStream.writeByte(item.direction);
                dataOutputStream.writeByte(item.frame);
                dataOutputStream.writeByte(item.owner);
                dataOutputStream.writeInt(item.price);
                dataOutputStream.writeInt(item.cost);
                dataOutputStream.writeInt(item.stock);
                dataOutputStream.writeInt(item.capacity);
                dataOutputStream.writeInt(item.timer);
                dataOutputStream.writeInt(item.progress);
                dataOutputStream.writeInt(item.durability);
                dataOutputStream.writeInt(item.upgradeCost);
                dataOutputStream.writeInt(item.value);
                dataOutputStream.writeBoolean(item.active);
                dataOutputStream.writeBoolean(item.broken);
                dataOutputStream.writeBoolean(item.locked);
                dataOutputStream.writeBoolean(item.selected);
                dataOutputStream.writeBoolean(item.upgraded);
                dataOutputStream.writeInt(item.sales);
                dataOutputStream.writeInt(item.income);
                dataOutputStream.writeInt(item.expenses);
                dataOutputStream.writeInt(item.age);
                dataOutputStream.writeInt(item.lastIncome);
                // The base part is always written. The eight later parts are written only when
                // non-null, and nothing records which were skipped, so the length of each item's
                // block varies with them.
                LevelEntity.write(dataOutputStream, item.base);
                if (item.roof != null) {
                    LevelEntity.write(dataOutputStream, item.roof);
                }
                if (item.wall != null) {
                    LevelEntity.write(dataOutputStream, item.wall);
                }
                if (item.floor != null) {
                    LevelEntity.write(dataOutputStream, item.floor);
                }
                if (item.door != null) {
                    LevelEntity.write(dataOutputStream, item.door);
                }
                if (item.sign != null) {
                    LevelEntity.write(dataOutputStream, item.sign);
                }
                if (item.counter != null) {
                    LevelEntity.write(dataOutputStream, item.counter);
                }
                if (item.shelf != null) {
                    LevelEntity.write(dataOutputStream, item.shelf);
                }
                if (item.light != null) {
                    LevelEntity.write(dataOutputStream, item.light);
                }
                if (item.decor != null) {
                    LevelEntity.write(dataOutputStream, item.decor);
                }
            }
            // The entry count is written first so a reader knows how many entries follow. Each
            // entry's own length is not stored, only its ints.
            int count = GameCanvas.actionQueue.items.size();
            dataOutputStream.writeInt(count);
            dataOutputStream.writeBoolean(GameCanvas.actionQueue.enabled);
            dataOutputStream.writeInt(GameCanvas.actionQueue.cursor);
            for (int i = 0; i < count; ++i) {
                // Entries are stored as int arrays. Each is written element by element in index
                // order.
                int[] entry = (int[]) GameCanvas.actionQueue.items.elementAt(i);
                for (int j = 0; j < entry.length; ++j) {
                    dataOutputStream.writeInt(entry[j]);
                }
            }
        } catch (IOException iOException) {
            // empty catch block
        }
        // Easy mode saves into slot 3 and normal mode into slot 2, so each mode keeps its own
        // game. Whatever the buffer holds at this point is what gets stored.
        return Sprite.writeRecord(1, GameCanvas.easyMode ? 3 : 2, byteArrayOutputStream.toByteArray());
    }

    /**
     * Record 1 slot 1 is 29 bytes: 4 (version) + 4 booleans + 4 (volume) + 1 + 4 (high score) + 2
     * bytes + 2 booleans + 8 (two scores).
     */
    public static boolean saveSettings() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(settingsVersion);
            dataOutputStream.writeBoolean(soundEnabled);
            dataOutputStream.writeBoolean(vibrationEnabled);
            dataOutputStream.writeBoolean(hintsEnabled);
            dataOutputStream.writeBoolean(musicEnabled);
            dataOutputStream.writeInt(musicVolume);
            dataOutputStream.writeBoolean(firstRun);
            dataOutputStream.writeInt(highScore);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeByte(level);
            dataOutputStream.writeBoolean(paused);
            dataOutputStream.writeBoolean(gameOver);
            // the current score is kept separately for each mode
            if (GameCanvas.easyMode) {
                lastScoreB = GameCanvas.getConfig().score;
            } else {
                lastScoreA = GameCanvas.getConfig().score;
            }
            // Both per-mode scores are written regardless of the current mode. Only the one for
            // the active mode was refreshed just above.
            dataOutputStream.writeInt(lastScoreA);
            dataOutputStream.writeInt(lastScoreB);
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
            soundEnabled = dataInputStream.readBoolean();
            vibrationEnabled = dataInputStream.readBoolean();
            hintsEnabled = dataInputStream.readBoolean();
            musicEnabled = dataInputStream.readBoolean();
            musicVolume = dataInputStream.readInt();
            firstRun = dataInputStream.readBoolean();
            highScore = dataInputStream.readInt();
            difficulty = dataInputStream.readByte();
            level = dataInputStream.readByte();
            paused = dataInputStream.readBoolean();
            gameOver = dataInputStream.readBoolean();
            lastScoreA = dataInputStream.readInt();
            lastScoreB = dataInputStream.readInt();
            // Reached only after all fields were read. If the record is shorter than expected, the
            // EOFException skips this reset and leaves the remaining fields unchanged.
            GameCanvas.inDialog = false;
        } catch (IOException iOException) {
            // empty catch block
        }
    }

}
