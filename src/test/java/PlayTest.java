/*
 * Drives the running game from JUnit the way a player would, by feeding key events and watching
 * the game's static state through reflection. press hands a key to Sprite.handleKeyInput and waits
 * for the game loop to take it. until polls a condition, closing level texts on the way, and
 * confirms the result under the Sprite.midlet lock. state, choose, slide and play build the menu
 * and level-select steps from those two. Each test changes game objects only while holding that
 * lock, and setup and teardown snapshot and restore every field SaveData declares.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A player's way through the campaigns, driven with the phone's keys in the running game: the
 * title menu, the level select of each campaign, a level won and lost, the pause menu. Each test
 * starts and ends on the title menu and puts the campaign progress back as it found it.
 */
@RunWith(InEmulator.class)
public class PlayTest {

    /** MicroEmulator's key codes: the arrows, select (fire) and the right soft key (back). */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    /**
     * Every field SaveData declares: toTitle copies their values into saved and restore writes
     * them back, so progress one test changes is not seen by the next.
     */
    private final Field[] progress = SaveData.class.getDeclaredFields();
    private final Object[] saved = new Object[progress.length];

    /**
     * Reads a static field even when it is private; setAccessible lifts the access check and the
     * null receiver works because the field is static.
     */
    private static Object get(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Calls GameCanvas's method `name` on the running canvas (the caller holds the frame lock). */
    private static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // The receiver is the canvas held in Sprite's static gameCanvas field, so the method acts
        // on the live game.
        return m.invoke(get(Sprite.class, "gameCanvas"), args);
    }

    /**
     * The phase goes in as a byte because getDeclaredMethod matches the exact primitive parameter
     * type; an int class would not find runPhase.
     */
    private static void runPhase(int phase) throws Exception {
        call("runPhase", new Class[] {byte.class}, new Object[] {Byte.valueOf((byte) phase)});
    }

    /**
     * The place to build on is handed over through the static GameHud.place before the call. The
     * unboxed result is returned, and the win test expects 0 from it for each of its two places.
     */
    private static int build(LevelEntity lot) throws Exception {
        GameHud.place = lot;
        return ((Integer) call("startBuilding", new Class[] {byte.class, boolean.class},
                new Object[] {Byte.valueOf((byte) 0), Boolean.FALSE})).intValue();
    }

    private static int phase() throws Exception {
        return ((Byte) get(GameCanvas.class, "phase")).intValue();
    }

    /** The key goes down and up; returns once the frame that read it has run. */
    private static void press(int key) throws Exception {
        // A down and an up make one full press; pendingInput is then polled every 10 ms, at most
        // 500 times (about 5 s), until it reads 0.
        Sprite.handleKeyInput(key, true);
        Sprite.handleKeyInput(key, false);
        Field pending = Sprite.class.getDeclaredField("pendingInput");
        pending.setAccessible(true);
        for (int t = 0; t < 500 && pending.getInt(null) != 0; t++) {
            Thread.sleep(10);
        }
        // The empty block does nothing but take the lock: it waits out a frame that still holds
        // it, and the lock also makes that frame's writes visible to this thread.
        synchronized (Sprite.midlet) {
        }
    }

    private interface Cond {
        boolean holds() throws Exception;
    }

    /** Waits for c; a text of the level that waits for fire is closed meanwhile. */
    private static void until(String what, Cond c) throws Exception {
        // The dialog is fetched once, so the same object is watched through the whole wait.
        Dialog box = (Dialog) get(GameCanvas.class, "levelDialog");
        // The condition is tried up to 3000 times, 10 ms apart, so a wait gives up after about 30
        // s; these checks run without the lock.
        for (int t = 0; t < 3000 && !c.holds(); t++) {
            // In state 4 a visible level dialog whose queue has stopped running is waiting for
            // fire, so it is closed here; otherwise a wait that spans a level text would never
            // end.
            if (GameCanvas.gameState == 4 && box.visible && !box.queue.isRunning()) {
                press(FIRE);
            }
            Thread.sleep(10);
        }
        // The condition is checked once more under the lock because the unlocked check may have
        // read it mid-frame; the message carries state and phase to show where a failing wait
        // stopped.
        synchronized (Sprite.midlet) {
            // the frame that made it true has ended
            assertTrue(what + " (state " + GameCanvas.gameState + ", phase " + phase() + ")", c.holds());
        }
    }

