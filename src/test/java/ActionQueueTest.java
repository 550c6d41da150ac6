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
 * The scripted steps run in the order they were queued, each until its own end: a delay until
 * its time is used up, a text until the player has closed the dialog and its close step has run.
 * The steps run through GameCanvas.handleAction with the title's dialog, as a title frame runs
 * them (dialog.update, then handleAction), under the frame lock.
 */
@RunWith(InEmulator.class)
public class ActionQueueTest {

    private static final int TEXT = Tutorial.FIRST_TEXT;

    private ActionQueue queue = new ActionQueue();
    private Dialog dialog;
    private GameCanvas canvas;
    private SpeechBubble banner;
    private MethodHandle handleAction;

    private static Object field(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** One title frame of ms milliseconds for the queue under test. */
    private void frame(int ms) throws Throwable {
        dialog.update(ms);
        handleAction.invoke(canvas, queue, dialog, banner, ms);
    }

    private int head() {
        return queue.getParams()[0];
    }

    @Test
    public void stepsRunInOrderEachUntilItsEnd() throws Throwable {
        synchronized (Sprite.midlet) {
            dialog = (Dialog) field(GameCanvas.class, "menuDialog");
            banner = (SpeechBubble) field(GameCanvas.class, "menuBanner");
            canvas = (GameCanvas) field(Sprite.class, "gameScreen");
            Method method = GameCanvas.class.getDeclaredMethod("handleAction",
                    new Class[] {ActionQueue.class, Dialog.class, SpeechBubble.class, int.class});
            method.setAccessible(true);
            // a method handle: Method.invoke, past its first calls, needs a class the MIDlet's
            // class loader does not give
            handleAction = MethodHandles.lookup().unreflect(method);
            try {
                queue.add((byte) 4, 300);
                queue.add((byte) 5, TEXT);
                queue.add((byte) 4, 100);

                frame(0);
                assertTrue(queue.busy);
                assertEquals(4, head());
                frame(299);
                assertEquals(4, head());
                frame(1);
                // the delay is over; the text starts on the next frame
                assertEquals(5, head());
                assertFalse(queue.busy);
                assertFalse(dialog.visible);
                frame(0);
                assertTrue(queue.busy);
                assertTrue(dialog.visible);
                for (int i = 0; i < 20; i++) {
                    frame(50);
                }
                // the text waits for the player
                assertEquals(5, head());
                assertTrue(dialog.dismiss(false));
                frame(50);
                // and for the dialog's close step
                assertTrue(dialog.shown);
                assertEquals(5, head());
                for (int i = 0; i < 20 && queue.pending.size() == 2; i++) {
                    frame(50);
                }
                assertFalse(dialog.shown);
                assertEquals(1, queue.pending.size());
                assertEquals(100, queue.getParams()[1]);
                frame(0);
                frame(100);
                assertFalse(queue.isRunning());
            } finally {
                dialog.queue.clear();
                dialog.setVisible(false);
            }
        }
    }
}
