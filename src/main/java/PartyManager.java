/**
 * 队伍管理器。
 * 负责：角色管理、属性计算、装备加载/卸载、技能槽，以及战斗状态。
 */
public final class PartyManager {

    // === 静态数据 ===
    private static byte[][] skillIds = {
        {0, 1, 2, 3, 4, 5, 6},
        {7, 8, 9, 10, 11, 12, 13},
        {14, 15, 16, 17, 18, 19, 20},
        {21, 22, 23, 24, 25, 26, 27}
    };

    /** 额外槽位使用的技能 ID；第 n 个槽在 0 号角色等级达到 n*10 时启用。 */
    private static byte[] starGodSkillIds = {4, 11, 18, 25};

    public static final int[][] chestItemTable = {
        {0, 0}, {0, 1}, {1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5},
        {1, 6}, {1, 7}, {1, 8}, {1, 9}, {1, 10}, {1, 11}, {1, 12},
        {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 9}, {2, 10}, {2, 11},
        {2, 12}, {2, 13}, {2, 14}, {2, 27}, {2, 28}, {2, 29}, {2, 30}, {2, 31},
        {2, 32}, {2, 18}, {2, 19}, {2, 20}, {2, 21}, {2, 22}, {2, 23}, {2, 36},
        {2, 37}, {2, 38}, {2, 39}, {2, 40}, {2, 41}, {2, 43}, {2, 45}, {2, 46},
        {2, 47}, {2, 48}, {2, 49}, {2, 50}, {2, 54}, {2, 55}, {2, 56}, {2, 57},
        {2, 58}, {2, 59}, {2, 63}, {2, 64}, {1, 16}, {1, 17}, {1, 18}, {1, 19},
        {3, 0}, {1, 14}
    };

    public static int[] heroPosition = {0, 0, 1};
    // ================================================================

    /** skillLevels[role][slot] = baseLevel。各角色7个技能槽初始值（-1=未解锁）。 */
    public int[][] skillLevels = {
        {0,-1,-1,-1,-1,-1,-1},
        {0,-1,-1,-1,-1,-1,-1},
        {0,-1,-1,-1,-1,-1,-1},
        {0,-1,-1,-1,-1,-1,-1}
    };

    /**
     * Allocated in initArrays with one entry per starGodSkillIds value and left empty there;
     * refreshSlots creates each missing entry at level -1. It stays null until initArrays runs, so
     * refreshSlots can only be called after that.
     */
    public Skill[] starGodSkills = null;

    // ---- 角色属性数据 ----
    String[] names = null;
    /**
     * Rows are indexed by role ID, not by records row. Columns 1 to 8 hold the base accuracy,
     * attack, defense, max HP, max MP, crit, evasion and weapon kind. Columns 12 to 19 hold the
     * per-level growth for the same stats, in the same order.
     */
    int[][] stats = null;              // 角色属性模板
    /**
     * Indexed by row, not role ID; findRow maps a role ID to its row, and addUnit appends one row
     * per call.
     */
    int[][] records = null;            // 各角色运行时状态
    /**
     * Parallel to records: equipment[row][slot] is built from the item id in records[row][6 +
     * 2*slot], so both arrays must have the same row order and count.
     */
    public Armor[][] equipment = null; // 各角色装备槽
    /**
     * Rebuilt on every collectEquipCandidates call from candidateRows, one Armor per row with the
     * row's count as its second argument.
     */
    public Armor[] equipCandidates = null;  // 激活的装备套
    /**
     * Filled only through addCandidateRow, which keeps one row per (itemId, ft) pair.
     */
    public int[][] candidateRows = null;     // 待生效的装备套效果 [id, ft, count]
    /**
     * equip moves pieces between this object and the pairs in records: it takes the new piece out
     * and puts the replaced piece back.
     */
    public BattleState inventory = null;
    private int comboCount = 0;

    // 属性加成
    int money = 0, courage = 0;
    int atkPercent = 0, defPercent = 0, spdPercent = 0;
    /**
     * Flat bonuses shared by every role. The max HP and max MP bonuses are added before the skill
     * percentage, and the attack and defense bonuses after it. The preview methods keep the same
     * order.
     */
    int maxHpBonus = 0, maxMpBonus = 0, defenseBonus = 0, attackBonus = 0;

    // ---- 队伍数据 ----
    int[] partyIds = new int[]{0, -1, -1};
    /**
     * Role IDs in the order they joined. useItem reads it by position, so a charIdx is an index
     * here, not a role ID.
     */
    int[] partyMembers = null;

    /** skills[roleIdx][slotIndex] = Skill */
    public Skill[][] skills = null;

