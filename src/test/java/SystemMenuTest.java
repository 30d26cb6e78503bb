/*
 * Drives the in-game system menu (mode 13) with key presses on one shared game. The tests run in
 * name order because each relies on what the one before left: the 1234 money saved by a_ is what
 * e_ and f_ read back. pick opens the menu when needed and steps the cursor down to an item, and
 * close returns to free play. The paid items are checked twice, with PaymentHelper.paid false and
 * then true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The system menu on the right soft key: save, the paid items, music, load, exit to the title,
 * and continuing the saved game from there. The billing stand-in answers unpaid unless a test
 * sets it to paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
    @BeforeClass
    public static void toTown() throws Exception {
        Game.newGame();
        Game.enter(1, 10, 11);
    }

    private static void pick(int item) throws Exception {
        // The menu is opened only when it is not already up, since RIGHT_SOFT in mode 13 closes
        // it, as close relies on.
        if (Game.mode() != 13) {
            Game.press(Game.RIGHT_SOFT);
            Game.waitForMode(13);
        }
        while (Game.getInt("menuCursor") != item) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    private static void close() throws Exception {
        if (Game.mode() == 13) {
            Game.press(Game.RIGHT_SOFT);
        }
        Game.waitForFreePlay();
    }

    @Test
    public void a_saveWritesTheGameAndSaysSo() throws Exception {
        // The money set before saving is the amount the load and continue tests expect back.
        Game.party().money = 1234;
        pick(1);
        assertEquals(2, Game.getInt("dialogType"));
        // LEFT_SOFT confirms the save prompt; the dialog then turns to type 10, and the record
        // store already holds one record.
        Game.press(Game.LEFT_SOFT);
        assertEquals(10, Game.getInt("dialogType"));
        // With false, openRecordStore does not create a store, so it throws unless the save
        // already made one.
        RecordStore store = RecordStore.openRecordStore("wwtw", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        Game.press(Game.FIRE);
        assertEquals(0, Game.getInt("dialogType"));
        close();
    }

    @Test
    public void b_paidItemsRefusedLeaveThePartyAlone() throws Exception {
        PartyManager party = Game.party();
        int points = party.getSkillPoints(0);
        pick(3);
        // Each refused item brings the menu back to mode 13 with nothing changed: multiplier 1,
        // money 1234 and the same skill points.
        Game.waitForMode(13);
        assertEquals(1, Game.getInt("expMultiplier"));
        pick(4);
        Game.waitForMode(13);
        assertEquals(1234, party.money);
        pick(6);
        Game.waitForMode(13);
        assertEquals(points, party.getSkillPoints(0));
        close();
    }

    @Test
    public void c_paidItemsTakeEffectOncePaid() throws Exception {
        PartyManager party = Game.party();
        int points = party.getSkillPoints(0);
        PaymentHelper.paid = true;
        // paid goes back to false in finally, so the tests that follow see unpaid answers even
        // when an assertion here fails.
        try {
            pick(3);
            Game.waitForMode(13);
            assertEquals(2, Game.getInt("expMultiplier"));
            pick(4);
            Game.waitForMode(13);
            assertEquals(1234 + 5000, party.money);
            pick(6);
            Game.waitForMode(13);
            assertEquals(points + 5, party.getSkillPoints(0));
        } finally {
            PaymentHelper.paid = false;
        }
        // Money is put back to 1234, the amount the save holds.
        party.money = 1234;
        close();
    }

    @Test
    public void d_musicSwitchesOnAndOff() throws Exception {
        // Item 7 flips musicOn each time it is picked.
        pick(7);
        assertTrue(Game.flag("musicOn"));
        Game.press(Game.FIRE);
        pick(7);
        assertFalse(Game.flag("musicOn"));
        Game.press(Game.FIRE);
        close();
    }

    @Test
    public void e_loadBringsTheSavedGameBack() throws Exception {
        // Moving to scene 4 and changing the money makes the load visible: both return to the
        // saved scene 1 and 1234.
        Game.enter(4, 15, 4);
        Game.party().money = 99;
        pick(2);
        assertEquals(3, Game.getInt("dialogType"));
        Game.press(Game.LEFT_SOFT);
        Game.waitForFreePlay();
        assertEquals(1, Game.getInt("sceneId"));
        assertEquals(1234, Game.party().money);
    }

    @Test
    public void f_exitLeadsToTheTitleAndContinueLoadsTheSave() throws Exception {
        // Item 8 leaves for the title, where the cursor walks right to item 1, the entry that
        // continues from the save.
        pick(8);
        Game.waitForTitle();
        assertEquals(3, Game.screen());
        while (Game.getInt("titleCursor") != 1) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.waitForFreePlay();
        assertEquals(1, Game.getInt("sceneId"));
        assertEquals(4, Game.getInt("chapter"));
        assertEquals(1234, Game.party().money);
    }
}
