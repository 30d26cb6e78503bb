/**
 * Builds the catalog for one shop. The type passed to the constructor picks a hard-coded table of
 * item ids arranged in rows, and initItems wraps each id in an object at the same row and column:
 * an Armor for types 0 and 1, a BattleState2 for types 2 and 3. itemIds and the filled object
 * array therefore share one jagged shape, so a row works as a tab and a column as a position
 * within that tab. Only the array matching the type is filled, and the other stays null. tabNames
 * supplies the tab labels, one row per category.
 */
public final class ShopData {
    public int[][] itemIds = null;
    public Armor[][] equipment = null;
    public BattleState2[][] consumables = null;
    public int type = 0;
    /**
     * Indexed by category, then tab. Rows 0 and 1 have four labels each. Row 2 has a label only at
     * position 1, and its other entries are empty strings.
     */
    public static final String[][] tabNames = new String[][]{{"剑", "刀", "凌", "双剑"}, {"衣服", "鞋", "项链", "戒指"}, {"", "药品", "", ""}};

    ShopData(int type) {
        this.type = type;
        this.itemIds = null;
        this.equipment = null;
        this.consumables = null;
        // Runs right after the fields are nulled, so a ShopData holds its tables as soon as it is
        // constructed.
        this.initItems(11);
    }

    private void initItems(int reserved) {
        this.itemIds = null;
        // A type outside 0 to 3 matches no case, which leaves itemIds, equipment and consumables
        // all null.
        switch (this.type) {
            case 0:
                this.itemIds = new int[][]{{36, 37, 38, 39, 40, 41, 42, 43}, {45, 46, 47, 48, 49, 50, 51, 52}, {54, 55, 56, 57, 58, 59, 60, 61}, {63, 64, 65, 66}};
                this.equipment = null;
                // Only the outer length is allocated here. Each row is then sized from its own id
                // row, so the rows keep different lengths; type 0 ends up with rows of 8, 8, 8 and
                // 4.
                this.equipment = new Armor[this.itemIds.length][];

                int row;
                int col;
                for(row = 0; row < this.itemIds.length; ++row) {
                    this.equipment[row] = new Armor[this.itemIds[row].length];
                }

                for(row = 0; row < this.itemIds.length; ++row) {
                    for(col = 0; col < this.itemIds[row].length; ++col) {
                        // The second constructor argument is 0 for every entry built by this
                        // method.
                        this.equipment[row][col] = new Armor(this.itemIds[row][col], 0);
                    }
                }
                break;
            case 1:
                this.itemIds = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {9, 10, 11, 12, 13, 14, 15, 16}, {18, 19, 20, 21, 22, 23, 24, 25}, {27, 28, 29, 30, 31, 32, 33, 34}};
                this.equipment = null;
                this.equipment = new Armor[this.itemIds.length][];

                for(row = 0; row < this.itemIds.length; ++row) {
                    this.equipment[row] = new Armor[this.itemIds[row].length];
                }

                for(row = 0; row < this.itemIds.length; ++row) {
                    for(col = 0; col < this.itemIds[row].length; ++col) {
                        this.equipment[row][col] = new Armor(this.itemIds[row][col], 0);
                    }
                }
                break;
            case 2:
                // A single row of 13 ids, so a type 2 shop has only one tab.
                this.itemIds = new int[][]{{0, 5, 10, 7, 3, 12, 9, 1, 8, 6, 2, 11, 4}};
                this.consumables = null;
                this.consumables = new BattleState2[this.itemIds.length][];

                for(row = 0; row < this.itemIds.length; ++row) {
                    this.consumables[row] = new BattleState2[this.itemIds[row].length];
                }

                for(row = 0; row < this.itemIds.length; ++row) {
                    for(col = 0; col < this.itemIds[row].length; ++col) {
                        this.consumables[row][col] = new BattleState2(this.itemIds[row][col], 0);
                    }
                }
                break;
            case 3:
                // A single row of 8 ids, built the same way as the type 2 table.
                this.itemIds = new int[][]{{2, 3, 4, 7, 8, 9, 11, 12}};
                this.consumables = null;
                this.consumables = new BattleState2[this.itemIds.length][];

                for(row = 0; row < this.itemIds.length; ++row) {
                    this.consumables[row] = new BattleState2[this.itemIds[row].length];
                }

                for(row = 0; row < this.itemIds.length; ++row) {
                    for(col = 0; col < this.itemIds[row].length; ++col) {
                        this.consumables[row][col] = new BattleState2(this.itemIds[row][col], 0);
                    }
                }
        }

    }
}
