import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * A level as the player plays it: the game's own loop runs, the test presses the keys
 * (Sprite.handleKeyInput, as the canvas does) and waits for what the game shows. A level is
 * entered as the level select enters it (state 9 loads it step by step, then state 4), and left
 * as the pause menu's quit does (state 6, back to the title).
 */
@RunWith(InEmulator.class)
public class InLevelTest {

    private static final int STAR = 42;
    private static final int POUND = 35;

    private abstract static class Until {
        abstract boolean met() throws Exception;
    }

    private static Object get(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Dialog dialog() throws Exception {
        return (Dialog) get(GameCanvas.class, "levelDialog");
    }

    private static SpeechBubble banner() throws Exception {
        return (SpeechBubble) get(GameCanvas.class, "levelBanner");
    }

    private static void await(String what, Until until) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Object lock = Sprite.midlet;
            if (lock != null) {
                synchronized (lock) {
                    if (until.met()) {
                        return;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The phone's key code of a game action (Canvas.FIRE, Canvas.RIGHT ...). */
    private static int key(int action) {
        return ((Canvas) Display.getDisplay(Sprite.midlet).getCurrent()).getKeyCode(action);
    }

    /** Toggles the panel once it has come to rest and no dialog covers it. */
    private static void togglePanel() throws Exception {
        await("the panel to rest", new Until() {
            boolean met() throws Exception {
                return !GameHud.sliding && !dialog().visible && !dialog().queue.isRunning();
            }
        });
        press(STAR);
    }

    private static void press(int keyCode) {
        synchronized (Sprite.midlet) {
            Sprite.handleKeyInput(keyCode, true);
            Sprite.handleKeyInput(keyCode, false);
        }
    }

    /** The text the dialog shows (its queue step's message id), 0 when none. */
    private static int shown() throws Exception {
        ActionQueue queue = GameCanvas.levelQueue;
        return dialog().visible && queue.busy ? queue.getParams()[1] : 0;
    }

    private static void awaitDialog() throws Exception {
        await("a dialog", new Until() {
            boolean met() throws Exception {
                return dialog().visible && !dialog().queue.isRunning();
            }
        });
    }

    private static void dismiss() throws Exception {
        awaitDialog();
        press(key(Canvas.FIRE));
        await("the dialog to close", new Until() {
            boolean met() throws Exception {
                return !dialog().visible && !dialog().queue.isRunning();
            }
        });
    }

    /** Closes every text the level queued; returns the step codes seen (5 text, 7 objectives). */
    private static String dismissAll() throws Exception {
        StringBuffer codes = new StringBuffer();
        while (true) {
            await("the next text or none", new Until() {
                boolean met() throws Exception {
                    return dialog().visible && !dialog().queue.isRunning() || !GameCanvas.levelQueue.isRunning();
                }
            });
            synchronized (Sprite.midlet) {
                if (!dialog().visible) {
                    return codes.toString();
                }
                codes.append(GameCanvas.levelQueue.getParams()[0]);
            }
            dismiss();
        }
    }

    /** Enters normal level i as the level select does, and waits for its first text. */
    private static GameConfig enter(int level) throws Exception {
        await("the game to run (title, level select or a level)", new Until() {
            boolean met() {
                return Sprite.gameState >= 100 && GameCanvas.gameState >= 1 && GameCanvas.gameState <= 5;
            }
        });
        synchronized (Sprite.midlet) {
            GameCanvas.secondCampaign = false;
            set(GameCanvas.class, "selectedLevel", new Integer(level));
            set(GameCanvas.class, "initialized", Boolean.FALSE);
            set(GameCanvas.class, "levelLoadFrame", new Integer(0));
            ((GameCanvas) get(Sprite.class, "gameScreen")).changeState(9);
        }
        awaitDialog();
        assertEquals(4, GameCanvas.gameState);
        assertEquals(level, GameCanvas.getConfig().level);
        return GameCanvas.getConfig();
    }

    /** Quits to the title, as the pause menu does, and waits for it. */
    private static void leave() throws Exception {
        synchronized (Sprite.midlet) {
            ((GameCanvas) get(Sprite.class, "gameScreen")).changeState(6);
        }
        await("the title", new Until() {
            boolean met() {
                return GameCanvas.gameState == 1;
            }
        });
    }

    /** Puts the cursor at board position (x, y), as the keys do. */
    private static void cursorTo(int x, int y) throws Exception {
        synchronized (Sprite.midlet) {
            Sprite.setCamera(x, y);
            Board view = (Board) get(GameCanvas.class, "board");
            // the hover test reads the cursor's view position that the level's paint stores
            Sprite.cameraOffsetX = Sprite.cameraX - view.getX();
            Sprite.cameraOffsetY = Sprite.cameraY - view.getY();
        }
    }

    private static void pointAt(final LevelEntity place) throws Exception {
        cursorTo(place.x, place.y);
        await("the cursor on the place", new Until() {
            boolean met() {
                return place.hovered;
            }
        });
    }

    private static void pressInHud(int keyCode, final Until until) throws Exception {
        await("the panel to rest", new Until() {
            boolean met() {
                return GameHud.open && !GameHud.sliding && !GameHud.scrolling;
            }
        });
        press(keyCode);
        await("the panel to answer", until);
    }

    @Test
    public void theFirstLevelTeachesBuildingWithTheKeys() throws Exception {
        final GameConfig config = enter(0);
        assertEquals(570360272, shown());
        dismiss();
        awaitDialog();
        assertEquals(Tutorial.FIRST_TEXT, shown());
        dismiss();

        // the view scrolls with the keys: held right, the cursor moves and the view follows at the edge
        final Board view = (Board) get(GameCanvas.class, "board");
        final int viewX = view.getX();
        final int cursorX = Sprite.cameraX;
        synchronized (Sprite.midlet) {
            Sprite.handleKeyInput(key(Canvas.RIGHT), true);
        }
        await("the view to follow the cursor", new Until() {
            boolean met() {
                return view.getX() > viewX;
            }
        });
        synchronized (Sprite.midlet) {
            Sprite.handleKeyInput(key(Canvas.RIGHT), false);
            // it moved only once the cursor came within 40 px of the screen's edge
            assertTrue(Sprite.cameraX > cursorX);
            assertTrue(Sprite.cameraX - viewX >= Sprite.screenWidth - 40);
        }

        // step 0 opens the panel, step 1 closes it
        togglePanel();
        awaitDialog();
        assertTrue(GameHud.open);
        assertEquals(Tutorial.FIRST_TEXT + 1, shown());
        dismiss();
        togglePanel();
        awaitDialog();
        assertFalse(GameHud.open);
        assertEquals(Tutorial.FIRST_TEXT + 2, shown());
        dismiss();

        // step 2: the arrows mark the lots; fire away from them says where to point
        LevelEntity lot = config.entities[0];
        assertEquals(0, lot.category);
        assertTrue(lot.showLabel);
        // the board's corner holds no place
        cursorTo(0, 0);
        await("no place under the cursor", new Until() {
            boolean met() {
                for (int i = 0; i < config.entityCount; i++) {
                    if (config.entities[i].hovered) {
                        return false;
                    }
                }
                return true;
            }
        });
        press(key(Canvas.FIRE));
        await("the hint on the banner", new Until() {
            boolean met() throws Exception {
                return banner().textId == 570360435;
            }
        });
        assertFalse(GameHud.open);
        pointAt(lot);
        press(key(Canvas.FIRE));
        awaitDialog();
        assertEquals(Tutorial.FIRST_TEXT + 3, shown());
        assertEquals(lot, GameHud.place);
        assertEquals(3, GameHud.tab);
        dismiss();
        // the view has come to the chosen place
        assertEquals(Math.max(0, lot.x - (Sprite.screenWidth >> 1)), view.getX());
        assertEquals(Math.max(0, lot.y - ((Sprite.screenHeight >> 1) - 20)), view.getY());

        // step 3: build on it: the entry of the building list, then the first building
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() {
                return GameHud.mode == 1;
            }
        });
        final int workers = config.workers;
        final int materials = config.materials;
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() {
                return config.entities[0].state == 10;
            }
        });
        assertEquals(workers - MenuTables.buildingWorkers[0], config.workers);
        assertEquals(materials - MenuTables.buildingMaterials[0], config.materials);
        assertEquals(570360217, banner().textId);
        awaitDialog();
        assertEquals(Tutorial.FIRST_TEXT + 4, shown());
        dismiss();

        // step 4: the work finishes over time, gives the workers back and earns
        await("the building", new Until() {
            boolean met() {
                return config.entities[0].state == 0;
            }
        });
        assertEquals(1, config.builtCount);
        assertEquals(workers, config.workers);
        assertEquals(MenuTables.buildingIncomes[0][0], config.getIncome());
        awaitDialog();
        assertEquals(Tutorial.FIRST_TEXT + 5, shown());
        dismiss();
        leave();
    }