    private static void state(final int state) throws Exception {
        until("game state " + state, new Cond() {
            public boolean holds() {
                // && binds tighter than ||, so this reads (state != 1 && state != 5) || (shown &&
                // !spinning). For states 1 and 5 the carousel must also be shown and stopped, not
                // only switched to.
                return GameCanvas.gameState == state
                        && (state != 1 && state != 5 || CarouselMenu.shown && !CarouselMenu.spinning);
            }
        });
    }

    /** Moves the title menu to the item with text id `id` and fires it. */
    private static void choose(int id) throws Exception {
        // At most 12 DOWN presses, each followed by state(1) so the spin has ended before the
        // selection is read again. If the id is not reached, FIRE still fires whatever item is
        // selected.
        for (int n = 0; n < 12 && CarouselMenu.getSelectedItemId() != id; n++) {
            press(DOWN);
            state(1);
        }
        press(FIRE);
    }

    private static void slide(int key) throws Exception {
        press(key);
        until("slide ends", new Cond() {
            public boolean holds() throws Exception {
                // The private flag is read again on each poll, so the wait ends on the first check
                // after the slide stops.
                return !((Boolean) get(LevelSelectScreen.class, "sliding")).booleanValue();
            }
        });
    }

    /** From the level select: fire starts the chosen level; returns when it plays. */
    private static GameConfig play() throws Exception {
        press(FIRE);
        until("the level plays", new Cond() {
            public boolean holds() throws Exception {
                // The level counts as playing only in state 4, with the level text closed and
                // nothing pending in levelQueue. The config is read after that.
                return GameCanvas.gameState == 4 && !((Dialog) get(GameCanvas.class, "levelDialog")).visible
                        && GameCanvas.levelQueue.pending.size() == 0;
            }
        });
        return GameCanvas.getConfig();
    }

    @Before
    public void toTitle() throws Exception {
        // Under the lock no frame runs between leaving a non-title state and taking the snapshot.
        // The snapshot is taken after that change and before the test writes anything.
        synchronized (Sprite.midlet) {
            if (GameCanvas.gameState != 1) {
                call("changeState", new Class[] {int.class}, new Object[] {Integer.valueOf(6)});
            }
            for (int i = 0; i < progress.length; i++) {
                progress[i].setAccessible(true);
                saved[i] = progress[i].get(null);
            }
        }
        state(1);
    }

    @After
    public void restore() throws Exception {
        synchronized (Sprite.midlet) {
            for (int i = 0; i < progress.length; i++) {
                progress[i].set(null, saved[i]);
            }
            // secondCampaign lives in GameCanvas, not SaveData, so the snapshot does not cover it.
            GameCanvas.secondCampaign = false;
        }
    }

    @Test
    public void newGameOpensTheLevelSelect() throws Exception {
        // unlockedLevel is 1, so per the comment below indexes 0 and 1 are open; selectedIndex 1
        // is the furthest one and currentLevel 0 is the first chapter.
        SaveData.unlockedLevel = 1;
        choose(570360425);
        state(2);
        // levels 1 and 2 are open, the furthest is chosen; 3 is locked
        assertEquals(0, LevelSelectScreen.currentLevel);
        assertEquals(1, LevelSelectScreen.selectedIndex);
        press(DOWN);
        assertEquals(0, LevelSelectScreen.selectedIndex);
        press(UP);
        assertEquals(1, LevelSelectScreen.selectedIndex);
        // chapter 2 is locked: fire does nothing there
        slide(RIGHT);
        // RIGHT moves currentLevel from 0 to 1.
        assertEquals(1, LevelSelectScreen.currentLevel);
        press(FIRE);
        assertFalse(LevelSelectScreen.levelChosen);
        slide(LEFT);
        assertEquals(0, LevelSelectScreen.currentLevel);
        press(BACK);
        state(1);
        assertFalse(GameCanvas.secondCampaign);
    }

