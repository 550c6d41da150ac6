import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Animations and the groups LevelFlags loads: the title logo (group 27, sequence 0, as
 * GameCanvas.changeState(1) starts it) plays once and then reports isFinished, which opens the
 * title menu; looped, the same frames never end. An animation of a group that was dropped is
 * empty until the group is loaded again.
 */
@RunWith(InEmulator.class)
public class AnimationTest {

    private static short[] times(Animation animation, int sequence) throws Exception {
        Field field = Animation.class.getDeclaredField("times");
        field.setAccessible(true);
        return ((short[][]) field.get(animation))[sequence];
    }

    @Test
    public void aSequenceThatDoesNotLoopEndsAfterItsLastFrame() throws Exception {
        synchronized (Sprite.midlet) {
            boolean loaded = LevelFlags.isSet(27);
            if (!loaded) {
                LevelFlags.set(27, 0);
            }
            try {
                Animation logo = new Animation();
                logo.select(27, 0);
                logo.setState(0);
                short[] times = times(logo, 0);
                int total = 0;
                for (int i = 0; i < times.length; i++) {
                    total += times[i];
                }
                assertTrue(times.length > 1);

                logo.update(total - 1);
                assertEquals(times.length - 1, logo.frame);
                assertFalse(logo.isFinished());
                logo.update(1);
                assertTrue(logo.isFinished());
                logo.update(total);
                assertEquals(times.length - 1, logo.frame);
                assertTrue(logo.isFinished());

                // started again, it plays again; one long frame step runs it to its end
                logo.setState(0);
                assertFalse(logo.isFinished());
                assertEquals(0, logo.frame);
                logo.update(total);
                assertTrue(logo.isFinished());

                // the same frames looped never end
                logo.start(0, true, 0);
                logo.update(total * 3 + times[0]);
                assertEquals(1, logo.frame);
                assertFalse(logo.isFinished());
            } finally {
                if (!loaded) {
                    LevelFlags.clear(27, 0);
                }
            }
        }
    }

    /** Groups 24 and 16 are loaded only in a level, so the title does not use them meanwhile. */
    @Test
    public void anAnimationOfADroppedGroupIsEmpty() {
        synchronized (Sprite.midlet) {
            boolean loaded24 = LevelFlags.isSet(24);
            boolean loaded16 = LevelFlags.isSet(16);
            try {
                LevelFlags.set(24, 0);
                LevelFlags.set(16, 0);
                Animation status = new Animation();
                status.select(24, 0);
                status.setState(0);
                assertFalse(status.isEmpty());

                // dropping one group leaves the others
                LevelFlags.clear(24, 0);
                assertTrue(LevelFlags.isSet(16));
                status.select(24, 0);
                status.setState(0);
                assertTrue(status.isEmpty());

                LevelFlags.set(24, 0);
                status.select(24, 0);
                status.setState(0);
                assertFalse(status.isEmpty());
            } finally {
                if (!loaded24) {
                    LevelFlags.clear(24, 0);
                }
                if (!loaded16) {
                    LevelFlags.clear(16, 0);
                }
            }
        }
    }
}
