/*
 * Runs a shop screen as a four-state machine that update and render both read: state 0 is a
 * two-entry menu, 1 browses the item list, 2 is a quantity dialog for the highlighted item, and 3
 * shows the purchase result. update reacts to the static key flags on GameCanvas, clears most of
 * them with resetKeys, and moves between states. render draws the matching view each frame and
 * also advances the scrolling description and the result-box animation. Items come from a ShopData
 * built for the category and are addressed by tabIndex plus selectedIndex + scrollOffset, while
 * purchases write into the game's money and inventory.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
    /**
     * Passed to ShopData as the shop type and also used as the row of ShopData.tabNames for the
     * tab labels.
     */
    private int category;
    /**
     * Row of the shop's itemIds currently shown. It wraps around at both ends when left or right
     * is pressed.
     */
    private int tabIndex;
    /**
     * Cursor row within the visible window, from 0 to visibleRows - 1. The item it points at is
     * selectedIndex + scrollOffset.
     */
    private int selectedIndex;
    /**
     * Index of the first item drawn in the list. It only grows when a tab holds more items than
     * visibleRows.
     */
    private int scrollOffset;
    /**
     * Amount in the buy dialog, kept at least 1 and below 99 minus the amount already owned.
     */
    private int quantity;
    /**
     * Shared counter. In state 1 it counts frames before the description starts scrolling; in
     * state 3 it sets the width of the result box. Any cursor or tab change resets it to 0.
     */
    private int animFrame;
    /**
     * 0 is the menu, 1 the item list, 2 the quantity dialog and 3 the result box.
     */
    private int state;
    private int menuIndex;
    /**
     * Wrapped description of the highlighted item. render shows two consecutive lines of it in the
     * footer.
     */
    private String[] descLines = null;
    private int textX;
    private int listY;
    private int rowHeight;
    /**
     * Maximum number of list rows drawn at once.
     */
    private static byte visibleRows = 5;
    private int footerY;
    private int tabLabelY;
    /**
     * Index into descLines of the upper of the two footer lines.
     */
    private int descLine;
    /**
     * Vertical pixel shift of both footer lines, running from 0 down to -21 while a line scrolls
     * out.
     */
    private int descOffsetY;
    /**
     * 0 after a purchase that went through, 1 when price times quantity exceeded the money.
     */
    private int resultCode;
    /**
     * menuIndex 0 enters browsing and menuIndex 1 leaves the shop.
     */
    private static final String[] menuLabels = {"购买商品", "退出商店"};
    private Image[] images = null;
    private ShopData data;
    private GameCanvas game = null;

    static {
        // Labels built here but never used by the shop
        String[] unusedLabels = {"装备使用", "淘汰出售"};
    }

    /**
     * Draws the two-entry menu in state 0. In every other state it draws the full shop: tabs, up
     * to visibleRows items starting at scrollOffset, cursor, scroll bar, money and two description
     * lines. States 2 and 3 add the buy dialog, and 3 adds the result box. It also changes
     * animFrame, descOffsetY and descLine, so the description only scrolls if this runs once per
     * frame.
     */
    public final void render(Graphics graphics) {
        int boxWidth;
        if (this.state == 0) {
            drawMenu(graphics, menuLabels.length, this.menuIndex, menuLabels);
        } else {
            // Y where the list background ends and the lower tiled band begins.
            int listBottom = 240;
            GameCanvas.fillTiled(graphics, this.game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 32);

            int row;
            // Tab x is 30 + screenWidth / tabCount * row; with a width of 240 and four tabs, tab 2
            // sits at 30 + 60 * 2 = 150.
            for(row = 0; row < ShopData.tabNames[this.category].length; ++row) {
                if (this.tabIndex == row) {
                    ImageLoader.drawOutlinedText(graphics, ShopData.tabNames[this.category][this.tabIndex], 30 + GameCanvas.screenWidth / ShopData.tabNames[this.category].length * row, this.tabLabelY + 2, -1, 255, 17);
                } else {
                    ImageLoader.drawOutlinedText(graphics, ShopData.tabNames[this.category][row], 30 + GameCanvas.screenWidth / ShopData.tabNames[this.category].length * row, this.tabLabelY + 2, -1, 255, 17);
                }
            }

            GameCanvas.drawTiled48(graphics, this.game.backgroundTiles[1], 0, 32, GameCanvas.screenWidth, listBottom);
            GameCanvas.fillTiled(graphics, this.game.backgroundTiles[0], 0, listBottom, GameCanvas.screenWidth, 32);
            GameCanvas.fillTiled(graphics, this.game.panelImages[1], 0, 32, GameCanvas.screenWidth, 16);
            GameCanvas.fillTiled(graphics, this.game.panelImages[1], 0, listBottom, GameCanvas.screenWidth, 16);
            GameCanvas.fillTiled(graphics, this.game.backgroundTiles[1], 0, 270, GameCanvas.screenWidth, 50);
            GameCanvas.fillTiled(graphics, this.game.panelImages[1], 0, 270, GameCanvas.screenWidth, 16);
            graphics.drawImage(this.game.lineImage, 0, 271, 0);
            ImageLoader.drawTransformed(graphics, this.game.lineImage, (byte)2, 224, 271);
            graphics.drawImage(this.game.goldIcon, 86, 287, 0);
            // The money value is turned into a string and drawn with the digit image strip.
            ImageLoader.drawDigits(graphics, new StringBuffer().append(this.game.gameData.money).toString(), this.game.digitsImage, 113, 292);
            graphics.drawImage(this.game.okLabelImage, 18, 284, 0);
            graphics.drawImage(this.game.backLabelImage, 181, 284, 0);
            GameCanvas.drawFramedPanel(graphics, this.game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            // Type 2 lists consumables; every other type lists equipment.
            if (this.data.type == 2) {
                // If the tab holds more items than visibleRows, only visibleRows rows from
                // scrollOffset are drawn. Otherwise every item is drawn, and scrollOffset stays 0
                // because update only raises it when items overflow the window.
                if (this.data.consumables[this.tabIndex].length > visibleRows) {
                    for(row = 0; row < visibleRows; ++row) {
                        // An iconIndex of 4 is drawn with drugImages entry 3; any other iconIndex
                        // uses the entry with its own number.
                        if (this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex == 4) {
                            this.game.drawTextRow(graphics, this.game.drugImages[this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex - 1], this.data.consumables[this.tabIndex][this.scrollOffset + row].name, new StringBuffer().append(this.data.consumables[this.tabIndex][this.scrollOffset + row].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        } else {
                            this.game.drawTextRow(graphics, this.game.drugImages[this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex], this.data.consumables[this.tabIndex][this.scrollOffset + row].name, new StringBuffer().append(this.data.consumables[this.tabIndex][this.scrollOffset + row].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        }
                    }
                } else {
                    for(row = 0; row < this.data.consumables[this.tabIndex].length; ++row) {
                        if (this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex == 4) {
                            this.game.drawTextRow(graphics, this.game.drugImages[this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex - 1], this.data.consumables[this.tabIndex][this.scrollOffset + row].name, new StringBuffer().append(this.data.consumables[this.tabIndex][this.scrollOffset + row].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        } else {
                            this.game.drawTextRow(graphics, this.game.drugImages[this.data.consumables[this.tabIndex][row + this.scrollOffset].iconIndex], this.data.consumables[this.tabIndex][this.scrollOffset + row].name, new StringBuffer().append(this.data.consumables[this.tabIndex][this.scrollOffset + row].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        }
                    }
                }

                // The cursor is drawn at listY + rowHeight * selectedIndex, so selectedIndex 2
                // lands at 50 + 60 = 110.
                this.game.drawCornerMarkers(graphics, this.game.cornerMarkerImage, this.textX - 3, this.listY + this.rowHeight * this.selectedIndex, 185);
                if (this.data.consumables != null) {
                    // The scroll bar receives the absolute item index and the item count of the
                    // tab.
                    GameCanvas.drawScrollBar(graphics, this.selectedIndex + this.scrollOffset, this.data.consumables[this.tabIndex].length, 226, this.listY, 8, 140);
                }
            } else {
                if (this.data.equipment[this.tabIndex].length > visibleRows) {
                    for(row = 0; row < visibleRows; ++row) {
                        // A category of 0 picks icon kind * 3 + requiredLevel % 3, so kind 1 at
                        // level 7 gives 4. Any other category picks 9 + category * 3 +
                        // requiredLevel % 3, so category 2 at level 5 gives 17.
                        if (this.data.equipment[this.tabIndex][row + this.scrollOffset].category == 0) {
                            this.game.drawTextRow(graphics, this.game.equipIcons[this.data.equipment[this.tabIndex][row + this.scrollOffset].kind * 3 + this.data.equipment[this.tabIndex][row + this.scrollOffset].requiredLevel % 3], this.data.equipment[this.tabIndex][row + this.scrollOffset].name, new StringBuffer().append(this.data.equipment[this.tabIndex][row + this.scrollOffset].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        } else {
                            this.game.drawTextRow(graphics, this.game.equipIcons[9 + this.data.equipment[this.tabIndex][row + this.scrollOffset].category * 3 + this.data.equipment[this.tabIndex][row + this.scrollOffset].requiredLevel % 3], this.data.equipment[this.tabIndex][row + this.scrollOffset].name, new StringBuffer().append(this.data.equipment[this.tabIndex][row + this.scrollOffset].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        }
                    }
                } else {
                    for(row = 0; row < this.data.equipment[this.tabIndex].length; ++row) {
                        if (this.data.equipment[this.tabIndex][row + this.scrollOffset].category == 0) {
                            this.game.drawTextRow(graphics, this.game.equipIcons[this.data.equipment[this.tabIndex][row + this.scrollOffset].kind * 3 + this.data.equipment[this.tabIndex][row + this.scrollOffset].requiredLevel % 3], this.data.equipment[this.tabIndex][row + this.scrollOffset].name, new StringBuffer().append(this.data.equipment[this.tabIndex][row + this.scrollOffset].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        } else {
                            this.game.drawTextRow(graphics, this.game.equipIcons[9 + this.data.equipment[this.tabIndex][row + this.scrollOffset].category * 3 + this.data.equipment[this.tabIndex][row + this.scrollOffset].requiredLevel % 3], this.data.equipment[this.tabIndex][row + this.scrollOffset].name, new StringBuffer().append(this.data.equipment[this.tabIndex][row + this.scrollOffset].price).toString(), this.textX, this.listY + row * this.rowHeight, 120, false);
                        }
                    }
                }

                // Tab marker, placed at 15 + tabIndex * 60 with width 40. It is drawn only for
                // equipment shops.
                this.game.drawCornerMarkers(graphics, this.game.cornerMarkerImage, 15 + this.tabIndex * 60, 5, 40);
                this.game.drawCornerMarkers(graphics, this.game.cornerMarkerImage, this.textX - 3, this.listY + this.rowHeight * this.selectedIndex, 185);
                GameCanvas.drawScrollBar(graphics, this.selectedIndex + this.scrollOffset, this.data.equipment[this.tabIndex].length, 226, this.listY, 8, 140);
            }

            // Clips drawing to the 20-pixel footer band, so a line shifted by descOffsetY
            // disappears as it moves out.
            graphics.setClip(0, this.footerY, GameCanvas.screenWidth, 20);
            graphics.setColor(0);
            graphics.drawString(this.descLines[this.descLine], GameCanvas.screenWidth / 2, this.footerY + this.descOffsetY, 17);
            if (this.descLine < this.descLines.length - 1) {
                graphics.drawString(this.descLines[this.descLine + 1], GameCanvas.screenWidth / 2, this.footerY + 20 + this.descOffsetY, 17);
            } else if (this.descLine == this.descLines.length - 1) {
                graphics.drawString(this.descLines[0], GameCanvas.screenWidth / 2, this.footerY + 20 + this.descOffsetY, 17);
            }

            // Scrolling only runs while browsing. For the first 20 frames the lines hold still.
            // Then they move up one pixel per frame until the offset reaches -21, where descLine
            // advances (wrapping to 0) and the counters restart.
            if (this.state == 1) {
                ++this.animFrame;
                if (this.animFrame > 20) {
                    --this.descOffsetY;
                    if (this.descOffsetY < -20) {
                        ++this.descLine;
                        this.animFrame = 0;
                        this.descOffsetY = 0;
                        if (this.descLine > this.descLines.length - 1) {
                            this.descLine = 0;
                        }
                    }
                }
            }

            // Drops the footer clip before the dialogs so they are not cut to that band.
            ImageLoader.resetClip(graphics);
            if (this.state == 2 || this.state == 3) {
                this.drawBuyDialog(graphics);
            }

            if (this.state == 3) {
                // The box widens by 10 pixels per frame from the current animFrame until animFrame
                // is held at 136. The width is animFrame + 40, so the box peaks at 176 pixels,
                // centred on the screen.
                switch (this.resultCode) {
                    case 0:
                        if (this.animFrame >= 136) {
                            this.animFrame = 136;
                        } else {
                            this.animFrame += 10;
                        }

                        boxWidth = this.animFrame + 40;
                        ImageLoader.drawFilledPanel(graphics, this.images, GameCanvas.screenWidth / 2 - boxWidth / 2, GameCanvas.screenHeight / 2 - 15, boxWidth, 30, 15527137);
                        graphics.setColor(0);
                        graphics.drawString("购买成功", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 15 + 5, 17);
                        break;
                    case 1:
                        if (this.animFrame >= 136) {
                            this.animFrame = 136;
                        } else {
                            this.animFrame += 10;
                        }

                        boxWidth = this.animFrame + 40;
                        ImageLoader.drawFilledPanel(graphics, this.images, GameCanvas.screenWidth / 2 - boxWidth / 2, GameCanvas.screenHeight / 2 - 15, boxWidth, 30, 15527137);
                        graphics.setColor(0);
                        graphics.drawString("金钱不足", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 15 + 5, 17);
                }
            }
        }

    }

    /**
     * Draws a centred 120 by 125 panel showing the item name, quantity over its allowed maximum,
     * unit price and total price, with two action labels. The two branches share one layout and
     * differ only in reading consumables or equipment and in which owned-count lookup they call.
     */
    private void drawBuyDialog(Graphics graphics) {
        int dialogWidth = 120;
        int dialogHeight = 125;
        int dialogX;
        if (this.data.type == 2) {
            dialogX = (GameCanvas.screenWidth >> 1) - dialogWidth / 2;
            ImageLoader.resetClip(graphics);
            ImageLoader.drawFilledPanel(graphics, this.images, dialogX, (GameCanvas.screenHeight >> 1) - 67, dialogWidth, dialogHeight, 3756386);
            ImageLoader.drawOutlinedText(graphics, this.data.consumables[this.tabIndex][this.selectedIndex + this.scrollOffset].name, GameCanvas.screenWidth >> 1, -10 + (GameCanvas.screenHeight >> 1) - 67 + 20, 7546642, 16777215, 17);
            // The maximum shown is 99 minus the owned count, so owning 10 of the item shows "1/89"
            // at quantity 1.
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.quantity).append("/").append(99 - this.getOwnedPotionCount(this.tabIndex, this.selectedIndex + this.scrollOffset)).toString(), (GameCanvas.screenWidth >> 1) - 3, (GameCanvas.screenHeight >> 1) - 67 + 20 + 27, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.data.consumables[this.tabIndex][this.selectedIndex + this.scrollOffset].price).toString(), (GameCanvas.screenWidth >> 1) + 10 + 30, (GameCanvas.screenHeight >> 1) - 67 + 20 - 5 + 27 + 2, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, "总价：", 10 + (GameCanvas.screenWidth - dialogWidth >> 1) + 7, (GameCanvas.screenHeight >> 1) - 67 + 20 + 54, 7546642, 16777215, 20);
            // Total shown is unit price times quantity, the same product update compares against
            // the money.
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.data.consumables[this.tabIndex][this.selectedIndex + this.scrollOffset].price * this.quantity).toString(), (GameCanvas.screenWidth + dialogWidth >> 1) - 15, (GameCanvas.screenHeight >> 1) - 67 + 20 + 54, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, "确定", dialogX + 10, (GameCanvas.screenHeight >> 1) - 67 + 135 + 5 - 38, 7546642, 16777215, 20);
            ImageLoader.drawOutlinedText(graphics, "取消", dialogWidth + dialogX - 10, (GameCanvas.screenHeight >> 1) - 67 + 135 + 5 - 38, 7546642, 16777215, 24);
        } else {
            dialogX = (GameCanvas.screenWidth >> 1) - dialogWidth / 2;
            ImageLoader.resetClip(graphics);
            ImageLoader.drawFilledPanel(graphics, this.images, dialogX, (GameCanvas.screenHeight >> 1) - 67, dialogWidth, dialogHeight, 3756386);
            ImageLoader.drawOutlinedText(graphics, this.data.equipment[this.tabIndex][this.selectedIndex + this.scrollOffset].name, GameCanvas.screenWidth >> 1, -10 + (GameCanvas.screenHeight >> 1) - 67 + 20, 7546642, 16777215, 17);
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.quantity).append("/").append(99 - this.getOwnedEquipCount(this.tabIndex, this.selectedIndex + this.scrollOffset)).toString(), (GameCanvas.screenWidth >> 1) - 3, (GameCanvas.screenHeight >> 1) - 67 + 20 + 27, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.data.equipment[this.tabIndex][this.selectedIndex + this.scrollOffset].price).toString(), (GameCanvas.screenWidth >> 1) + 10 + 30, (GameCanvas.screenHeight >> 1) - 67 + 20 - 5 + 27 + 2, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, "总价：", 10 + (GameCanvas.screenWidth - dialogWidth >> 1) + 7, (GameCanvas.screenHeight >> 1) - 67 + 20 + 54, 7546642, 16777215, 20);
            ImageLoader.drawOutlinedText(graphics, new StringBuffer().append(this.data.equipment[this.tabIndex][this.selectedIndex + this.scrollOffset].price * this.quantity).toString(), (GameCanvas.screenWidth + dialogWidth >> 1) - 15, (GameCanvas.screenHeight >> 1) - 67 + 20 + 54, 7546642, 16777215, 24);
            ImageLoader.drawOutlinedText(graphics, "确定", dialogX + 10, (GameCanvas.screenHeight >> 1) - 67 + 135 + 5 - 38, 7546642, 16777215, 20);
            ImageLoader.drawOutlinedText(graphics, "取消", dialogWidth + dialogX - 10, (GameCanvas.screenHeight >> 1) - 67 + 135 + 5 - 38, 7546642, 16777215, 24);
        }

    }

    /**
     * Searches the equipment inventory for the first slot whose itemId matches the listed item and
     * returns that slot's count. It returns 0 when there is no match or the array is null. The
     * result caps how many more can be bought.
     */
    private int getOwnedEquipCount(int tab, int index) {
        int itemId = this.data.equipment[tab][index].itemId;
        int owned = 0;
        int slot;
        if (this.game.gameData.inventory.equipItems != null) {
            for(slot = 0; slot < this.game.gameData.inventory.equipItems.length; ++slot) {
                if (this.game.gameData.inventory.equipItems[slot].itemId == itemId) {
                    owned = this.game.gameData.inventory.equipItems[slot].count;
                    break;
                }
            }
        }

        return owned;
    }

    /**
     * Same search over the consumable inventory: first matching itemId wins, and 0 is returned if
     * nothing matches or the array is null.
     */
    private int getOwnedPotionCount(int tab, int index) {
        int itemId = this.data.consumables[tab][index].itemId;
        int owned = 0;
        int slot;
        if (this.game.gameData.inventory.consumables != null) {
            for(slot = 0; slot < this.game.gameData.inventory.consumables.length; ++slot) {
                if (this.game.gameData.inventory.consumables[slot].itemId == itemId) {
                    owned = this.game.gameData.inventory.consumables[slot].count;
                    break;
                }
            }
        }

        return owned;
    }

    /**
     * Box height is 25 * (count + 2) + 15, which is 115 for the two shop entries, inside a centred
     * panel 150 pixels wide. The selected label is drawn outlined on a highlight box at textY + 30
     * + selected * 25; the others are drawn plain at the same spacing.
     */
    private void drawMenu(Graphics graphics, int count, int selected, String[] labels) {
        int boxHeight = 25 * (count + 2) + 15;
        int highlightX = GameCanvas.screenWidth / 2 - 50;
        int textY = GameCanvas.screenHeight / 2 - boxHeight / 2 + 10;
        GameCanvas.fillTiled(graphics, this.game.backgroundTiles[0], GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - boxHeight / 2, 150, boxHeight);
        GameCanvas.drawFramedPanel(graphics, this.game.panelImages, GameCanvas.screenWidth / 2 - 75, GameCanvas.screenHeight / 2 - boxHeight / 2, 150, boxHeight);
        graphics.setColor(0);
        graphics.drawString("欢迎光临", GameCanvas.screenWidth / 2, textY, 17);
        graphics.drawLine(GameCanvas.screenWidth / 2 - 75 + 10, textY + 27, GameCanvas.screenWidth / 2 + 75 - 10, textY + 27);
        ImageLoader.drawHighlightBox(graphics, highlightX, 30 + textY + selected * 25, 100, 30, 3756386, 3756386, 11450269, 3756386);
        ImageLoader.drawOutlinedText(graphics, labels[selected], GameCanvas.screenWidth / 2, 30 + textY + selected * 25 + 5, 7546642, 16777215, 17);

        for(int entry = 0; entry < count; ++entry) {
            if (selected != entry) {
                graphics.setColor(0);
                graphics.drawString(labels[entry], GameCanvas.screenWidth / 2, 30 + textY + entry * 25 + 5, 17);
            }
        }

    }

    /**
     * Resets every field to its start value, then builds the ShopData from category. The same
     * number therefore selects both the item tables and the tab label row. The first item of tab 0
     * must exist because its description is wrapped here.
     */
    ShopScreen(GameCanvas game, Image[] images, Image image, int category) {
        this.category = 0;
        this.tabIndex = 0;
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.quantity = 1;
        this.animFrame = 0;
        this.state = 0;
        this.menuIndex = 0;
        this.data = null;
        this.textX = 30;
        this.listY = 50;
        this.rowHeight = 30;
        this.footerY = 248;
        this.tabLabelY = 5;
        this.descLine = 0;
        this.descOffsetY = 0;
        this.resultCode = 0;
        this.game = game;
        this.images = images;
        this.category = category;
        this.data = new ShopData(category);
        if (this.data.type == 2) {
            // The first entry of tab 0 is wrapped now, so render has description lines before any
            // key is pressed.
            this.descLines = ImageLoader.wrapText(GameTables.describeConsumable(this.data.consumables[0][0]), 100);
        } else {
            this.descLines = ImageLoader.wrapText(this.data.equipment[0][0].description, 100);
        }

        this.descLine = 0;
        this.descOffsetY = 0;
        this.animFrame = 0;
    }

    /**
     * Handles one round of input for the current state. Most branches clear the key flags right
     * away, so each press acts once.
     */
    public final void update() {
        ShopScreen screen = this;
        switch (this.state) {
            case 0:
                if (GameCanvas.keyUp) {
                    GameCanvas.resetKeys();
                    --screen.menuIndex;
                    // menuIndex is clamped between 0 and the last menu label, with no wrap-around.
                    if (screen.menuIndex <= 0) {
                        screen.menuIndex = 0;
                    }
                }

                if (GameCanvas.keyDown) {
                    GameCanvas.resetKeys();
                    ++screen.menuIndex;
                    if (screen.menuIndex >= menuLabels.length - 1) {
                        screen.menuIndex = menuLabels.length - 1;
                    }
                }

                // Cancel on the menu has the same effect as choosing the second entry, except that
                // it also resets tabIndex.
                if (GameCanvas.keyCancel) {
                    GameCanvas.resetKeys();
                    screen.selectedIndex = 0;
                    screen.scrollOffset = 0;
                    screen.tabIndex = 0;
                    screen.quantity = 1;
                    GameCanvas.panelState = 1;
                }

                if (GameCanvas.keyOk || GameCanvas.keyFire) {
                    GameCanvas.resetKeys();
                    // Entering the list keeps the last tab but puts the cursor back on its first
                    // item.
                    if (screen.menuIndex == 0) {
                        screen.state = 1;
                        screen.selectedIndex = 0;
                        screen.scrollOffset = 0;
                        screen.quantity = 1;
                    } else if (screen.menuIndex == 1) {
                        screen.selectedIndex = 0;
                        screen.scrollOffset = 0;
                        screen.quantity = 1;
                        GameCanvas.panelState = 1;
                    }
                }
                break;
            case 1:
                // Opens the quantity dialog with the amount starting at 1.
                if (GameCanvas.keyOk || GameCanvas.keyFire) {
                    GameCanvas.resetKeys();
                    int shopType = screen.data.type;
                    screen.quantity = 1;
                    screen.state = 2;
                }

                if (GameCanvas.keyUp) {
                    GameCanvas.resetKeys();
                    // At the top of the window the list scrolls back by one if it can; otherwise
                    // the cursor moves up. Either way the description is rewrapped and its
                    // scrolling restarts.
                    if (screen.selectedIndex == 0) {
                        if (screen.scrollOffset == 0) {
                            screen.selectedIndex = 0;
                        } else {
                            --screen.scrollOffset;
                        }
                    } else {
                        --screen.selectedIndex;
                    }

                    screen.descLine = 0;
                    screen.descOffsetY = 0;
                    screen.animFrame = 0;
                    if (screen.data.type == 2) {
                        screen.descLines = ImageLoader.wrapText(GameTables.describeConsumable(screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset]), 180);
                    } else {
                        screen.descLines = ImageLoader.wrapText(screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].description, 180);
                    }
                }

                if (GameCanvas.keyDown) {
                    GameCanvas.resetKeys();
                    // The cursor moves down until the last visible row, and after that the window
                    // scrolls. For 8 items and 5 visible rows, selectedIndex goes 0 to 4, then
                    // scrollOffset goes 1 to 3, where 4 + 3 reaches the last index 7.
                    int visibleCount = screen.data.itemIds[screen.tabIndex].length > visibleRows ? visibleRows : screen.data.itemIds[screen.tabIndex].length;
                    if (screen.selectedIndex >= visibleCount - 1) {
                        screen.selectedIndex = visibleCount - 1;
                        if (screen.selectedIndex + screen.scrollOffset < screen.data.itemIds[screen.tabIndex].length - 1) {
                            ++screen.scrollOffset;
                        }
                    } else {
                        ++screen.selectedIndex;
                    }

                    screen.descLine = 0;
                    screen.descOffsetY = 0;
                    screen.animFrame = 0;
                    if (screen.data.type == 2) {
                        screen.descLines = ImageLoader.wrapText(GameTables.describeConsumable(screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset]), 180);
                    } else {
                        screen.descLines = ImageLoader.wrapText(screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].description, 180);
                    }
                }

                // Moving left from tab 0 jumps to the last row of itemIds; type 0 has four rows,
                // so it lands on tab 3. Changing tab always returns to the first item.
                if (GameCanvas.keyLeft) {
                    GameCanvas.resetKeys();
                    --screen.tabIndex;
                    if (screen.tabIndex < 0) {
                        screen.tabIndex = screen.data.itemIds.length - 1;
                    }

                    screen.selectedIndex = 0;
                    screen.scrollOffset = 0;
                    screen.descLine = 0;
                    screen.descOffsetY = 0;
                    screen.animFrame = 0;
                    if (screen.data.type == 2) {
                        screen.descLines = ImageLoader.wrapText(GameTables.describeConsumable(screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset]), 180);
                    } else {
                        screen.descLines = ImageLoader.wrapText(screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].description, 180);
                    }
                }

                // Moving right past the last tab goes back to tab 0. A shop with a single row
                // stays on tab 0.
                if (GameCanvas.keyRight) {
                    GameCanvas.resetKeys();
                    ++screen.tabIndex;
                    if (screen.tabIndex > screen.data.itemIds.length - 1) {
                        screen.tabIndex = 0;
                    }

                    screen.selectedIndex = 0;
                    screen.scrollOffset = 0;
                    screen.descLine = 0;
                    screen.descOffsetY = 0;
                    screen.animFrame = 0;
                    if (screen.data.type == 2) {
                        screen.descLines = ImageLoader.wrapText(GameTables.describeConsumable(screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset]), 180);
                    } else {
                        screen.descLines = ImageLoader.wrapText(screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].description, 180);
                    }
                }

                // Cancel returns to the menu but keeps tabIndex.
                if (GameCanvas.keyCancel) {
                    GameCanvas.resetKeys();
                    screen.selectedIndex = 0;
                    screen.scrollOffset = 0;
                    screen.quantity = 1;
                    screen.state = 0;
                }
                break;
            case 2:
                // The purchase goes through only when price * quantity is at most the money. For
                // example, price 50, quantity 3 and 120 money gives 150 > 120, so resultCode
                // becomes 1 and nothing changes. Both outcomes move to state 3.
                if (GameCanvas.keyOk || GameCanvas.keyFire) {
                    GameCanvas.resetKeys();
                    if (screen.data.type == 2) {
                        if (screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].price * screen.quantity <= screen.game.gameData.money) {
                            screen.game.gameData.inventory.addItem(screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].itemId, screen.quantity);
                            screen.game.gameData.money -= screen.data.consumables[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].price * screen.quantity;
                            screen.resultCode = 0;
                        } else {
                            screen.resultCode = 1;
                        }
                    } else if (screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].price * screen.quantity <= screen.game.gameData.money) {
                        // Each equipment purchase gets one quality value from randomInRange(1, 5),
                        // passed to addEquipment along with the quantity.
                        int quality = ImageLoader.randomInRange(1, 5);
                        // Adding to the inventory and subtracting the money happen together, and
                        // only after the affordability check above.
                        screen.game.gameData.inventory.addEquipment(screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].itemId, quality, screen.quantity);
                        screen.game.gameData.money -= screen.data.equipment[screen.tabIndex][screen.selectedIndex + screen.scrollOffset].price * screen.quantity;
                        screen.resultCode = 0;
                    } else {
                        screen.resultCode = 1;
                    }

                    screen.state = 3;
                }

                // Quantity never drops below 1.
                if (GameCanvas.keyUp) {
                    if (screen.data.type == 2) {
                        if (screen.quantity > 1) {
                            --screen.quantity;
                        }
                    } else if (screen.quantity > 1) {
                        --screen.quantity;
                    }
                }

                // Quantity can rise while it stays under 99 minus the owned count. Owning 95
                // allows up to 4, and owning 98 or more leaves it at 1.
                if (GameCanvas.keyDown) {
                    if (screen.data.type == 2) {
                        if (screen.quantity < 99 - screen.getOwnedPotionCount(screen.tabIndex, screen.selectedIndex + screen.scrollOffset)) {
                            ++screen.quantity;
                        }
                    } else if (screen.quantity < 99 - screen.getOwnedEquipCount(screen.tabIndex, screen.selectedIndex + screen.scrollOffset)) {
                        ++screen.quantity;
                    }
                }

                // Closes the dialog back to the list; the selection is kept.
                if (GameCanvas.keyCancel) {
                    GameCanvas.resetKeys();
                    screen.state = 1;
                }
                break;
            case 3:
                // Dismissing the result always sets state back to 1. After a failed purchase it
                // also clears resultCode and sets game.currentStep to 30, GameCanvas.lastSaveTick
                // to 5 and the game state to 19.
                if (GameCanvas.keyOk || GameCanvas.keyFire) {
                    GameCanvas.resetKeys();
                    screen.state = 1;
                    if (screen.resultCode == 1) {
                        screen.resultCode = 0;
                        screen.game.currentStep = 30;
                        GameCanvas.lastSaveTick = 5;
                        screen.game.changeState(19);
                    }
                }
        }

    }

    /**
     * Drops the screen's references to its images, description and catalog. render and update read
     * data and descLines, so they must not run after this. System.gc only asks the virtual machine
     * to run a collection.
     */
    public final void dispose() {
        this.images = null;
        this.descLines = null;
        this.data = null;
        System.gc();
    }
}
