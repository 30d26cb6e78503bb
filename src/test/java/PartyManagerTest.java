/*
 * Exercises PartyManager on its own, outside the running game, checking stats derived from level,
 * equipment and passive skill slots along with the bag's merge and removal rules. Equipment moves
 * between inventory.equipItems and the worn slot through equip. Most checks therefore compare
 * totals taken before and after a call, or read bonuses from a fresh Armor, rather than fixing
 * numbers. Items go in and out through addItem and removeItem, which keep the consumables and
 * specialItems views in step with entries.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** PartyManager as the game drives it: a new party, equipment, the item bag and level changes. */
public class PartyManagerTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from its own
     * one-member party and no state carries over between tests.
     */
    private final PartyManager party = new PartyManager();

    @Test
    public void newPartyHasHeroZeroAtLevelOneWithFullStatsAndAnEmptyBag() {
        assertArrayEquals(new int[]{0}, party.partyMembers);
        assertEquals(1, party.getLevel(0));
        // 210 + 1 * 60 and 110 + (1 * 40 << 1)
        assertEquals(270, party.getHp(0));
        assertEquals(190, party.getMp(0));
        // An empty bag is a null array, not an empty one, and the later tests expect the same null
        // once the last row is removed.
        assertNull(party.inventory.equipItems);
        assertNull(party.inventory.consumables);
    }

    @Test
    public void equippingMovesThePieceOutOfTheBagAndAddsItsBonuses() {
        int hp = party.calcMaxHp(0);
        int defense = party.calcDefense(0);
        party.inventory.addEquipment(0, 3, 1);
        // Wearing the bag's only piece takes it out of the bag, so equipItems falls back to null.
        party.equip(0, 1, 0, 0);
        assertEquals(hp + new Armor(0, 1).getMaxHpBonus(), party.calcMaxHp(0));
        assertEquals(defense + new Armor(0, 1).getDefenseBonus(), party.calcDefense(0));
        assertNull(party.inventory.equipItems);

        // Passing -1 takes the piece off: the stats return to the values read before it was worn,
        // and the piece comes back as a single bag row.
        party.equip(0, 1, -1, -1);
        assertEquals(hp, party.calcMaxHp(0));
        assertEquals(defense, party.calcDefense(0));
        assertEquals(1, party.inventory.equipItems[0].count);

        // the chapter-4 outfit is worn without being in the bag
        int attack = party.calcAttack(0);
        party.equip(0, 4, 27, 0);
        assertEquals(attack + new Armor(27, 1).getAttackBonus(), party.calcAttack(0));
    }

    @Test
    public void weaponSlotListsOnlyTheHerosOwnWeaponKind() {
        party.inventory.addEquipment(45, 0, 1);
        party.inventory.addEquipment(36, 0, 2);
        party.inventory.addEquipment(9, 0, 1);
        // Of the three ids put in, only 36 is the hero's weapon kind, so the candidate list keeps
        // one row carrying its count of 2.
        party.collectEquipCandidates(0, 0);
        assertEquals(1, party.equipCandidates.length);
        assertEquals(36, party.equipCandidates[0].itemId);
        assertEquals(2, party.equipCandidates[0].count);

        int attack = party.calcAttack(0);
        party.equip(0, 0, 36, 0);
        assertEquals(attack + new Armor(36, 1).getAttackBonus(), party.calcAttack(0));
        // Wearing one of the two copies of 36 leaves one copy in the bag; the row is looked up by
        // id and quality.
        assertEquals(1, party.inventory.equipItems[party.inventory.findEquipRow(36, 0)].count);
    }

    @Test
    public void equipmentRowsMergeByIdAndKeepTheFirstQuality() {
        party.inventory.addEquipment(28, 10, 1);
        // Same id but a different quality still merges into the first row: the row keeps quality
        // 10 and its count goes 1 + 2 = 3, as {id, quality, count}.
        party.inventory.addEquipment(28, 3, 2);
        assertEquals(1, party.inventory.equipmentRows.length);
        assertArrayEquals(new int[]{28, 10, 3}, party.inventory.equipmentRows[0]);
        // Taking away all three copies empties the rows and the equipItems view, both back to
        // null.
        party.inventory.removeEquip(0, 3);
        assertNull(party.inventory.equipmentRows);
        assertNull(party.inventory.equipItems);
    }

    @Test
    public void itemsAreSortedIntoListsUsedAndRemoved() {
        party.inventory.addItem(0, 3);
        // Id 13 lands in specialItems and id 0 in consumables, while entries holds both rows.
        party.inventory.addItem(13, 1);
        assertEquals(1, party.inventory.consumables.length);
        assertEquals(13, party.inventory.specialItems[0].itemId);
        assertEquals(2, party.inventory.entries.length);

        // 金创药 heals 20 % of max HP
        party.setHp(0, 10);
        party.useItem(party.inventory.consumables[0], 0);
        // 20 % of 270 is 54, so HP goes from 10 to 64.
        assertEquals(10 + 270 * 20 / 100, party.getHp(0));
        // Using the item did not lower its count; only removeItem takes it from 3 to 2.
        party.inventory.removeItem(0, 1);
        assertEquals(2, party.inventory.consumables[0].count);

        // 观音甘露 (100 % / 100 %) restores HP, MP and the skill rate in full
        party.setMp(0, 0);
        party.inventory.addItem(12, 1);
        party.useItem(party.inventory.entries[party.inventory.findItemRow(12)], 0);
        assertEquals(270, party.getHp(0));
        assertEquals(190, party.getMp(0));
        assertEquals(100, party.getSkillRate(0));

        party.inventory.removeItem(0, 2);
        party.inventory.removeItem(12, 1);
        // Removing the last copies empties the consumables view to null, and findItemRow answers
        // -1 for an id no longer held.
        assertNull(party.inventory.consumables);
        assertEquals(-1, party.inventory.findItemRow(0));
    }

    @Test
    public void levelChangeRecomputesStatsAndExperience() {
        // Level 5 gives HP 210 + 300 = 510, MP 110 + 400 = 510, 70 exp left and accuracy 200; the
        // third argument becomes the skill points.
        party.applyLevel(0, 5, 2);
        assertEquals(5, party.getLevel(0));
        assertEquals(210 + 5 * 60, party.getHp(0));
        assertEquals(110 + (5 * 40 << 1), party.getMp(0));
        assertEquals(20 * 5 - 30, party.getExpLeft(0));
        assertEquals(2, party.getSkillPoints(0));
        assertEquals(5 * 40, party.calcAccuracy(0));

        // Member 1 grows by other numbers than the hero, 220 plus 55 a level, so level 3 gives
        // 385.
        party.addUnit(1);
        party.applyLevel(1, 3, 3);
        assertArrayEquals(new int[]{0, 1}, party.partyMembers);
        assertEquals(220 + 3 * 55, party.calcMaxHp(1));
    }

    @Test
    public void learnedPassiveSkillLevelRaisesMaxMp() {
        int mp = party.calcMaxMp(0);
        // A level written straight into skillLevels counts only after refreshSlots copies it into
        // the slot; slot 5 at level 2 then adds 6 % to max MP.
        party.skillLevels[0][5] = 2;
        party.refreshSlots(0);
        assertEquals(2, party.skills[0][5].level);
        assertEquals(mp * 106 / 100, party.calcMaxMp(0));
        party.resetSlots(0, false);
        assertEquals(mp, party.calcMaxMp(0));

        party.addUnit(1);
        party.skillLevels[1][5] = 2;
        party.refreshSlots(1);
        // For member 1 the reset leaves slot 5 at level -1 after it had been refreshed to 2.
        party.resetSlots(1, false);
        assertEquals(-1, party.skills[1][5].level);
    }
}
