import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 强化商 panel (mode 31). It lists the equipment bag, one row per equipmentRows row {id, quality,
 * count}, and raises the quality of the chosen row by one for money (PartyManager.money).
 * State 0 is the list and state 1 the result popup. The back key leaves by setting
 * GameCanvas.panelState to 1; the run loop then calls dispose and returns to free play.
 *
 * Only bag rows are enhanced. Worn pieces keep ft 0 in PartyManager.records, because every
 * equip call writes 0 and findEquipSlot counts a worn piece only while its ft is 0: raising it
 * would take the piece's bonuses away. No stat reads the bag quality yet either.
 */
public final class DialogPanel {
    /** Highest quality a row can be raised to, the same two-digit limit as a bag stack. */
    static final int MAX_QUALITY = 99;
    /** enhance results, also the indexes into messages. */
    static final int DONE = 0, NO_MONEY = 1, AT_MAX = 2;
    private static final String[] messages = {"强化成功", "金钱不足", "已强化到顶"};
    /** Most rows the list shows at once. */
    private static final int visibleRows = 5;
    private static final int textX = 30;
    private static final int listY = 60;
    private static final int rowHeight = 30;

    private GameCanvas game;
    private Image[] images;
    private Image stoneIcon;
    /** The on-screen row of the cursor; the bag row is selectedIndex + scrollOffset. */
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    private int state = 0;
    private int resultCode = 0;

    /** images are the framed-panel pieces (panelImages), stoneIcon is /icon/jings.png. */
    DialogPanel(GameCanvas game, Image[] images, Image stoneIcon) {
        this.game = game;
        this.images = images;
        this.stoneIcon = stoneIcon;
    }

    /**
     * Money needed to raise a piece of required level from quality to quality + 1:
     * 100 × level × (quality + 1), so level 5 at quality 3 costs 2000. A level below 1 counts
     * as 1.
     */
    static int cost(int level, int quality) {
        return 100 * (level < 1 ? 1 : level) * (quality + 1);
    }

    /**
     * Raises the quality of equipmentRows row by one and takes its cost from money, returning DONE.
     * Nothing changes when the row is already at MAX_QUALITY (AT_MAX) or the money is short of
     * the cost (NO_MONEY). The whole row shares one quality, whatever its count.
     */
    static int enhance(PartyManager party, int row) {
        int[] data = party.inventory.equipmentRows[row];
        if (data[1] >= MAX_QUALITY) {
            return AT_MAX;
        }
        int price = cost(party.inventory.equipItems[row].requiredLevel, data[1]);
        if (party.money < price) {
            return NO_MONEY;
        }
        party.money -= price;
        data[1]++;
        return DONE;
    }

    /** Bag rows to list, 0 when the bag is empty. */
    private int rowCount() {
        int[][] rows = game.gameData.inventory.equipmentRows;
        return rows == null ? 0 : rows.length;
    }

    /**
     * List: up and down move and scroll, OK or fire enhances the row under the cursor, back
     * leaves. Popup: OK, fire or back closes it.
     */
    public final void update() {
        if (state == 1) {
            if (GameCanvas.keyOk || GameCanvas.keyFire || GameCanvas.keyCancel) {
                GameCanvas.resetKeys();
                state = 0;
            }
            return;
        }
        int count = rowCount();
        if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            if (selectedIndex > 0) {
                --selectedIndex;
            } else if (scrollOffset > 0) {
                --scrollOffset;
            }
        }
        if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            int shown = count > visibleRows ? visibleRows : count;
            if (selectedIndex < shown - 1) {
                ++selectedIndex;
            } else if (selectedIndex + scrollOffset < count - 1) {
                ++scrollOffset;
            }
        }
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            if (count > 0) {
                resultCode = enhance(game.gameData, selectedIndex + scrollOffset);
                state = 1;
            }
        }
        if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            GameCanvas.panelState = 1;
        }
    }

    /**
     * Draws the list panel, with the money and the cost of the row under the cursor at the
     * bottom, and the result popup on top in state 1. Rows show the piece's icon (chosen as in
     * ShopScreen), its name and "+quality".
     */
    public final void render(Graphics g) {
        int w = GameCanvas.screenWidth;
        g.setFont(GameCanvas.font);
        GameCanvas.fillTiled(g, game.backgroundTiles[0], 10, 20, w - 20, 280);
        GameCanvas.drawFramedPanel(g, images, 10, 20, w - 20, 280);
        if (stoneIcon != null) {
            g.drawImage(stoneIcon, 24, 28, 0);
        }
        g.setColor(0);
        g.drawString("装备强化", w / 2, 32, 17);

        int[][] rows = game.gameData.inventory.equipmentRows;
        Armor[] items = game.gameData.inventory.equipItems;
        int count = rowCount();
        if (count == 0) {
            g.drawString("没有可强化的装备", w / 2, listY + rowHeight, 17);
        } else {
            for (int row = 0; row < visibleRows && row + scrollOffset < count; ++row) {
                Armor a = items[row + scrollOffset];
                int icon = a.category == 0 ? a.kind * 3 + a.requiredLevel % 3 : 9 + a.category * 3 + a.requiredLevel % 3;
                g.setColor(0);
                game.drawTextRow(g, game.equipIcons[icon], a.name, new StringBuffer().append("+").append(rows[row + scrollOffset][1]).toString(), textX, listY + row * rowHeight, 120, false);
            }
            game.drawCornerMarkers(g, game.cornerMarkerImage, textX - 3, listY + rowHeight * selectedIndex, 170);
            if (count > visibleRows) {
                GameCanvas.drawScrollBar(g, selectedIndex + scrollOffset, count, 204, listY, 8, visibleRows * rowHeight);
            }
            int row = selectedIndex + scrollOffset;
            g.setColor(0);
            String fee = rows[row][1] >= MAX_QUALITY ? "已强化到顶" : new StringBuffer().append("强化费用 ").append(cost(items[row].requiredLevel, rows[row][1])).toString();
            g.drawString(fee, w / 2, 238, 17);
        }
        g.setColor(0);
        g.drawString(new StringBuffer().append("金钱 ").append(game.gameData.money).toString(), w / 2, 258, 17);
        g.drawString("确定:强化  返回:离开", w / 2, 278, 17);

        if (state == 1) {
            int boxY = GameCanvas.screenHeight / 2 - 20;
            GameCanvas.fillTiled(g, game.backgroundTiles[0], w / 2 - 70, boxY, 140, 40);
            GameCanvas.drawFramedPanel(g, images, w / 2 - 70, boxY, 140, 40);
            g.setColor(0);
            g.drawString(messages[resultCode], w / 2, boxY + 12, 17);
        }
    }

    /** Drops the images and the game reference so they can be collected. */
    public final void dispose() {
        images = null;
        stoneIcon = null;
        game = null;
        System.gc();
    }
}