    /**
     * A new manager holds only role 0: one records row, one equipment row and one party member.
     */
    PartyManager() {
        initArrays();
    }

    /**
     * Order matters: stats must be loaded, equipment filled and slots allocated before
     * refreshSlots and calcMaxHp/calcMaxMp run, because those read stats[id], equipment[row],
     * slots and skills[id][5].
     */
    private void initArrays() {
        // Rows are later replaced by loadTables. Roles never loaded keep a zero-filled 26-column
        // row.
        stats = new int[4][26];
        names = new String[4];

        // Each records row has 17 columns: 0 role ID, 1 level, 2 HP, 3 MP, 4 skill rate,
        // 5 EXP left, 6 to 15 five equipment pairs (id at 6+2k, ft at 7+2k, -1 = empty), 16 skill
        // points.
        records = new int[1][17];
        // Role 0's stats must be present before refreshSlots and the max HP/MP calculations below
        // read stats[0].
        loadTables(0);

        // Each of the five slots starts as Armor(-1, 0), so no slot holds a non-negative item id.
        equipment = new Armor[1][5];
        for (int eq_i = 0; eq_i < equipment[0].length; ++eq_i) {
            equipment[0][eq_i] = new Armor(-1, 0);
        }

        partyMembers = new int[1];
        partyMembers[0] = 0;

        // Must exist before refreshSlots, which loops over this array and would otherwise throw
        // NullPointerException.
        starGodSkills = new Skill[starGodSkillIds.length];
        // records[0][0] and records[0][1] still hold Java's default 0 here. getLevel(0) therefore
        // finds row 0 and reads level 0, so only star-god slot 0 (threshold 0) is set to level 0.
        for (int i = 0; i < partyMembers.length; ++i) {
            refreshSlots(partyMembers[i]);
        }

        records[0][0] = 0;
        // Level is written before calcMaxHp/calcMaxMp because both read records[0][1].
        records[0][1] = 1;
        records[0][2] = calcMaxHp(0);
        records[0][3] = calcMaxMp(0);
        records[0][4] = 0;
        records[0][5] = 0;
        for (int i = 0; i < 5; ++i) {
            records[0][6 + i * 2] = -1;
            records[0][7 + i * 2] = -1;
        }
        records[0][16] = 0;

        partyIds[0] = 0;

        // Every count starts at 1, and each limit is copied from its count, so limits equal counts
        // at the start.
        inventory = new BattleState();
        for (int i = 0; i < inventory.counts.length; ++i) inventory.counts[i] = 1;
        for (int i = 0; i < inventory.limits.length; ++i) inventory.limits[i] = inventory.counts[i];
        inventory.states = new int[4];
        for (int i = 0; i < inventory.states.length; ++i) inventory.states[i] = 0;
    }

    /** 设置等级并重新计算攻防等数值。 */
    public final void applyLevel(int id, int level, int skillPoints) {
        // The level is stored first because calcMaxHp, calcMaxMp and getExpNeeded all read
        // records[row][1].
        int row = findRow(id);
        records[row][1] = level;
        // HP and MP are set to the maximums for the new level, so changing the level also fully
        // restores both.
        setHp(id, calcMaxHp(id));
        setMp(id, calcMaxMp(id));
        // The EXP left is set from getExpNeeded, which reads the level stored above.
        setExpLeft(id, getExpNeeded(id));
        setSkillPoints(id, skillPoints);
    }

    /** 按当前装备与等级重新计算生命和法力。 */
    public final void healFully(int id) {
        setHp(id, calcMaxHp(id));
        setMp(id, calcMaxMp(id));
    }

    /**
     * Creates any missing slots for roleIndex (0 to 3) from skillIds and skillLevels, then sets
     * each matching slot's level and calls refresh on it. Unlike refreshSlots, it leaves the
     * star-god slots unchanged.
     */
    public final void resetSlots(int roleIndex, boolean full) {
        // The 4x7 skills table is shared with refreshSlots. Whichever of the two runs first
        // allocates it.
        if (skills == null) skills = new Skill[4][7];
        for (int si = 0; si < skillLevels[roleIndex].length; ++si) {
            if (skills[roleIndex][si] == null)
                skills[roleIndex][si] = new Skill(skillIds[roleIndex][si], skillLevels[roleIndex][si]);
            // full restores each matching slot to its baseLevel; otherwise slot 0 goes to 0 and
            // the rest to -1. Slots holding another skill id are left alone.
            if (full) {
                if (skills[roleIndex][si].id != skillIds[roleIndex][si]) {
                    continue;
                }
                skills[roleIndex][si].level = skills[roleIndex][si].baseLevel;
            } else {
                if (skills[roleIndex][si].id != skillIds[roleIndex][si]) {
                    continue;
                }
                skills[roleIndex][si].level = (si == 0) ? 0 : -1;
            }
            skills[roleIndex][si].refresh();
        }
    }

