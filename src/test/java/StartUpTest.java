/*
 * Starts the game the way the emulator does and follows it from screen 0 to the music prompt on
 * screen 1. There the right soft key declines music, which leads to the title on screen 3 in mode
 * 4 with music off. Key 6 then leaves the title cursor on item 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** iApp started as MicroEmulator starts it goes through the start-up screens to the title. */
public class StartUpTest {
    @Test
    public void startUpScreensLeadToTheTitleMenuWithTheMusicOff() throws Exception {
        Game.start();
        assertEquals(0, Game.screen());
        Game.waitFor("the music prompt", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 1;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the title menu", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 3 && Game.mode() == 4;
            }
        });
        assertFalse(((Boolean) Game.get("musicOn")).booleanValue());
        Game.press('6');
        assertEquals(1, Game.getInt("titleCursor"));
    }
}
