import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Keep and resume, run inside the game and driven through its own loop: a level saved from the
 * pause menu and continued after a restart, the canvas hidden and shown again, the cheat keys, and
 * the splash check over the HUD. Levels are entered as the menus enter them (state 7, then state 9
 * with the level picked), keys go through Sprite.handleKeyInput as the canvas sends them. Each test
 * leaves the game on the title screen and the record stores as it found them.
 */
@RunWith(InEmulator.class)
public class KeepTest {

    private static final int LEVEL = 3;

    private interface Condition {
        boolean holds() throws Exception;
    }

    private byte[][] records;

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, new Class[0]);
        method.setAccessible(true);
        return method.invoke(target, new Object[0]);
    }

    private static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static GameCanvas gameScreen() throws Exception {
        return (GameCanvas) get(Sprite.class, "gameScreen");
    }

    private static Dialog dialog() throws Exception {
        return (Dialog) get(GameCanvas.class, "levelDialog");
    }

    /** The level's text box is open. */
    private static final Condition TEXT_OPEN = new Condition() {
        public boolean holds() throws Exception {
            return dialog().visible;
        }
    };

    private static long time() throws Exception {
        return ((Long) get(Sprite.class, "totalTime")).longValue();
    }

    /** Lets `n` frames of the game's loop pass. */
    private static void frames(int n) throws Exception {
        final long until = time() + n * 10;
        await("frames pass", new Condition() {
            public boolean holds() throws Exception {
                return time() > until;
            }
        });
    }

    private static int keyCode(int gameAction) throws Exception {
        return ((Canvas) get(Sprite.class, "gameCanvas")).getKeyCode(gameAction);
    }

    /** A key pressed and let go, as the canvas passes it on; then the frame that reads it. */
    private static void press(int keyCode) throws Exception {
        Sprite.handleKeyInput(keyCode, true);
        Sprite.handleKeyInput(keyCode, false);
        frames(2);
    }

    private static void awaitState(final int state) throws Exception {
        await("canvas state " + state, new Condition() {
            public boolean holds() {
                // read between frames: a frame that changes the state finishes its work first
                synchronized (Sprite.midlet) {
                    return GameCanvas.gameState == state;
                }
            }
        });
    }

    /**
     * The Play item (state 7, the level select; 8 for the second campaign), then `level` picked
     * there (state 9 loads it).
     */
    private static void enterLevel(int level, boolean easy) throws Exception {
        synchronized (Sprite.midlet) {
            gameScreen().changeState(easy ? 8 : 7);
        }
        awaitState(easy ? 3 : 2);
        synchronized (Sprite.midlet) {
            field(GameCanvas.class, "selectedLevel").setInt(null, level);
            gameScreen().changeState(9);
        }
        awaitState(4);
    }

    /** Reads every text the level queues, each closed with fire once it is open. */
    private static void dismissMessages() throws Exception {
        playUntil("the texts are read", new Condition() {
            public boolean holds() {
                return !GameCanvas.levelQueue.isRunning();
            }
        });
    }

    /** Plays on, reading any text that opens, until `condition` holds. */
    private static void playUntil(String what, Condition condition) throws Exception {
        Dialog dialog = dialog();
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            if (dialog.visible && !dialog.queue.isRunning()) {
                press(keyCode(Canvas.FIRE));
            }
            Thread.sleep(20);
        }
    }

    /** Back to the pause menu (unless it is up), down to Save, fire: the pause menu's own save. */
    private static void saveFromThePauseMenu() throws Exception {
        if (GameCanvas.gameState != 5) {
            press(field(Sprite.class, "rightSoftKeyCode").getInt(null));
            awaitState(5);
        }
        press(keyCode(Canvas.DOWN));
        await("Save is chosen", new Condition() {
            public boolean holds() {
                return CarouselMenu.selectedIndex == 1 && !CarouselMenu.spinning;
            }
        });
        final ActionQueue menuQueue = (ActionQueue) get(GameCanvas.class, "menuQueue");
        press(keyCode(Canvas.FIRE));
        await("the game is saved", new Condition() {
            public boolean holds() {
                return menuQueue.isRunning() && menuQueue.getParams()[1] == 570360135;
            }
        });
        // the "saved" text is read too
        final Dialog menuDialog = (Dialog) get(GameCanvas.class, "menuDialog");
        await("the text opens", new Condition() {
            public boolean holds() {
                return menuDialog.visible && !menuDialog.queue.isRunning();
            }
        });
        press(keyCode(Canvas.FIRE));
        await("the text is read", new Condition() {
            public boolean holds() {
                return !menuQueue.isRunning();
            }
        });
    }

    /** The Main menu item: the level is let go and the title world loads. */
    private static void toTitle() throws Exception {
        synchronized (Sprite.midlet) {
            gameScreen().changeState(6);
        }
        awaitState(1);
    }

    /**
     * What a restart leaves of the game: nothing but the record stores. The progress record is
     * read back as initGame reads it; then the saved level is picked again.
     */
    private static void restartAndContinue(int level, boolean easy) throws Exception {
        toTitle();
        synchronized (Sprite.midlet) {
            Field[] fields = SaveData.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                f.setAccessible(true);
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (f.getType() == byte.class) {
                    f.setByte(null, (byte) 0);
                } else {
                    f.setInt(null, 0);
                }
            }
            SaveData.loadSettings();
            // the panel's flags start off
            fields = GameHud.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == boolean.class && Modifier.isPublic(fields[i].getModifiers())) {
                    fields[i].setBoolean(null, false);
                }
            }
        }
        enterLevel(level, easy);
    }

    /** The level as a save must bring it back: its values, its places with their layers, its queue. */
    private static String levelState() throws Exception {
        StringBuffer s = new StringBuffer();
        GameConfig config = GameCanvas.getConfig();
        appendFields(s, config);
        for (int i = 0; i < config.entityCount; i++) {
            LevelEntity entity = config.entities[i];
            s.append("\nentity ").append(i);
            appendFields(s, entity);
            EntityPart[] parts = entity.parts;
            for (int p = 0; p < parts.length; p++) {
                // the frame it shows, or resumes at once the level goes on
                int frame = parts[p].applied ? parts[p].animation.frame : parts[p].frame;
                s.append(" [").append(parts[p].group).append(' ').append(parts[p].anim).append(' ')
                        .append(parts[p].sequence).append(' ').append(frame).append(']');
            }
        }
        s.append("\nqueue ").append(GameCanvas.levelQueue.busy).append(' ').append(GameCanvas.levelQueue.timer);
        for (int i = 0; i < GameCanvas.levelQueue.pending.size(); i++) {
            int[] step = (int[]) GameCanvas.levelQueue.pending.elementAt(i);
            s.append(" (").append(step[0]).append(' ').append(step[1]).append(' ').append(step[2]).append(')');
        }
        return s.toString();
    }

    /** Not level state: the time since the last order (and the bob it drives), the cursor's marks. */
    private static final String UNSAVED = " lifetime bobOffset hovered showLabel slot ";

    /** The object's own int, byte and boolean fields, name=value. */
    private static void appendFields(StringBuffer s, Object object) throws Exception {
        Field[] fields = object.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            if (!Modifier.isStatic(f.getModifiers()) && f.getType().isPrimitive()
                    && UNSAVED.indexOf(" " + f.getName() + " ") < 0) {
                f.setAccessible(true);
                s.append(' ').append(f.getName()).append('=').append(f.get(object));
            }
        }
    }

    @Before
    public void keepTheStores() throws Exception {
        // on the title (6 loads it), as the game starts or as another test left it
        if (GameCanvas.gameState != 1 && GameCanvas.gameState != 6) {
            toTitle();
        }
        awaitState(1);
        records = new byte[4][];
        for (int i = 1; i <= 3; i++) {
            records[i] = Sprite.readRecord(1, i);
        }
        records[0] = Sprite.readRecord(0, 1);
    }

    @After
    public void putBackTheStores() throws Exception {
        toTitle();
        Sprite.deleteStore(0);
        Sprite.deleteStore(1);
        for (int i = 1; i <= 3 && records[i] != null; i++) {
            Sprite.writeRecord(1, i, records[i]);
        }
        if (records[0] != null) {
            Sprite.writeRecord(0, 1, records[0]);
        }
        synchronized (Sprite.midlet) {
            SaveData.loadSettings();
        }
    }

    @Test
    public void aLevelInProgressContinuesAfterARestart() throws Exception {
        enterLevel(LEVEL, false);
        dismissMessages();
        final GameConfig config = GameCanvas.getConfig();
        int site = 0;
        while (config.entities[site].state != 2) {
            site++;
        }
        final LevelEntity lot = config.entities[site];
        synchronized (Sprite.midlet) {
            GameHud.place = lot;
            Method build = GameCanvas.class.getDeclaredMethod("startBuilding", new Class[] {byte.class, boolean.class});
            build.setAccessible(true);
            assertEquals(Integer.valueOf(0), build.invoke(null, new Object[] {Byte.valueOf((byte) 0), Boolean.FALSE}));
        }
        playUntil("the building goes up", new Condition() {
            public boolean holds() {
                return lot.progress > 1000;
            }
        });
        // '#' opens the objectives: the level stands still while a text is open
        press('#');
        await("the objectives are open", new Condition() {
            public boolean holds() throws Exception {
                return dialog().visible && GameCanvas.levelQueue.busy;
            }
        });
        saveFromThePauseMenu();
        String saved = levelState();
        byte unlockedLevel = SaveData.unlockedLevel;

        restartAndContinue(LEVEL, false);
        // the progress record came back
        assertTrue(SaveData.campaignSaved);
        assertEquals(LEVEL, SaveData.savedLevel);
        assertEquals(unlockedLevel, SaveData.unlockedLevel);
        // and the saved level over the level as it starts, its open text shown again
        await("the objectives are open again", TEXT_OPEN);
        assertEquals(saved, levelState());
        // the level goes on from there once the text is read: the job, put near its end, ends
        final LevelEntity building = config.entities[site];
        synchronized (Sprite.midlet) {
            building.progress = building.progressMax - 1;
        }
        playUntil("the building is finished", new Condition() {
            public boolean holds() {
                return building.state == 0;
            }
        });
        assertEquals(1, config.builtCount);
    }

    @Test
    public void aContinueGivesNothingTwiceAndKeepsEachCampaignsSlot() throws Exception {
        // a new player's first save, in the second campaign
        Sprite.deleteStore(1);
        enterLevel(1, true);
        dismissMessages();
        final GameConfig config = GameCanvas.getConfig();
        // workers hired on the panel (fire, right to tab 1, fire); the game is hidden just as they come
        Condition panelStill = new Condition() {
            public boolean holds() {
                return GameHud.open && !GameHud.sliding && !GameHud.scrolling;
            }
        };
        press(keyCode(Canvas.FIRE));
        await("the panel opens", panelStill);
        for (int i = 0; i < 4 && GameHud.tab != 1; i++) {
            press(keyCode(Canvas.RIGHT));
            await("the tab turns", panelStill);
        }
        assertEquals(1, GameHud.tab);
        press(keyCode(Canvas.FIRE));
        assertTrue(config.hiring);
        synchronized (Sprite.midlet) {
            // on their way: they come within a frame
            config.hireTime = 1;
        }
        playUntil("the workers come", new Condition() {
            public boolean holds() {
                return GameHud.pulsing;
            }
        });
        Canvas canvas = (Canvas) get(Sprite.class, "gameCanvas");
        call(canvas, "hideNotify");
        call(canvas, "showNotify");
        saveFromThePauseMenu();
        assertNotNull(Sprite.readRecord(1, 3));
        int workers = config.workers;
        final int elapsed = config.elapsed;

        restartAndContinue(1, true);
        assertTrue(config.elapsed >= elapsed);
        playUntil("the level goes on", new Condition() {
            public boolean holds() {
                return !config.hiring && config.elapsed > elapsed + 500;
            }
        });
        assertEquals(workers, config.workers);
        // the objectives, read before the save, open again with '#'
        press('#');
        await("the objectives open", TEXT_OPEN);
    }

    @Test
    public void hidingTheCanvasPausesAndShowingResumes() throws Exception {
        Field player = field(OptionFlags.class, "currentPlayer");
        Canvas canvas = (Canvas) get(Sprite.class, "gameCanvas");
        assertFalse("Glu-Ignore-Notify: false", Sprite.ignoreNotify);
        // the level select's music stops while hidden and starts again when shown
        synchronized (Sprite.midlet) {
            gameScreen().changeState(7);
        }
        awaitState(2);
        assertNotNull(player.get(null));
        call(canvas, "hideNotify");
        assertTrue(Sprite.paused);
        assertNull(player.get(null));
        call(canvas, "showNotify");
        assertFalse(Sprite.paused);
        assertNotNull(player.get(null));

        enterLevel(1, false);
        dismissMessages();
        final GameConfig config = GameCanvas.getConfig();
        final int elapsed = config.elapsed;
        call(canvas, "hideNotify");
        // the pause menu comes up and the loop stops
        assertEquals(5, GameCanvas.gameState);
        assertNull(player.get(null));
        await("the loop stops", new Condition() {
            public boolean holds() throws Exception {
                return get(Sprite.class, "runningThread") == null;
            }
        });
        call(canvas, "showNotify");
        frames(3);
        assertEquals(5, GameCanvas.gameState);
        // Resume: the level goes on where it was
        assertEquals(0, CarouselMenu.selectedIndex);
        press(keyCode(Canvas.FIRE));
        awaitState(4);
        assertEquals(1, config.level);
        await("the level goes on", new Condition() {
            public boolean holds() {
                return config.elapsed > elapsed;
            }
        });

        // with Glu-Ignore-Notify the canvas takes no notice
        Sprite.ignoreNotify = true;
        try {
            call(canvas, "hideNotify");
            assertFalse(Sprite.paused);
            assertEquals(4, GameCanvas.gameState);
        } finally {
            Sprite.ignoreNotify = false;
        }
    }

    @Test
    public void cheatKeysWorkOnlyWhenTheJadEnablesThem() throws Exception {
        assertFalse("Glu-Cheats-Enable: false", Sprite.cheatsEnabled);
        enterLevel(LEVEL, false);
        dismissMessages();
        // with the objectives open the level stands still: only the keys change it
        press('#');
        await("the objectives are open", TEXT_OPEN);
        GameConfig config = GameCanvas.getConfig();
        byte unlockedLevel = SaveData.unlockedLevel;
        String before = resources(config);
        press('6');
        press('7');
        press('8');
        press('9');
        assertEquals(before, resources(config));
        assertEquals(unlockedLevel, SaveData.unlockedLevel);
        assertEquals(0, ((Byte) get(GameCanvas.class, "phase")).byteValue());

        Sprite.cheatsEnabled = true;
        try {
            int money = config.money;
            int materials = config.materials;
            int workers = config.workers;
            int capacity = config.workerCapacity;
            int timeLeft = config.timeLeft;
            press('7');
            assertEquals(money + 100000, config.money);
            assertEquals(materials + 5000, config.materials);
            assertEquals(Math.min(workers + 2, 50), config.workers);
            assertEquals(Math.min(capacity + 2, 50), config.workerCapacity);
            press('6');
            assertEquals(timeLeft - 100000, config.timeLeft);
            press('8');
            assertEquals(34, SaveData.unlockedLevel);
            press('9');
            assertEquals(2, ((Byte) get(GameCanvas.class, "phase")).byteValue());
        } finally {
            Sprite.cheatsEnabled = false;
            SaveData.unlockedLevel = unlockedLevel;
        }
    }

    private static String resources(GameConfig config) {
        return config.money + " " + config.materials + " " + config.workers + "/" + config.workerCapacity + " "
                + config.timeLeft;
    }

    @Test
    public void theHudDrawsOnlyOnceTheSplashHasRun() throws Exception {
        enterLevel(1, false);
        Field elapsedMs = field(GameCanvas.class, "elapsedMs");
        long splash = elapsedMs.getLong(null);
        synchronized (Sprite.midlet) {
            assertFalse(GameCanvas.isHashMismatch0());
            GameHud hud = (GameHud) get(GameCanvas.class, "hud");
            // the HUD panel open
            GameHud.open = true;
            GameHud.sliding = false;
            assertTrue(paints(hud));
            // as if the splash had not run its course
            elapsedMs.setLong(null, splash - 64);
            try {
                assertTrue(GameCanvas.isHashMismatch0());
                assertFalse(paints(hud));
            } finally {
                elapsedMs.setLong(null, splash);
            }
            GameHud.open = false;
        }
    }

    /** True when the HUD puts anything on a blank screen. */
    private static boolean paints(GameHud hud) throws Exception {
        Image image = Image.createImage(Sprite.screenWidth, Sprite.screenHeight);
        int[] before = new int[Sprite.screenWidth * Sprite.screenHeight];
        image.getRGB(before, 0, Sprite.screenWidth, 0, 0, Sprite.screenWidth, Sprite.screenHeight);
        hud.paint(image.getGraphics());
        int[] after = new int[before.length];
        image.getRGB(after, 0, Sprite.screenWidth, 0, 0, Sprite.screenWidth, Sprite.screenHeight);
        for (int i = 0; i < after.length; i++) {
            if (after[i] != before[i]) {
                return true;
            }
        }
        return false;
    }
}
