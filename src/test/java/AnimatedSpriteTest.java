/*
 * Checks how AnimatedSprite's finished flag follows the chosen action, stepping frames with
 * nextFrame and reselecting with setAction. A non-looping action sets the flag only after its last
 * frame, and setAction clears it again. A looping action keeps the flag false. A sprite whose
 * description file is absent plays any action once. TestDevice.init runs once before all of the
 * tests.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actions stepping to finished (cartoon scripts wait for it) and looping ones not. The PNG is
 * missing on purpose: the placeholder image must do.
 */
public class AnimatedSpriteTest {
    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
    }

    @Test
    public void nonLoopingActionFinishesAfterItsLastFrame() {
        AnimatedSprite s = new AnimatedSprite("/testdata/anim.sprite", "/testdata/none.png");
        s.setAction(0);
        // In anim.sprite, action 0 needs three nextFrame calls to finish: after two the flag is
        // still false, and after the third it is true.
        s.nextFrame();
        s.nextFrame();
        assertFalse(s.finished);
        s.nextFrame();
        assertTrue(s.finished);
        s.setAction(0);
        assertFalse(s.finished);
    }

    @Test
    public void loopingActionNeverFinishes() {
        AnimatedSprite s = new AnimatedSprite("/testdata/anim.sprite", "/testdata/none.png");
        s.setAction(1);
        for (int i = 0; i < 10; i++) {
            s.nextFrame();
            // The looping action is reselected after every step. Ten such rounds must still leave
            // finished false.
            s.setAction(1);
        }
        assertFalse(s.finished);
    }

    @Test
    public void missingSpriteFilePlaysAnyActionOnce() {
        AnimatedSprite s = new AnimatedSprite("/testdata/none.sprite", "/testdata/none.png");
        // Action 15 has no description to come from, since the sprite file is absent. A single
        // nextFrame is enough to finish it.
        s.setAction(15);
        assertFalse(s.finished);
        s.nextFrame();
        assertTrue(s.finished);
    }
}
