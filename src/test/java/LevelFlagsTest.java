import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The registry of loaded animation groups: set loads a group's data from the pack, isSet tells it
 * is loaded, clear drops that group alone, and an animation of a dropped group is left empty.
 * Groups 24 and 16 are loaded only in a level, so the title does not use them meanwhile.
 */
@RunWith(InEmulator.class)
public class LevelFlagsTest {

    @Test
    public void setLoadsAGroupAndClearDropsOnlyThatOne() {
        synchronized (Sprite.midlet) {
            boolean loaded24 = LevelFlags.isSet(24);
            boolean loaded16 = LevelFlags.isSet(16);
            try {
                LevelFlags.clear(24, 0);
                assertFalse(LevelFlags.isSet(24));
                assertNull(LevelFlags.data(24));
                Animation unit = new Animation();
                unit.select(24, 0);
                unit.setState(0);
                assertTrue(unit.isEmpty());

                LevelFlags.set(24, 0);
                LevelFlags.set(16, 0);
                assertTrue(LevelFlags.isSet(24));
                assertArrayEquals(Sprite.getResource(LevelFlags.GROUP_BASE | 24), LevelFlags.data(24));
                unit.select(24, 0);
                unit.setState(0);
                assertFalse(unit.isEmpty());

                LevelFlags.clear(24, 0);
                assertFalse(LevelFlags.isSet(24));
                assertNull(LevelFlags.data(24));
                assertTrue(LevelFlags.isSet(16));
                unit.select(24, 0);
                unit.setState(0);
                assertTrue(unit.isEmpty());
            } finally {
                if (loaded24) {
                    LevelFlags.set(24, 0);
                }
                if (!loaded16) {
                    LevelFlags.clear(16, 0);
                }
            }
        }
    }
}
