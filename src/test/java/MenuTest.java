import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The title's menus as a player uses them: keys go in through Sprite.handleKeyInput as the canvas
 * sends them, and the game's own frames act on them (CarouselMenu as GameCanvas drives it, the
 * options, help and about in the Dialog, the reset and exit questions, the language list of boot
 * state 4).
 * Each test starts and ends on the main menu.
 */
@RunWith(InEmulator.class)
public class MenuTest {

    /** Phone keys 2, 8 and 5 (up, down, fire) and the right soft key, labelled Back on the title. */
    private static final int UP = '2', DOWN = '8', FIRE = '5', BACK = -7;

    private static final int PLAY = 570360425, RESET = 570360430, OPTIONS = 570360427, HELP = 570360429,
            ABOUT = 570360428, EXIT = 570360432, YES = 570360127, NO = 570360128;

    /** Whether the menu was spinning when the frame that took the last key ended. */
    private static boolean spun;

    private abstract static class Check {
        abstract boolean ok() throws Exception;
    }

    /** A private method as a handle (Method.invoke, past its first calls, fails in the MIDlet's loader). */
    private static MethodHandle method(Class type, String name, Class[] parameters) throws Exception {
        Method method = type.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return MethodHandles.lookup().unreflect(method);
    }

    private static Object get(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            synchronized (Sprite.midlet) {
                if (check.ok()) {
                    return;
                }
            }
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key, and waits for the frame that takes it. */
    private static void key(int code) throws Exception {
        synchronized (Sprite.midlet) {
            Sprite.handleKeyInput(code, true);
            Sprite.handleKeyInput(code, false);
        }
        waitFor("a frame to take key " + code, 5000, new Check() {
            boolean ok() throws Exception {
                spun = CarouselMenu.spinning;
                return ((Integer) get(Sprite.class, null, "pendingInput")).intValue() == 0;
            }
        });
    }

    /** Waits for the title's menu page at rest (open, not moving, no dialog). */
    private static void atMenu(final int page, long millis) throws Exception {
        waitFor("menu page " + page, millis, new Check() {
            boolean ok() throws Exception {
                return Sprite.gameState == 100 && GameCanvas.gameState == 1 && CarouselMenu.menuMode == page
                        && CarouselMenu.shown && !CarouselMenu.animating && !CarouselMenu.spinning
                        && !dialog().visible && !dialog().queue.isRunning();
            }
        });
    }

    /** Moves the cursor down to the item, as a player would. */
    private static void select(int id) throws Exception {
        for (int i = 0; CarouselMenu.getSelectedItemId() != id; i++) {
            assertTrue("item " + id + " is in the menu", i < CarouselMenu.getItemCount());
            key(DOWN);
            atMenu(0, 5000);
        }
    }

    private static Dialog dialog() throws Exception {
        return (Dialog) get(GameCanvas.class, null, "menuDialog");
    }

    private static void dialogOpen() throws Exception {
        waitFor("the dialog", 5000, new Check() {
            boolean ok() throws Exception {
                return dialog().visible && !dialog().queue.isRunning();
            }
        });
    }

    private static char[][] lines(Dialog dialog) throws Exception {
        return (char[][]) get(Dialog.class, dialog, "lines");
    }

    @Test
    public void mainMenuSpinsWrapsAndSelects() throws Exception {
        atMenu(0, 20000);
        select(PLAY);
        key(UP);
        // up from the first item wraps to the last, the rows spinning down
        assertEquals(CarouselMenu.getItemCount() - 1, CarouselMenu.selectedIndex);
        assertEquals(EXIT, CarouselMenu.getSelectedItemId());
        assertTrue(spun);
        assertEquals(0, CarouselMenu.spinMode);
        atMenu(0, 5000);
        key(DOWN);
        assertEquals(PLAY, CarouselMenu.getSelectedItemId());
        assertTrue(spun);
        assertEquals(1, CarouselMenu.spinMode);
        atMenu(0, 5000);
        // fire opens the options page at its first row; back returns to the item left
        select(OPTIONS);
        int options = CarouselMenu.selectedIndex;
        key(FIRE);
        assertEquals(1, CarouselMenu.menuMode);
        assertEquals(0, CarouselMenu.selectedIndex);
        key(BACK);
        assertEquals(0, CarouselMenu.menuMode);
        assertEquals(options, CarouselMenu.selectedIndex);
    }

    @Test
    public void optionsToggleAndSave() throws Exception {
        atMenu(0, 20000);
        select(OPTIONS);
        key(FIRE);
        boolean[] on = {OptionFlags.soundEnabled, OptionFlags.vibrationEnabled};
        int[] onId = {570360098, 570360100};
        for (int row = 0; row < 2; row++) {
            for (int turn = 0; turn < 2; turn++) {
                key(FIRE);
                on[row] = !on[row];
                assertEquals(on[0], OptionFlags.soundEnabled);
                assertEquals(on[1], OptionFlags.vibrationEnabled);
                // the row shows the new state
                assertEquals(on[row] ? onId[row] : onId[row] + 1, CarouselMenu.getSelectedItemId());
                // saved where boot state 3 reads them back
                byte[] saved = Sprite.readRecord(0, 1);
                assertEquals(2, saved.length);
                assertEquals(on[0], saved[0] != 0);
                assertEquals(on[1], saved[1] != 0);
            }
            key(DOWN);
            atMenu(1, 5000);
        }
        key(BACK);
        assertEquals(OPTIONS, CarouselMenu.getSelectedItemId());
    }

    @Test
    public void helpAndAboutOpenInTheDialogAndScroll() throws Exception {
        atMenu(0, 20000);
        select(HELP);
        key(FIRE);
        dialogOpen();
        Dialog dialog = dialog();
        assertEquals(Sprite.getString(570360109) + Sprite.getString(570360111), new String(lines(dialog)[0]));
        int rows = ((Integer) get(Dialog.class, dialog, "rows")).intValue();
        int lines = lines(dialog)[1].length;
        assertTrue("the help is longer than its box", lines > rows);
        for (int i = 0; i < lines; i++) {
            key(DOWN);
        }
        // down scrolls to the last row and no further; up goes back
        assertEquals(lines - rows, dialog.scrollRow);
        key(UP);
        assertEquals(lines - rows - 1, dialog.scrollRow);
        key(FIRE);
        atMenu(0, 5000);
        select(ABOUT);
        key(FIRE);
        dialogOpen();
        // the version is the JAD's MIDlet-Version
        assertEquals(Sprite.getString(570360113) + Sprite.midlet.getAppProperty("MIDlet-Version")
                + Sprite.getString(570360114) + Sprite.getString(570360115), new String(lines(dialog)[0]));
        key(BACK);
        atMenu(0, 5000);
    }

    @Test
    public void resetProgressAsksThenClearsIt() throws Exception {
        atMenu(0, 20000);
        SpeechBubble question = (SpeechBubble) get(GameCanvas.class, null, "menuBanner");
        Field[] progress = SaveData.class.getDeclaredFields();
        Object[] was = new Object[progress.length];
        byte[] record = Sprite.readRecord(1, 1);
        synchronized (Sprite.midlet) {
            for (int i = 0; i < progress.length; i++) {
                progress[i].setAccessible(true);
                was[i] = progress[i].get(null);
            }
            SaveData.unlockedLevel = 5;
            SaveData.secondUnlockedLevel = 2;
        }
        try {
            select(RESET);
            key(FIRE);
            assertEquals(2, CarouselMenu.menuMode);
            assertEquals(570360431, question.textId);
            // No keeps the progress
            assertEquals(NO, CarouselMenu.getSelectedItemId());
            key(FIRE);
            assertEquals(0, CarouselMenu.menuMode);
            assertEquals(5, SaveData.unlockedLevel);
            // Yes clears it, saved, and says so
            key(FIRE);
            key(DOWN);
            assertEquals(YES, CarouselMenu.getSelectedItemId());
            key(FIRE);
            dialogOpen();
            assertEquals(Sprite.getString(570360434), new String(lines(dialog())[0]));
            assertEquals(0, SaveData.unlockedLevel);
            assertEquals(0, SaveData.secondUnlockedLevel);
            synchronized (Sprite.midlet) {
                SaveData.unlockedLevel = 5;
                SaveData.loadSettings();
                assertEquals(0, SaveData.unlockedLevel);
            }
            key(FIRE);
            atMenu(0, 5000);
        } finally {
            synchronized (Sprite.midlet) {
                for (int i = 0; i < progress.length; i++) {
                    progress[i].set(null, was[i]);
                }
                if (record != null) {
                    Sprite.writeRecord(1, 1, record);
                } else {
                    Sprite.deleteStore(1);
                }
            }
        }
    }

    @Test
    public void exitAsksYesOrNo() throws Throwable {
        atMenu(0, 20000);
        SpeechBubble question = (SpeechBubble) get(GameCanvas.class, null, "menuBanner");
        int from = CarouselMenu.selectedIndex;
        // back on the main menu asks too; back again keeps the game
        key(BACK);
        assertEquals(3, CarouselMenu.menuMode);
        key(BACK);
        assertEquals(0, CarouselMenu.menuMode);
        assertEquals(from, CarouselMenu.selectedIndex);
        select(EXIT);
        key(FIRE);
        assertEquals(3, CarouselMenu.menuMode);
        assertTrue(question.visible);
        assertEquals(570360433, question.textId);
        // two rows, No first: down moves without a spin and wraps
        assertEquals(NO, CarouselMenu.getSelectedItemId());
        key(DOWN);
        assertEquals(YES, CarouselMenu.getSelectedItemId());
        assertFalse(spun);
        key(DOWN);
        assertEquals(NO, CarouselMenu.getSelectedItemId());
        key(FIRE);
        assertEquals(0, CarouselMenu.menuMode);
        assertEquals(EXIT, CarouselMenu.getSelectedItemId());
        assertFalse(question.visible);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        dialogOpen();
        assertEquals(Sprite.getString(570360467), new String(lines(dialog())[0]));
        // Fire or back now leaves: App state 33, which the engine's loop ends with notifyDestroyed.
        // The key is handed to the canvas here, as the frame does, so the test can stop short of it.
        MethodHandle handleInput = method(GameCanvas.class, "handleInput", new Class[] {int.class, int.class, int.class});
        GameCanvas canvas = (GameCanvas) get(Sprite.class, null, "gameScreen");
        int[] leave = {16810000, 10485760};
        synchronized (Sprite.midlet) {
            for (int i = 0; i < leave.length; i++) {
                Sprite.lastInput = leave[i];
                handleInput.invoke(canvas, 0, 0, 0);
                assertEquals(33, Sprite.gameState);
                assertEquals(0, GameCanvas.gameState);
                Sprite.gameState = 100;
                GameCanvas.gameState = 1;
            }
            Sprite.lastInput = 0;
            dialog().dismiss(true);
        }
        key(BACK);
        atMenu(0, 5000);
    }

    @Test
    public void languageListHoldsThePackLocales() throws Throwable {
        atMenu(0, 20000);
        MethodHandle selectLocale = method(Sprite.class, "selectLocale", new Class[] {String.class});
        synchronized (Sprite.midlet) {
            // boot state 3 with Glu-Locale "multi": no locale yet, so the boot goes to state 4
            selectLocale.invoke("multi");
            assertEquals(-1, ((Integer) get(Sprite.class, null, "localeIndex")).intValue());
            Sprite.setState(4);
            String[] listed = (String[]) ((Object[]) get(Sprite.class, null, "dispatchState"))[3];
            assertEquals(1, listed.length);
            assertEquals("English", listed[0]);
        }
        key(FIRE);
        // the chosen locale's strings; the boot goes on to the title
        assertFalse(Sprite.gameState == 4);
        assertEquals(0, ((Integer) get(Sprite.class, null, "localeIndex")).intValue());
        atMenu(0, 60000);
        assertEquals("OK", Sprite.getString(570360473));
    }
}