    /** 添加新角色到队伍 */
    public final void addUnit(int roleIndex) {
        // Grows records by one row. Existing rows keep their indices, so rows already found by
        // findRow and the equipment rows stay aligned. For example, two rows before the call gives
        // three after, and the new row is index 2.
        int[][] oldRecords = new int[records.length][records[0].length];
        for (int i = 0; i < oldRecords.length; ++i)
            for (int j = 0; j < oldRecords[0].length; ++j) oldRecords[i][j] = records[i][j];
        records = null;
        records = new int[oldRecords.length + 1][oldRecords[0].length];
        for (int i = 0; i < oldRecords.length; ++i)
            for (int j = 0; j < oldRecords[0].length; ++j) records[i][j] = oldRecords[i][j];

        // Grows equipment the same way, keeping it parallel to records. The existing Armor
        // references are carried over into the new array, not recreated.
        Armor[][] oldEq = new Armor[equipment.length][equipment[0].length];
        for (int i = 0; i < oldEq.length; ++i)
            for (int j = 0; j < oldEq[0].length; ++j) oldEq[i][j] = equipment[i][j];
        equipment = null;
        equipment = new Armor[oldEq.length + 1][oldEq[0].length];
        for (int i = 0; i < oldEq.length; ++i)
            for (int j = 0; j < oldEq[0].length; ++j) equipment[i][j] = oldEq[i][j];
        // The appended row gets five empty Armor(-1, 0) slots, matching the layout initArrays
        // builds for role 0.
        for (int eq_i = 0; eq_i < equipment[0].length; ++eq_i) {
            equipment[oldEq.length][eq_i] = new Armor(-1, 0);
        }

        // roleIndex must be 0 to 3: stats, names, skills and skillIds each have four rows.
        loadTables(roleIndex);
        {
            // found stays false when partyMembers is null. In that case the role becomes the only
            // member and can still take an empty partyIds place.
            boolean found = false;
            if (partyMembers != null) {
                for (int i = 0; i < partyMembers.length; ++i) {
                    if (partyMembers[i] == roleIndex) {
                        found = true;
                        break;
                    }
                }
                // Appends roleIndex by copying into an array one element longer. A role already
                // listed is not added a second time.
                if (!found) {
                    int[] old = new int[partyMembers.length];
                    for (int i = 0; i < partyMembers.length; ++i) {
                        old[i] = partyMembers[i];
                    }
                    partyMembers = null;
                    partyMembers = new int[old.length + 1];
                    for (int i = 0; i < old.length; ++i) {
                        partyMembers[i] = old[i];
                    }
                    partyMembers[old.length] = roleIndex;
                }
            } else {
                partyMembers = new int[1];
                partyMembers[0] = roleIndex;
            }
            // 已在队伍中的角色不再占用出战位
            if (!found) {
                // Takes the first -1 place in partyIds; stops early if roleIndex is already there and
                // does nothing when all three places are taken.
                for (int i = 0; i < partyIds.length && partyIds[i] != roleIndex; ++i) {
                    if (partyIds[i] == -1) {
                        partyIds[i] = roleIndex;
                        break;
                    }
                }
            }
        }
        // Runs after loadTables and after the party lists are updated. It creates this role's
        // skill slots, which calcMaxHp and calcMaxMp read below.
        refreshSlots(roleIndex);

        // The new role's data goes into the row appended above, whose index equals the old row
        // count.
        int newRow = oldRecords.length;
        // The role ID must be written before calcMaxHp/calcMaxMp, which find the row through
        // findRow; while column 0 is still 0 the lookup would hit role 0's row or return -1.
        records[newRow][0] = roleIndex;
        // A newly added role starts at level 0, so its max HP and MP start from the base stats
        // with no growth added.
        records[newRow][1] = 0;
        records[newRow][2] = calcMaxHp(roleIndex);
        records[newRow][3] = calcMaxMp(roleIndex);
        records[newRow][4] = 0;
        records[newRow][5] = 0;
        for (int i = 0; i < 5; ++i) {
            records[newRow][6 + i * 2] = -1;
            records[newRow][7 + i * 2] = -1;
        }
        records[newRow][16] = 0;
        // Only a request to the JVM. The replaced arrays are reclaimed whenever the collector
        // decides.
        System.gc();
    }

