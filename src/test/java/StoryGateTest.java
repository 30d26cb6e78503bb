import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hill's cartoon in chapter 6 ends in a paid story gate; refused, the game goes to the title. */
public class StoryGateTest {
    @Test
    public void refusedStoryGateReturnsToTheTitle() throws Exception {
        Game.newGame();
        Game.set("chapter", Integer.valueOf(6));
        Game.enter(5, 10, 9);
        Game.hold(Game.UP, 800);
        Game.waitForMode(10);
        Game.closeBox();
        Game.waitFor("the title", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 3;
            }
        });
        assertEquals(7, Game.getInt("lastSaveTick"));
    }
}
