/*
 * Plays a new game from the title as a player would. FIRE starts it, key 0 steps through the intro
 * pages on screen 44, and the prologue runs as autoPlay scripts until the first free play. The
 * prologue starts in scene 57 at chapter 0 and ends in scene 7 at chapter 4, with the hero at
 * level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game from the title: intro pages skipped with 0, the prologue cartoons, the first room. */
public class NewGameTest {
    @Test
    public void newGamePlaysTheIntroAndPrologueIntoTheFirstRoom() throws Exception {
        Game.toTitle();
        Game.press(Game.FIRE);
        Game.waitFor("the first intro page", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 44;
            }
        });
        assertEquals(0, Game.getInt("creditStage"));
        // Each press of 0 adds one to creditStage. Two more presses leave the intro.
        Game.press('0');
        assertEquals(1, Game.getInt("creditStage"));
        Game.press('0', 2);
        Game.waitFor("the prologue cartoon", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 8 && Game.flag("autoPlay");
            }
        });
        assertEquals(57, Game.getInt("sceneId"));
        assertEquals(0, Game.getInt("chapter"));
        Game.playScript();
        assertEquals(7, Game.getInt("sceneId"));
        assertEquals(4, Game.getInt("chapter"));
        assertTrue(Game.hero() != null);
        assertEquals(1, Game.party().getLevel(0));
    }
}
