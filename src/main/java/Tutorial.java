/**
 * The tutorial of the first three normal levels, and its pointer arrow. GameCanvas.loadLevel
 * starts it on a level: reset(), then step = the level's first step - 1 (Sprite.tutorialFirstSteps) and
 * advance(). Each step queues its instruction text (FIRST_TEXT + step, in
 * src/main/pack/strings-en.txt) and waits while active; GameCanvas.update tests the step's
 * condition every frame and, once it holds, clears active and calls advance() for the next step.
 * Levels 0, 1 and 2 run steps 0-5, 6-13 and 14-22; steps 5, 13 and 22 have no condition and
 * close the level's part. GameCanvas.handleInput lets through only the input the current step
 * teaches.
 *
 * GameCanvas.drawWorld draws the arrow (cell tipCell of the canvas's icon strip, bobbing by
 * tipOffset) above every unit the step points at (LevelEntity.showLabel), and GameCanvas.render at
 * (tipX, tipY) on the screen while showArrow() (action 11) has shown it and hideArrow() (action 12) has
 * not hidden it.
 */
final class Tutorial {
    /**
     * The instruction text of step n is FIRST_TEXT + n (n 0 to 22).
     */
    static final int FIRST_TEXT = 570360482;
    /**
     * The arrow cell that points down at a marked unit.
     */
    private static final int DOWN = 1;

    static GameConfig player;
    static ActionQueue actions;
    /**
     * The current step waits for its condition.
     */
    static boolean active;
    /**
     * No tutorial runs on this level (GameCanvas.loadLevel sets it); update then tests no step.
     */
    static boolean done;
    static int step;
    /**
     * The bob of the arrow: GameCanvas.update runs pulseTime over 0-1023, tipOffset follows it.
     */
    static int pulseTime;
    static int tipOffset;
    /**
     * The screen arrow is shown: set by showArrow(), cleared by hideArrow().
     */
    static boolean tipShown;
    /**
     * A screen position for the arrow has been given since reset().
     */
    static boolean tipReady;
    static int tipX;
    static int tipY;
    /**
     * The arrow's cell (its direction) for drawCell.
     */
    static int tipCell;

    static void reset() {
        step = 0;
        active = false;
        pulseTime = 0;
        tipOffset = 0;
        tipShown = false;
        tipReady = false;
        tipCell = DOWN;
    }

    /**
     * Starts the next step: queues its text as a dialog message, waits for its condition and
     * marks the units it points at.
     */
    static void advance() {
        step++;
        actions.add((byte) 5, FIRST_TEXT + step);
        active = true;
        refresh();
    }

    /**
     * Marks the units the current step points at, and only those. GameCanvas.update calls it every
     * frame of step 3 while a menu item is selected, as building changes the units.
     */
    static void refresh() {
        for (int i = 0; i < player.entityCount; i++) {
            LevelEntity unit = player.entities[i];
            unit.showLabel = active && isTarget(unit);
        }
    }

    /**
     * The units GameCanvas.handleInput accepts for the step's action: a unit of category 0 for
     * steps 2 and 3, one in state 4 for steps 7 and 8, one in state 2 and of category 0 for step 14.
     */
    private static boolean isTarget(LevelEntity unit) {
        switch (step) {
            case 2:
            case 3:
                return unit.category == 0;
            case 7:
            case 8:
                return unit.state == 4;
            case 14:
                return unit.category == 0 && unit.state == 2;
            default:
                return false;
        }
    }

    /**
     * Shows the arrow at screen position (x, y) in direction cell. The target is null at every
     * call (the arrow points at a place on the screen, not at an object) and is not read.
     */
    static void showArrow(Object target, int x, int y, int cell) {
        tipX = x;
        tipY = y;
        tipCell = cell;
        tipShown = true;
        tipReady = true;
    }

    static void hideArrow() {
        tipShown = false;
    }
}
