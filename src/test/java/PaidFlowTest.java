/*
 * Runs in one game started in scene 1, with the methods in name order. Key 9 toggles groupFlag
 * only while PaymentHelper.paid is set. Putting a Form in front of the canvas sets paused, and
 * only FIRE clears it. In battle, the last command and the revive both go through the purchase
 * flow, and the refused revive returns to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Flying with key 9, pausing when the canvas is hidden, and the battle's paid offers, which reach
 * the billing stand-in; the refused revive ends the game, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidFlowTest {
    @BeforeClass
    public static void toTown() throws Exception {
        Game.newGame();
        Game.enter(1, 10, 10);
    }

    @Test
    public void a_key9FliesOnlyOncePaidAndLandsAgain() throws Exception {
        Game.press('9');
        // Unpaid, key 9 returns to mode 11 with groupFlag still false.
        Game.waitForMode(11);
        assertFalse(Game.flag("groupFlag"));

        PaymentHelper.paid = true;
        try {
            Game.press('9');
            Game.waitForMode(11);
        } finally {
            // paid is reset in finally, so a timed-out wait does not leave later presses paid.
            PaymentHelper.paid = false;
        }
        assertTrue(Game.flag("groupFlag"));
        Game.hold(Game.RIGHT, 800);
        // Only while flying does the hero get past x 240 (15 * 16) within 800 ms of walking right.
        assertTrue("the hero flew over the pond", Game.hero().x > 15 * 16);
        Game.press('9');
        assertFalse(Game.flag("groupFlag"));
    }

    @Test
    public void b_hiddenCanvasPausesUntil5() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        Game.waitFor("the pause", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.flag("paused");
            }
        });
        display.setCurrent(Game.canvas);
        // Showing the canvas again does not resume the game. After 300 ms, paused is still true,
        // and one FIRE clears it.
        Thread.sleep(300);
        assertTrue(Game.flag("paused"));
        Game.press(Game.FIRE);
        assertFalse(Game.flag("paused"));
    }

    @Test
    public void c_battleOffersAreRefusedUnpaidAndTheRefusedReviveEndsTheGame() throws Exception {
        PartyManager party = Game.party();
        party.setHp(0, 1);
        Game.enter(4, 8, 13);
        // The same approach as meetEnemy in BattleTest from tile (8, 13), but with 1 HP so the
        // fight is lost.
        while (Game.screen() == 8) {
            Game.hold(Game.UP, 100);
        }
        Game.waitFor("the battle", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 46;
            }
        });
        BattleCanvas battle = (BattleCanvas) Game.get("battleCanvas");
        Game.press(Game.UP);                // the last command: 太平要术
        Game.press(Game.FIRE);
        Game.waitFor("the refused instant kill", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.mode() == 11;
            }
        });
        // The refused instant kill leaves lastSaveTick at 10 and bonus1Claimed false. The refused
        // revive later moves lastSaveTick to 11.
        assertEquals(10, Game.getInt("lastSaveTick"));
        assertFalse(Game.flag("bonus1Claimed"));
        Game.press(Game.DOWN);              // back to 攻击
        // FIRE attacks each turn until the revive prompt. There, FIRE takes the default option
        // into the purchase flow.
        while (Game.screen() == 46 && battle.phase != BattleCanvas.PHASE_REVIVE) {
            Game.press(Game.FIRE);
        }
        assertEquals(BattleCanvas.PHASE_REVIVE, battle.phase);
        Game.press(Game.FIRE);              // 复活 through the purchase flow
        Game.waitFor("the title", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 3;
            }
        });
        assertEquals(11, Game.getInt("lastSaveTick"));
    }
}
