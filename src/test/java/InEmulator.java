import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: the game starts from target/game.jad as a player would
 * start it, and the test class is loaded by the MIDlet's own class loader, so the test calls the
 * game's classes directly and the game finds its resources in its jar.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

    private static MIDletClassLoader loader;

    public InEmulator(Class klass) throws InitializationError {
        super(load(klass));
    }

    private static synchronized Class load(Class klass) throws InitializationError {
        try {
            if (loader == null) {
                System.setProperty("java.awt.headless", "true");
                final String jad = new File("target/game.jad").getAbsolutePath();
                new Thread(new Runnable() {
                    public void run() {
                        Headless.main(new String[] {"--rms", "memory", jad});
                    }
                }).start();
                // MicroEmulator's own launcher MIDlet comes first; the game's is loaded by a MIDletClassLoader
                long end = System.currentTimeMillis() + 60000;
                while (!(MIDletBridge.getCurrentMIDlet() != null
                        && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() instanceof MIDletClassLoader)
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                }
                loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
                loader.addURL(new File("target/test-classes/").toURI().toURL());
                // JUnit's annotations must be the runner's own classes, not copies
                String[] shared = {"org.junit.Test", "org.junit.Test$None", "org.junit.Before", "org.junit.After",
                        "org.junit.Assert", "org.junit.runner.RunWith"};
                for (int i = 0; i < shared.length; i++) {
                    loader.disableClassPreporcessing(shared[i]);
                }
            }
            return loader.loadClass(klass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