    @Test
    public void ordersTakeTheirCostsOrNameWhatIsShort() throws Exception {
        final GameConfig config = enter(3);
        dismissAll();
        // the panel without a place: hire (tab 1) and buy materials (tab 2)
        togglePanel();
        pressInHud(key(Canvas.RIGHT), new Until() {
            boolean met() {
                return GameHud.tab == 1;
            }
        });
        final int workers = config.workers;
        synchronized (Sprite.midlet) {
            config.money = config.hireCost(0) - 1;
        }
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() throws Exception {
                return banner().textId == 570360156;
            }
        });
        assertEquals(config.hireCost(0) - 1, config.money);
        assertFalse(config.hiring);
        synchronized (Sprite.midlet) {
            config.money = config.hireCost(0);
        }
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() {
                return config.hiring;
            }
        });
        assertEquals(0, config.money);
        assertEquals(Sprite.hireTimes[0], config.hireTime);
        synchronized (Sprite.midlet) {
            // the workers are on their way: they arrive within a frame
            config.hireTime = 1;
        }
        await("the hire", new Until() {
            boolean met() {
                return !config.hiring;
            }
        });
        assertEquals(workers + Sprite.hireAmounts[0], config.workers);
        assertEquals(workers + Sprite.hireAmounts[0], config.workerCapacity);

        pressInHud(key(Canvas.RIGHT), new Until() {
            boolean met() {
                return GameHud.tab == 2;
            }
        });
        final int materials = config.materials;
        synchronized (Sprite.midlet) {
            config.money = config.purchaseCost(0) - 1;
        }
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() throws Exception {
                return banner().textId == 570360156;
            }
        });
        assertFalse(config.purchasing);
        synchronized (Sprite.midlet) {
            config.money = config.purchaseCost(0);
        }
        pressInHud(key(Canvas.FIRE), new Until() {
            boolean met() {
                return config.purchasing;
            }
        });
        assertEquals(0, config.money);
        assertEquals(Sprite.materialTimes[0], config.purchaseTime);
        synchronized (Sprite.midlet) {
            config.purchaseTime = 1;
        }
        await("the purchase", new Until() {
            boolean met() {
                return !config.purchasing;
            }
        });
        assertEquals(materials + Sprite.materialAmounts[0], config.materials);
        togglePanel();
        await("the panel to close", new Until() {
            boolean met() {
                return !GameHud.open && !GameHud.sliding;
            }
        });

        // a building's panel: improve it (tier 1), short of each resource in turn
        final LevelEntity building = config.entities[8];
        assertEquals(1, building.category);
        pointAt(building);
        press(key(Canvas.FIRE));
        pressInHud(key(Canvas.DOWN), new Until() {
            boolean met() {
                return GameHud.cursor == 1;
            }
        });
        final int level = building.level;
        final int needWorkers = Sprite.upgradeWorkers[0][level];
        int[][] shortOf = {{needWorkers, 0, 570360196}, {needWorkers - 1, 100000, 570360195}, {needWorkers - 1, 0, 570360197}};
        for (int i = 0; i < shortOf.length; i++) {
            synchronized (Sprite.midlet) {
                banner().reset();
                config.workers = shortOf[i][0];
                config.materials = shortOf[i][1];
            }
            final int message = shortOf[i][2];
            pressInHud(key(Canvas.FIRE), new Until() {
                boolean met() throws Exception {
                    return banner().textId == message;
                }
            });
            assertEquals(0, building.state);
            assertEquals(shortOf[i][0], config.workers);
            assertEquals(shortOf[i][1], config.materials);
        }
        synchronized (Sprite.midlet) {
            config.workers = needWorkers;
            config.materials = 100000;
        }
        pressInHud(key(Canvas.FIRE), new InState(building, 9));
        assertEquals(0, config.workers);
        assertTrue(config.materials < 100000);
        synchronized (Sprite.midlet) {
            // the job is under way: it ends within a frame
            building.progress = building.progressMax - 1;
        }
        await("the improvement", new InState(building, 0));
        assertEquals(level + 1, building.level);
        assertEquals(needWorkers, config.workers);
        // broken (as the towers break places) while the panel is at its second order: the list
        // shrinks to the repair alone, and the cursor goes back to it
        pressInHud(key(Canvas.DOWN), new Until() {
            boolean met() {
                return GameHud.cursor == 1;
            }
        });
        synchronized (Sprite.midlet) {
            building.setOrder((byte) 4, 0, true);
        }
        await("the cursor on the repair", new Until() {
            boolean met() {
                return GameHud.cursor == 0;
            }
        });

        // broken off the screen, it shows its number key; the key opens its panel, and a repair
        // costs its price
        togglePanel();
        await("the panel to close", new Until() {
            boolean met() {
                return !GameHud.open && !GameHud.sliding;
            }
        });
        synchronized (Sprite.midlet) {
            building.setOrder((byte) 4, 0, true);
            ((Board) get(GameCanvas.class, "board")).moveTo(300, 300);
        }
        await("a number for the broken building", new Until() {
            boolean met() {
                return building.slot > -1;
            }
        });
        // the first number also brings a hint
        dismissAll();
        press('0' + building.slot);
        synchronized (Sprite.midlet) {
            config.money = building.getPrice(0);
        }
        pressInHud(key(Canvas.FIRE), new InState(building, 0));
        assertEquals(0, config.money);
        Board view = (Board) get(GameCanvas.class, "board");
        assertEquals(Math.max(0, building.x - (Sprite.screenWidth >> 1)), view.getX());
        assertEquals(Math.max(0, building.y - ((Sprite.screenHeight >> 1) - 20)), view.getY());
        assertEquals(570360247, banner().textId);
        assertEquals(1, config.repairCount);
        leave();
    }

    @Test
    public void objectivesAreShownAndTracked() throws Exception {
        final GameConfig config = enter(3);
        // from level 2 on, the level's first texts include its objectives (step 7)
        assertTrue(dismissAll().indexOf('7') >= 0);
        final LevelEntity building = config.entities[8];
        final LevelEntity lot = config.entities[0];
        synchronized (Sprite.midlet) {
            ItemStore.init(4, config);
            ItemStore.setEntry(0, 2, 2, 0); // built 2
            ItemStore.setEntry(1, 9, 1, 2); // 2 buildings of the first kind
            ItemStore.setEntry(2, 6, 8, 0); // 8 lots
            ItemStore.setEntry(3, 20, 20, 0); // 20 workers
            config.builtCount = 1;
        }
        await("the goals checked", new Marks(new boolean[] {false, false, true, false}));
        synchronized (Sprite.midlet) {
            config.builtCount = 2;
            config.workers = 20;
            lot.category = 1;
            lot.setOrder((byte) 0, 0, true);
        }
        await("the goals met", new Marks(new boolean[] {true, true, false, true}));
        assertEquals(0, config.result);
        synchronized (Sprite.midlet) {
            building.setOrder((byte) 4, 0, true);
        }
        // a broken building does not count
        await("the goal lost", new Marks(new boolean[] {true, false, false, true}));

        // the objectives list on the key #, reached ones marked
        press(POUND);
        awaitDialog();
        assertEquals(7, GameCanvas.levelQueue.getParams()[0]);
        assertEquals(570360419, GameCanvas.levelQueue.getParams()[2]);
        assertTrue(((Boolean) get(GameCanvas.class, "objectivesShown")).booleanValue());
        String list = get(GameCanvas.class, "outputBuffer").toString();
        assertTrue(list, list.startsWith(Sprite.replaceFirst(Sprite.getString(570360392), "%s", "2")));
        assertTrue(list, list.indexOf(Sprite.replaceFirst(Sprite.getString(570360412), "%s", "20")) > 0);
        dismiss();
        assertFalse(((Boolean) get(GameCanvas.class, "objectivesShown")).booleanValue());

        // a banner step of the script holds the queue until its banner has passed
        synchronized (Sprite.midlet) {
            GameCanvas.levelQueue.add((byte) 2, 570360217);
        }
        await("the banner step's text", new Until() {
            boolean met() throws Exception {
                return banner().textId == 570360217;
            }
        });
        synchronized (Sprite.midlet) {
            assertTrue(banner().sticky);
            assertTrue(GameCanvas.levelQueue.isRunning());
        }
        await("the step to end with its banner", new Until() {
            boolean met() throws Exception {
                return !banner().visible && !GameCanvas.levelQueue.isRunning();
            }
        });
        leave();
    }

    @Test
    public void numbersOfPlacesOffTheScreenStackInward() throws Exception {
        final GameConfig config = enter(3);
        dismissAll();
        // two lots of one column with offers, the view at the board's bottom: both lie straight
        // above it, and each shows its number at the top edge
        final LevelEntity near = config.entities[0];
        final LevelEntity far = config.entities[4];
        assertEquals(near.x, far.x);
        assertTrue(far.y < near.y);
        synchronized (Sprite.midlet) {
            near.setOrder((byte) 13, 1000, true);
            far.setOrder((byte) 13, 1000, true);
            ((Board) get(GameCanvas.class, "board")).moveTo(near.x - (Sprite.screenWidth >> 1), 480);
        }
        await("numbers for both", new Until() {
            boolean met() {
                return near.slot > -1 && far.slot > -1;
            }
        });
        // the first number also brings a hint
        dismissAll();
        final Image icon = ((Sprite) get(GameCanvas.class, "offerIcon")).image;
        final int[] ys = new int[9];
        Graphics2D screen = new BufferedImage(Sprite.screenWidth, Sprite.screenHeight, BufferedImage.TYPE_INT_RGB)
                .createGraphics();
        screen.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(screen, null) {
            public void drawImage(Image image, int x, int y, int anchor) {
                if (image == icon) {
                    ys[++ys[0]] = y;
                }
                super.drawImage(image, x, y, anchor);
            }

            public void drawRegion(Image image, int sx, int sy, int w, int h, int turn, int x, int y, int anchor) {
                if (image == icon) {
                    ys[++ys[0]] = y;
                }
                super.drawRegion(image, sx, sy, w, h, turn, x, y, anchor);
            }
        };
        synchronized (Sprite.midlet) {
            ((GameCanvas) get(Sprite.class, "gameScreen")).render(g);
        }
        // the second goes a step down, into the view, not up past its edge
        assertEquals(2, ys[0]);
        assertTrue("at " + ys[1] + " and " + ys[2], ys[2] > ys[1] && ys[2] > 0);
        leave();
    }

    @Test
    public void soundPlaysWhereTheCodePlaysItAndNotWhenOff() throws Exception {
        final Field player = OptionFlags.class.getDeclaredField("currentPlayer");
        player.setAccessible(true);
        assertTrue(OptionFlags.soundEnabled);
        final GameConfig config = enter(4);
        // the world's music starts with the level
        final Object music = player.get(null);
        assertNotNull(music);
        dismissAll();
        // each pay round sounds, once the level's first 13 s are over
        synchronized (Sprite.midlet) {
            GameCanvas.loadingTimer = 0;
            config.roundTimer = 1;
        }
        await("the round's sound", new Until() {
            boolean met() throws Exception {
                return player.get(null) != music && player.get(null) != null;
            }
        });
        try {
            // the options' sound switch: off stops it, and nothing plays while it is off
            synchronized (Sprite.midlet) {
                OptionFlags.confirm(false);
                assertFalse(OptionFlags.soundEnabled);
                assertNull(player.get(null));
                config.roundTimer = 1;
            }
            await("the next round", new Until() {
                boolean met() {
                    return config.roundTimer > 1;
                }
            });
            assertNull(player.get(null));
        } finally {
            synchronized (Sprite.midlet) {
                OptionFlags.confirm(false);
            }
        }
        assertTrue(OptionFlags.soundEnabled);
        leave();
    }

    /** The objectives' reached marks. */
    private static final class Marks extends Until {
        private final boolean[] marks;

        Marks(boolean[] marks) {
            this.marks = marks;
        }

        boolean met() {
            for (int i = 0; i < marks.length; i++) {
                if (ItemStore.goalReached[i] != marks[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A place in a given state. */
    private static final class InState extends Until {
        private final LevelEntity place;
        private final int state;

        InState(LevelEntity place, int state) {
            this.place = place;
            this.state = state;
        }

        boolean met() {
            return place.state == state;
        }
    }
}
