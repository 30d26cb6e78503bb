/**
 * Holds fixed game tables and turns numeric ids into display text. The skill data is a name array
 * and a stat array of equal length, and the hero data is laid out the same way; a static
 * initializer also builds two local name arrays. Each get or describe method takes an id, either
 * directly or from a field of the object passed in, and tests it with a switch or a chain of
 * independent checks. It returns fixed text, sometimes with numbers from that object spliced in.
 * No method keeps state between calls. An unknown id yields an empty string, the unchanged prefix
 * or name, or an array of nulls, depending on the method.
 */
public final class GameTables {
    /**
     * Thirty-five entries, the same count as the rows of skillStats, so an index from 0 to 34 is
     * in range for both arrays. Each entry is a four-character literal written as escapes. The
     * field is final but the array is not, so code in the same package can still assign to an
     * element.
     */
    static final String[] skillNames = {
            "\u65ed\u65e5\u521d\u5347", "\u767d\u4e91\u51fa\u5cab", "\u53cc\u9f99\u51fa\u6d77", "\u6597\u8f6c\u661f\u79fb",
            "\u5929\u7f61\u9644\u795e", "\u60ac\u5fc3\u4e4b\u6c14", "\u5f52\u5fc3\u4e4b\u6c14", "\u6708\u79fb\u82b1\u5f71",
            "\u7389\u5973\u7a7f\u68ad", "\u5fae\u5c18\u4e0d\u60ca", "\u9c7c\u8dc3\u9f99\u95e8", "\u5929\u4f51\u9644\u795e",
            "\u4e5d\u5929\u4e4b\u6c14", "\u65e0\u5f62\u4e4b\u529b", "\u5229\u6d89\u5927\u5ddd", "\u65f6\u4e58\u516d\u9f99",
            "\u9f99\u6218\u4e8e\u91ce", "\u504f\u82b1\u4e03\u661f", "\u5929\u5a01\u9644\u795e", "\u805a\u5408\u4e4b\u6c14",
            "\u9501\u9b42\u4e4b\u6c14", "\u7ea2\u971e\u8d2f\u65e5", "\u4e34\u6eaa\u89c2\u9c7c", "\u6311\u8eab\u5343\u706f",
            "\u98ce\u6ee1\u957f\u7a7a", "\u5929\u6167\u9644\u795e", "\u6df7\u5929\u4e4b\u6c14", "\u884c\u98ce\u4e4b\u6c14",
            "\u6bd2\u86c7\u5410\u4fe1", "\u5929\u7f57\u5730\u7f51", "\u52fe\u9b42\u593a\u9b44", "\u5eb8\u4eba\u81ea\u6270",
            "\u91ce\u9a6c\u8ffd\u98ce", "\u731b\u864e\u8df3\u6da7", "\u602a\u87d2\u7ffb\u8eab"
    };
    /**
     * Thirty-five rows of 24 ints. Rows 0 to 27 form four blocks of seven that share one layout.
     * The fifth row of each block (4, 11, 18, 25) has zeros at index 6 to 11 and a 1 at index 12.
     * The sixth and seventh rows of each block start with 6 and hold only zeros from index 13 on.
     * Index 1, 22 and 23 are 0 in every row. Wherever index 13 is nonzero, it equals the number of
     * (1, n) pairs that follow from index 14. At most four pairs appear, which fill index 14 to
     * 21.
     */
    static final int[][] skillStats = {
            {0, 0, 4, 1, 105, 30, 70, 15, 30, 30, 0, 0, 5, 2, 1, 7, 1, 3, 0, 0, 0, 0, 0, 0},
            {0, 0, 2, 3, 60, 2, 130, 15, 2, 30, 5, 0, 5, 2, 1, 3, 1, 12, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 2, 80, 0, 350, 5, 0, 5, 15, 0, 5, 2, 1, 13, 1, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 4, 3, 100, 20, 722, 10, 20, 5, 45, 0, 5, 3, 1, 2, 1, 3, 1, 1, 0, 0, 0, 0},
            {0, 0, 1, 3, 180, 2, 0, 0, 0, 0, 0, 0, 1, 4, 1, 17, 1, 13, 1, 12, 1, 7, 0, 0},
            {6, 0, 0, 1, 10, 0, 400, 20, 0, 5, 25, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 0, 0, 1, 10, 0, 562, 5, 0, 5, 35, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 1, 60, 0, 70, 10, 0, 30, 0, 0, 5, 1, 1, 14, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 2, 1, 114, 2, 190, 12, 2, 30, 10, 0, 5, 2, 1, 8, 1, 10, 0, 0, 0, 0, 0, 0},
            {4, 0, 4, 1, 170, 20, 693, 20, 20, 5, 50, 0, 5, 2, 1, 14, 1, 9, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 3, 30, 0, 560, 5, 0, 5, 30, 0, 5, 3, 1, 11, 1, 10, 1, 15, 0, 0, 0, 0},
            {0, 0, 4, 3, 170, 30, 0, 0, 0, 0, 0, 0, 1, 4, 1, 15, 1, 10, 1, 11, 1, 16, 0, 0},
            {6, 0, 0, 1, 10, 0, 512, 15, 0, 5, 20, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 0, 0, 1, 10, 0, 560, 10, 0, 5, 40, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 1, 1, 106, 2, 70, 14, 2, 30, 0, 0, 5, 2, 1, 4, 1, 5, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 2, 80, 0, 130, 5, 0, 30, 6, 0, 5, 2, 1, 6, 1, 12, 0, 0, 0, 0, 0, 0},
            {0, 0, 3, 3, 55, 2, 300, 15, 2, 5, 12, 0, 5, 2, 1, 13, 1, 7, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 70, 0, 650, 3, 0, 5, 24, 0, 5, 3, 1, 8, 1, 15, 1, 10, 0, 0, 0, 0},
            {0, 0, 2, 3, 170, 2, 0, 0, 0, 0, 0, 0, 1, 4, 1, 4, 1, 5, 1, 6, 1, 15, 0, 0},
            {6, 0, 0, 1, 10, 0, 350, 5, 0, 5, 18, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 0, 0, 1, 10, 0, 512, 10, 0, 5, 30, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 3, 1, 110, 2, 70, 15, 2, 30, 0, 0, 5, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 4, 3, 40, 20, 140, 10, 20, 30, 8, 0, 5, 2, 1, 16, 1, 13, 0, 0, 0, 0, 0, 0},
            {0, 0, 2, 2, 65, 2, 315, 15, 2, 5, 16, 0, 5, 2, 1, 8, 1, 6, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 160, 0, 450, 5, 0, 5, 24, 0, 5, 3, 1, 3, 1, 0, 1, 15, 0, 0, 0, 0},
            {0, 0, 3, 3, 200, 2, 0, 0, 0, 0, 0, 0, 1, 3, 1, 8, 1, 6, 1, 1, 0, 0, 0, 0},
            {6, 0, 0, 1, 10, 0, 650, 15, 0, 5, 32, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6, 0, 0, 1, 10, 0, 672, 20, 0, 5, 40, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 100, 0, 80, 10, 0, 0, 0, 0, 0, 0, 1, 15, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 3, 90, 0, 100, 10, 0, 0, 0, 0, 0, 0, 1, 13, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 3, 90, 0, 100, 10, 0, 0, 0, 0, 0, 0, 1, 15, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 120, 0, 120, 15, 0, 0, 0, 0, 0, 0, 1, 12, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 140, 0, 300, 20, 0, 0, 0, 0, 0, 2, 1, 13, 1, 15, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 150, 0, 400, 20, 0, 0, 0, 0, 0, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 160, 0, 500, 20, 0, 0, 0, 0, 0, 2, 1, 11, 1, 7, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Four names, indexed 0 to 3, one for each row of heroStats. The same strings are typed out
     * again as literal text in describeConsumable (ids 16 to 19) and in getEnemyProfile (id
     * 19). Editing a name here does not change those texts.
     */
    static final String[] heroNames = {
            "\u68a6\u5929\u6daf", "\u5ae3\u8339", "\u51cc\u98ce", "\u8d75\u5a9b\u5a9b"
    };
    /**
     * Four rows of 25 ints each, one value wider than the skillStats rows. The ninth value (index
     * 8) of every row equals that row's own index, 0 to 3. Reordering rows without updating that
     * value breaks the match.
     */
    static final int[][] heroStats = {
            {0, 0, 12, 10, 210, 110, 15, 10, 0, 40, 40, 40, 40, 5, 5, 60, 40, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 13, 9, 220, 100, 15, 10, 1, 40, 40, 40, 40, 6, 4, 55, 35, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 9, 10, 190, 130, 15, 10, 2, 40, 40, 40, 40, 5, 5, 50, 45, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 14, 8, 200, 120, 15, 10, 3, 40, 40, 40, 40, 7, 4, 55, 40, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Thirty-six values that do not form a set: 28 to 32 each appear twice, and 8, 9, 13, 21 and
     * 23 never appear. Unlike the other tables this one is public, so any class can reach it and
     * assign to its elements. If one of these values is passed to getEnemyProfile, the values 28
     * and above match no branch there and produce five null strings.
     */
    public static final int[] bestiaryEnemyTypes = {
            0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 22, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 28, 29, 30, 31, 32, 33, 34, 35
    };

    static {
        // Built during class setup but never read afterwards.
        String[] digitNames = {
                "\u96f6", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b",
                "\u4e5d", "\u5341", "\u767e"
        };
        String[] materialNames = {
                "\u94c1\u7802", "\u94dc\u5757", "\u94f6\u4e1d", "\u7d2b\u91d1\u77ff",
                "\u67f3\u6728", "\u7ea2\u6728", "\u6960\u6728", "\u4e07\u5e74\u6728",
                "\u68c9\u7ebf", "\u4e1d\u7ef8", "\u8695\u4e1d", "\u4e03\u5f69\u7b26\u6587\u7ebf",
                "\u661f\u661f\u4e00\u89d2", "\u820d\u5229\u5b50", "\u9f99\u9cde", "\u6731\u7130\u5996\u77b3",
                "\u98ce\u51cc\u77f3", "\u51e4\u7fbd", "\u8840\u9ad3\u73e0", "\u9ed1\u5fc3\u9ab7\u9ac5",
                "\u58a8\u4e4b\u77f3"
        };
    }

    /**
     * Builds a two-slot array for an achievement id: slot 0 holds a short text and slot 1 a longer
     * one. Ids 0 to 11 fall into three groups of four. Each slot 1 text carries a number in plain
     * digits that rises within its group: 20, 50, 100 and 180 for ids 0 to 3; 2000, 6000, 10000
     * and 16000 for ids 4 to 7; 2, 5, 10 and 16 for ids 8 to 11. These numbers are only text, and
     * the method checks no counter.
     */
    public static String[] getAchievement(int id) {
        // A new array is made on each call, so a caller may change it without affecting later
        // results. Both slots stay null until a case fills them.
        String[] s = new String[2];
        // Every case ends in break, so no case falls through into the next. There is no default,
        // so an id below 0 or above 11 leaves both slots null, and a caller that prints the result
        // has to handle that.
        switch (id) {
            // Within each group of four, the slot 1 texts are identical apart from their digits.
            // Adding a new step to a group therefore needs only a new slot 0 literal and a new
            // number inside the shared wording.
            case 0:
                s[0] = "\u5c0f\u6709\u540d\u6c14";
                s[1] = "\u51fb\u674020\u4e2a\u654c\u4eba\u540e\u83b7\u5f97\u8be5\u79f0\u53f7";
                break;
            case 1:
                s[0] = "\u52c7\u731b\u65e0\u654c";
                s[1] = "\u51fb\u674050\u4e2a\u654c\u4eba\u540e\u83b7\u5f97\u8be5\u79f0\u53f7";
                break;
            case 2:
                s[0] = "\u56fd\u58eb\u65e0\u53cc";
                s[1] = "\u51fb\u6740100\u4e2a\u654c\u4eba\u540e\u83b7\u5f97\u8be5\u79f0\u53f7";
                break;
            case 3:
                s[0] = "\u6a2a\u626b\u5929\u4e0b";
                s[1] = "\u51fb\u6740180\u4e2a\u654c\u4eba\u540e\u83b7\u5f97\u8be5\u79f0\u53f7";
                break;
            case 4:
                s[0] = "\u8863\u98df\u65e0\u5fe7";
                s[1] = "\u83b7\u5f97\u91d1\u94b1\u4e0d\u5c11\u4e8e2000";
                break;
            case 5:
                s[0] = "\u5bb6\u8d22\u4e07\u8d2f";
                s[1] = "\u83b7\u5f97\u91d1\u94b1\u4e0d\u5c11\u4e8e6000";
                break;
            case 6:
                s[0] = "\u5bcc\u7532\u4e00\u65b9";
                s[1] = "\u83b7\u5f97\u91d1\u94b1\u4e0d\u5c11\u4e8e10000";
                break;
            case 7:
                s[0] = "\u5bcc\u53ef\u654c\u56fd";
                s[1] = "\u83b7\u5f97\u91d1\u94b1\u4e0d\u5c11\u4e8e16000";
                break;
            // Case 8 opens the third group. Unlike cases 4 to 7, where the number ends the text,
            // its slot 1 text has one more fixed character after the digits.
            case 8:
                s[0] = "\u6536\u5b9d\u65b0\u661f";
                s[1] = "\u83b7\u5f97\u5b9d\u7269\u4e0d\u5c11\u4e8e2\u4e2a";
                break;
            case 9:
                s[0] = "\u5bfb\u5b9d\u80fd\u4eba";
                s[1] = "\u83b7\u5f97\u5b9d\u7269\u4e0d\u5c11\u4e8e5\u4e2a";
                break;
            case 10:
                s[0] = "\u5f97\u5b9d\u9ad8\u4eba";
                s[1] = "\u83b7\u5f97\u5b9d\u7269\u4e0d\u5c11\u4e8e10\u4e2a";
                break;
            case 11:
                s[0] = "\u805a\u5b9d\u795e\u4eba";
                s[1] = "\u83b7\u5f97\u5b9d\u7269\u4e0d\u5c11\u4e8e16\u4e2a";
                break;
        }
        // Example: getAchievement(5) returns the sixth title together with a text containing 6000,
        // while getAchievement(12) returns {null, null}.
        return s;
    }

    /**
     * Builds the text for a consumable from three fields of item. itemId picks the wording, and
     * hpPercent and mpPercent are spliced in where that wording needs them. Ids 0 to 4 use
     * hpPercent only, ids 5 to 9 use mpPercent only, and ids 10 to 12 use both. Ids 13 to 19 and
     * 50 are fixed text. Any other id, including 20 to 49 and negatives, returns an empty string.
     */
    static String describeConsumable(BattleState2 item) {
        // All three fields are read before any id check, so item must be non-null even when the id
        // needs no percentage; a null item throws NullPointerException here.
        int id = item.itemId;
        int hpPercent = item.hpPercent;
        int mpPercent = item.mpPercent;
        // Starts empty so that an id with no branch returns "" rather than null. Each branch wraps
        // this empty string in a StringBuffer and appends to it, so the result holds only that
        // branch's text.
        String description = "";
        if (id == 0) {
            // Example: id 0 with hpPercent 30 gives the fixed text, then "30", then a percent sign
            // and one closing character.
            description = new StringBuffer(description).append("\u6c5f\u6e56\u5e38\u7528\u8865\u8840\u836f\uff0c\u5355\u4e2a\u4eba\u7269\u52a0\u8840").append(hpPercent).append("%\u3002").toString();
        }
        if (id == 1) {
            // Ids 1 and 2 append exactly the same literal, so only hpPercent can tell their
            // results apart. Each literal is written separately, so editing one leaves the other
            // as it was.
            description = new StringBuffer(description).append("\u5341\u5206\u5b9e\u7528\u7684\u836f\u6750\uff0c\u5355\u4e2a\u4eba\u7269\u52a0\u8840").append(hpPercent).append("%\u3002").toString();
        }
        if (id == 2) {
            description = new StringBuffer(description).append("\u5341\u5206\u5b9e\u7528\u7684\u836f\u6750\uff0c\u5355\u4e2a\u4eba\u7269\u52a0\u8840").append(hpPercent).append("%\u3002").toString();
        }
        if (id == 3) {
            description = new StringBuffer(description).append("\u5343\u5e74\u96ea\u83b2\u836f\u529b\u663e\u8457\uff0c\u5355\u4eba\u52a0\u8840").append(hpPercent).append("%\u3002").toString();
        }
        if (id == 4) {
            description = new StringBuffer(description).append("\u8865\u8840\u836f\u4e2d\u7684\u6781\u54c1\uff0c\u5355\u4eba\u52a0\u8840").append(hpPercent).append("%\u3002").toString();
        }
        if (id == 5) {
            // From id 5 on, the value inserted switches to mpPercent, and hpPercent is read but
            // ignored for ids 5 to 9.
            description = new StringBuffer(description).append("\u6c5f\u6e56\u4e2d\u6700\u4e3a\u6d41\u884c\u7684\u9152\u6c34\uff0c\u5355\u4eba\u8865\u5145\u6cd5\u529b").append(mpPercent).append("%\u3002").toString();
        }
        if (id == 6) {
            description = new StringBuffer(description).append("\u4e5d\u4e5d\u90a3\u4e2a\u5973\u513f\u7ea2\uff0c\u5355\u4eba\u8865\u5145\u6cd5\u529b").append(mpPercent).append("%\u3002").toString();
        }
        if (id == 7) {
            description = new StringBuffer(description).append("\u7267\u7ae5\u9065\u6307\u674f\u82b1\u6751\uff0c\u5355\u4eba\u8865\u5145\u6cd5\u529b").append(mpPercent).append("%\u3002").toString();
        }
        if (id == 8) {
            description = new StringBuffer(description).append("\u6781\u54c1\u7f8e\u9152\u4e94\u7cae\u6db2\uff0c\u5168\u4f53\u8865\u5145\u6cd5\u529b").append(mpPercent).append("%\u3002").toString();
        }
        if (id == 9) {
            description = new StringBuffer(description).append("\u4ed9\u4eba\u9152\u4ed9\u4eba\u9189\uff0c\u5355\u4f53\u8865\u5145\u6cd5\u529b").append(mpPercent).append("%\u3002").toString();
        }
        if (id == 10) {
            // Ids 10 to 12 insert both values with hpPercent first. Example: hpPercent 50 and
            // mpPercent 20 give fixed text, "50", fixed text, "20", then a closing literal.
            description = new StringBuffer(description).append("\u795e\u519c\u8349\u6551\u547d\u836f\uff0c\u5355\u4f53\u590d\u6d3b\u5e76\u56de\u590d").append(hpPercent).append("%\u751f\u547d\u548c").append(mpPercent).append("%\u6cd5\u672f\u3002").toString();
        }
        if (id == 11) {
            description = new StringBuffer(description).append("\u6211\u4f5b\u65e0\u91cf\uff0c\u8d77\u6b7b\u56de\u751f\uff0c\u5355\u4f53\u590d\u6d3b\u5e76\u56de\u590d").append(hpPercent).append("%\u751f\u547d\u548c").append(mpPercent).append("%\u6cd5\u672f\u3002").toString();
        }
        if (id == 12) {
            description = new StringBuffer(description).append("\u5927\u6148\u5927\u60b2\u89c2\u97f3\u4f7f\u8005\uff0c\u5168\u4f53\u590d\u6d3b\u5e76\u56de\u590d").append(hpPercent).append("%\u751f\u547d\u548c").append(mpPercent).append("%\u6cd5\u672f\u3002").toString();
        }
        if (id == 13) {
            // Ids 13 to 15 insert neither percentage. Both fields were still read above but play
            // no part in these results.
            description = new StringBuffer(description).append("\u5ba2\u6808\u8001\u677f\u7ed9\u7684\u597d\u9152\uff0c\u5e26\u5728\u8eab\u4e0a\uff0c\u6e34\u4e86\u53ef\u4ee5\u559d\u6c34\u4e24\u53e3\u3002").toString();
        }
        if (id == 14) {
            description = new StringBuffer(description).append("\u6d1e\u7a74\u4e2d\u5f97\u5230\u4efb\u52a1\u9053\u5177\uff0c\u53ef\u4ee5\u5e2e\u4f60\u8fdb\u5165\u6d1e\u53e3\u627e\u5230\u51fa\u8def\u3002").toString();
        }
        if (id == 15) {
            description = new StringBuffer(description).append("\u795e\u79d8\u5c71\u6d1e\u4e2d\u6240\u5f97\u5251\u9798\uff0c\u4f3c\u4e4e\u6709\u5173\u5c06\u661f\u4e4b\u4e8b\uff0c\u5341\u5206\u5173\u952e\u3002").toString();
        }
        if (id == 16) {
            // Ids 16 to 19 differ from one another only in the leading name and in one character
            // in the middle; the rest of the literal is the same. That middle stretch also appears
            // in describeStarGod, where id k repeats the stretch used here by id 16 + k. Editing
            // it in one method leaves the other method unchanged.
            description = new StringBuffer(description).append("\u68a6\u5929\u6daf\u4e13\u5c5e\u661f\u795e\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u7f61\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\u3002").toString();
        }
        if (id == 17) {
            description = new StringBuffer(description).append("\u5ae3\u8339\u4e13\u5c5e\u661f\u795e\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u4f51\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\u3002").toString();
        }
        if (id == 18) {
            description = new StringBuffer(description).append("\u51cc\u98ce\u4e13\u5c5e\u661f\u795e\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u5a01\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\u3002").toString();
        }
        if (id == 19) {
            description = new StringBuffer(description).append("\u8d75\u5a9b\u5a9b\u4e13\u5c5e\u661f\u795e\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u5f57\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\u3002").toString();
        }
        if (id == 50) {
            // Id 50 is the only id above 19 that has a branch, and its text is fixed.
            description = new StringBuffer(description).append("\u5973\u5b69\u5b50\u559c\u6b22\u7684\u9970\u7269\uff01").toString();
        }
        return description;
    }

    /**
     * Returns fixed text for star god ids 0 to 3 and an empty string for any other id. Each branch
     * assigns a literal directly, with no StringBuffer and no numbers inserted, so the result
     * depends on the id alone.
     */
    static String describeStarGod(int starGodId) {
        String description = "";
        if (starGodId == 0) {
            description = "\u5929\u7f61\u4e3b\u795e\uff0c\u60ca\u5929\u5730\u6ce3\u9b3c\u795e\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u7f61\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\uff0c\u52a9\u4f60\u6740\u654c\u3002";
        }
        // Id 2 is tested before id 1. Moving either check changes no result, because each one
        // compares starGodId with a different constant and at most one can match.
        if (starGodId == 2) {
            description = "\u5929\u5a01\u4e3b\u795e\uff0c\u805a\u5929\u5730\u6b63\u6c14\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u5a01\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\uff0c\u6740\u654c\u4e8e\u65e0\u5f62\u4e4b\u4e2d\u3002";
        }
        if (starGodId == 1) {
            description = "\u5929\u4f51\u4e3b\u795e\uff0c\u6da6\u7269\u65e0\u58f0\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u4f51\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\uff0c\u52a9\u6211\u65b9\u4e00\u81c2\u4e4b\u529b\u3002";
        }
        if (starGodId == 3) {
            description = "\u5929\u6167\u4e3b\u795e\uff0c\u798f\u661f\u9ad8\u7167\uff0c\u6536\u96c6\u7684\u661f\u77f3\u8d8a\u591a\u89e6\u53d1\u5929\u5f57\u661f\u9644\u795e\u7684\u51e0\u7387\u8d8a\u5927\uff0c\u6052\u8fd0\u660c\u901a\u767e\u6218\u4e0d\u6b86\u3002";
        }
        return description;
    }

    /**
     * Every result starts with skill.requiredLevel followed by fixed text, even when effectType
     * matches no branch. An unknown type therefore returns that prefix alone, not an empty string.
     * power is inserted for every type from 0 to 25 except 4, 5, 6, 12, 13, 19 and 20.
     * ignoreDefense is used only for types 0, 3, 10, 11 and 22. Types 26 and 27 and those
     * exceptions read neither field.
     */
    static String describeSkill(Skill skill) {
        // This variable is reassigned by each step. Every step wraps the current text in a new
        // StringBuffer and converts it back, so between steps the variable always holds a complete
        // String.
        String descBuffer = "";
        // All three fields are read before any branch runs, so skill must be non-null; a null
        // skill throws NullPointerException here before any text is built.
        int effectType = skill.effectType;
        // Holds skill.power. It is appended as a bare number, and any percent sign shown after it
        // comes from the literal that follows.
        int damagePercent = skill.power;
        int ignoreDef = skill.ignoreDefense;
        // Example: requiredLevel 12, effectType 0, power 150 and ignoreDefense 20 give "12", fixed
        // text, "150%", fixed text, "20%" and one closing fixed character.
        descBuffer = new StringBuffer(descBuffer).append(skill.requiredLevel).append("\u7ea7\u53ef\u5b66\u4e60\u3002").toString();
        // Each check is a separate if on the same value, so at most one branch adds text after the
        // requiredLevel prefix.
        if (effectType == 0) {
            // The percent sign after each inserted number is part of the next literal, not
            // something the append adds. Removing it from a literal drops it from the output for
            // that type only.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u4e00\u4e2a\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u5ffd\u9632").append(ignoreDef).append("%\u3002").toString();
        }
        if (effectType == 1) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5168\u4f53\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u4e2d\u6bd2\u6548\u679c\u6301\u7eed\u4e24\u56de\u5408\u3002").toString();
        }
        if (effectType == 2) {
            // Types 2 and 15 append identical literals around power. Two skills with these types
            // and equal power therefore get the same text apart from the requiredLevel prefix.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u4e24\u4e2a\u654c\u65b9\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u3002").toString();
        }
        if (effectType == 3) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5168\u4f53\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e09\u6bb5\u4f24\u5bb3\u5e76\u5ffd\u9632").append(ignoreDef).append("%\u3002").toString();
        }
        if (effectType == 4) {
            // Type 4 writes its percentage as a fixed 180 inside the literal, so changing
            // skill.power does not alter this text.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u654c\u65b9\u5168\u4f53\u9020\u6210180%\u7684\u56db\u6bb5\u4f24\u5bb3\uff0c\u5e76\u9020\u6210\u4e24\u56de\u5408\u51b0\u51bb\u6548\u679c").toString();
        }
        if (effectType == 5) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u9ad8\u6cd5\u529b\u4e0a\u9650\u3002").toString();
        }
        if (effectType == 6) {
            // Types 6 and 20 append identical literals, as do types 12 and 26. Each literal is
            // written out separately, so editing one of a pair leaves its twin unchanged.
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u81ea\u8eab\u9632\u5fa1\u529b\u3002").toString();
        }
        if (effectType == 7) {
            // Type 7 ends with the inserted number, because unlike the other numeric branches no
            // literal follows it. Example: power 40 produces the prefix, the fixed text and then
            // "40" as the last characters.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u6211\u65b9\u4e00\u4eba\u4f7f\u7528\uff0c\u52a0\u8840").append(damagePercent).toString();
        }
        if (effectType == 8) {
            // Types 1 and 8 share the whole literal after power and differ only in the opening
            // literal before it.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5355\u4e00\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u4e2d\u6bd2\u6548\u679c\u6301\u7eed\u4e24\u56de\u5408\u3002").toString();
        }
        if (effectType == 9) {
            descBuffer = new StringBuffer(descBuffer).append("\u590d\u6d3b\u6211\u65b9\u5168\u4f53\uff0c\u5e76\u6062\u590d").append(damagePercent).append("%\u751f\u547d\u548c\u6cd5\u529b\u3002").toString();
        }
        if (effectType == 10) {
            // Types 10 and 22 place ignoreDef between a different pair of literals than types 0, 3
            // and 11 do. The wording around the second number therefore differs between these two
            // groups even when both values are equal.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5355\u4e00\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e09\u6bb5\u4f24\u5bb3\u5e76\u9020\u6210").append(ignoreDef).append("%\u5ffd\u9632\u6548\u679c\u3002").toString();
        }
        if (effectType == 11) {
            // Types 4, 11, 18 and 25 begin with the same opening literal. Types 11, 18 and 25
            // insert power after it, while type 4 keeps its number inside the literal.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u654c\u65b9\u5168\u4f53\u9020\u6210").append(damagePercent).append("%\u7684\u56db\u6bb5\u4f24\u5bb3\uff0c\u5e76\u5ffd\u9632").append(ignoreDef).append("%\u3002").toString();
        }
        if (effectType == 12) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u81ea\u8eab\u6cd5\u529b\u4e0a\u9650\u3002").toString();
        }
        if (effectType == 13) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u9ad8\u81ea\u8eab\u653b\u51fb\u529b\u3002").toString();
        }
        if (effectType == 14) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5355\u4e00\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u51b0\u51bb\u6548\u679c\u3002").toString();
        }
        if (effectType == 15) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u4e24\u4e2a\u654c\u65b9\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u3002").toString();
        }
        if (effectType == 16) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5168\u4f53\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u6df7\u4e71\u6548\u679c\u3002").toString();
        }
        if (effectType == 17) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u654c\u65b9\u5355\u4f53\u9020\u6210").append(damagePercent).append("%\u4e09\u6bb5\u4f24\u5bb3\u3002").toString();
        }
        if (effectType == 18) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u654c\u65b9\u5168\u4f53\u9020\u6210").append(damagePercent).append("%\u7684\u56db\u6bb5\u4f24\u5bb3\uff0c\u5e76\u9020\u6210\u4e24\u56de\u5408\u4e2d\u6bd2\u6548\u679c\u3002").toString();
        }
        if (effectType == 19) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u751f\u547d\u4e0a\u9650\u3002").toString();
        }
        if (effectType == 20) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u81ea\u8eab\u9632\u5fa1\u529b\u3002").toString();
        }
        if (effectType == 21) {
            // Type 21 repeats type 16's closing literal after power and differs from it only in
            // the opening literal.
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5355\u4e00\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u6df7\u4e71\u6548\u679c\u3002").toString();
        }
        if (effectType == 22) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5168\u4f53\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u9020\u6210").append(ignoreDef).append("%\u5ffd\u9632\u6548\u679c\u3002").toString();
        }
        if (effectType == 23) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u4e24\u4e2a\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e8c\u6bb5\u4f24\u5bb3\u5e76\u6709\u4e00\u5b9a\u51e0\u7387\u9020\u6210\u4e2d\u6bd2\u6548\u679c\u3002").toString();
        }
        if (effectType == 24) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u5355\u4e00\u654c\u4eba\u9020\u6210").append(damagePercent).append("%\u4e09\u6bb5\u4f24\u5bb3\u3002").toString();
        }
        if (effectType == 25) {
            descBuffer = new StringBuffer(descBuffer).append("\u5bf9\u654c\u65b9\u5168\u4f53\u9020\u6210").append(damagePercent).append("%\u7684\u4e09\u6bb5\u4f24\u5bb3\uff0c\u5e76\u9020\u6210\u4e24\u56de\u5408\u6df7\u4e71\u6548\u679c\u3002").toString();
        }
        if (effectType == 26) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u81ea\u8eab\u6cd5\u529b\u4e0a\u9650\u3002").toString();
        }
        if (effectType == 27) {
            descBuffer = new StringBuffer(descBuffer).append("\u63d0\u5347\u81ea\u8eab\u95ea\u907f\u80fd\u529b\u3002").toString();
        }
        return descBuffer;
    }

    /**
     * Appends a fixed description to gear.name, chosen by gear.itemId. No separator is inserted
     * between the name and the description; only the id 4 text begins with a space. Ids with no
     * branch return the name unchanged. These are 6 to 8, 24 to 26, 33 to 35, 42, 44, 51 to 53, 60
     * to 62, anything above 64 and negatives. A null name makes the StringBuffer constructor throw
     * NullPointerException, so a listed id needs a non-null name.
     */
    public static String describeArmor(Armor gear) {
        // The id alone picks the appended text, and gear.name is only the starting point of the
        // result.
        int id = gear.itemId;
        // Only this local is reassigned. gear.name keeps its old value because String is immutable
        // and the new text goes into the local variable alone.
        String name = gear.name;
        // Example: gear with id 0 and a three-character name returns those three characters
        // directly followed by the id 0 text.
        if (id == 0) {
            name = new StringBuffer(name).append("\u7c97\u5236\u7684\u8863\u670d\uff0c\u51e0\u4e4e\u6ca1\u6709\u4ec0\u4e48\u9632\u5fa1\u80fd\u529b\u3002").toString();
        }
        if (id == 1) {
            name = new StringBuffer(name).append("\u7cbe\u81f4\u6bdb\u76ae\u6240\u81f4\uff0c\u5341\u5206\u4fdd\u6696\u3002").toString();
        }
        if (id == 2) {
            name = new StringBuffer(name).append("\u6709\u91d1\u4e1d\u7f16\u6210\uff0c\u9632\u5fa1\u529b\u6781\u597d\u3002").toString();
        }
        if (id == 3) {
            name = new StringBuffer(name).append("\u4f20\u8bf4\u4e2d\u4ed9\u5973\u6240\u4f5c\u7684\u8863\u88f3\uff0c\u8f7b\u67d4\u5374\u5f88\u575a\u56fa\u3002").toString();
        }
        if (id == 4) {
            name = new StringBuffer(name).append(" \u6781\u9ad8\u7684\u9632\u5fa1\u529b\u5e38\u5bfc\u81f4\u654c\u4eba\u8bef\u8ba4\u4e3a\u662f\u5e7b\u5f71\u3002").toString();
        }
        if (id == 5) {
            name = new StringBuffer(name).append("\u7ec8\u6781\u9632\u5177\uff0c\u5341\u5206\u575a\u56fa\uff0c\u6709\u5f88\u900f\u6c14\u3002").toString();
        }
        if (id == 9) {
            name = new StringBuffer(name).append("\u76f8\u4f20\u662f\u5218\u5907\u4eb2\u4f20\u624b\u827a\u7cbe\u5fc3\u7f16\u5236\u800c\u6210\uff0c\u5b9e\u7528\u8010\u7a7f\u3002").toString();
        }
        if (id == 10) {
            name = new StringBuffer(name).append("\u5343\u5c42\u5e95\u7684\u5e03\u9774\uff0c\u7f8e\u89c2\u8f7b\u5de7\u3002").toString();
        }
        if (id == 11) {
            name = new StringBuffer(name).append("\u864e\u76ae\u70ae\u5236\uff0c\u7f8e\u89c2\u8f7b\u5feb\uff0c\u5c45\u5bb6\u65c5\u884c\u5fc5\u5907\u3002").toString();
        }
        if (id == 12) {
            name = new StringBuffer(name).append("\u7a7f\u4e0a\u5b83\u8eab\u8f7b\u5982\u71d5\uff0c\u4e3e\u91cd\u82e5\u8f7b\u3002").toString();
        }
        if (id == 13) {
            name = new StringBuffer(name).append("\u7279\u6b8a\u6750\u6599\u6240\u5236\uff0c\u7a7f\u68ad\u4e8e\u98de\u8679\u95f4\uff0c\u80dc\u4f3c\u795e\u4ed9\u3002").toString();
        }
        if (id == 14) {
            name = new StringBuffer(name).append("\u9a70\u9a8b\u4e8e\u5929\u5730\u95f4\u7684\u611f\u89c9\u5c31\u6b64\u62e5\u6709\u3002").toString();
        }
        if (id == 15) {
            name = new StringBuffer(name).append("\u5ae6\u5a25\u5954\u6708\u4f20\u8bf4\u5c31\u662f\u7528\u7684\u6b64\u978b\uff0c\u8bd5\u8bd5\u5427\u3002").toString();
        }
        if (id == 16) {
            name = new StringBuffer(name).append("\u6218\u795e\u7b97\u4ec0\u4e48\uff1f\u53ea\u662f\u56e0\u4e3a\u7a7f\u4e0a\u4e86\u8fd9\u6837\u4e00\u53cc\u978b\u3002").toString();
        }
        if (id == 17) {
            name = new StringBuffer(name).append("\u58a8\u8ff9\u4e13\u6709\uff0c\u5e38\u4f34\u5de6\u53f3\u3002").toString();
        }
        if (id == 27) {
            name = new StringBuffer(name).append("\u9752\u94dc\u6253\u9020\uff0c\u867d\u7136\u4e0d\u7b97\u6602\u8d35\u786e\u5b9e\u505a\u5de5\u7cbe\u7ec6\u3002").toString();
        }
        if (id == 28) {
            name = new StringBuffer(name).append("\u6d01\u767d\u65e0\u6687\uff0c\u94f6\u6212\u65e0\u7591\u662f\u6c38\u4e0d\u8fc7\u65f6\u7684\u88c5\u9970\u3002").toString();
        }
        if (id == 29) {
            name = new StringBuffer(name).append("\u7eaf\u91d1\u6253\u9020\uff0c\u6700\u8d77\u7801\u7684\u88c5\u5907\u4e4b\u4e00\u3002").toString();
        }
        if (id == 30) {
            name = new StringBuffer(name).append("\u6ca1\u6709\u6700\u597d\u53ea\u6709\u66f4\u597d\uff0c\u76f8\u4fe1\u767d\u91d1\u6212\u4e0d\u662f\u4f60\u7684\u6700\u7ec8\u8ffd\u6c42\u3002").toString();
        }
        if (id == 31) {
            name = new StringBuffer(name).append("\u7a00\u6709\u7d2b\u7389\u78e8\u5236\uff0c\u7edd\u975e\u4e00\u822c\u7389\u6212\u53ef\u6bd4\u3002").toString();
        }
        if (id == 32) {
            name = new StringBuffer(name).append("\u767d\u864e\u6839\u9aa8\u6781\u5176\u96be\u5f97\uff0c\u80fd\u5f97\u5230\u7edd\u5bf9\u662f\u4f60\u7684\u7f18\u5206\u3002").toString();
        }
        // Ids 18 to 23 are tested after ids 27 to 32. Every test compares id with a different
        // constant, so at most one branch appends and the order changes nothing.
        if (id == 18) {
            name = new StringBuffer(name).append("\u6676\u83b9\u5254\u900f\u7684\u9879\u5760\uff0c\u5341\u5206\u6f02\u4eae\u3002").toString();
        }
        if (id == 19) {
            name = new StringBuffer(name).append("\u7eaf\u94f6\u6253\u9020\uff0c\u505a\u5de5\u7cbe\u7f8e\uff0c\u503c\u5f97\u6536\u85cf\u3002").toString();
        }
        if (id == 20) {
            name = new StringBuffer(name).append("\u7ec6\u81f4\u7684\u9542\u91d1\u82b1\u7eb9\uff0c\u7edd\u5bf9\u662f\u624b\u5de5\u7cbe\u54c1\u3002").toString();
        }
        if (id == 21) {
            name = new StringBuffer(name).append("\u4e0a\u7b49\u7684\u7d2b\u7389\uff0c\u6234\u5728\u8eab\u4e0a\u5c3d\u663e\u534e\u8d35\u3002").toString();
        }
        if (id == 22) {
            name = new StringBuffer(name).append("\u4e1d\u4e1d\u51c9\u610f\u4ece\u5185\u91cc\u4f20\u51fa\uff0c\u786e\u5b9e\u662f\u597d\u4e1c\u897f\u3002").toString();
        }
        if (id == 23) {
            name = new StringBuffer(name).append("\u636e\u8bf4\u5b83\u53ef\u4ee5\u907f\u5f00\u4e00\u5207\u5929\u707e\u4eba\u7978\u3002").toString();
        }
        if (id == 36) {
            // Giving text to an id that has no branch takes one more if of the same shape. It can
            // go anywhere in the chain because the tests are exclusive.
            name = new StringBuffer(name).append("\u6843\u6728\u4e0d\u4ec5\u5728\u4e8e\u8f9f\u90aa\uff0c\u5b83\u4e00\u6837\u53ef\u4ee5\u6740\u4eba\u4e8e\u65e0\u5f62\u3002").toString();
        }
        if (id == 37) {
            name = new StringBuffer(name).append("\u9c81\u667a\u6df1\u9001\u7ed9\u5929\u6daf\u7684\u793c\u7269\uff0c\u5343\u91cc\u9001\u9e45\u6bdb\u4f55\u51b5\u662f\u94a2\u5251\u3002").toString();
        }
        if (id == 38) {
            name = new StringBuffer(name).append("\u795e\u96d5\u5927\u4fa0\u6768\u8fc7\u4e5f\u4e0d\u66fe\u9047\u5230\u8fd9\u628a\u950b\u5229\u7684\u5b9d\u5251\u3002").toString();
        }
        if (id == 39) {
            name = new StringBuffer(name).append("\u6709\u4e00\u628a\u8fd9\u6837\u7684\u5229\u5251\u8db3\u4ee5\u6311\u6218\u5929\u4e0b\u82f1\u96c4\u3002").toString();
        }
        if (id == 40) {
            name = new StringBuffer(name).append("\u4f20\u8bf4\u4e2d\u7684\u540d\u5251\uff0c\u5a01\u529b\u5982\u4f55\u8bd5\u8fc7\u4fbf\u77e5\u9053\u4e86\u3002").toString();
        }
        if (id == 41) {
            name = new StringBuffer(name).append("\u5e72\u5c06\u5455\u5fc3\u6ca5\u8840\u4e4b\u4f5c\uff0c\u636e\u8bf4\u5176\u6740\u6c14\u8db3\u4ee5\u5236\u654c\u3002").toString();
        }
        if (id == 43) {
            name = new StringBuffer(name).append("\u90aa\u795e\u770b\u5b88\u7684\u795e\u5668\uff0c\u4ed9\u4eba\u8bf4\u5b83\u4e0e\u5c06\u661f\u6709\u7740\u83ab\u5927\u5e72\u7cfb\u3002").toString();
        }
        if (id == 45) {
            name = new StringBuffer(name).append("\u6c5f\u6e56\u6700\u4e3a\u666e\u904d\u7684\u4e00\u79cd\u9632\u8eab\u5229\u5203\u3002").toString();
        }
        if (id == 46) {
            name = new StringBuffer(name).append("\u5200\u662f\u4ec0\u4e48\u6837\u7684\u5200\uff0c\u5176\u5b9e\u5c31\u662f\u91d1\u4e1d\u5200\u3002").toString();
        }
        if (id == 47) {
            name = new StringBuffer(name).append("\u4e5d\u4e5d\u8fde\u73af\uff0c\u73af\u73af\u76f8\u6263\uff0c\u8fd9\u5c31\u662f\u5200\u6cd5\u7684\u7cbe\u9ad3\u3002").toString();
        }
        if (id == 48) {
            name = new StringBuffer(name).append("\u4e0d\u8981\u88ab\u5b83\u7684\u540d\u5b57\u6240\u6b3a\u9a97\uff0c\u8584\u4f3c\u67f3\u53f6\u6240\u4ee5\u6740\u4eba\u4e0d\u89c1\u8840\u3002").toString();
        }
        if (id == 49) {
            name = new StringBuffer(name).append("\u5200\u5982\u5176\u540d\uff0c\u8fd9\u4e16\u4e0a\u786e\u5b9e\u65e0\u53cc\uff0c\u5a01\u529b\u600e\u53ef\u5c0f\u89d1\u3002").toString();
        }
        if (id == 50) {
            name = new StringBuffer(name).append("\u592a\u6781\u5200\u6cd5\u72ec\u6b65\u6c5f\u6e56\uff0c\u8fd9\u5200\u65e0\u7591\u662f\u6700\u540e\u7684\u89c1\u8bc1\u3002").toString();
        }
        if (id == 54) {
            name = new StringBuffer(name).append("\u9c9c\u8273\u5982\u8679\uff0c\u67d4\u82e5\u65e0\u9aa8\uff0c\u4f46\u4e07\u4e0d\u53ef\u8f7b\u89c6\u5b83\u7684\u5a01\u529b\u3002").toString();
        }
        if (id == 55) {
            name = new StringBuffer(name).append("\u7d2b\u9e43\u4ea7\u4e8e\u5357\u65b9\uff0c\u5341\u5e74\u4e00\u5f97\uff0c\u5982\u6b64\u4e00\u7eeb\u4f55\u6b62\u767e\u5e74\u3002").toString();
        }
        if (id == 56) {
            // The id 56 literal ends with a tab character, so that result carries trailing
            // whitespace that trimming or width checks will see.
            name = new StringBuffer(name).append("\u6c5f\u6e56\u4eba\u58eb\u65e0\u4e0d\u73cd\u89c6\u4e4b\u7269\uff0c\u65b9\u592a\u4e00\u51fa\u592a\u5e73\u4e00\u65b9\u3002\t").toString();
        }
        if (id == 57) {
            name = new StringBuffer(name).append("\u4e94\u73af\u53ef\u4ee5\u4ee3\u8868\u5f88\u591a\u4e1c\u897f\uff0c\u8fd9\u91cc\u6709\u5b83\u5c31\u591f\u4e86\u3002").toString();
        }
        if (id == 58) {
            name = new StringBuffer(name).append("\u6709\u4e86\u5b83\u8be5\u51fa\u624b\u65f6\u5c31\u51fa\u624b\uff0c\u98ce\u98ce\u706b\u706b\u95ef\u4e5d\u5dde\u554a\uff01\u2026\u2026").toString();
        }
        if (id == 59) {
            name = new StringBuffer(name).append("\u96f7\u795e\u4e4b\u6012\uff0c\u8c01\u80fd\u4e0d\u60e7\uff01").toString();
        }
        if (id == 63) {
            name = new StringBuffer(name).append("\u4e16\u4eba\u7686\u77e5\u7684\u540d\u5251\uff0c\u6ca1\u6709\u5b83\u8fd8\u600e\u4e48\u5728\u6c5f\u6e56\u4e2d\u6df7\u3002").toString();
        }
        if (id == 64) {
            // Example: id 64 with name N returns N followed by this text, while id 65 with the
            // same name returns N unchanged.
            name = new StringBuffer(name).append("\u6301\u6b64\u53cc\u5251\u884c\u4fa0\u6c5f\u6e56\u6709\u4e07\u592b\u83ab\u5f53\u4e4b\u52c7\u3002").toString();
        }
        return name;
    }

    /**
     * Fills a five-slot array for enemy ids 0 to 27 and leaves all five slots null for any other
     * id. Every branch writes all five slots, so a matched id never yields a partial array. Slot 0
     * holds a bare literal. Slots 1 to 4 each start with their own fixed prefix, which every
     * branch repeats, followed by text specific to that id.
     */
    public static String[] getEnemyProfile(int id) {
        // A new array is made per call and nothing is cached, so callers may keep or change the
        // result freely.
        String[] info = new String[5];
        if (id == 0) {
            info[0] = "\u8c7a\u72fc";
            info[1] = "\u6b66\u5668\uff1a\u5229\u722a";
            // Across all ids, the character between the slot 2 prefix and its final character is
            // always the same escape as one of digitNames entries 1 to 5, so this slot takes at
            // most five distinct values. It is written as literal text, so editing digitNames
            // changes nothing here.
            info[2] = "\u5b9e\u529b\uff1a\u4e00\u661f";
            // Across all ids, slot 3 takes one of only four distinct texts. Ids that share one
            // repeat it as separate literals rather than referring to a common constant.
            info[3] = "\u7c7b\u578b\uff1a\u91ce\u517d";
            info[4] = "\u8bf4\u660e\uff1a\u91ce\u5916\u6700\u4e3a\u5e38\u89c1\u7684\u91ce\u517d\u4e4b\u4e00\uff0c\u5077\u88ad\u662f\u5b83\u4eec\u7684\u4e13\u957f\u3002";
        }
        if (id == 1) {
            info[0] = "\u5b98\u5175";
            info[1] = "\u6b66\u5668\uff1a\u5229\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e00\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u5b88\u62a4\u8150\u673d\u671d\u5ef7\u7684\u722a\u7259\u4e4b\u4e00\uff0c\u529b\u91cf\u751f\u731b\u53cd\u5e94\u7075\u654f\u3002";
        }
        if (id == 2) {
            info[0] = "\u5f3a\u76d7";
            info[1] = "\u6b66\u5668\uff1a\u94a2\u5200";
            info[2] = "\u5b9e\u529b\uff1a\u4e8c\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u6253\u5bb6\u52ab\u820d\u4e4b\u5f92\uff0c\u4e13\u95e8\u6b3a\u4fae\u5f31\u5c0f\uff0c\u6c5f\u6e56\u4e2d\u7684\u8d25\u7c7b\u3002";
        }
        if (id == 3) {
            info[0] = "\u98de\u8d3c";
            info[1] = "\u6b66\u5668\uff1a\u8f6f\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e8c\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u64c5\u957f\u8f7b\u529f\uff0c\u5077\u6478\u62d0\u9a97\u662f\u5b83\u4eec\u6700\u5e38\u505a\u7684\uff0c\u4eba\u4eba\u558a\u6253\u5982\u8fc7\u8857\u8001\u9f20\u3002";
        }
        if (id == 4) {
            info[0] = "\u4fa9\u5b50\u624b";
            info[1] = "\u6b66\u5668\uff1a\u9b3c\u5934\u5200";
            info[2] = "\u5b9e\u529b\uff1a\u4e8c\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u5904\u51b3\u72af\u4eba\u7684\u6267\u884c\u8005\uff0c\u624b\u4e2d\u4e00\u628a\u5927\u5200\uff0c\u5a01\u529b\u4e0d\u53ef\u5c0f\u89d1\u3002";
        }
        if (id == 5) {
            info[0] = "\u8001\u864e";
            info[1] = "\u6b66\u5668\uff1a\u94a2\u7259";
            info[2] = "\u5b9e\u529b\uff1a\u4e09\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u91ce\u517d";
            info[4] = "\u8bf4\u660e\uff1a\u7259\u9f7f\u662f\u4ed6\u4eec\u6700\u6709\u529b\u7684\u6b66\u5668\uff0c\u4e00\u65e6\u88ab\u4ed6\u76ef\u4e0a\u7684\u730e\u7269\u5f88\u96be\u9003\u8131\u3002";
        }
        if (id == 6) {
            info[0] = "\u72af\u6212\u50e7";
            // Several ids share slot 1 text, for example ids 6 and 12 and ids 0 and 9. Equal slots
            // are separate literals, so changing one leaves the other as it was.
            info[1] = "\u6b66\u5668\uff1a\u7985\u6756";
            info[2] = "\u5b9e\u529b\uff1a\u4e09\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u51fa\u5bb6\u4eba\u4e00\u6837\u6709\u8d25\u7c7b\uff0c\u4ed6\u4eec\u4e0d\u4f46\u4e0d\u5b88\u6212\u5f8b\u8fd8\u5230\u5904\u4e0e\u6076\u4eba\u4e3a\u4f0d\uff0c\u5b9e\u662f\u53ef\u6076\u3002";
        }
        if (id == 7) {
            info[0] = "\u6355\u5934";
            info[1] = "\u6b66\u5668\uff1a\u5200";
            info[2] = "\u5b9e\u529b\uff1a\u4e09\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u6293\u6355\u72af\u4eba\u7684\u7cbe\u82f1\uff0c\u4e5f\u662f\u671d\u5ef7\u6700\u6709\u529b\u7684\u9e70\u72ac\u4e4b\u4e00\uff0c\u5904\u5904\u5c0f\u5fc3\u624d\u662f\u3002";
        }
        if (id == 8) {
            info[0] = "\u8d64\u53d1\u9b3c";
            info[1] = "\u6b66\u5668\uff1a\u9b3c\u722a";
            info[2] = "\u5b9e\u529b\uff1a\u56db\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u9b3c\u602a";
            info[4] = "\u8bf4\u660e\uff1a\u4e00\u5934\u7ea2\u53d1\u7684\u9b3c\u602a\uff0c\u5f62\u8c61\u53ef\u6016\uff0c\u64c5\u957f\u7528\u9b3c\u722a\u4f24\u4eba\u6027\u547d\u3002";
        }
        if (id == 9) {
            info[0] = "\u8d64\u708e\u72fc";
            info[1] = "\u6b66\u5668\uff1a\u5229\u722a";
            info[2] = "\u5b9e\u529b\uff1a\u56db\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u9b3c\u602a";
            info[4] = "\u8bf4\u660e\uff1a\u9ed1\u6697\u4e2d\u884c\u52a8\u7684\u8d64\u8272\u8d2a\u72fc\uff0c\u8be1\u5f02\u7684\u653b\u51fb\u5e38\u8ba9\u4eba\u9632\u8303\u4e0d\u53ca\u3002";
        }
        if (id == 10) {
            info[0] = "\u997f\u9b3c";
            info[1] = "\u6b66\u5668\uff1a\u5996\u672f";
            info[2] = "\u5b9e\u529b\uff1a\u56db\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u9b3c\u602a";
            info[4] = "\u8bf4\u660e\uff1a\u98d8\u5ffd\u4e0d\u5b9a\u7684\u5e7d\u7075\uff0c\u7528\u5996\u672f\u6740\u4eba\u4e8e\u65e0\u5f62\uff0c\u5207\u4e0d\u53ef\u8f7b\u654c\u3002";
        }
        if (id == 11) {
            info[0] = "\u5bb6\u5175";
            info[1] = "\u6b66\u5668\uff1a\u9752\u94a2\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u56db\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u4e13\u4e3a\u6709\u94b1\u4eba\u7528\u7684\u72d7\u817f\u5b50\uff0c\u624b\u91cc\u4e5f\u786e\u5b9e\u6709\u4e24\u4e0b\u5b50\uff0c\u4e0d\u662f\u4e00\u822c\u7684\u5bf9\u624b\u3002";
        }
        if (id == 12) {
            info[0] = "\u5c11\u6797\u50e7";
            info[1] = "\u6b66\u5668\uff1a\u7985\u6756";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u559c\u6b22\u5230\u5904\u5207\u78cb\u6b66\u5b66\u7684\u597d\u80dc\u50e7\u4eba\uff0c\u8eab\u4e0a\u7684\u529f\u592b\u53ef\u8c13\u4e86\u5f97\u3002";
        }
        if (id == 13) {
            info[0] = "\u5b98\u532a";
            info[1] = "\u6b66\u5668\uff1a\u6bd2\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u6ca6\u843d\u4e3a\u532a\u7c7b\u7684\u58eb\u5175\uff0c\u9634\u9669\u72e1\u8bc8\uff0c\u65f6\u65f6\u63d0\u9632\u4ed6\u4eec\u5bf9\u4f60\u4e0b\u6bd2\u624b\u3002";
        }
        if (id == 14) {
            info[0] = "\u91ce\u732a";
            info[1] = "\u6b66\u5668\uff1a\u957f\u7259";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u91ce\u517d";
            info[4] = "\u8bf4\u660e\uff1a\u91ce\u732a\u6797\u51fa\u6ca1\u6700\u4e3a\u51f6\u731b\u7684\u91ce\u517d\uff0c\u5584\u7528\u4e24\u53ea\u957f\u7259\u653b\u51fb\u8fc7\u5f80\u7684\u8def\u4eba\u3002";
        }
        if (id == 15) {
            info[0] = "\u502d\u5bc7";
            info[1] = "\u6b66\u5668\uff1a\u5f2f\u5200";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u6cbf\u6d77\u5077\u6e21\u800c\u6765\u7684\u65e5\u672c\u6b66\u58eb\uff0c\u4e5f\u5e38\u5e72\u4e9b\u6270\u6c11\u7684\u52fe\u5f53\uff0c\u53ef\u6076\u81f3\u6781\u3002";
        }
        if (id == 16) {
            info[0] = "\u5200\u75a4\u7537";
            info[1] = "\u6b66\u5668\uff1a\u53cc\u9524";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u6709\u7740\u9ad8\u6df1\u83ab\u6d4b\u7684\u6b66\u529f\uff0c\u4e5f\u662f\u5f53\u5e74\u6740\u6b7b\u5929\u6daf\u7236\u6bcd\u7684\u5927\u4ec7\u4eba\u3002\u6709\u7740\u4e0d\u53ef\u544a\u4eba\u7684\u79d8\u5bc6\u3002";
        }
        if (id == 17) {
            info[0] = "\u5b66\u751f\u7532";
            info[1] = "\u6b66\u5668\uff1a\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e8c\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u4e00\u4e2a\u5e72\u60ef\u4e86\u574f\u4e8b\u7684\u5b66\u751f\uff0c\u7ea8\u7ed4\u5b50\u5f1f\u7684\u4ee3\u8868\u3002";
        }
        if (id == 18) {
            info[0] = "\u725b\u4e8c";
            info[1] = "\u6b66\u5668\uff1a\u4e4c\u91d1\u5200";
            info[2] = "\u5b9e\u529b\uff1a\u4e09\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u676d\u5dde\u5f53\u5730\u7684\u5730\u75de\u65e0\u8d56\uff0c\u4ed7\u7740\u662f\u77e5\u5e9c\u7684\u5c0f\u8205\u5b50\u5230\u5904\u505a\u4f5c\u6076\u3002";
        }
        if (id == 19) {
            info[0] = "\u8d75\u5a9b\u5a9b";
            info[1] = "\u6b66\u5668\uff1a\u53cc\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e09\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u9ad8\u4fc5\u7684\u4e49\u5973\uff0c\u6709\u7740\u4e00\u8eab\u4e0d\u9519\u7684\u6b66\u827a\u3002";
        }
        if (id == 20) {
            info[0] = "\u6797\u51b2";
            info[1] = "\u6b66\u5668\uff1a\u6797\u5bb6\u67aa";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u516b\u5341\u4e07\u7981\u519b\u6559\u5934\uff0c\u5584\u7528\u4e00\u6746\u5927\u67aa\uff0c\u6b66\u827a\u8d85\u7fa4\u3002";
        }
        if (id == 21) {
            info[0] = "\u5ba2\u4eba\u7532";
            info[1] = "\u6b66\u5668\uff1a\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u56db\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u4fe1\u5949\u4ed9\u4eba\u7684\u7537\u5b50\uff0c\u5bf9\u4ed9\u4eba\u8bf4\u7684\u8bdd\u8a00\u542c\u8ba1\u4ece\u3002";
        }
        if (id == 22) {
            info[0] = "\u4ed9\u4eba";
            info[1] = "\u6b66\u5668\uff1a\u4ed9\u6756";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u795e\u4ed9";
            info[4] = "\u8bf4\u660e\uff1a\u4e16\u5916\u9ad8\u4eba\uff0c\u767e\u59d3\u53e3\u4e2d\u7684\u4ed9\u4eba\uff0c\u6709\u7740\u975e\u5e38\u4eba\u7684\u80fd\u529b\uff0c\u4e0e\u5929\u6daf\u9887\u6709\u6e0a\u6e90\u3002";
        }
        if (id == 23) {
            info[0] = "\u90aa\u795e";
            info[1] = "\u6b66\u5668\uff1a\u795e\u6728\u6756";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u795e\u4ed9";
            info[4] = "\u8bf4\u660e\uff1a\u5b88\u62a4\u795e\u5251\u7684\u90aa\u795e\uff0c\u540d\u5b57\u867d\u90aa\uff0c\u4f46\u5fc3\u80a0\u786e\u662f\u5f88\u4e0d\u9519\u3002";
        }
        if (id == 24) {
            info[0] = "\u4fdd\u9556";
            info[1] = "\u6b66\u5668\uff1a\u6cd5\u6756";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u9ad8\u8859\u5185\u4e3a\u4e86\u4fdd\u62a4\u81ea\u5df1\u800c\u8bf7\u6765\u7684\u6a0a\u50e7\uff0c\u5b9e\u529b\u9887\u9ad8\uff0c\u4e0d\u53ef\u5c0f\u89d1\u3002";
        }
        if (id == 25) {
            info[0] = "\u8463\u8d85";
            info[1] = "\u6b66\u5668\uff1a\u5229\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u4e09\u5b9d\u6d3e\u6765\u8d81\u673a\u6740\u6b7b\u6797\u51b2\u7684\u884c\u51f6\u4eba\u4e4b\u4e00\u3002";
        }
        if (id == 26) {
            info[0] = "\u859b\u9738";
            info[1] = "\u6b66\u5668\uff1a\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            // Ids 25 and 26 hold identical slots 2, 3 and 4 and differ only in slots 0 and 1.
            info[4] = "\u8bf4\u660e\uff1a\u4e09\u5b9d\u6d3e\u6765\u8d81\u673a\u6740\u6b7b\u6797\u51b2\u7684\u884c\u51f6\u4eba\u4e4b\u4e00\u3002";
        }
        if (id == 27) {
            info[0] = "\u5927\u5185\u9ad8\u624b";
            info[1] = "\u6b66\u5668\uff1a\u628a\u68f1\u5251";
            info[2] = "\u5b9e\u529b\uff1a\u4e94\u661f";
            info[3] = "\u7c7b\u578b\uff1a\u4eba\u7c7b";
            info[4] = "\u8bf4\u660e\uff1a\u4fdd\u62a4\u9ad8\u4fc5\u7684\u5927\u5185\u9ad8\u624b\uff0c\u5b9e\u529b\u7edd\u5bf9\u9ad8\u6df1\u83ab\u6d4b\u3002";
        }
        // Example: getEnemyProfile(28) returns {null, null, null, null, null}, so code that prints
        // every slot needs a null check for ids outside 0 to 27.
        return info;
    }
}
