/*
 * Drives the character screen, reached with the left soft key, in one game started once. Unit 1 is
 * added and both members are set to level 5 before any test runs. open waits for mode 12, steps
 * RIGHT along the icon bar until mode equals the wanted page, and enters it. The screen's fields
 * are read by name through Game. The @After close backs out to the bar and then to the map, so
 * every test begins from free play. The tests run in name order because they share the party, the
 * bag and the quest log that they change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character screen on the left soft key: its eight pages (0 status, 1 equipment, 2 skills,
 * 3 stars, 4 items, 5 tasks, 6 team, 7 titles) and what their keys do to the party.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterScreenTest {
    /**
     * open takes this object from the canvas. num and is read its fields by name, so they only
     * work after open has run.
     */
    private static Object screen;

    @BeforeClass
    public static void start() throws Exception {
        Game.newGame();
        PartyManager party = Game.party();
        party.addUnit(1);
        party.applyLevel(1, 5, 0);
        party.applyLevel(0, 5, 0);
    }

    private static int num(String field) throws Exception {
        return ((Integer) Game.get(screen, field)).intValue();
    }

    private static boolean is(String field) throws Exception {
        return ((Boolean) Game.get(screen, field)).booleanValue();
    }

    /** Opens the screen from the map and enters a page. */
    private static void open(int page) throws Exception {
        assertTrue(Game.freePlay());
        Game.press(Game.LEFT_SOFT);
        Game.waitForMode(12);
        screen = Game.get("characterScreen");
        // At most eight RIGHT presses, one per page, so a mode that never matches the page cannot
        // loop forever.
        for (int i = 0; i < 8 && num("mode") != page; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        // Entering a page closes the icon bar. menuOpen reading false proves that the FIRE press
        // was taken.
        assertFalse(is("menuOpen"));
    }

    /** Back to the icon bar with the right soft key, and on to the map. */
    @After
    public void close() throws Exception {
        // Does nothing once mode is no longer 12, for example when the screen has already been
        // left.
        if (Game.mode() != 12) {
            return;
        }
        // A message still on screen is dismissed with FIRE before backing out.
        if (is("messageShown")) {
            Game.press(Game.FIRE);
        }
        // Up to three RIGHT_SOFT presses climb out of the nested views to the icon bar. The single
        // press after the assertion then leaves for the map.
        for (int i = 0; i < 3 && !is("menuOpen"); i++) {
            Game.press(Game.RIGHT_SOFT);
        }
        assertTrue(is("menuOpen"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitForFreePlay();
    }

    /** Checks the message shown and closes it with 5. */
    private static void message(String text) throws Exception {
        assertTrue(is("messageShown"));
        assertEquals(text, Game.get(screen, "message"));
        Game.press(Game.FIRE);
        assertFalse(is("messageShown"));
    }

    @Test
    public void a_statusAndStarsSwitchMembers() throws Exception {
        open(0);
        assertEquals(0, num("heroIndex"));
        // With two members, key 3 moves heroIndex from 0 to 1 and wraps back to 0. Key 1 moves it
        // from 0 to 1.
        Game.press('3');
        assertEquals(1, num("heroIndex"));
        Game.press('3');
        assertEquals(0, num("heroIndex"));
        Game.press('1');
        assertEquals(1, num("heroIndex"));
        Game.press(Game.RIGHT_SOFT);
        assertTrue(is("menuOpen"));
        // Three RIGHT presses from page 0 on the bar reach page 3, which is entered here without
        // open.
        Game.press(Game.RIGHT, 3);
        Game.press(Game.FIRE);
        assertEquals(3, num("mode"));
        BattleState bag = Game.party().inventory;
        assertEquals(0, bag.starIndex);
        // RIGHT and LEFT move starIndex. It stops at 1 on the right and returns to 0 on the left.
        Game.press(Game.RIGHT);
        assertEquals(1, bag.starIndex);
        Game.press(Game.RIGHT);
        assertEquals(1, bag.starIndex);
        Game.press(Game.LEFT);
        assertEquals(0, bag.starIndex);
    }

    @Test
    public void b_equipmentPageWearsAndTakesOffASword() throws Exception {
        PartyManager party = Game.party();
        // Item 36 for slot 0 goes into the bag. Wearing it must add 6 to attack and remove its bag
        // row.
        party.inventory.addEquipment(36, 0, 1);
        int attack = party.calcAttack(0);
        open(1);
        assertEquals(0, num("equipSlot"));
        // FIRE on slot 0 with nothing worn shows a refusal. RIGHT then moves to tab 1, where FIRE
        // wears the item from the bag.
        Game.press(Game.FIRE);
        message("无装备可以卸下");
        Game.press(Game.RIGHT);
        assertEquals(1, num("tab"));
        Game.press(Game.FIRE);
        message("装备成功");
        // equipment is indexed by the row that findRow gives for the member, not by the member
        // number directly.
        assertEquals(36, party.equipment[party.findRow(0)][0].itemId);
        assertEquals(attack + 6, party.calcAttack(0));
        assertEquals(-1, party.inventory.findEquipRow(36, 0));
        // FIRE on the worn item takes it off. The slot goes back to -1, attack drops back, and the
        // item returns to the bag.
        Game.press(Game.FIRE);
        message("卸下装备成功");
        assertEquals(-1, party.equipment[party.findRow(0)][0].itemId);
        assertEquals(attack, party.calcAttack(0));
        assertTrue(party.inventory.findEquipRow(36, 0) >= 0);
    }

    @Test
    public void c_skillsLockedThenLearnedWithAPoint() throws Exception {
        PartyManager party = Game.party();
        // With skillsUnlocked false, entering page 2 shows a banner that returns on its own to the
        // bar with mode 0, and no skill changes.
        party.inventory.skillsUnlocked = false;
        party.setSkillPoints(0, 1);
        open(2);
        Game.waitFor("the locked banner to return to the bar", new Game.Condition() {
            public boolean holds() throws Exception {
                return is("menuOpen") && num("mode") == 0;
            }
        });
        assertEquals(-1, party.skills[0][1].level);
        // close is called here so that page 2 can be opened a second time in this test. @After
        // closes the second opening.
        close();
        party.inventory.skillsUnlocked = true;
        open(2);
        // Row 1 starts at level -1. The first FIRE spends the only skill point and sets the level
        // to 0. The second FIRE, with no points left, shows the message asking for three and
        // leaves the level at 0.
        Game.press(Game.DOWN);
        assertEquals(1, num("row"));
        Game.press(Game.FIRE);
        assertEquals(0, party.skills[0][1].level);
        assertEquals(0, party.getSkillPoints(0));
        Game.press(Game.FIRE);
        message("需要3个潜能点");
        assertEquals(0, party.skills[0][1].level);
    }

    @Test
    public void d_itemsPageUsesAMedicineOnTheSecondMember() throws Exception {
        PartyManager party = Game.party();
        party.inventory.addItem(0, 2);
        party.setHp(1, 1);
        // The count is read after adding two, so the use must leave exactly one fewer.
        int count = party.inventory.entries[party.inventory.findItemRow(0)].count;
        open(4);
        // The page starts in tab choice. RIGHT then FIRE picks tab 1, FIRE opens the popup, and
        // FIRE opens the detail. In the detail, key 3 picks member 1 and FIRE uses the item.
        assertTrue(is("choosingTab"));
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertFalse(is("choosingTab"));
        assertEquals(1, num("tab"));
        Game.press(Game.FIRE);
        assertTrue(is("popupOpen"));
        Game.press(Game.FIRE);
        assertTrue(is("detailOpen"));
        Game.press('3');
        assertEquals(1, num("heroIndex"));
        Game.press(Game.FIRE);
        // Healing is 20 percent of max HP with integer division. For example, a max of 57 gives
        // 1140 / 100 = 11, so HP goes from 1 to 12.
        assertEquals(1 + party.calcMaxHp(1) * 20 / 100, party.getHp(1));
        assertEquals(count - 1, party.inventory.entries[party.inventory.findItemRow(0)].count);
    }

    @Test
    public void e_tasksPageListsTheSideQuests() throws Exception {
        // questLog is replaced before opening. On tab 1, three DOWN presses stop at row 1, so DOWN
        // stops at the last row instead of wrapping.
        Game.set("questLog", new int[][]{{0, 1}, {2, 1}});
        open(5);
        assertEquals(0, num("tab"));
        Game.press(Game.RIGHT);
        assertEquals(1, num("tab"));
        Game.press(Game.DOWN, 3);
        assertEquals(1, num("row"));
        Game.press(Game.UP);
        assertEquals(0, num("row"));
    }

    @Test
    public void f_teamPageMovesTheSecondMemberButNotTheHero() throws Exception {
        PartyManager party = Game.party();
        open(6);
        // FIRE on row 0 is refused for the hero. On row 1, FIRE clears partyIds[1] to -1, and a
        // second FIRE puts unit 1 back.
        Game.press(Game.FIRE);
        message("主角不能离开队伍");
        assertEquals(0, party.partyIds[0]);
        Game.press(Game.DOWN);
        assertEquals(1, num("row"));
        Game.press(Game.FIRE);
        assertEquals(-1, party.partyIds[1]);
        Game.press(Game.FIRE);
        assertEquals(1, party.partyIds[1]);
    }

    @Test
    public void g_titlesPageSwitchesItsTabs() throws Exception {
        open(7);
        // Switching tabs resets row to 0. After twelve DOWN presses, row reads 5 and scroll reads
        // 6, so the scroll offset is kept apart from row.
        Game.press(Game.DOWN, 2);
        assertEquals(2, num("row"));
        Game.press(Game.RIGHT);
        assertEquals(1, num("tab"));
        assertEquals(0, num("row"));
        Game.press(Game.DOWN, 12);
        assertEquals(5, num("row"));
        assertEquals(6, num("scroll"));
        Game.press(Game.LEFT);
        assertEquals(0, num("tab"));
    }
}
