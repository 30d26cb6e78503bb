/**
 * 技能。
 * One skill slot of a hero, read from GameTables.skillNames and row id of GameTables.skillStats
 * (column 4 power, 5 ignoreDefense, 7 power gained per level, 10 requiredLevel, 12 maxLevel).
 */
public final class Skill {
    public int id;
    public String name;
    /** Index into the 11 skill icons; every hero's skill tree uses the same icon per slot. */
    public int iconIndex;
    public int requiredLevel;
    public int maxLevel;
    public int power;
    /** The describeSkill text type, which follows the skill id. */
    public int effectType;
    public int ignoreDefense;
    /** The level the slot was built with; resetSlots(full) restores it. */
    public int baseLevel;
    /** -1 = not learned, 0 = learned (shown as level 1). */
    public int level;

    Skill(int skillId, int level) {
        this.id = skillId;
        this.level = level;
        this.baseLevel = level;
        this.name = GameTables.skillNames[skillId];
        this.iconIndex = skillId % 7;
        this.effectType = skillId;
        this.requiredLevel = GameTables.skillStats[skillId][10];
        this.maxLevel = GameTables.skillStats[skillId][12];
        this.ignoreDefense = GameTables.skillStats[skillId][5];
        refresh();
    }

    /** Recomputes power for the current level; call it after changing level. */
    public final void refresh() {
        power = GameTables.skillStats[id][4];
        if (level > 0) {
            power += level * GameTables.skillStats[id][7];
        }
    }
}
