/*
 * Turns key presses, command events and touch taps into bit masks that the game polls once per
 * frame, and draws two soft-button graphics at the bottom corners. Input handlers call queueInput
 * to OR bits into pendingInput. update then moves those bits into lastInput and clears
 * pendingInput, so each queued bit is visible for one update interval. updateSoftkeys decides which
 * corner buttons exist and which sprite frame each shows. update and paint both read those slots
 * and swap sides when softkeysReversed is set. init must run first because it creates the sprite and the
 * commands the other methods use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Icon {
    /**
     * Refreshed by update from pendingInput and tested by wasKeyPressed.
     */
    public static int lastInput;
    /**
     * Set by setHeld on key presses, tested by isKeyHeld, and wiped completely on any key release.
     */
    public static int inputState;
    private static int pendingInput;
    public static int leftSoftKeyCode;
    public static int rightSoftKeyCode;
    public static int backKeyCode;
    public static boolean softkeysReversed;
    private static Command leftCommand;
    private static Command rightCommand;
    /**
     * The label arrays are compared by reference with emptyChars to decide whether the matching
     * soft button is present.
     */
    private static char[] leftLabel;
    private static char[] rightLabel;
    public static char[] altLeftLabel;
    public static char[] altRightLabel;
    public static char[] okLabel;
    private static Sprite softkeySprite;
    /**
     * A slot of -1 means that button is absent. Otherwise it selects frame 0, 1 or 2 of the button
     * sprite.
     */
    private static int leftSoftkeyIndex;
    private static int rightSoftkeyIndex;
    private static int leftCommandPriority;
    private static int rightCommandPriority;
    /**
     * Acts as a sentinel that is only ever compared by reference, never by content.
     */
    private static final char[] emptyChars;
    /**
     * updateSoftkeys fills this with the sprite height. It stays 0 until then, so
     * paint draws nothing before the first updateSoftkeys call.
     */
    public static int softkeyHeight;
    static boolean showHints;
    static boolean firstFrame;

    static {
        emptyChars = new char[0];
        softkeyHeight = 0;
        firstFrame = true;
    }

    /**
     * Mirroring swaps the two command priorities. For example, init(true) gives leftCommandPriority 2 and
     * rightCommandPriority 1, so handleCommand maps each command to the opposite button. Both commands
     * use type 1, which is Command.SCREEN.
     */
    public static void init(boolean reversed) {
        softkeysReversed = reversed;
        if (reversed) {
            leftCommandPriority = 2;
            rightCommandPriority = 1;
        } else {
            leftCommandPriority = 1;
            rightCommandPriority = 2;
        }
        softkeySprite = new Sprite(TextLookup.load(33555467));
        okLabel = "OK".toCharArray();
        leftCommand = new Command("+", Command.SCREEN, leftCommandPriority);
        rightCommand = new Command("-", Command.SCREEN, rightCommandPriority);
    }

    public static void update() {
        int mask;
        // Bits queued since the previous update become this frame's lastInput. Clearing
        // pendingInput makes each one last a single frame.
        lastInput = pendingInput;
        pendingInput = 0;
        if (Pointer.tapped) {
            boolean swap;
            if (firstFrame) {
                showHints = true;
            }
            mask = 0;
            // One third of the sprite width is the width of a single frame. It also sets the size
            // of the square tap zone. A 90-pixel-wide sprite, for example, gives 30-pixel corner
            // squares.
            int iconWidth = softkeySprite.getWidth() / 3;
            boolean leftShown = leftSoftkeyIndex != -1;
            boolean rightShown = rightSoftkeyIndex != -1;
            // When mirrored, the right slot's button is drawn on the left, so the presence flags
            // are swapped to match what paint shows.
            if (softkeysReversed) {
                swap = leftShown;
                leftShown = rightShown;
                rightShown = swap;
            }
            // taps on the bottom corners act as the soft buttons
            if (leftShown && Pointer.x <= iconWidth && Pointer.y >= Screen.height - iconWidth) {
                // Unmirrored, the left corner yields 20971520, the same value handleCommand queues
                // for the plus command. The right corner yields 10485760, the minus value.
                mask = softkeysReversed ? 10485760 : 20971520;
            }
            if (rightShown && Pointer.x >= Screen.width - iconWidth && Pointer.y >= Screen.height - iconWidth) {
                mask = softkeysReversed ? 20971520 : 10485760;
            }
            // A tap outside both zones queues nothing and leaves the hint flags as they were.
            if (mask != 0) {
                Icon.queueInput(mask);
                firstFrame = false;
                showHints = false;
            }
        }
    }

    /**
     * pressed is true for a press and false for a release. A press may trigger a soft-button command,
     * the fire value, or held and queued mask bits.
     */
    public static void handleKeyInput(int key, boolean pressed) {
        Command command;
        boolean pickLeft;
        if (pressed) {
            // keep a hex history of the typed keys
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                // Each key shifts in one hex digit. For example, pressing 1 then 2 leaves the low
                // byte of the sequence at 0x12.
                Cheats.keySequence = Cheats.keySequence << 4 | key - Canvas.KEY_NUM0;
            } else if (key == Canvas.KEY_STAR) {
                Cheats.keySequence = Cheats.keySequence << 4 | 10;
            } else if (key == Canvas.KEY_POUND) {
                Cheats.keySequence = Cheats.keySequence << 4 | 11;
            }
        }
        // The mask is computed before the back-key check, but it is used only on the non-soft,
        // non-back path.
        int mapped = Icon.mapKey(key);
        if (pressed) {
            int keyCode = key;
            boolean handled = false;
            pickLeft = true;
            boolean rightPicksLeft = false;
            if (softkeysReversed) {
                pickLeft = false;
                rightPicksLeft = true;
            }
            // Negated key codes match too, so a device reporting the soft key with either sign
            // still selects the button.
            if (keyCode == leftSoftKeyCode || keyCode == -leftSoftKeyCode) {
                handled = true;
            } else if (keyCode == rightSoftKeyCode || keyCode == -rightSoftKeyCode) {
                // Unmirrored, the right key clears pickLeft and so picks the minus command. Mirrored,
                // rightPicksLeft is true and it picks plus.
                pickLeft = rightPicksLeft;
                handled = true;
            }
            if (handled) {
                command = leftCommand;
                char[] label = leftLabel;
                if (!pickLeft) {
                    command = rightCommand;
                    label = rightLabel;
                }
                // A soft key whose label is the empty sentinel does nothing.
                if (label != emptyChars) {
                    Icon.handleCommand(command);
                }
            } else {
                if (key == backKeyCode) {
                    // The back key queues the same value as the minus soft button and never sets
                    // held bits.
                    Icon.queueInput(10485760);
                    return;
                }
                Icon.setHeld(mapped);
                Icon.queueInput(mapped);
            }
        } else {
            // Any release clears every held bit, not just the bits of the released key.
            inputState = 0;
        }
    }

    /**
     * The number keys 0–9 and the star (42) and pound (35) keys are mapped directly. Other codes
     * go through the canvas game action, and anything unmatched returns 33554432.
     */
    private static int mapKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM0: {
                return 1048576;
            }
            case Canvas.KEY_NUM1: {
                return 524288;
            }
            case Canvas.KEY_NUM2: {
                // Some digit masks carry a game-action bit as well. 262400 is 262144 + 256, so key
                // 2 also sets the UP bit. The same pattern holds for 4 (LEFT 64), 6 (RIGHT 32), 8
                // (DOWN 128) and 5 (bits shared with FIRE).
                return 262400;
            }
            case Canvas.KEY_NUM3: {
                return 131072;
            }
            case Canvas.KEY_NUM4: {
                return 65600;
            }
            case Canvas.KEY_NUM5: {
                return 16810000;
            }
            case Canvas.KEY_NUM6: {
                return 16416;
            }
            case Canvas.KEY_NUM7: {
                return 8192;
            }
            case Canvas.KEY_NUM8: {
                return 4224;
            }
            case Canvas.KEY_NUM9: {
                return 2048;
            }
            case Canvas.KEY_STAR: {
                return 512;
            }
            case Canvas.KEY_POUND: {
                return 1024;
            }
        }
        int action = 0;
        try {
            // getGameAction can throw for codes the canvas does not recognise. action then stays 0 and
            // the code falls through to the default mask.
            action = ((Canvas) Screen.canvas).getGameAction(key);
        } catch (Exception exception) {
            // empty catch block
        }
        switch (action) {
            case Canvas.UP: {
                return 256;
            }
            case Canvas.DOWN: {
                return 128;
            }
            case Canvas.LEFT: {
                return 64;
            }
            case Canvas.RIGHT: {
                return 32;
            }
            case Canvas.FIRE: {
                return 16777232;
            }
            case Canvas.GAME_A: {
                return 8;
            }
            case Canvas.GAME_B: {
                return 4;
            }
            case Canvas.GAME_C: {
                return 2;
            }
            case Canvas.GAME_D: {
                return 1;
            }
        }
        return 33554432;
    }

    /**
     * Tests inputState, the bits that stay set until a key release.
     */
    public static boolean isKeyHeld(int mask) {
        if ((inputState & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests lastInput, the bits present only for the current frame.
     */
    public static boolean wasKeyPressed(int mask) {
        if ((lastInput & mask) != 0) {
            return true;
        }
        return false;
    }

    public static void queueInput(int mask) {
        // Calls between two updates accumulate, so several buttons queued in one frame are all
        // seen together.
        pendingInput |= mask;
    }

    public static void setHeld(int mask) {
        // Only the exact values 4194304 and 2097152 are kept out of inputState. Masks that merely
        // contain those bits are still added.
        if (mask != 4194304 && mask != 2097152) {
            inputState |= mask;
        }
    }

    public static void clearHeld() {
        inputState = 0;
    }

    /**
     * The button is chosen by the command's priority, not by its identity. This is what makes the
     * mirrored priority swap from init take effect.
     */
    public static void handleCommand(Command command) {
        if (command != null) {
            int priority = command.getPriority();
            if (priority == leftCommandPriority) {
                Icon.queueInput(20971520);
            } else if (priority == rightCommandPriority) {
                Icon.queueInput(10485760);
            }
        }
    }

    /**
     * Bits 0 and 2 choose the left label and bits 1 and 3 the right label. If both bits of a pair
     * are set, or neither is, that button is absent. For example, flags = 3 shows OK in slot 0 and
     * altRightLabel in slot 1, while flags = 5 hides the left button.
     */
    public static void updateSoftkeys(int flags) {
        switch (flags & 5) {
            case 1: {
                leftLabel = okLabel;
                leftSoftkeyIndex = 0;
                break;
            }
            case 4: {
                leftLabel = altLeftLabel;
                leftSoftkeyIndex = 0;
                break;
            }
            default: {
                leftLabel = emptyChars;
                leftSoftkeyIndex = -1;
            }
        }
        switch (flags & 0xA) {
            case 2: {
                rightLabel = altRightLabel;
                rightSoftkeyIndex = 1;
                break;
            }
            case 8: {
                rightLabel = altRightLabel;
                rightSoftkeyIndex = 2;
                break;
            }
            default: {
                rightLabel = emptyChars;
                rightSoftkeyIndex = -1;
            }
        }
        softkeyHeight = softkeySprite.getHeight();
    }

    public static void paint(Graphics graphics) {
        if (softkeyHeight > 0) {
            Drawing.setTransform(graphics);
            int iconWidth = softkeySprite.getWidth() / 3;
            // The left corner shows rightSoftkeyIndex when mirrored. Each button draws a frame one third
            // of the sprite wide and softkeyHeight high, starting at x = frame width × slot.
            int index = softkeysReversed ? rightSoftkeyIndex : leftSoftkeyIndex;
            if (index != -1) {
                softkeySprite.drawRegion(graphics, iconWidth * index, iconWidth, softkeyHeight, 0, Screen.height - softkeyHeight);
            }
            if ((index = softkeysReversed ? leftSoftkeyIndex : rightSoftkeyIndex) != -1) {
                softkeySprite.drawRegion(graphics, iconWidth * index, iconWidth, softkeyHeight, Screen.width - iconWidth, Screen.height - softkeyHeight);
            }
        }
    }
}
