/*
 * Walks the title menu (mode 4 on screen 3) item by item on one shared game. The tests run in name
 * order, because each starts where the one before left the menu and f_ exits last. pick waits for
 * the menu, steps right to the item and presses FIRE; backToMenu leaves a page with the right soft
 * key. Launcher's counters show the portal calls for the menu entry and for exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title menu's items, picked with left/right and 5. Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    @BeforeClass
    public static void toTitle() throws Exception {
        Game.toTitle();
    }

    private static void pick(int item) throws Exception {
        Game.waitForMode(4);
        // At most seven steps right; if the item is not reached, the assert below fails instead of
        // the loop running on.
        for (int i = 0; i < 7 && Game.getInt("titleCursor") != item; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(item, Game.getInt("titleCursor"));
        Game.press(Game.FIRE);
    }

    private static void backToMenu() throws Exception {
        Game.press(Game.RIGHT_SOFT);
        Game.waitForMode(4);
    }

    @Test
    public void a_continueWithoutASaveSaysSo() throws Exception {
        pick(1);
        assertEquals(14, Game.mode());
        // Continue with no save shows a message in mode 14, and the game then returns to the menu
        // by itself.
        assertEquals("没有存档", Game.message());
        Game.waitForMode(4);
        assertEquals(3, Game.screen());
    }

    @Test
    public void b_launcherEntryReturnsToTheMenu() throws Exception {
        int launches = Launcher.launches;
        pick(2);
        assertEquals(launches + 1, Launcher.launches);
        // launchMode 0 marks the menu entry and 1 the exit call.
        assertEquals(0, Launcher.launchMode);
        assertEquals(4, Game.mode());
    }

    @Test
    public void c_helpPageLongerThanTheScreenTurnsWithTheLeftSoftKey() throws Exception {
        // The help text is swapped for thirteen one-line rows, more than one page shows, and
        // restored in finally so the other tests see the real text.
        String text = TextTable.pageTexts[0];
        TextTable.pageTexts[0] = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13";
        try {
            pick(3);
            assertTrue(Game.flag("hasNextPage"));
            Game.press(Game.LEFT_SOFT);
            assertEquals(1, Game.getInt("helpPage"));
        } finally {
            TextTable.pageTexts[0] = text;
            backToMenu();
        }
    }

    @Test
    public void c_helpPagesTurnWithLeftAndRight() throws Exception {
        pick(3);
        assertEquals(1, Game.mode());
        assertEquals(0, Game.getInt("helpTopic"));
        // With the normal text the topics cycle: RIGHT goes 0, 1, then back to 0.
        Game.press(Game.RIGHT);
        assertEquals(1, Game.getInt("helpTopic"));
        Game.press(Game.RIGHT);
        assertEquals(0, Game.getInt("helpTopic"));
        backToMenu();
    }

    @Test
    public void d_aboutPageOpensAndCloses() throws Exception {
        pick(4);
        assertEquals(2, Game.mode());
        assertTrue(((String[]) Game.get("aboutLines")).length > 1);
        backToMenu();
    }

    @Test
    public void e_settingsToggleMusicAndVolume() throws Exception {
        pick(5);
        assertEquals(3, Game.mode());
        int volume = Game.getInt("volume");
        // LEFT lowers the volume by 5; each FIRE then flips music, on and back off.
        Game.press(Game.LEFT);
        assertEquals(volume - 5, Game.getInt("volume"));
        Game.press(Game.FIRE);
        assertTrue(Game.flag("musicOn"));
        Game.press(Game.FIRE);
        assertFalse(Game.flag("musicOn"));
        backToMenu();
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        int launches = Launcher.launches;
        pick(6);
        assertEquals(launches + 1, Launcher.launches);
        assertEquals(1, Launcher.launchMode);
    }
}
