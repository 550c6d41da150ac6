/**
 * Touch input. The canvas passes each pointer press to pressed(x, y). A press marks the device as
 * touch-driven, so the help texts describe touch (touchInput), and taps the touch region under it
 * (ButtonRegistry).
 */
final class Pointer {
    static boolean touchInput;
    /**
     * GameCanvas.handleInput sets it each frame while fire is the key (or the digit-5 mask is
     * down). Nothing reads it.
     */
    static boolean fireHeld;

    static void pressed(int x, int y) {
        touchInput = true;
        ButtonRegistry.tap(x, y);
    }
}