    @Test
    public void aWinUnlocksTheNextLevel() throws Exception {
        SaveData.unlockedLevel = 0;
        choose(570360425);
        state(2);
        final GameConfig config = play();
        assertEquals(0, config.level);
        // The first three entities of level index 0; a and b are built and c is cleared.
        final LevelEntity a = config.entities[0], b = config.entities[1], c = config.entities[2];
        synchronized (Sprite.midlet) {
            // level 1's goal: two buildings; a third place is being cleared meanwhile
            assertEquals(0, build(a));
            assertEquals(0, build(b));
            // both jobs end within a frame
            a.progress = a.progressMax - 1;
            b.progress = b.progressMax - 1;
            // Everything in this block is written under one lock, so the next frame sees the two
            // builds and c's work start together.
            c.setOrder((byte) 11, 0, false);
            c.startWork(20);
        }
        until("two built", new Cond() {
            public boolean holds() {
                return config.builtCount == 2;
            }
        });
        // builtCount has reached 2, yet result stays 0 while c's work runs.
        assertEquals("no win while a place is cleared", 0, config.result);
        synchronized (Sprite.midlet) {
            // Setting c's progress to its maximum ends the clearing on the next frame; the wait
            // then watches ItemStore.pending.
            a.setOrder((byte) 6, 0, false);
            c.progress = c.progressMax;
        }
        until("the clearing ends, a demand waits", new Cond() {
            public boolean holds() {
                return ItemStore.pending;
            }
        });
        // c's state is 2 after the clearing, and result still stays 0 while the demand waits.
        assertEquals(2, c.state);
        assertEquals("no win while a demand waits", 0, config.result);
        synchronized (Sprite.midlet) {
            // With this order on a, the game goes on to phase 2, the win.
            a.setOrder((byte) 0, 0, false);
        }
        until("the win", new Cond() {
            public boolean holds() throws Exception {
                return phase() == 2;
            }
        });
        // A win on level index 0 sets result to 1 and moves unlockedLevel from 0 to 1.
        assertEquals(1, config.result);
        assertEquals(1, SaveData.unlockedLevel);
        // fire closes the result texts; the level select opens on the new level
        state(2);
        assertEquals(1, LevelSelectScreen.selectedIndex);
        press(BACK);
        state(1);
    }

    @Test
    public void theClockLosesFromLevelFour() throws Exception {
        // With unlockedLevel 3 the level select opens with currentLevel 1 and selectedIndex 0.
        SaveData.unlockedLevel = 3;
        choose(570360425);
        state(2);
        assertEquals(1, LevelSelectScreen.currentLevel);
        assertEquals(0, LevelSelectScreen.selectedIndex);
        final GameConfig config = play();
        assertEquals(3, config.level);
        synchronized (Sprite.midlet) {
            // Under the lock the level is changed to index 2 with one tick left. The clock keeps
            // falling past zero to below -200, but result stays 0.
            config.level = 2;
            config.timeLeft = 1;
        }
        until("the clock runs out on level 3", new Cond() {
            public boolean holds() {
                return config.timeLeft < -200;
            }
        });
        assertEquals("levels 1-3 are not lost on time", 0, config.result);
        synchronized (Sprite.midlet) {
            // Level index 3 in the second campaign: timeLeft stays at 1 while elapsed runs more
            // than 200 past its value from before the wait.
            config.level = 3;
            GameCanvas.secondCampaign = true;
            config.timeLeft = 1;
        }
        final int elapsed = config.elapsed;
        until("time passes", new Cond() {
            public boolean holds() {
                return config.elapsed > elapsed + 200;
            }
        });
        assertEquals("the second campaign has no clock", 1, config.timeLeft);
        assertEquals(0, config.result);
        synchronized (Sprite.midlet) {
            // Clearing the flag lets the remaining tick run out: phase 3, result 2, and
            // unlockedLevel stays at 3.
            GameCanvas.secondCampaign = false;
        }
        until("the loss", new Cond() {
            public boolean holds() throws Exception {
                return phase() == 3;
            }
        });
        assertEquals(2, config.result);
        assertEquals(3, SaveData.unlockedLevel);
        state(2);
        press(BACK);
        state(1);
    }

