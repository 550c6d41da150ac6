import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the level state rests on (GameConfig, LevelEntity), run inside the game: a level is
 * loaded from the resource pack by GameCanvas's own loadLevel, then the short-of-resources results,
 * serving a demand, the countdowns and clearing a place are checked on it. Each test holds the
 * game's frame lock (Sprite.midlet), so the game's loop does not run between its steps.
 */
@RunWith(InEmulator.class)
public class GameModelTest {

    /** Level 1 of the normal campaign: 6 lots, 3 worn buildings of type 0 at level 1. */
    private static final int LEVEL = 1;

    private static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /** Loads LEVEL as a mission load does (the caller holds the frame lock). */
    private static GameConfig load() throws Exception {
        GameCanvas.secondCampaign = false;
        call("loadLevel", new Class[] {int.class}, new Object[] {Integer.valueOf(LEVEL)});
        return GameCanvas.getConfig();
    }

    private static LevelEntity first(GameConfig config, int state) {
        for (int i = 0; i < config.entityCount; i++) {
            if (config.entities[i].state == state) {
                return config.entities[i];
            }
        }
        return null;
    }

    private static int startBuilding(int id) throws Exception {
        return ((Integer) call("startBuilding", new Class[] {byte.class, boolean.class},
                new Object[] {Byte.valueOf((byte) id), Boolean.FALSE})).intValue();
    }

    private static int tryUpgrade() throws Exception {
        return ((Integer) call("tryUpgrade", new Class[0], new Object[0])).intValue();
    }

    private static void runUntilIdle(LevelEntity entity) {
        for (int t = 0; t < 200 && entity.state >= 8 && entity.state <= 12; t++) {
            entity.update(100);
        }
    }

    @Test
    public void levelStreamFillsTheState() throws Exception {
        synchronized (Sprite.midlet) {
            GameConfig config = load();
            assertEquals(LEVEL, config.level);
            assertEquals(9, config.entityCount);
            assertEquals(6, config.countInState((byte) 2));
            assertEquals(3, config.count(7, 1, 0));
            assertEquals(1, config.entities[6].level);
            assertEquals(275, config.entities[0].x);
            assertEquals(310, config.entities[0].y);
            assertEquals(4, config.decorationCount);
            assertEquals(0, config.markerCount);
            assertEquals(Sprite.startMoney[LEVEL], config.money);
            assertEquals(Sprite.startMaterials[LEVEL], config.materials);
            assertEquals(Sprite.startWorkers[LEVEL], config.workers);
            assertEquals(config.workers, config.workerCapacity);
            assertEquals(0, config.result);
            // nothing at work yet: the worn buildings earn nothing
            assertEquals(0, config.getIncome());
            assertEquals(0, config.brokenCount);
        }
    }

    @Test
    public void buildAndServeCheckWhatIsShort() throws Exception {
        synchronized (Sprite.midlet) {
            GameConfig config = load();
            LevelEntity lot = first(config, 2);
            GameHud.place = lot;
            // building 5 unlocks at a later level
            assertEquals(7, startBuilding(5));
            config.workerCapacity = 0;
            assertEquals(2, startBuilding(0));
            config.workerCapacity = 3;
            config.workers = 0;
            assertEquals(3, startBuilding(0));
            config.workers = 3;
            config.materials = MenuTables.buildingMaterials[0] - 1;
            assertEquals(4, startBuilding(0));
            assertEquals(2, lot.state);
            assertEquals(3, config.workers);
            assertEquals(MenuTables.buildingMaterials[0] - 1, config.materials);
            GameHud.place = null;
            assertEquals(12, startBuilding(0));

            LevelEntity worn = first(config, 7);
            GameHud.place = worn;
            config.materials = 0;
            config.workers = 0;
            assertEquals(5, tryUpgrade());
            config.workers = 3;
            assertEquals(4, tryUpgrade());
            config.materials = 100000;
            config.workers = 0;
            assertEquals(2, tryUpgrade());
            assertEquals(7, worn.state);
            config.workers = 3;
            assertEquals(0, tryUpgrade());
            assertEquals(8, worn.state);
            assertEquals(3 - worn.workAmount, config.workers);
            // a demand is served with materials from the 15..2000 table, not the 3000..15000 one
            assertEquals(100000 - MenuTables.upgradeMaterials[0][1], config.materials);
            runUntilIdle(worn);
            assertEquals(2, worn.level);
            assertEquals(0, worn.state);
            assertEquals(1, config.servedCount);
            assertEquals(3, config.workers);
            // at its top level (the row's first -1) a served demand raises it no further
            worn.level = 4;
            assertEquals(0, tryUpgrade());
            runUntilIdle(worn);
            assertEquals(4, worn.level);
        }
    }

    @Test
    public void countdownsLapse() throws Exception {
        synchronized (Sprite.midlet) {
            GameConfig config = load();
            LevelEntity worn = first(config, 7);
            assertEquals(30, worn.countdown);
            for (int s = 0; s < 30; s++) {
                worn.secondPassed();
            }
            // worn for its 30 s: it breaks
            assertEquals(4, worn.state);
            assertEquals(1, config.brokenCount);
            assertEquals(30, worn.countdown);
            for (int s = 0; s < 30; s++) {
                worn.secondPassed();
            }
            // broken for its 30 s: it is lost
            assertEquals(3, worn.state);
            assertEquals(-1, worn.countdown);
            assertEquals(1, config.countInState((byte) 3));

            LevelEntity other = first(config, 7);
            other.setOrder((byte) 0, 0, false);
            other.setOrder((byte) 13, 12345, false);
            assertEquals(12345, other.saleValue);
            assertEquals(1, config.tradedCount);
            for (int s = 0; s < 20; s++) {
                other.secondPassed();
            }
            // an offer not taken is withdrawn: the place stays up for sale
            assertEquals(5, other.state);
            assertEquals(other, config.findIdle(5));
            assertNull(config.findIdle(6));
        }
    }

    @Test
    public void clearingTurnsAPlaceBackIntoALot() throws Exception {
        synchronized (Sprite.midlet) {
            GameConfig config = load();
            LevelEntity worn = first(config, 7);
            worn.setOrder((byte) 0, 0, false);
            GameHud.place = worn;
            int workers = config.workers;
            assertEquals(0, ((Integer) call("startClearing", new Class[] {boolean.class},
                    new Object[] {Boolean.FALSE})).intValue());
            assertEquals(11, worn.state);
            assertEquals(workers - MenuTables.buildingClearWorkers[0], config.workers);
            runUntilIdle(worn);
            assertEquals(2, worn.state);
            assertEquals(0, worn.category);
            assertFalse(worn.active);
            assertEquals(1, config.clearedCount);
            assertEquals(workers, config.workers);
            assertEquals(7, config.countOwned(0, 0));
        }
    }
}
