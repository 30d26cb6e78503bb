/**
 * 装备。
 * One piece of equipment (or a stack of count pieces), filled from the table below by id. An id
 * that is not in the table, such as -1 for an empty slot, leaves every field but itemId and count
 * at its default.
 */
public final class Armor {
    /**
     * One row per equipment id: id, category (the slot it is worn in: 0 weapon, 1 clothes, 2
     * shoes, 3 necklace, 4 ring), kind (for weapons the hero who wields it, 0 剑, 1 刀, 2 绫,
     * 3 双剑; 0 otherwise), required level, price, then the bonuses read by getMaxHpBonus,
     * getMaxMpBonus, getAttackBonus, getDefenseBonus, critBonus and evasionBonus. PartyManager adds
     * them to calcMaxHp, calcMaxMp, calcAttack, calcDefense, calcCritRate and calcEvasionRate, which
     * the character screen shows as max HP,
     * max MP, attack, defence, crit % and evasion %.
     */
    private static final int[][] table = {
        // 衣服
        {0, 1, 0, 1, 80, 20, 0, 0, 4, 0, 0},
        {1, 1, 0, 5, 200, 45, 0, 0, 9, 0, 0},
        {2, 1, 0, 10, 450, 80, 0, 0, 15, 0, 0},
        {3, 1, 0, 15, 800, 125, 0, 0, 22, 0, 0},
        {4, 1, 0, 20, 1300, 180, 0, 0, 30, 0, 0},
        {5, 1, 0, 28, 2000, 245, 0, 0, 39, 0, 0},
        {6, 1, 0, 36, 3000, 320, 0, 0, 49, 0, 0},
        {7, 1, 0, 45, 4500, 400, 0, 0, 60, 0, 0},
        // 鞋
        {9, 2, 0, 1, 80, 0, 0, 0, 2, 0, 1},
        {10, 2, 0, 5, 200, 0, 0, 0, 5, 0, 1},
        {11, 2, 0, 10, 450, 0, 0, 0, 8, 0, 2},
        {12, 2, 0, 15, 800, 0, 0, 0, 12, 0, 2},
        {13, 2, 0, 20, 1300, 0, 0, 0, 16, 0, 3},
        {14, 2, 0, 28, 2000, 0, 0, 0, 21, 0, 3},
        {15, 2, 0, 36, 3000, 0, 0, 0, 27, 0, 4},
        {16, 2, 0, 45, 4500, 0, 0, 0, 34, 0, 5},
        // 项链
        {18, 3, 0, 1, 80, 10, 20, 0, 0, 0, 0},
        {19, 3, 0, 5, 200, 20, 45, 0, 0, 0, 0},
        {20, 3, 0, 10, 450, 35, 80, 0, 0, 0, 0},
        {21, 3, 0, 15, 800, 55, 125, 0, 0, 0, 0},
        {22, 3, 0, 20, 1300, 80, 180, 0, 0, 0, 0},
        {23, 3, 0, 28, 2000, 110, 245, 0, 0, 0, 0},
        {24, 3, 0, 36, 3000, 145, 320, 0, 0, 0, 0},
        {25, 3, 0, 45, 4500, 185, 400, 0, 0, 0, 0},
        // 戒指
        {27, 4, 0, 1, 80, 0, 0, 2, 0, 1, 0},
        {28, 4, 0, 5, 200, 0, 0, 5, 0, 1, 0},
        {29, 4, 0, 10, 450, 0, 0, 9, 0, 2, 0},
        {30, 4, 0, 15, 800, 0, 0, 14, 0, 2, 0},
        {31, 4, 0, 20, 1300, 0, 0, 20, 0, 3, 0},
        {32, 4, 0, 28, 2000, 0, 0, 27, 0, 3, 0},
        {33, 4, 0, 36, 3000, 0, 0, 35, 0, 4, 0},
        {34, 4, 0, 45, 4500, 0, 0, 44, 0, 5, 0},
        // 剑
        {36, 0, 0, 1, 80, 0, 0, 6, 0, 0, 0},
        {37, 0, 0, 5, 200, 0, 0, 14, 0, 0, 0},
        {38, 0, 0, 10, 450, 0, 0, 24, 0, 1, 0},
        {39, 0, 0, 15, 800, 0, 0, 36, 0, 1, 0},
        {40, 0, 0, 20, 1300, 0, 0, 50, 0, 2, 0},
        {41, 0, 0, 28, 2000, 0, 0, 66, 0, 2, 0},
        {42, 0, 0, 36, 3000, 0, 0, 84, 0, 3, 0},
        {43, 0, 0, 45, 4500, 0, 0, 104, 0, 4, 0},
        // 刀
        {45, 0, 1, 1, 80, 0, 0, 6, 0, 0, 0},
        {46, 0, 1, 5, 200, 0, 0, 14, 0, 0, 0},
        {47, 0, 1, 10, 450, 0, 0, 24, 0, 1, 0},
        {48, 0, 1, 15, 800, 0, 0, 36, 0, 1, 0},
        {49, 0, 1, 20, 1300, 0, 0, 50, 0, 2, 0},
        {50, 0, 1, 28, 2000, 0, 0, 66, 0, 2, 0},
        {51, 0, 1, 36, 3000, 0, 0, 84, 0, 3, 0},
        {52, 0, 1, 45, 4500, 0, 0, 104, 0, 4, 0},
        // 绫
        {54, 0, 2, 1, 80, 0, 0, 6, 0, 0, 0},
        {55, 0, 2, 5, 200, 0, 0, 14, 0, 0, 0},
        {56, 0, 2, 10, 450, 0, 0, 24, 0, 1, 0},
        {57, 0, 2, 15, 800, 0, 0, 36, 0, 1, 0},
        {58, 0, 2, 20, 1300, 0, 0, 50, 0, 2, 0},
        {59, 0, 2, 28, 2000, 0, 0, 66, 0, 2, 0},
        {60, 0, 2, 36, 3000, 0, 0, 84, 0, 3, 0},
        {61, 0, 2, 45, 4500, 0, 0, 104, 0, 4, 0},
        // 双剑: 赵媛媛 joins at level 32, so her four start at the fifth tier.
        {63, 0, 3, 30, 1300, 0, 0, 50, 0, 2, 0},
        {64, 0, 3, 36, 2000, 0, 0, 66, 0, 2, 0},
        {65, 0, 3, 42, 3000, 0, 0, 84, 0, 3, 0},
        {66, 0, 3, 48, 4500, 0, 0, 104, 0, 4, 0}
    };

