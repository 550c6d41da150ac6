import java.io.File;
import java.lang.reflect.Field;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: the game starts from target/game.jad as a player would
 * start it, and the test class is loaded by the MIDlet's own class loader, so the test calls the
 * game's classes directly and the game finds its resources in its jar.
 *
 * The game starts once for all test classes, and the tests begin when it has reached its first
 * screen: that wait is the boot test, and if the game does not get there every test class fails
 * with the state it stopped in. The game's thread keeps running; a test holds Sprite.midlet (the
 * lock each frame runs under) while it calls the game, and leaves the game as it found it.
 * A private member called often goes through a MethodHandle: past its first calls,
 * Method.invoke needs a class the MIDlet's class loader does not give.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

    private static final long BOOT_LIMIT_MS = 120000;

    private static MIDletClassLoader loader;
    private static String failure;

    public InEmulator(Class klass) throws InitializationError {
        super(load(klass));
    }

    private static synchronized Class load(Class klass) throws InitializationError {
        try {
            if (loader == null && failure == null) {
                try {
                    failure = boot();
                } catch (Exception e) {
                    failure = "the game did not start: " + e;
                }
            }
            if (failure != null) {
                throw new InitializationError(failure);
            }
            return loader.loadClass(klass.getName());
        } catch (InitializationError e) {
            throw e;
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** Starts the game from the .jad and waits for its first screen; returns null, or what failed. */
    private static String boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final String jad = new File("target/game.jad").getAbsolutePath();
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", jad});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + BOOT_LIMIT_MS;
        // MicroEmulator's own launcher MIDlet comes first; the game's is loaded by a MIDletClassLoader
        while (!(MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() instanceof MIDletClassLoader)) {
            if (System.currentTimeMillis() > end) {
                return "the game's MIDlet was not started from " + jad;
            }
            Thread.sleep(100);
        }
        loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        loader.addURL(new File("target/test-classes/").toURI().toURL());
        // JUnit's annotations must be the runner's own classes, not copies; the emulator's
        // graphics, which a test draws the game into, come from the emulator too
        String[] shared = {"org.junit.Test", "org.junit.Test$None", "org.junit.Before", "org.junit.After",
                "org.junit.Assert", "org.junit.runner.RunWith",
                "org.microemu.device.j2se.J2SEDisplayGraphics"};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing(shared[i]);
        }
        // the first screen: Sprite.setState(100) enters GameCanvas.changeState(6), whose loading
        // ends in state 1, the title world with the menu
        Field engine = loader.loadClass("Sprite").getField("gameState");
        Field canvas = loader.loadClass("GameCanvas").getField("gameState");
        while (!(engine.getInt(null) == 100 && canvas.getInt(null) == 1)) {
            if (System.currentTimeMillis() > end) {
                return "the game did not reach its first screen: Sprite.gameState " + engine.getInt(null)
                        + ", GameCanvas.gameState " + canvas.getInt(null);
            }
            Thread.sleep(100);
        }
        return null;
    }
}
