/**
 * 宝箱内容。
 * What one chest holds. Opening a chest (free-play OK on a kind-65 actor) runs changeState(15),
 * which builds new EventScript(chestItemId) from the chest's item id (the scene-file byte d6, kept in
 * Actor.itemId). Mode 15 then shows captions[rewardIndex] in a one-line box, and every press of the
 * confirm key lets grantChestReward grant rewards[rewardIndex] and move on; after the last of
 * rewardKeys.length rewards the game returns to free play (mode 11).
 *
 * A reward row is {index into PartyManager.chestItemTable (the chest item table), amount}. The table
 * row {category, subtype} decides what the amount means (grantChestReward):
 * category 0 money, amount × 100 (subtype 0) or × 200 (subtype 1); category 1 an item of id
 * subtype, amount of them, except the star stones 16..19, which raise that hero's star level by
 * one whatever the amount; category 2 equipment of id subtype; category 3 胆魄值 points.
 */
public final class EventScript {

    /**
     * The rewards of each chest id, one row {chestItemTable index, amount} per reward, in the order
     * they are shown. A chest id outside this table holds CHESTS[0].
     */
    private static final int[][][] CHESTS = {
        {{0, 1}},             // 0: 100钱
        {{2, 3}},             // 1: 3个金创药
        {{3, 2}},             // 2: 2个当归
        {{1, 2}},             // 3: 400钱
        {{7, 2}, {0, 1}},     // 4: 2个烧刀子, 100钱
        {{15, 1}},            // 5: 1件布衣
        {{60, 1}},            // 6: 天罡星石
        {{64, 5}}             // 7: 5点胆魄值
    };

    /** One line per reward, as mode 15 draws it, for example "得到3个金创药". */
    public String[] captions;
    /** The reward rows {chestItemTable index, amount} of this chest. */
    public int[][] rewards;
    /**
     * The chestItemTable index of each reward, in order. grantChestReward takes its length as the
     * number of rewards, so it is as long as rewards.
     */
    public int[] rewardKeys;

    /** Fills the three arrays from the rows of chest chestItemId. */
    EventScript(int chestItemId) {
        int[][] rows = (chestItemId >= 0 && chestItemId < CHESTS.length)
                ? CHESTS[chestItemId] : CHESTS[0];
        rewards = new int[rows.length][2];
        rewardKeys = new int[rows.length];
        captions = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            rewards[i][0] = rows[i][0];
            rewards[i][1] = rows[i][1];
            rewardKeys[i] = rows[i][0];
            captions[i] = describe(rows[i][0], rows[i][1]);
        }
    }

    /**
     * The caption of one reward, worded after what grantChestReward grants for it. Item and
     * equipment names come from BattleState2 and Armor.
     */
    private static String describe(int index, int amount) {
        int category = PartyManager.chestItemTable[index][0];
        int subtype = PartyManager.chestItemTable[index][1];
        if (category == 0) {
            int money = subtype == 0 ? amount * 100 : (subtype == 1 ? amount * 200 : 0);
            return new StringBuffer("得到").append(money).append("钱").toString();
        }
        if (category == 1) {
            String name = new BattleState2(subtype, amount).name;
            if (subtype >= 16 && subtype <= 19) {
                // A star stone raises the star level by one, whatever the amount.
                return new StringBuffer("得到").append(name).toString();
            }
            return new StringBuffer("得到").append(amount).append("个").append(name).toString();
        }
        if (category == 2) {
            return new StringBuffer("得到").append(amount).append("件")
                    .append(new Armor(subtype, amount).name).toString();
        }
        return new StringBuffer("得到").append(amount).append("点胆魄值").toString();
    }
}