    /** 从 records 的装备数据重建 equipment 对象数组。 */
    public final void rebuildEquipment() {
        // Builds one row per records row, five slots each. Each slot takes the id from column 6 +
        // 2*slot and always passes 0 as the second argument, so slot 3 reads column 12. It must
        // run whenever records is replaced wholesale, or equipment rows will not match records
        // rows.
        equipment = null;
        equipment = new Armor[records.length][5];
        for (int ownerIdx = 0; ownerIdx < equipment.length; ++ownerIdx) {
            for (int slot = 0; slot < equipment[0].length; ++slot) {
                equipment[ownerIdx][slot] = new Armor(
                    records[ownerIdx][6 + slot * 2], 0
                );
            }
        }
    }

    /** 为角色换上/卸下装备。 */
    public final void equip(int owner, int slot, int newId, int newFt) {
        // Any exception in this block is caught and printed. Steps already done before the
        // exception, such as the inventory removal, are not undone. Slot k uses columns 6 + 2k and
        // 7 + 2k, so slot 2 uses columns 10 and 11.
        try {
            int row = findRow(owner);
            if ((newId >= 0) && (newFt >= 0)) {
                // A pair counts as equipped only when both id and ft are non-negative; a -1 in
                // either skips removeEquip or addEquipment.
                inventory.removeEquip(inventory.findEquipRow(newId, newFt), 1);
            }
            // The piece being replaced goes back to the inventory only when both of its columns
            // are non-negative. Passing newId -1 therefore unequips without taking anything out.
            if ((records[row][6 + slot * 2] >= 0)
                    && (records[row][7 + slot * 2] >= 0)) {
                inventory.addEquipment(
                    records[row][6 + slot * 2],
                    records[row][7 + slot * 2],
                    1
                );
            }
            records[row][6 + slot * 2] = newId;
            records[row][7 + slot * 2] = newFt;

            // The slot's Armor is rebuilt from the newly stored id, so an unequip leaves Armor(-1,
            // 0) in that slot.
            equipment[row][slot] = null;
            equipment[row][slot] = new Armor(
                records[row][6 + slot * 2], 0
            );
        } catch (Exception e) {
            System.out.println("主角类换装备函数出错" + e);
        }
    }

    /** 刷新指定角色的技能槽。 */
    public final void refreshSlots(int id) {
        // This allocation is shared with resetSlots. The first of the two to run creates the table
        // for all four roles.
        if (skills == null) {
            skills = new Skill[4][7];
        }
        // Missing slots are created from skillIds and skillLevels. A slot with the expected id has
        // its level reset to the skillLevels value. A slot holding another id is left unchanged.
        for (int si = 0; si < skillLevels[id].length; ++si) {
            if (skills[id][si] == null) {
                skills[id][si] = new Skill(skillIds[id][si], skillLevels[id][si]);
            } else if (skills[id][si].id == skillIds[id][si]) {
                skills[id][si].level = skillLevels[id][si];
                skills[id][si].refresh();
            }
        }
        for (int i = 0; i < starGodSkills.length; i++) {
            if (starGodSkills[i] == null) {
                starGodSkills[i] = new Skill(starGodSkillIds[i], -1);
            }
            // The threshold is i*10 against role 0's level, so at level 20 slots 0, 1 and 2
            // qualify. A slot below its threshold is not lowered, and a qualifying slot is reset
            // to 0 on every call. Role 0 must be in records, because getLevel(0) uses findRow.
            if (getLevel(0) >= i * 10) {
                starGodSkills[i].level = 0;
                starGodSkills[i].refresh();
            }
        }
    }

    /** 收集待生效的装备套效果并生成 equipCandidates。 */
    public final void collectEquipCandidates(int slot, int id) {
        // The result is rebuilt from scratch on each call, so candidates from an earlier slot do
        // not carry over.
        candidateRows = null;
        // With no equipItems, candidateRows stays null, which leads to equipCandidates being null
        // below.
        if (inventory.equipItems != null) {
            for (int i = 0; i < inventory.equipItems.length; i++) {
                // For slot 0 a piece must also match stats[id][8] in its kind field; other
                // slots match on category alone.
                if (slot == 0) {
                    if (inventory.equipItems[i].category == slot
                            && inventory.equipItems[i].kind == getWeaponKind(id)) {
                        // candidateRows rows are [itemId, 0, count].
                        addCandidateRow(inventory.equipItems[i].itemId, 0, inventory.equipItems[i].count);
                    }
                } else if (inventory.equipItems[i].category == slot) {
                    addCandidateRow(inventory.equipItems[i].itemId, 0, inventory.equipItems[i].count);
                }
            }
        }
        if (candidateRows != null) {
            equipCandidates = null;
            // Rows keep the order in which items were first met in equipItems.
            equipCandidates = new Armor[candidateRows.length];
            for (int i = 0; i < candidateRows.length; i++) {
                equipCandidates[i] = new Armor(candidateRows[i][0], candidateRows[i][2]);
            }
        } else {
            // equipCandidates is null, not empty, when no effect matched.
            equipCandidates = null;
        }
    }

