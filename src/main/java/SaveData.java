/*
 * Turns the game state into byte arrays with DataOutputStream, stores them in record-store slots,
 * and reads the settings record back. saveGame always saves the settings first. It then writes the
 * player's statistics, every item with its optional parts, and the dialog queue into one buffer,
 * stored in slot 2 or 3 depending on GameEngine.hardMode. saveSettings writes the static fields of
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
     * Returns whatever RecordStorage.write reports for the game slot. The result of the preceding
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
            dataOutputStream.writeInt(GameEngine.getPlayer().score);
            dataOutputStream.writeInt(GameEngine.getPlayer().day);
            dataOutputStream.writeInt(GameEngine.getPlayer().hour);
            dataOutputStream.writeInt(GameEngine.getPlayer().minute);
            dataOutputStream.writeInt(GameEngine.getPlayer().cash);
            dataOutputStream.writeInt(GameEngine.getPlayer().debt);
            dataOutputStream.writeInt(GameEngine.getPlayer().reputation);
            dataOutputStream.writeInt(GameEngine.getPlayer().visitors);
            dataOutputStream.writeInt(GameEngine.getPlayer().staff);
            dataOutputStream.writeInt(GameEngine.getPlayer().wages);
            dataOutputStream.writeInt(GameEngine.getPlayer().rent);
            dataOutputStream.writeInt(GameEngine.getPlayer().upkeep);
            dataOutputStream.writeInt(GameEngine.getPlayer().earnings);
            dataOutputStream.writeInt(GameEngine.getPlayer().spending);
            dataOutputStream.writeBoolean(GameEngine.getPlayer().tutorialSeen);
            dataOutputStream.writeBoolean(GameEngine.getPlayer().bankrupt);
            dataOutputStream.writeInt(GameEngine.getPlayer().goalIndex);
            dataOutputStream.writeInt(GameEngine.getPlayer().goalProgress);
            dataOutputStream.writeInt(GameEngine.getPlayer().bestDay);
            dataOutputStream.writeInt(GameEngine.getPlayer().totalIncome);
            dataOutputStream.writeInt(GameEngine.getPlayer().totalSpending);
            dataOutputStream.writeInt(GameEngine.getPlayer().totalVisitors);
            dataOutputStream.writeInt(GameEngine.getPlayer().totalSales);
            dataOutputStream.writeInt(GameEngine.getPlayer().salesToday);
            dataOutputStream.writeInt(GameEngine.getPlayer().salesYesterday);
            dataOutputStream.writeInt(GameEngine.getPlayer().adBudget);
            dataOutputStream.writeInt(GameEngine.getPlayer().adDays);
            dataOutputStream.writeInt(GameEngine.getPlayer().priceLevel);
            dataOutputStream.writeInt(GameEngine.getPlayer().qualityLevel);
            dataOutputStream.writeInt(GameEngine.getPlayer().decorLevel);
            dataOutputStream.writeInt(GameEngine.getPlayer().securityLevel);
            dataOutputStream.writeInt(GameEngine.getPlayer().cleanliness);
            dataOutputStream.writeInt(GameEngine.getPlayer().satisfaction);
            dataOutputStream.writeInt(GameEngine.getPlayer().popularity);
            dataOutputStream.writeInt(GameEngine.getPlayer().eventTimer);
            dataOutputStream.writeInt(GameEngine.getPlayer().eventType);
            dataOutputStream.writeInt(GameEngine.getPlayer().weather);
            dataOutputStream.writeInt(GameEngine.getPlayer().season);
            dataOutputStream.writeInt(GameEngine.getPlayer().loanDays);
            dataOutputStream.writeInt(GameEngine.getPlayer().loanAmount);
            dataOutputStream.writeInt(GameEngine.getPlayer().savings);
            dataOutputStream.writeInt(GameEngine.getPlayer().taxDue);
            dataOutputStream.writeInt(GameEngine.getPlayer().taxDays);
            dataOutputStream.writeBoolean(GameEngine.getPlayer().eventActive);
            dataOutputStream.writeBoolean(GameEngine.getPlayer().endlessMode);
            // Every slot of the items array must hold an item, because its fields are dereferenced
            // directly. Each item contributes 75 fixed bytes: 1 + 8 + 5 for the type, position and
            // five bytes, 36 for nine ints, 5 for five booleans and 20 for five more ints. Its
            // parts follow.
            for (int i = 0; i < GameEngine.getPlayer().items.length; ++i) {
                Item item = GameEngine.getPlayer().items[i];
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
                Item.write(dataOutputStream, item.base);
                if (item.roof != null) {
                    Item.write(dataOutputStream, item.roof);
                }
                if (item.wall != null) {
                    Item.write(dataOutputStream, item.wall);
                }
                if (item.floor != null) {
                    Item.write(dataOutputStream, item.floor);
                }
                if (item.door != null) {
                    Item.write(dataOutputStream, item.door);
                }
                if (item.sign != null) {
                    Item.write(dataOutputStream, item.sign);
                }
                if (item.counter != null) {
                    Item.write(dataOutputStream, item.counter);
                }
                if (item.shelf != null) {
                    Item.write(dataOutputStream, item.shelf);
                }
                if (item.light != null) {
                    Item.write(dataOutputStream, item.light);
                }
                if (item.decor != null) {
                    Item.write(dataOutputStream, item.decor);
                }
            }
            // The entry count is written first so a reader knows how many entries follow. Each
            // entry's own length is not stored, only its ints.
            int count = GameEngine.dialogQueue.entries.size();
            dataOutputStream.writeInt(count);
            dataOutputStream.writeBoolean(GameEngine.dialogQueue.active);
            dataOutputStream.writeInt(GameEngine.dialogQueue.index);
            for (int i = 0; i < count; ++i) {
                // Entries are stored as int arrays. Each is written element by element in index
                // order.
                int[] entry = (int[]) GameEngine.dialogQueue.entries.elementAt(i);
                for (int j = 0; j < entry.length; ++j) {
                    dataOutputStream.writeInt(entry[j]);
                }
            }
        } catch (IOException iOException) {
            // empty catch block
        }
        // Hard mode saves into slot 3 and normal mode into slot 2, so each mode keeps its own
        // game. Whatever the buffer holds at this point is what gets stored.
        return RecordStorage.write(1, GameEngine.hardMode ? 3 : 2, byteArrayOutputStream.toByteArray());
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
            if (GameEngine.hardMode) {
                lastScoreB = GameEngine.getPlayer().score;
            } else {
                lastScoreA = GameEngine.getPlayer().score;
            }
            // Both per-mode scores are written regardless of the current mode. Only the one for
            // the active mode was refreshed just above.
            dataOutputStream.writeInt(lastScoreA);
            dataOutputStream.writeInt(lastScoreB);
        } catch (IOException iOException) {
            // empty catch block
        }
        return RecordStorage.write(1, 1, byteArrayOutputStream.toByteArray());
    }

    /**
     * Reads slot 1 back into the static fields. Nothing here reads the game slots.
     */
    public static void loadSettings() {
        // With no record 1, every field keeps the value it already has, either its static default
        // or a value set earlier.
        if (!RecordStorage.exists(1)) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(RecordStorage.read(1, 1));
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
            GameEngine.inDialog = false;
        } catch (IOException iOException) {
            // empty catch block
        }
    }

}
