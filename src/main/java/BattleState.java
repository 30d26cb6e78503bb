/**
 * 背包与进度。
 * PartyManager.inventory: the equipment and item bags, the star stones and the story counters. Each
 * bag is kept as id rows (equipmentRows, itemRows), which the save stores, and the object lists are
 * rebuilt from those rows after every change. An empty bag or list is null, not empty.
 */
public final class BattleState {
    /** Equipment rows {id, quality, count}, one row per id. */
    public int[][] equipmentRows = null;
    /** One Armor per equipmentRows row, in the same order. */
    public Armor[] equipItems = null;
    /** Item rows {id, count}, one row per id. */
    public int[][] itemRows = null;
    /** One BattleState2 per itemRows row, in the same order. */
    public BattleState2[] entries = null;
    /** Scratch counts for the four lists below while rebuildAfterLoad sorts entries. */
    public int[] typeCounts = new int[4];
    /** entries of types 0 to 4. */
    public BattleState2[] consumables = null;
    /** entries of type 7. */
    public BattleState2[] specialItems = null;
    /** entries of type 6. */
    public BattleState2[] formulas = null;
    /** entries of type 5. */
    public BattleState2[] keyItems = null;

    /** Star stones per hero, 0 to 7. */
    public int[] starLevels = new int[4];
    /** Stars lit so far on the star page; each frame lights one more until starLevels. */
    public int[] litStars = new int[4];
    /** The party position shown on the star page. */
    public int starIndex = 0;
    /** Screen position {x, y} of each of the seven stars, per hero. */
    public int[][][] starPositions = {
        {{170, 60}, {205, 95}, {185, 140}, {140, 120}, {100, 140}, {70, 175}, {35, 200}},
        {{54, 60}, {19, 95}, {39, 140}, {84, 120}, {124, 140}, {154, 175}, {189, 200}},
        {{170, 200}, {205, 165}, {185, 120}, {140, 140}, {100, 120}, {70, 85}, {35, 60}},
        {{54, 200}, {19, 165}, {39, 120}, {84, 140}, {124, 120}, {154, 85}, {189, 60}}
    };

    // ---- 计数与标志 ----
    public boolean skillsUnlocked = false;
    public int affection = 0;
    public int[] counters = new int[4];
    public int counterIndex = 0;
    public boolean active = false;
    public int[] counts = new int[4];
    public int[] limits = new int[4];
    public int[] states = null;

    /**
     * Adds count pieces of equipment id. A new id gets a row holding quality; an id already in
     * the bag only gains count and keeps its quality.
     */
    public final void addEquipment(int id, int quality, int count) {
        int row = findEquipRow(id, quality);
        if (row >= 0) {
            equipmentRows[row][2] += count;
        } else {
            equipmentRows = appendRow(equipmentRows, new int[]{id, quality, count});
        }
        rebuild();
    }

    /**
     * Takes count pieces from equipmentRows row index, dropping the row when none are left. An index
     * of -1 does nothing, so a piece that is not in the bag can still be equipped.
     */
    public final void removeEquip(int index, int count) {
        if (index < 0) {
            return;
        }
        equipmentRows[index][2] -= count;
        if (equipmentRows[index][2] <= 0) {
            equipmentRows = dropRow(equipmentRows, index);
        }
        rebuild();
    }

    /**
     * Returns the equipmentRows row of equipment id, or -1. The bag keeps one row per id whatever the
     * quality, and every caller equips with quality 0, so quality is not compared.
     */
    public final int findEquipRow(int id, int quality) {
        if (equipmentRows != null) {
            for (int i = 0; i < equipmentRows.length; ++i) {
                if (equipmentRows[i][0] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Adds count of item id. */
    public final void addItem(int id, int count) {
        int row = findItemRow(id);
        if (row >= 0) {
            itemRows[row][1] += count;
        } else {
            itemRows = appendRow(itemRows, new int[]{id, count});
        }
        rebuild();
    }

    /** Takes count of item id, which must be in the bag, dropping its row when none are left. */
    public final void removeItem(int id, int count) {
        int row = findItemRow(id);
        itemRows[row][1] -= count;
        if (itemRows[row][1] <= 0) {
            itemRows = dropRow(itemRows, row);
        }
        rebuild();
    }

    /** Returns the itemRows (and entries) row of item id, or -1. */
    public final int findItemRow(int id) {
        if (itemRows != null) {
            for (int i = 0; i < itemRows.length; ++i) {
                if (itemRows[i][0] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int[][] appendRow(int[][] rows, int[] row) {
        int n = (rows == null) ? 0 : rows.length;
        int[][] temp = new int[n + 1][];
        for (int i = 0; i < n; ++i) {
            temp[i] = rows[i];
        }
        temp[n] = row;
        return temp;
    }

    /** Returns rows without row index, or null when it was the last one. */
    private static int[][] dropRow(int[][] rows, int index) {
        if (rows.length == 1) {
            return null;
        }
        int[][] temp = new int[rows.length - 1][];
        for (int i = 0; i < temp.length; ++i) {
            temp[i] = rows[(i < index) ? i : i + 1];
        }
        return temp;
    }

    /** Rebuilds equipItems, entries and the four item lists from the id rows. */
    private void rebuild() {
        equipItems = null;
        if (equipmentRows != null) {
            equipItems = new Armor[equipmentRows.length];
            for (int i = 0; i < equipmentRows.length; ++i) {
                equipItems[i] = new Armor(equipmentRows[i][0], equipmentRows[i][2]);
            }
        }
        entries = null;
        if (itemRows != null) {
            entries = new BattleState2[itemRows.length];
            for (int i = 0; i < itemRows.length; ++i) {
                entries[i] = new BattleState2(itemRows[i][0], itemRows[i][1]);
            }
        }
        consumables = collect(0, 4);
        keyItems = collect(5, 5);
        formulas = collect(6, 6);
        specialItems = collect(7, 7);
    }

    /** Returns the entries whose type lies in from..to, or null when there are none. */
    private BattleState2[] collect(int from, int to) {
        int n = 0;
        for (int i = 0; entries != null && i < entries.length; ++i) {
            if (entries[i].type >= from && entries[i].type <= to) {
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        BattleState2[] list = new BattleState2[n];
        n = 0;
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i].type >= from && entries[i].type <= to) {
                list[n++] = entries[i];
            }
        }
        return list;
    }
}