    /**
     * index is a role ID used directly on stats, not a records row.
     */
    public final int getWeaponKind(int index) {
        // Column 8 is the weapon kind, the same value calcWeaponKind starts from.
        return stats[index][8];
    }

    /** 技能槽应用。 */
    public final void useItem(BattleState2 item, int charIdx) {
        // charIdx picks a position in partyMembers. The role ID found there is what every getter
        // and setter receives.
        if (item.kind == 0 || item.kind == 1 || item.kind == 2) {
            // Kind 2 has no HP check, unlike kinds 0 and 1, so it also acts on a role whose HP is
            // 0.
            if (item.kind == 2) {
                // Both at 100 restores the calculated max HP and MP and sets skill rate to
                // 100.
                if (item.hpPercent == 100 && item.mpPercent == 100) {
                    setHp(partyMembers[charIdx], calcMaxHp(partyMembers[charIdx]));
                    setMp(partyMembers[charIdx], calcMaxMp(partyMembers[charIdx]));
                    setSkillRate(partyMembers[charIdx], 100);
                    return;
                }
                // Adds calcMaxHp*hpPercent/100 + flatHp to current HP, capped at calcMaxHp:
                // base 200 with 10% and flat 5 adds 25.
                setHp(partyMembers[charIdx], addCapped(
                    getHp(partyMembers[charIdx]),
                    calcMaxHp(partyMembers[charIdx]) * item.hpPercent / 100 + item.flatHp,
                    calcMaxHp(partyMembers[charIdx])));
                // MP uses the same formula with mpPercent and flatMp. For example, max MP 120 at
                // 25% with flat 10 adds 40, still capped at the maximum.
                setMp(partyMembers[charIdx], addCapped(
                    getMp(partyMembers[charIdx]),
                    calcMaxMp(partyMembers[charIdx]) * item.mpPercent / 100 + item.flatMp,
                    calcMaxMp(partyMembers[charIdx])));
            } else if (getHp(partyMembers[charIdx]) > 0) {
                // Kinds 0 and 1 act only while HP is above 0 and exactly one percentage is
                // non-zero; otherwise nothing changes.
                if (item.hpPercent > 0 && item.mpPercent == 0) {
                    setHp(partyMembers[charIdx], addCapped(
                        getHp(partyMembers[charIdx]),
                        calcMaxHp(partyMembers[charIdx]) * item.hpPercent / 100 + item.flatHp,
                        calcMaxHp(partyMembers[charIdx])));
                } else if (item.hpPercent == 0 && item.mpPercent > 0) {
                    setMp(partyMembers[charIdx], addCapped(
                        getMp(partyMembers[charIdx]),
                        calcMaxMp(partyMembers[charIdx]) * item.mpPercent / 100 + item.flatMp,
                        calcMaxMp(partyMembers[charIdx])));
                }
            }
        } else if (item.kind == 3) {
            // Kind 3 raises skill rate by hpPercent up to 100; any other kind does nothing.
            setSkillRate(partyMembers[charIdx],
                addCapped(getSkillRate(partyMembers[charIdx]), item.hpPercent, 100));
        }
    }

    /**
     * Caps only upward: (80, 30, 100) gives 100, (50, 30, 100) gives 80; a negative delta lowers
     * the result with no floor.
     */
    private static int addCapped(int value, int delta, int cap) {
        return (value + delta >= cap) ? cap : value + delta;
    }

