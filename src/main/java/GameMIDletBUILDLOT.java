import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the splash; when the splash is done, GameCanvas.startGame calls
 * initMain and startMain, which hand over to the engine in Sprite. It is also the loading thread
 * that boot state 12 starts: run loads the game and then clears workerThreads[0], which state 12
 * waits for.
 */
public class GameMIDletBUILDLOT extends MIDlet implements Runnable {

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            new GameCanvas(this).start2();
        } else {
            Sprite.resume();
        }
    }

    protected void pauseApp() {
        Sprite.pause(true);
    }

    protected void destroyApp(boolean unconditional) {
        Sprite.mainThread = null;
    }

    public void initMain() {
        Sprite.midlet = this;
        canvas = Sprite.createCanvas();
    }

    public void startMain() {
        Display.getDisplay(this).setCurrent(canvas);
        Sprite.resume();
    }

    public String getProperty(String key, String defaultValue) {
        String value = getAppProperty(key);
        return value == null ? defaultValue : value;
    }

    public void run() {
        Sprite.initGame();
        Sprite.workerThreads[0] = null;
    }
}
