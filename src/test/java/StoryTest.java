import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The school's cutscene in chapter 4: dialogue, an actor walking up, screen effects and a wipe,
 * then the story battle; won, the next cartoon opens the skills, brings a second member and
 * moves the story on. A script's op 6 rows apply their event codes to the party.
 */
public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.newGame();
    }

    @Test
    public void schoolCutsceneEndsInAStoryBattleThatMovesTheStoryOn() throws Exception {
        Game.enter(1, 15, 4);
        Game.hold(Game.UP, 1000);
        Game.waitFor("the school cutscene", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("sceneId") == 8 && Game.screen() == 8 && Game.mode() == 10;
            }
        });
        assertTrue(Game.flag("autoPlay"));
        assertEquals(7, Game.getInt("speakerId"));
        Actor student = Game.actor(7);
        assertTrue(student.active);
        int y = student.y;
        Game.closeBox();
        Game.waitFor("the student's walk", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.mode() == 10;
            }
        });
        assertEquals(y + 48, student.y);
        Game.closeBox();
        Game.waitFor("the story battle", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 46;
            }
        });
        assertEquals(5, Game.getInt("chapter"));
        while (Game.screen() == 46) {
            Game.press(Game.FIRE);
        }
        Game.waitFor("the cartoon after the battle", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 8 && Game.flag("autoPlay");
            }
        });
        Game.playScript();
        assertEquals(6, Game.getInt("chapter"));
        assertEquals(8, Game.getInt("sceneId"));
        assertFalse(Game.flag("scriptedBattle"));
        // The cartoon's two op 6 rows: the skills open with a ring, and member 1 joins the party.
        PartyManager party = Game.party();
        assertTrue(party.inventory.skillsUnlocked);
        assertTrue(party.inventory.findEquipRow(28, 10) >= 0);
        assertEquals(1, party.partyIds[1]);
    }

    @Test
    public void eventCode123UsesUpTheFlintAlone() throws Exception {
        PartyManager party = Game.party();
        party.inventory.addItem(0, 2);
        party.inventory.addItem(14, 1);
        int medicine = party.inventory.itemRows[party.inventory.findItemRow(0)][1];
        Method applyScript = GameCanvas.class.getDeclaredMethod("applyScript", new Class[]{int[][].class});
        applyScript.setAccessible(true);
        Game.holdLoop();
        applyScript.invoke(Game.canvas, new Object[]{new int[][]{{6, 123, 0, 0}, {10, 5, 0, 0}}});
        Game.releaseLoop();
        Game.playScript();
        assertEquals(-1, party.inventory.findItemRow(14));
        assertEquals(medicine, party.inventory.itemRows[party.inventory.findItemRow(0)][1]);
    }
}