    /**
     * Appends [itemId, ft, count] unless a row with the same itemId and ft already exists. In that
     * case the new count is dropped and the first one kept.
     */
    private void addCandidateRow(int itemId, int ft, int count) {
        boolean found = false;
        if (candidateRows == null) {
            candidateRows = new int[1][3];
            candidateRows[0][0] = itemId;
            candidateRows[0][1] = ft;
            candidateRows[0][2] = count;
            return;
        }
        for (int i = 0; i < candidateRows.length; i++) {
            if (candidateRows[i][0] == itemId && candidateRows[i][1] == ft) {
                found = true;
                break;
            }
        }
        if (!found) {
            // Each append copies the table into a new array one row longer, so the cost grows with
            // the number of rows.
            int[][] temp = new int[candidateRows.length][candidateRows[0].length];
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < temp[0].length; j++) {
                    temp[i][j] = candidateRows[i][j];
                }
            }
            candidateRows = null;
            candidateRows = new int[temp.length + 1][temp[0].length];
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < temp[0].length; j++) {
                    candidateRows[i][j] = temp[i][j];
                }
            }
            candidateRows[temp.length][0] = itemId;
            candidateRows[temp.length][1] = ft;
            candidateRows[temp.length][2] = count;
        }
    }

    /** 装备加成判定：返回装备所在的槽位下标，未装备返回 -1。 */
    private int findEquipSlot(int row, int id, int ft) {
        // row is a row index into equipment, not a role ID; the calc methods pass the result
        // of findRow.
        int slot = -1;
        // A match needs the slot's itemId to equal id and ft to be 0; any other ft returns -1 even
        // when the id is worn. When several slots share the id, the lowest slot index is returned.
        // A null equipment also gives -1.
        if (equipment != null && id >= 0 && ft >= 0) {
            for (int i = 0; i < equipment[row].length; i++) {
                if (equipment[row][i].itemId == id && ft == 0) {
                    slot = i;
                    break;
                }
            }
            return slot;
        }
        return -1;
    }

    /** 查找角色 ID 在数据表中的行号。 */
    public final int findRow(int id) {
        // Linear scan that returns the first row whose column 0 equals id, or -1 when none does.
        int row = -1;
        for (int i = 0; i < records.length; ++i) {
            row = (records[i][0] == id) ? i : row;
            if (row != -1) {
                break;
            }
        }
        return row;
    }

    // ---- 属性 Getters / Setters ----

    public final int getLevel(int id) { return records[findRow(id)][1]; }
    /**
     * Each getter and setter here repeats the findRow scan on every call. An unknown role ID makes
     * it index records[-1], which throws ArrayIndexOutOfBoundsException.
     */
    public final void setLevel(int id, int level) { records[findRow(id)][1] = level; }

    public final int getHp(int id) { return records[findRow(id)][2]; }
    public final void setHp(int id, int hp) { records[findRow(id)][2] = hp; }

    public final int getMp(int id) { return records[findRow(id)][3]; }
    public final void setMp(int id, int mp) { records[findRow(id)][3] = mp; }

    public final int getSkillRate(int id) { return records[findRow(id)][4]; }
    public final void setSkillRate(int id, int skillRate) { records[findRow(id)][4] = skillRate; }

    public final int getExpLeft(int id) { return records[findRow(id)][5]; }
    public final void setExpLeft(int id, int expLeft) { records[findRow(id)][5] = expLeft; }

    public final int getSkillPoints(int id) { return records[findRow(id)][16]; }
    public final void setSkillPoints(int id, int points) { records[findRow(id)][16] = points; }

    /** 按角色当前等级计算数值：等级大于 1 时为 20*等级-30。 */
    public final int getExpNeeded(int id) {
        // Level 3 gives 30 and level 2 gives 10. Level 1 is fixed at 2, where the formula would
        // give -10, and level 0 or below gives 1.
        int needed;
        if (records[findRow(id)][1] > 1) {
            needed = 20 * records[findRow(id)][1] - 30;
        } else if (records[findRow(id)][1] == 1) {
            needed = 2;
        } else {
            needed = 1;
        }
        return needed;
    }

    /** 计算最大生命值（含装备与生命加成，1 号角色按第 5 个技能槽的值每级+3%）。 */
    public final int calcMaxHp(int id) {
        // rIdx indexes records and equipment, while stats is indexed by the role ID itself. With
        // base 100, growth 10 and level 5, the starting total is 150. skills[id] must already
        // exist, for example through refreshSlots, before the percentage step reads it.
        int rIdx = findRow(id);
        int total = stats[id][4] + records[rIdx][1] * stats[id][15];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].getMaxHpBonus();
            }
        }
        total += maxHpBonus;
        // maxHpBonus is added before the percentage, so the bonus is scaled too; value 5 gives
        // 115%, e.g. 200 becomes 230.
        if (id == 1 && skills[id][5].level > 0) {
            // Integer division truncates: a total of 233 with skill level 1 gives 233*103/100 =
            // 239.
            total = total * (100 + skills[id][5].level * 3) / 100;
        }
        return total;
    }

    /** 计算最大法力（含装备与法力加成，0、2、3 号角色按第 5 个技能槽的值每级+3%）。 */
    public final int calcMaxMp(int id) {
        int rIdx = findRow(id);
        // The multiplication binds tighter than the shift, so per-level growth is doubled. For
        // example, level 4 with growth 5 adds 40.
        int total = stats[id][5] + (records[rIdx][1] * stats[id][16] << 1);
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].getMaxMpBonus();
            }
        }
        total += maxMpBonus;
        // Roles 0, 2 and 3 scale max MP by slot 5. Role 1 instead uses slot 5 for max HP in
        // calcMaxHp.
        if (id == 0 || id == 3 || id == 2) {
            if (skills[id][5].level > 0) {
                total = total * (100 + skills[id][5].level * 3) / 100;
            }
        }
        return total;
    }

    /**
     * Base plus growth plus equipped pieces, with no skill percentage and no party bonus.
     */
    public final int calcAccuracy(int id) {
        int rIdx = findRow(id);
        int total = stats[id][1] + records[rIdx][1] * stats[id][12];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].getAccuracy();
            }
        }
        return total;
    }

    /**
     * Base plus growth plus equipped pieces. Role 1's slot 6 percentage follows, then attackBonus.
     */
    public final int calcAttack(int id) {
        int rIdx = findRow(id);
        int total = stats[id][2] + records[rIdx][1] * stats[id][13];
        comboCount = 0;
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].getAttackBonus();
            }
        }
        // Only role 1 scales attack by slot 6. For example, skill level 10 gives 130%, so 200
        // becomes 260.
        if (id == 1 && skills[id][6].level > 0) {
            total = total * (100 + skills[id][6].level * 3) / 100;
        }
        if (comboCount != 0) {
            total = total * (100 + 5 * comboCount) / 100;
        }
        // attackBonus is also added after every multiplier.
        total += attackBonus;
        return total;
    }

    /**
     * Equipment bonuses are summed before the percentage, so they are scaled along with the base
     * value.
     */
    public final int calcDefense(int id) {
        int rIdx = findRow(id);
        int total = stats[id][3] + records[rIdx][1] * stats[id][14];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].getDefenseBonus();
            }
        }
        // Roles 0 and 2 scale defense by slot 6. Role 3 uses slot 6 for evasion instead, and role
        // 1 for attack.
        if (id == 0 || id == 2) {
            if (skills[id][6].level > 0) {
                total = total * (100 + skills[id][6].level * 3) / 100;
            }
        }
        // defenseBonus is added after the percentage, so it is not scaled, unlike maxHpBonus in
        // calcMaxHp.
        total += defenseBonus;
        return total;
    }

    /**
     * Base plus growth plus each found piece's critBonus, with no percentage or party bonus.
     */
    public final int calcCritRate(int id) {
        int rIdx = findRow(id);
        int total = stats[id][6] + records[rIdx][1] * stats[id][17];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].critBonus + 0 * equipment[rIdx][equipIdx].critBonusExtra;
            }
        }
        return total;
    }

    /**
     * Base plus growth plus equipped pieces. For role 3 the total is then scaled by slot 6.
     */
    public final int calcEvasionRate(int id) {
        int rIdx = findRow(id);
        int total = stats[id][7] + records[rIdx][1] * stats[id][18];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].evasionBonus + 0 * equipment[rIdx][equipIdx].evasionBonusExtra;
            }
        }
        // Here the percentage is the last step, so the whole total is scaled. With level 2, 50
        // becomes 53.
        if (id == 3 && skills[id][6].level > 0) {
            total = total * (100 + skills[id][6].level * 3) / 100;
        }
        return total;
    }

    /** 计算排除指定装备槽后的最大生命值（用于预览）。exId 为预览的装备 ID。 */
    public final int previewMaxHp(int id, int skipIdx, int exId, int ft) {
        // Matches calcMaxHp except that pair skipIdx is left out and the bonus of exId is added. A
        // skipIdx outside 0 to 4 leaves nothing out.
        int rIdx = findRow(id);
        int total = stats[id][4] + records[rIdx][1] * stats[id][15];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            // skipIdx is compared with the pair index i, not with the slot findEquipSlot returned.
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].getMaxHpBonus();
            }
        }
        // A negative exId adds nothing, which gives the value with slot skipIdx simply empty.
        if (exId >= 0) {
            total += new Armor(exId, 1).getMaxHpBonus();
        }
        total += maxHpBonus;
        if (id == 1 && skills[id][5].level > 0) {
            total = total * (100 + skills[id][5].level * 3) / 100;
        }
        return total;
    }

    /** 计算排除指定装备槽后的最大法力（用于预览）。 */
    public final int previewMaxMp(int id, int skipIdx, int exId, int ft) {
        // Same steps and order as calcMaxMp, including the doubled growth, with the skip and
        // extra-piece rules of previewMaxHp.
        int rIdx = findRow(id);
        int total = stats[id][5] + (records[rIdx][1] * stats[id][16] << 1);
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].getMaxMpBonus();
            }
        }
        // The bonus comes from a fresh Armor(exId, 1), not from any piece already in equipment.
        if (exId >= 0) {
            total += new Armor(exId, 1).getMaxMpBonus();
        }
        total += maxMpBonus;
        if (id == 0 || id == 3 || id == 2) {
            if (skills[id][5].level > 0) {
                total = total * (100 + skills[id][5].level * 3) / 100;
            }
        }
        return total;
    }

    /** 计算排除指定装备槽后的攻击力（用于预览）。 */
    public final int previewAttack(int id, int skipIdx, int exId, int ft) {
        // Mirrors calcAttack's order: equipment, then the role 1 percentage, then attackBonus. No
        // combo step is applied here.
        int rIdx = findRow(id);
        int total = stats[id][2] + records[rIdx][1] * stats[id][13];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].getAttackBonus();
            }
        }
        // The previewed piece is added before the percentage, so its bonus is scaled for role 1.
        if (exId >= 0) {
            total += new Armor(exId, 1).getAttackBonus();
        }
        if (id == 1 && skills[id][6].level > 0) {
            total = total * (100 + skills[id][6].level * 3) / 100;
        }
        total += attackBonus;
        return total;
    }

    /** 计算排除指定装备槽后的防御力（用于预览）。 */
    public final int previewDefense(int id, int skipIdx, int exId, int ft) {
        // Mirrors calcDefense. The previewed piece is scaled by the roles 0 and 2 percentage, and
        // defenseBonus is added unscaled.
        int rIdx = findRow(id);
        int total = stats[id][3] + records[rIdx][1] * stats[id][14];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].getDefenseBonus();
            }
        }
        if (exId >= 0) {
            total += new Armor(exId, 1).getDefenseBonus();
        }
        if (id == 0 || id == 2) {
            if (skills[id][6].level > 0) {
                total = total * (100 + skills[id][6].level * 3) / 100;
            }
        }
        total += defenseBonus;
        return total;
    }

    /** 计算排除指定装备槽后的暴击率（用于预览）。 */
    public final int previewCritRate(int id, int skipIdx, int exId, int ft) {
        // Mirrors calcCritRate, with pair skipIdx left out and exId's critBonus added.
        int rIdx = findRow(id);
        int total = stats[id][6] + records[rIdx][1] * stats[id][17];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].critBonus + 0 * equipment[rIdx][equipIdx].critBonusExtra;
            }
        }
        // The previewed piece is added only for a non-negative exId. ft plays no part in this
        // method's result.
        if (exId >= 0) {
            Armor preview = new Armor(exId, 1);
            total += preview.critBonus + 0 * preview.critBonusExtra;
        }
        return total;
    }

    /** 计算排除指定装备槽后的回避率（用于预览）。 */
    public final int previewEvasionRate(int id, int skipIdx, int exId, int ft) {
        // Mirrors calcEvasionRate, with pair skipIdx left out and exId's evasionBonus added.
        int rIdx = findRow(id);
        int total = stats[id][7] + records[rIdx][1] * stats[id][18];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0 && i != skipIdx) {
                total += equipment[rIdx][equipIdx].evasionBonus + 0 * equipment[rIdx][equipIdx].evasionBonusExtra;
            }
        }
        if (exId >= 0) {
            Armor preview = new Armor(exId, 1);
            total += preview.evasionBonus + 0 * preview.evasionBonusExtra;
        }
        // The role 3 percentage is applied after the previewed piece, so that piece's bonus is
        // scaled too.
        if (id == 3 && skills[id][6].level > 0) {
            total = total * (100 + skills[id][6].level * 3) / 100;
        }
        return total;
    }

    /** 计算武器类型值。 */
    public final int calcWeaponKind(int id) {
        // Base column 8 plus level times column 19, plus the hp field of each found piece. There
        // is no percentage step.
        int rIdx = findRow(id);
        int total = stats[id][8] + records[rIdx][1] * stats[id][19];
        for (int i = 0; i < 5; ++i) {
            int equipIdx = findEquipSlot(rIdx, records[rIdx][6 + i * 2], records[rIdx][7 + i * 2]);
            if (equipIdx >= 0) {
                total += equipment[rIdx][equipIdx].hp + 0 * equipment[rIdx][equipIdx].hpExtra;
            }
        }
        return total;
    }

    /**
     * Stores references to the GameTables rows rather than copies, so a write to stats[id] also
     * changes GameTables.heroStats[id]. id must be 0 to 3 to fit the four-row stats and names
     * arrays.
     */
    public final void loadTables(int id) {
        names[id] = GameTables.heroNames[id];
        stats[id] = GameTables.heroStats[id];
    }
}