    /** Names in the order of table. */
    private static final String[] names = {
        "布衣", "皮裘", "金丝甲", "霓裳羽衣", "幻影甲", "天蚕宝甲", "龙鳞甲", "麒麟甲",
        "草鞋", "布靴", "虎皮靴", "飞燕靴", "飞虹靴", "追风靴", "奔月靴", "战神靴",
        "水晶项坠", "银项链", "镂金项链", "紫玉项链", "寒玉项链", "护身符", "明珠项链", "七彩项链",
        "青铜戒", "银戒", "金戒", "白金戒", "紫玉戒", "白虎戒", "龙骨戒", "凤血戒",
        "桃木剑", "钢剑", "青锋剑", "英雄剑", "湛卢剑", "干将剑", "莫邪剑", "将星剑",
        "钢刀", "金丝刀", "九环刀", "柳叶刀", "无双刀", "太极刀", "屠龙刀", "冷月刀",
        "彩虹绫", "紫鹃绫", "太平绫", "五环绫", "风火绫", "雷神绫", "天蚕绫", "混天绫",
        "鸳鸯剑", "雌雄双剑", "日月双剑", "龙凤双剑"
    };

    public int itemId;
    public int count;
    public String name = null;
    /** GameTables.describeArmor: the name followed by its text. */
    public String description = null;
    public int category;
    public int kind;
    /** Required level. */
    public int requiredLevel;
    public int price;
    public int critBonus;
    public int evasionBonus;
    /** Read by calcWeaponKind; no piece adds to it. */
    public int hp = 0;
    /** PartyManager multiplies these by 0. */
    public int hpExtra = 0, critBonusExtra = 0, evasionBonusExtra = 0;
    private int maxHpBonus, maxMpBonus, attackBonus, defenseBonus;

    Armor(int id, int count) {
        this.itemId = id;
        this.count = count;
        for (int i = 0; i < table.length; ++i) {
            if (table[i][0] == id) {
                name = names[i];
                category = table[i][1];
                kind = table[i][2];
                requiredLevel = table[i][3];
                price = table[i][4];
                maxHpBonus = table[i][5];
                maxMpBonus = table[i][6];
                attackBonus = table[i][7];
                defenseBonus = table[i][8];
                critBonus = table[i][9];
                evasionBonus = table[i][10];
                // describeArmor reads itemId and name, so both are set first.
                description = GameTables.describeArmor(this);
                break;
            }
        }
    }

    public final int getMaxHpBonus() { return maxHpBonus; }
    public final int getMaxMpBonus() { return maxMpBonus; }
    public final int getAttackBonus() { return attackBonus; }
    public final int getDefenseBonus() { return defenseBonus; }

    /** No piece adds to calcAccuracy. */
    public final int getAccuracy() { return 0; }
}
