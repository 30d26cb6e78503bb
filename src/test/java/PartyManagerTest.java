import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** PartyManager as the game drives it: a new party, equipment, the item bag and level changes. */
public class PartyManagerTest {
    private final PartyManager party = new PartyManager();

    @Test
    public void newPartyHasHeroZeroAtLevelOneWithFullStatsAndAnEmptyBag() {
        assertArrayEquals(new int[]{0}, party.partyMembers);
        assertEquals(1, party.getLevel(0));
        // 210 + 1 * 60 and 110 + (1 * 40 << 1)
        assertEquals(270, party.getAttack(0));
        assertEquals(190, party.getDefense(0));
        assertNull(party.battle.equipItems);
        assertNull(party.battle.consumables);
    }

    @Test
    public void equippingMovesThePieceOutOfTheBagAndAddsItsBonuses() {
        int hp = party.calcAttack(0);
        int defense = party.calcSpeed(0);
        party.battle.addEquipment(0, 3, 1);
        party.equip(0, 1, 0, 0);
        assertEquals(hp + new Armor(0, 1).getAttack(), party.calcAttack(0));
        assertEquals(defense + new Armor(0, 1).getSpeed(), party.calcSpeed(0));
        assertNull(party.battle.equipItems);

        party.equip(0, 1, -1, -1);
        assertEquals(hp, party.calcAttack(0));
        assertEquals(defense, party.calcSpeed(0));
        assertEquals(1, party.battle.equipItems[0].count);

        // the chapter-4 outfit is worn without being in the bag
        int attack = party.calcMagic(0);
        party.equip(0, 4, 27, 0);
        assertEquals(attack + new Armor(27, 1).getMagic(), party.calcMagic(0));
    }

    @Test
    public void weaponSlotListsOnlyTheHerosOwnWeaponKind() {
        party.battle.addEquipment(45, 0, 1);
        party.battle.addEquipment(36, 0, 2);
        party.battle.addEquipment(9, 0, 1);
        party.collectSetEffects(0, 0);
        assertEquals(1, party.activeSets.length);
        assertEquals(36, party.activeSets[0].itemId);
        assertEquals(2, party.activeSets[0].count);

        int attack = party.calcMagic(0);
        party.equip(0, 0, 36, 0);
        assertEquals(attack + new Armor(36, 1).getMagic(), party.calcMagic(0));
        assertEquals(1, party.battle.equipItems[party.battle.indexOf(36, 0)].count);
    }

    @Test
    public void equipmentRowsMergeByIdAndKeepTheFirstQuality() {
        party.battle.addEquipment(28, 10, 1);
        party.battle.addEquipment(28, 3, 2);
        assertEquals(1, party.battle.armorData.length);
        assertArrayEquals(new int[]{28, 10, 3}, party.battle.armorData[0]);
        party.battle.removeEquip(0, 3);
        assertNull(party.battle.armorData);
        assertNull(party.battle.equipItems);
    }

    @Test
    public void itemsAreSortedIntoListsUsedAndRemoved() {
        party.battle.addItem(0, 3);
        party.battle.addItem(13, 1);
        assertEquals(1, party.battle.consumables.length);
        assertEquals(13, party.battle.specialItems[0].itemId);
        assertEquals(2, party.battle.entries.length);

        // 金创药 heals 20 % of max HP
        party.setAttack(0, 10);
        party.applySkill(party.battle.consumables[0], 0);
        assertEquals(10 + 270 * 20 / 100, party.getAttack(0));
        party.battle.removeItem(0, 1);
        assertEquals(2, party.battle.consumables[0].count);

        // 观音甘露 (100 % / 100 %) restores HP, MP and the skill rate in full
        party.setDefense(0, 0);
        party.battle.addItem(12, 1);
        party.applySkill(party.battle.entries[party.battle.findItemRow(12)], 0);
        assertEquals(270, party.getAttack(0));
        assertEquals(190, party.getDefense(0));
        assertEquals(100, party.getSkillRate(0));

        party.battle.removeItem(0, 2);
        party.battle.removeItem(12, 1);
        assertNull(party.battle.consumables);
        assertEquals(-1, party.battle.findItemRow(0));
    }

    @Test
    public void levelChangeRecomputesStatsAndExperience() {
        party.applyLevel(0, 5, 2);
        assertEquals(5, party.getLevel(0));
        assertEquals(210 + 5 * 60, party.getAttack(0));
        assertEquals(110 + (5 * 40 << 1), party.getDefense(0));
        assertEquals(20 * 5 - 30, party.getCharge(0));
        assertEquals(2, party.getTurnFlag(0));
        assertEquals(5 * 40, party.calcAccuracy(0));

        party.addUnit(1);
        party.applyLevel(1, 3, 3);
        assertArrayEquals(new int[]{0, 1}, party.partyMembers);
        assertEquals(220 + 3 * 55, party.calcAttack(1));
    }

    @Test
    public void learnedPassiveSkillLevelRaisesMaxMp() {
        int mp = party.calcDefense(0);
        party.baseSlots[0][5] = 2;
        party.refreshSlots(0);
        assertEquals(2, party.slotStates[0][5].level);
        assertEquals(mp * 106 / 100, party.calcDefense(0));
        party.resetSlots(0, false);
        assertEquals(mp, party.calcDefense(0));

        party.addUnit(1);
        party.baseSlots[1][5] = 2;
        party.refreshSlots(1);
        party.resetSlots(1, false);
        assertEquals(-1, party.slotStates[1][5].level);
    }
}
