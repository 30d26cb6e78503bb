/**
 * 道具。
 * A bag item (or a stack of count), filled from the table below by id. An id that is not in the
 * table leaves every field but itemId and count at its default.
 */
public final class BattleState2 {
    /**
     * One row per item id: id, type (the bag list it goes to: 0 to 4 consumables, 5 keyItems, 6
     * formulas, 7 specialItems), kind (use effect read by PartyManager.useItem: 0 HP, 1 MP, 2
     * revive, 3 skill rate; 7 cannot be used), target (0 one member, 1 every member), price,
     * iconIndex (into drugImages), hpPercent, mpPercent, flatHp, flatMp.
     */
    private static final int[][] table = {
        {0, 0, 0, 0, 30, 0, 20, 0, 0, 0},
        {1, 0, 0, 0, 80, 0, 35, 0, 0, 0},
        {2, 0, 0, 0, 150, 0, 50, 0, 0, 0},
        {3, 0, 0, 0, 300, 0, 75, 0, 0, 0},
        {4, 0, 0, 0, 600, 0, 100, 0, 0, 0},
        {5, 0, 1, 0, 40, 1, 0, 20, 0, 0},
        {6, 0, 1, 0, 100, 1, 0, 35, 0, 0},
        {7, 0, 1, 0, 200, 1, 0, 50, 0, 0},
        {8, 0, 1, 1, 500, 1, 0, 40, 0, 0},
        {9, 0, 1, 0, 800, 1, 0, 100, 0, 0},
        {10, 0, 2, 0, 200, 2, 30, 10, 0, 0},
        {11, 0, 2, 0, 500, 2, 60, 30, 0, 0},
        {12, 0, 2, 1, 1500, 2, 100, 100, 0, 0},
        {13, 7, 7, 0, 0, 0, 0, 0, 0, 0},
        {14, 7, 7, 0, 0, 4, 0, 0, 0, 0},
        {15, 7, 7, 0, 0, 5, 0, 0, 0, 0},
        {16, 7, 7, 0, 0, 6, 0, 0, 0, 0},
        {17, 7, 7, 0, 0, 6, 0, 0, 0, 0},
        {18, 7, 7, 0, 0, 6, 0, 0, 0, 0},
        {19, 7, 7, 0, 0, 6, 0, 0, 0, 0},
        {50, 7, 7, 0, 0, 3, 0, 0, 0, 0}
    };

    /** Names in the order of table. */
    private static final String[] names = {
        "金创药", "当归", "人参", "千年雪莲", "大还丹",
        "烧刀子", "女儿红", "杏花酒", "五粮液", "仙人醉",
        "神农草", "菩提子", "观音甘露",
        "好酒", "火折子", "剑鞘", "天罡星石", "天佑星石", "天威星石", "天慧星石",
        "珠花"
    };

    public int itemId;
    public int count;
    public String name = null;
    public int type;
    public int kind;
    public int target;
    public int price;
    public int iconIndex;
    public int hpPercent, mpPercent;
    public int flatHp, flatMp;
    /** Formula items (type 6) only: the two materials and the equipment id made from them. */
    public int materialA, materialB, productId;

    BattleState2(int id, int count) {
        this.itemId = id;
        this.count = count;
        for (int i = 0; i < table.length; ++i) {
            if (table[i][0] == id) {
                name = names[i];
                type = table[i][1];
                kind = table[i][2];
                target = table[i][3];
                price = table[i][4];
                iconIndex = table[i][5];
                hpPercent = table[i][6];
                mpPercent = table[i][7];
                flatHp = table[i][8];
                flatMp = table[i][9];
                break;
            }
        }
    }
}
