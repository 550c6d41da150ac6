/*
 * Turns key presses, command events and touch taps into bit masks that the game polls once per
 * frame, and draws two soft-button graphics at the bottom corners. Input handlers call queueButton
 * to OR bits into pendingKeys. update then moves those bits into pressedKeys and clears
 * pendingKeys, so each queued bit is visible for one update interval. setLabels decides which
 * corner buttons exist and which sprite frame each shows. update and paint both read those slots
 * and swap sides when mirrored is set. init must run first because it creates the sprite and the
 * commands the other methods use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Icon {
    /**
     * Refreshed by update from pendingKeys and tested by isHeld.
     */
    public static int pressedKeys;
    /**
     * Set by setHeld on key presses, tested by isPressed, and wiped completely on any key release.
     */
    public static int heldKeys;
    private static int pendingKeys;
    public static int leftKeyCode;
    public static int rightKeyCode;
    public static int fireKeyCode;
    public static boolean mirrored;
    private static Command plusCommand;
    private static Command minusCommand;
    /**
     * The label arrays are compared by reference with emptyLabel to decide whether the matching
     * soft button is present.
     */
    private static char[] activeLabels;
    private static char[] inactiveLabels;
    public static char[] altLabels;
    public static char[] altLabelsSecond;
    public static char[] okLabel;
    private static Sprite buttonSprite;
    /**
     * A slot of -1 means that button is absent. Otherwise it selects frame 0, 1 or 2 of the button
     * sprite.
     */
    private static int leftSlot;
    private static int rightSlot;
    private static int plusPriority;
    private static int minusPriority;
    /**
     * Acts as a sentinel that is only ever compared by reference, never by content.
     */
    private static final char[] emptyLabel;
    /**
     * Despite the name, setLabels fills this with the sprite height. It stays 0 until then, so
     * paint draws nothing before the first setLabels call.
     */
    public static int labelWidth;
    static boolean showHints;
    static boolean firstFrame;

    static {
        emptyLabel = new char[0];
        labelWidth = 0;
        firstFrame = true;
    }

    /**
     * Mirroring swaps the two command priorities. For example, init(true) gives plusPriority 2 and
     * minusPriority 1, so handleCommand maps each command to the opposite button. Both commands
     * use type 1, which is Command.SCREEN.
     */
    public static void init(boolean bl) {
        mirrored = bl;
        if (bl) {
            plusPriority = 2;
            minusPriority = 1;
        } else {
            plusPriority = 1;
            minusPriority = 2;
        }
        buttonSprite = new Sprite(TextLookup.load(33555467));
        okLabel = "OK".toCharArray();
        plusCommand = new Command("+", 1, plusPriority);
        minusCommand = new Command("-", 1, minusPriority);
    }

    public static void update() {
        int n;
        // Bits queued since the previous update become this frame's pressedKeys. Clearing
        // pendingKeys makes each one last a single frame.
        pressedKeys = pendingKeys;
        pendingKeys = 0;
        if (Pointer.tapped) {
            boolean bl;
            if (firstFrame) {
                showHints = true;
            }
            n = 0;
            // One third of the sprite width is the width of a single frame. It also sets the size
            // of the square tap zone. A 90-pixel-wide sprite, for example, gives 30-pixel corner
            // squares.
            int n3 = buttonSprite.getWidth() / 3;
            boolean bl3 = leftSlot != -1;
            boolean bl4 = rightSlot != -1;
            // When mirrored, the right slot's button is drawn on the left, so the presence flags
            // are swapped to match what paint shows.
            if (mirrored) {
                bl = bl3;
                bl3 = bl4;
                bl4 = bl;
            }
            // taps on the bottom corners act as the soft buttons
            if (bl3 && Pointer.x <= n3 && Pointer.y >= Screen.height - n3) {
                // Unmirrored, the left corner yields 20971520, the same value handleCommand queues
                // for the plus command. The right corner yields 10485760, the minus value.
                n = mirrored ? 10485760 : 20971520;
            }
            if (bl4 && Pointer.x >= Screen.width - n3 && Pointer.y >= Screen.height - n3) {
                n = mirrored ? 20971520 : 10485760;
            }
            // A tap outside both zones queues nothing and leaves the hint flags as they were.
            if (n != 0) {
                Icon.queueButton(n);
                firstFrame = false;
                showHints = false;
            }
        }
    }

    /**
     * bl is true for a press and false for a release. A press may trigger a soft-button command,
     * the fire value, or held and queued mask bits.
     */
    public static void onKey(int n, boolean bl) {
        Command command;
        boolean bl2;
        if (bl) {
            // keep a hex history of the typed keys
            if (n >= 48 && n <= 57) {
                // Each key shifts in one hex digit. For example, pressing 1 then 2 leaves the low
                // byte of the sequence at 0x12.
                Cheats.keySequence = Cheats.keySequence << 4 | n - 48;
            } else if (n == 42) {
                Cheats.keySequence = Cheats.keySequence << 4 | 10;
            } else if (n == 35) {
                Cheats.keySequence = Cheats.keySequence << 4 | 11;
            }
        }
        // The mask is computed before the fire-key check, but it is used only on the non-soft,
        // non-fire path.
        int n2 = Icon.keyToMask(n);
        if (bl) {
            int n3 = n;
            boolean bl3 = false;
            bl2 = true;
            boolean bl4 = false;
            if (mirrored) {
                bl2 = false;
                bl4 = true;
            }
            // Negated key codes match too, so a device reporting the soft key with either sign
            // still selects the button.
            if (n3 == leftKeyCode || n3 == -leftKeyCode) {
                bl3 = true;
            } else if (n3 == rightKeyCode || n3 == -rightKeyCode) {
                // Unmirrored, the right key clears bl2 and so picks the minus command. Mirrored,
                // bl4 is true and it picks plus.
                bl2 = bl4;
                bl3 = true;
            }
            if (bl3) {
                command = plusCommand;
                char[] object = activeLabels;
                if (!bl2) {
                    command = minusCommand;
                    object = inactiveLabels;
                }
                // A soft key whose label is the empty sentinel does nothing.
                if (object != emptyLabel) {
                    Icon.handleCommand(command);
                }
            } else {
                if (n == fireKeyCode) {
                    // The fire key queues the same value as the minus soft button and never sets
                    // held bits.
                    Icon.queueButton(10485760);
                    return;
                }
                Icon.setHeld(n2);
                Icon.queueButton(n2);
            }
        } else {
            // Any release clears every held bit, not just the bits of the released key.
            heldKeys = 0;
        }
    }

    /**
     * The number keys 0–9 and the star (42) and pound (35) keys are mapped directly. Other codes
     * go through the canvas game action, and anything unmatched returns 33554432.
     */
    private static int keyToMask(int n) {
        switch (n) {
            case 48: {
                return 1048576;
            }
            case 49: {
                return 524288;
            }
            case 50: {
                // Some digit masks carry a game-action bit as well. 262400 is 262144 + 256, so key
                // 2 also sets the UP bit. The same pattern holds for 4 (LEFT 64), 6 (RIGHT 32), 8
                // (DOWN 128) and 5 (bits shared with FIRE).
                return 262400;
            }
            case 51: {
                return 131072;
            }
            case 52: {
                return 65600;
            }
            case 53: {
                return 16810000;
            }
            case 54: {
                return 16416;
            }
            case 55: {
                return 8192;
            }
            case 56: {
                return 4224;
            }
            case 57: {
                return 2048;
            }
            case 42: {
                return 512;
            }
            case 35: {
                return 1024;
            }
        }
        int n2 = 0;
        try {
            // getGameAction can throw for codes the canvas does not recognise. n2 then stays 0 and
            // the code falls through to the default mask.
            n2 = ((Canvas) Screen.canvas).getGameAction(n);
        } catch (Exception exception) {
            // empty catch block
        }
        switch (n2) {
            case 1: {
                return 256;
            }
            case 6: {
                return 128;
            }
            case 2: {
                return 64;
            }
            case 5: {
                return 32;
            }
            case 8: {
                return 16777232;
            }
            case 9: {
                return 8;
            }
            case 10: {
                return 4;
            }
            case 11: {
                return 2;
            }
            case 12: {
                return 1;
            }
        }
        return 33554432;
    }

    /**
     * Tests heldKeys, the bits that stay set until a key release.
     */
    public static boolean isPressed(int n) {
        if ((heldKeys & n) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests pressedKeys, the bits present only for the current frame.
     */
    public static boolean isHeld(int n) {
        if ((pressedKeys & n) != 0) {
            return true;
        }
        return false;
    }

    public static void queueButton(int n) {
        // Calls between two updates accumulate, so several buttons queued in one frame are all
        // seen together.
        pendingKeys |= n;
    }

    public static void setHeld(int n) {
        // Only the exact values 4194304 and 2097152 are kept out of heldKeys. Masks that merely
        // contain those bits are still added.
        if (n != 4194304 && n != 2097152) {
            heldKeys |= n;
        }
    }

    public static void clearHeld() {
        heldKeys = 0;
    }

    /**
     * The button is chosen by the command's priority, not by its identity. This is what makes the
     * mirrored priority swap from init take effect.
     */
    public static void handleCommand(Command command) {
        if (command != null) {
            int n = command.getPriority();
            if (n == plusPriority) {
                Icon.queueButton(20971520);
            } else if (n == minusPriority) {
                Icon.queueButton(10485760);
            }
        }
    }

    /**
     * Bits 0 and 2 choose the left label and bits 1 and 3 the right label. If both bits of a pair
     * are set, or neither is, that button is absent. For example, n = 3 shows OK in slot 0 and
     * altLabelsSecond in slot 1, while n = 5 hides the left button.
     */
    public static void setLabels(int n) {
        switch (n & 5) {
            case 1: {
                activeLabels = okLabel;
                leftSlot = 0;
                break;
            }
            case 4: {
                activeLabels = altLabels;
                leftSlot = 0;
                break;
            }
            default: {
                activeLabels = emptyLabel;
                leftSlot = -1;
            }
        }
        switch (n & 0xA) {
            case 2: {
                inactiveLabels = altLabelsSecond;
                rightSlot = 1;
                break;
            }
            case 8: {
                inactiveLabels = altLabelsSecond;
                rightSlot = 2;
                break;
            }
            default: {
                inactiveLabels = emptyLabel;
                rightSlot = -1;
            }
        }
        labelWidth = buttonSprite.getHeight();
    }

    public static void paint(Graphics graphics) {
        if (labelWidth > 0) {
            Drawing.setTransform(graphics);
            int n = buttonSprite.getWidth() / 3;
            // The left corner shows rightSlot when mirrored. Each button draws a frame one third
            // of the sprite wide and labelWidth high, starting at x = frame width × slot.
            int n2 = mirrored ? rightSlot : leftSlot;
            if (n2 != -1) {
                buttonSprite.drawRegion(graphics, n * n2, n, labelWidth, 0, Screen.height - labelWidth);
            }
            if ((n2 = mirrored ? leftSlot : rightSlot) != -1) {
                buttonSprite.drawRegion(graphics, n * n2, n, labelWidth, Screen.width - n, Screen.height - labelWidth);
            }
        }
    }
}
