import java.util.Vector;

/**
 * The queue of scripted steps. Each step is an int[4]: the step code, then up to three
 * arguments (0 where the caller gave none). A runner (GameCanvas.handleAction, Dialog.update)
 * takes the head step when isReady, starts it and sets busy, and calls complete once the step
 * has finished, which drops it and lets the next one start. SaveData.saveGame stores pending,
 * busy and timer, and GameCanvas.loadConfig reads them back.
 */
public final class ActionQueue {
    /** The steps not yet completed, head first; the running step stays at the head. */
    Vector pending = new Vector();
    /** Set by the runner once the head step has started. */
    boolean busy;
    /** The running step's countdown, kept by the runner. */
    int timer;

    void add(byte code) {
        add(code, 0, 0, 0);
    }

    void add(byte code, int param) {
        add(code, param, 0, 0);
    }

    void add(byte code, int param1, int param2, int param3) {
        pending.addElement(new int[]{code, param1, param2, param3});
    }

    /** True when a step waits at the head and has not started yet. */
    boolean isReady() {
        return !busy && pending.size() > 0;
    }

    /** The head step: [0] the code, [1..3] the arguments. */
    int[] getParams() {
        return (int[]) pending.elementAt(0);
    }

    /** Ends the head step. */
    void complete() {
        pending.removeElementAt(0);
        busy = false;
    }

    /** True while a step runs or waits. */
    boolean isRunning() {
        return pending.size() > 0;
    }

    /** Drops every step, the running one too. */
    void clear() {
        pending.removeAllElements();
        busy = false;
        timer = 0;
    }
}
