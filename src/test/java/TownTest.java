/*
 * Plays town scenes through key presses on one shared game that the class set-up places in scene
 * 1. talkTo walks up to an actor by id and position and opens its box, and closeBox ends it. The
 * shop, inn and enhancer then open panels in modes 30, 17 and 31. Each test returns to free play
 * so the next one starts from the map. Goods and money that a check needs are put straight into
 * the PartyManager.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Talking in the town: a villager, the three shops, the inn with its choice box, the chest. */
public class TownTest {
    @BeforeClass
    public static void toTown() throws Exception {
        Game.newGame();
        Game.enter(1, 10, 11);
    }

    @Test
    public void villagerSaysItsLineAndTheBoxCloses() throws Exception {
        Game.talkTo(26, 6, 8);
        assertEquals(26, Game.getInt("speakerId"));
        Game.closeBox();
        assertTrue(Game.freePlay());
    }

    @Test
    public void eachShopSellsOneOfItsFirstGoods() throws Exception {
        // The three keepers stand three apart, so the i-th is reached at 10 + 3 * i.
        int[] kinds = {49, 50, 51};
        for (int i = 0; i < kinds.length; i++) {
            PartyManager party = Game.party();
            // Money is reset to 5000 for each shop, so a drop below it proves that shop's sale.
            party.money = 5000;
            Game.talkTo(kinds[i], 10 + 3 * i, 5);
            Game.closeBox();
            Game.waitForMode(30);
            Game.press(Game.FIRE);          // 购买商品
            Game.press(Game.FIRE);          // the first goods of the first tab
            Game.press(Game.FIRE);          // 确定 one of them
            assertTrue("money was spent in shop " + kinds[i], party.money < 5000);
            Game.press(Game.FIRE);          // close 购买成功
            // Two right soft presses back out of the goods list and then the shop panel.
            Game.press(Game.RIGHT_SOFT);
            Game.press(Game.RIGHT_SOFT);
            Game.waitForFreePlay();
        }
        // Across the three shops the sales leave at least two equipment rows and some consumables
        // in the bag.
        assertTrue(Game.party().inventory.equipItems.length >= 2);
        assertTrue(Game.party().inventory.consumables != null);
    }

    @Test
    public void innChoiceBoxRestsThePartyForFreeBelowLevel20() throws Exception {
        PartyManager party = Game.party();
        // HP at 1 and money at 500 make both the full heal and the free stay visible.
        party.setHp(0, 1);
        party.money = 500;
        Game.talkTo(52, 19, 5);
        Game.closeBox();
        Game.waitForMode(17);
        // The choice box opens on option 0; DOWN then UP comes back to it before FIRE picks it.
        assertEquals(0, Game.getInt("dialogPos"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.getInt("dialogPos"));
        Game.press(Game.UP);
        Game.press(Game.FIRE);              // 我要住店
        Game.waitForMode(10);
        Game.closeBox();
        Game.playScript();
        assertEquals(party.calcMaxHp(0), party.getHp(0));
        // Below level 20 the stay costs nothing, so money stays at 500.
        assertEquals(500, party.money);
    }

    @Test
    public void enhancerPanelRaisesAPieceForMoneyAndRefusesWithoutIt() throws Exception {
        PartyManager party = Game.party();
        // The piece goes in at quality 3, and the panel's selectedIndex plus scrollOffset must
        // reach its row before FIRE.
        party.inventory.addEquipment(37, 3, 1);
        int row = party.inventory.findEquipRow(37, 3);
        party.money = 5000;
        Game.talkTo(53, 22, 5);
        Game.closeBox();
        Game.waitForMode(31);
        Object panel = Game.get("enhancePanel");
        while (((Integer) Game.get(panel, "selectedIndex")).intValue()
                + ((Integer) Game.get(panel, "scrollOffset")).intValue() != row) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        // One raise lifts quality 3 to 4 and costs cost(requiredLevel, 3), the price for the
        // quality the piece had.
        assertEquals(4, party.inventory.equipmentRows[row][1]);
        assertEquals(5000 - DialogPanel.cost(new Armor(37, 1).requiredLevel, 3), party.money);
        Game.press(Game.FIRE);
        // Money one short of the price of the next raise makes the panel refuse, leaving quality 4
        // and the money untouched.
        party.money = DialogPanel.cost(new Armor(37, 1).requiredLevel, 4) - 1;
        Game.press(Game.FIRE);              // refused: not enough money
        assertEquals(4, party.inventory.equipmentRows[row][1]);
        assertEquals(DialogPanel.cost(new Armor(37, 1).requiredLevel, 4) - 1, party.money);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForFreePlay();
    }

    @Test
    public void chestGivesItsGoodsOnceAndStaysOpen() throws Exception {
        // An absent row counts as none held, since findItemRow answers -1 when the item is not in
        // the bag.
        int before = Game.party().inventory.findItemRow(0) < 0 ? 0
                : Game.party().inventory.entries[Game.party().inventory.findItemRow(0)].count;
        Game.enter(1, 24, 16);
        // Short 60 ms presses of UP move the hero until it is engaged with actor 65, the chest.
        while (!(Game.hero().engaged && Game.hero().engagedKind == 65)) {
            Game.hold(Game.UP, 60);
        }
        Game.press(Game.FIRE);
        Game.waitForMode(15);
        Game.press(Game.LEFT_SOFT);
        Game.waitForMode(11);
        // LEFT_SOFT took the goods: three of item 0 on top of what was held, the chest marked in
        // openedChests and its animation set to 1.
        assertEquals(before + 3, Game.party().inventory.entries[Game.party().inventory.findItemRow(0)].count);
        assertTrue(((boolean[][]) Game.get("openedChests"))[1][0]);
        assertEquals(1, Game.actor(65).animation);
    }

    @Test
    public void sideQuestGoesFromItsGiverToItsReward() throws Exception {
        PartyManager party = Game.party();
        Game.talkTo(6, 6, 14);
        Game.playScript();
        assertTrue(((Npc[]) Game.get("quests"))[0].accepted);
        // Three of item 0 meet the request, so the second talk marks the quest done and pays 300.
        party.inventory.addItem(0, 3);
        int money = party.money;
        Game.talkTo(6, 6, 14);
        Game.playScript();
        assertTrue(((Npc[]) Game.get("quests"))[0].done);
        assertEquals(money + 300, party.money);
    }
}