    @Test
    public void winAndUnlockRules() throws Exception {
        // The win phase is run directly under the lock, without keys, against whatever config the
        // title menu holds.
        GameConfig config = GameCanvas.getConfig();
        int was = config.level;
        synchronized (Sprite.midlet) {
            try {
                // a level before the furthest: no unlock
                config.level = 0;
                SaveData.unlockedLevel = 2;
                runPhase(2);
                assertEquals(2, SaveData.unlockedLevel);
                // the last level ends the campaign and stays the furthest
                config.level = 34;
                SaveData.unlockedLevel = 34;
                runPhase(2);
                assertEquals(34, SaveData.unlockedLevel);
                assertTrue(SaveData.campaignFinished);
                // the second campaign's last level, too
                GameCanvas.secondCampaign = true;
                // Second-campaign level 5 equal to secondUnlockedLevel 5 likewise stays at 5 and
                // sets secondCampaignFinished.
                config.level = 5;
                SaveData.secondUnlockedLevel = 5;
                runPhase(2);
                assertEquals(5, SaveData.secondUnlockedLevel);
                assertTrue(SaveData.secondCampaignFinished);
            } finally {
                // The finally block puts back the flag and the level, runs phase 0 and clears
                // levelQueue, dropping what the win phases queued, even when an assertion fails.
                GameCanvas.secondCampaign = false;
                config.level = was;
                runPhase(0);
                GameCanvas.levelQueue.clear();
            }
        }
    }

    @Test
    public void secondCampaign() throws Exception {
        SaveData.unlockedLevel = 2;
        SaveData.secondUnlockedLevel = 0;
        // With unlockedLevel 2 this item only shows a message in menuDialog and the state stays 1.
        // After unlockedLevel becomes 3, FIRE on the same item opens state 3.
        choose(570360426);
        final Dialog box = (Dialog) get(GameCanvas.class, "menuDialog");
        until("the lock message", new Cond() {
            public boolean holds() {
                return box.visible && !box.queue.isRunning();
            }
        });
        assertEquals(1, GameCanvas.gameState);
        press(FIRE);
        state(1);
        SaveData.unlockedLevel = 3;
        press(FIRE);
        state(3);
        assertTrue(GameCanvas.secondCampaign);
        assertEquals(0, LevelSelectScreen.currentLevel);
        slide(RIGHT);
        press(FIRE);
        assertFalse("easy level 2 is locked", LevelSelectScreen.levelChosen);
        slide(LEFT);
        final GameConfig config = play();
        assertEquals(0, config.level);
        // The level starts with secondStartMaterials[0]; setting totalIncome to incomeTargets[0]
        // brings the win.
        assertEquals(Sprite.secondStartMaterials[0], config.materials);
        synchronized (Sprite.midlet) {
            config.totalIncome = Sprite.incomeTargets[0];
        }
        until("the win", new Cond() {
            public boolean holds() throws Exception {
                return phase() == 2;
            }
        });
        // secondUnlockedLevel goes from 0 to 1, and the level select then opens with currentLevel
        // 1.
        assertEquals(1, SaveData.secondUnlockedLevel);
        state(3);
        assertEquals(1, LevelSelectScreen.currentLevel);
        press(BACK);
        state(1);
        assertFalse(GameCanvas.secondCampaign);
    }

    @Test
    public void pauseMenu() throws Exception {
        SaveData.unlockedLevel = 0;
        choose(570360425);
        state(2);
        play();
        // BACK during play opens state 5, and its first selected item is 570360119.
        press(BACK);
        state(5);
        assertEquals(570360119, CarouselMenu.getSelectedItemId());
        press(FIRE);
        state(4);
        press(BACK);
        state(5);
        // Four DOWN presses, each waiting for the carousel to settle, move the selection to
        // 570360427.
        for (int n = 0; n < 4; n++) {
            press(DOWN);
            state(5);
        }
        assertEquals(570360427, CarouselMenu.getSelectedItemId());
        press(FIRE);
        assertEquals(5, CarouselMenu.menuMode);
        press(UP);
        state(5);
        assertEquals(570360123, CarouselMenu.getSelectedItemId());
        press(FIRE);
        assertEquals(4, CarouselMenu.menuMode);
        press(DOWN);
        state(5);
        assertEquals(570360122, CarouselMenu.getSelectedItemId());
        press(FIRE);
        // "No" keeps the level
        assertEquals(570360128, CarouselMenu.getSelectedItemId());
        press(FIRE);
        assertEquals(4, CarouselMenu.menuMode);
        // After "No" the game stays in state 5 with menuMode 4.
        assertEquals(5, GameCanvas.gameState);
        press(FIRE);
        press(DOWN);
        state(5);
        assertEquals(570360127, CarouselMenu.getSelectedItemId());
        // Firing this item returns the game to the title menu, state 1.
        press(FIRE);
        state(1);
    }
}
