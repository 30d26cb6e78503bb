/*
 * Drives random battles from start to end in one game that is started once. meetEnemy puts the
 * hero on a tile of scene 4 below a roaming enemy and walks up until the battle screen (46)
 * appears. Each fight is then played by pressing FIRE, and its result is read back from
 * BattleCanvas and the canvas fields. The damage and experience formulas are called directly on
 * their own. The tests run in name order because the lost battle returns to the title and leaves
 * no field for any later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Random battles as the field starts them: a roaming enemy touches the hero, buildBattle builds the
 * battle and onBattleClosed routes its end. The lost one comes last: it ends the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass
    public static void toField() throws Exception {
        Game.newGame();
    }

    /**
     * Walks up from a tile below one of the field's roaming enemies until it touches the hero. A
     * caught enemy stays away a while, so each battle here uses another one.
     */
    private static BattleCanvas meetEnemy(int tileX, int tileY) throws Exception {
        // UP is held in 100 ms steps while the map screen (8) stays up, for at most 20 s. The loop
        // stops as soon as the screen changes, and waitFor then requires that the new screen is
        // the battle.
        Game.enter(4, tileX, tileY);
        long end = System.currentTimeMillis() + 20000;
        while (Game.screen() == 8 && System.currentTimeMillis() < end) {
            Game.hold(Game.UP, 100);
        }
        Game.waitFor("the battle", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 46;
            }
        });
        return (BattleCanvas) Game.get("battleCanvas");
    }

    @Test
    public void a_randomBattleWonByAttackingPaysAndReturnsToTheMap() throws Exception {
        PartyManager party = Game.party();
        // Level 30 lets FIRE, which repeats the first command every turn, win the fight alone.
        party.applyLevel(0, 30, 0);
        int money = party.money;
        int kills = Game.getInt("killCount");
        BattleCanvas battle = meetEnemy(8, 13);
        // The enemy count and the pay are read before the fight. They are compared afterwards with
        // the gain in money and in killCount.
        int enemies = battle.enemyCount;
        int pay = battle.victoryMoney();
        while (Game.screen() == 46) {
            Game.press(Game.FIRE);
        }
        assertFalse(battle.battleLost);
        Game.waitForFreePlay();
        assertEquals(4, Game.getInt("sceneId"));
        assertEquals(money + pay, party.money);
        assertEquals(kills + enemies, Game.getInt("killCount"));
    }

    @Test
    public void b_damageAndExperienceFollowTheFormulas() {
        // calcDamage(72, 29, 100, 0, 100) gives 58. When the second argument exceeds the first,
        // the result is still 1. Changing the last two arguments to 100 and 90 turns 58 into 64.
        assertEquals(58, BattleCanvas.calcDamage(72, 29, 100, 0, 100));
        assertEquals(1, BattleCanvas.calcDamage(10, 100, 100, 0, 100));
        assertEquals(64, BattleCanvas.calcDamage(72, 29, 100, 100, 90));
        PartyManager party = new PartyManager();
        party.applyLevel(0, 3, 0);
        party.setExpLeft(0, 10);
        // With 10 experience left and 45 gained, gainExp returns 1 and the level goes from 3 to 4.
        // The new expLeft is 10 - 45 plus the new level's need. One skill point is granted and HP
        // is refilled to the new maximum.
        assertEquals(1, BattleCanvas.gainExp(party, 0, 45));
        assertEquals(4, party.getLevel(0));
        assertEquals(10 - 45 + party.getExpNeeded(0), party.getExpLeft(0));
        assertEquals(1, party.getSkillPoints(0));
        assertEquals(party.calcMaxHp(0), party.getHp(0));
    }

    @Test
    public void c_randomBattleLostWithAWeakenedPartyEndsTheGame() throws Exception {
        PartyManager party = Game.party();
        // At level 1 and 1 HP the fight is lost. The loop stops at the revive prompt instead of
        // pressing FIRE through it.
        party.applyLevel(0, 1, 0);
        party.setHp(0, 1);
        BattleCanvas battle = meetEnemy(22, 9);
        while (Game.screen() == 46 && battle.phase != BattleCanvas.PHASE_REVIVE) {
            Game.press(Game.FIRE);
        }
        assertEquals(BattleCanvas.PHASE_REVIVE, battle.phase);
        // DOWN then FIRE picks the option below the default at the revive prompt. The battle then
        // ends lost and the title screen (3) follows.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        while (Game.screen() == 46) {
            Game.press(Game.FIRE);
        }
        assertTrue(battle.battleLost);
        Game.waitFor("the title", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screen() == 3;
            }
        });
    }
}
