import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the menu, stage panel and credits screens. The static draw helpers read
 * screenWidth and screenHeight, so those must be set before any drawing.
 */
public final class GameCanvas extends Canvas implements Runnable {

    static boolean initialized;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2;
    private int menuCursor;
    public int sceneId;
    private static int animFrame;
    private static int frameCounter;
    static boolean keyOk;
    private Particle[] items;
    public static Font font;
    private Image headerImage;
    private Image bottomImage;
    Image auxImage;
    private static int spriteCount;
    private int blinkPhase;
    static int alpha = 0;
    private int scrollX;
    private String[] creditLines2;
    int auxValue;
    private String[] menuItems2;
    private int mapCols;
    private int mapRows;
    private int tileSize;
    GameData gameData;
    public Image[] heroFrames;
    public Image[] panelImages;
    public Image cursorImage2;
    private String[] dialogLines2;

    private void buildLevelIndex() {
        for (int i = 0; i < gameData.records.length; i++) {
            // Each record's tables are loaded before its slots are refreshed. Equipment is rebuilt
            // only after every record has been processed.
            gameData.loadTables(gameData.records[i][0]);
            gameData.refreshSlots(gameData.records[i][0]);
        }
        gameData.rebuildEquipment();
        BattleState state = gameData.battle;
        state.armors = null;
        if (state.armorData != null) {
            state.armors = new Armor[state.armorData.length];
            for (int i = 0; i < state.armors.length; i++) {
                // Each armor is built from columns 0 and 2 of its data row.
                state.armors[i] = new Armor(state.armorData[i][0], state.armorData[i][2]);
            }
        }
        state = gameData.battle;
        state.entries = null;
        if (state.entryData != null) {
            //先统计各类型的数量，再按类型分组
            for (int i = 0; i < state.typeCounts.length; i++) {
                state.typeCounts[i] = 0;
            }
            state.entries = new BattleState2[state.entryData.length];
            for (int i = 0; i < state.entries.length; i++) {
                state.entries[i] = new BattleState2(state.entryData[i][0], state.entryData[i][1]);
                // Types 0 to 4 share one bucket, and types 7, 6 and 5 each get their own. Any
                // other type is kept only in entries. This test must match the one in pass two
                // exactly, or a bucket array sized here will overflow there.
                if (state.entries[i].type == 0
                        || state.entries[i].type == 1
                        || state.entries[i].type == 2
                        || state.entries[i].type == 3
                        || state.entries[i].type == 4) {
                    state.typeCounts[0]++;
                } else if (state.entries[i].type == 7) {
                    state.typeCounts[1]++;
                } else if (state.entries[i].type == 6) {
                    state.typeCounts[2]++;
                } else if (state.entries[i].type == 5) {
                    state.typeCounts[3]++;
                }
            }
            // A bucket array is only allocated when its count is nonzero.
            if (state.typeCounts[0] != 0) {
                state.lowTypeEntries = new BattleState2[state.typeCounts[0]];
            }
            if (state.typeCounts[1] != 0) {
                state.type7Entries = new BattleState2[state.typeCounts[1]];
            }
            if (state.typeCounts[2] != 0) {
                state.type6Entries = new BattleState2[state.typeCounts[2]];
            }
            if (state.typeCounts[3] != 0) {
                state.type5Entries = new BattleState2[state.typeCounts[3]];
            }
            for (int i = 0; i < state.typeCounts.length; i++) {
                state.typeCounts[i] = 0;
            }
            for (int i = 0; i < state.entries.length; i++) {
                if (state.entries[i].type == 0
                        || state.entries[i].type == 1
                        || state.entries[i].type == 2
                        || state.entries[i].type == 3
                        || state.entries[i].type == 4) {
                    state.lowTypeEntries[state.typeCounts[0]++] = state.entries[i];
                } else if (state.entries[i].type == 7) {
                    state.type7Entries[state.typeCounts[1]++] = state.entries[i];
                } else if (state.entries[i].type == 6) {
                    state.type6Entries[state.typeCounts[2]++] = state.entries[i];
                } else if (state.entries[i].type == 5) {
                    state.type5Entries[state.typeCounts[3]++] = state.entries[i];
                }
            }
        }
    }

    /**
     * Empties every slot and resets spriteCount, so the next spawnSprites call fills from index 0.
     */
    private void clearSprites() {
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
        spriteCount = 0;
    }

    /**
     * Only scenes 3 and 4 spawn anything. Each call appends three particles at spriteCount, so
     * items must have at least spriteCount + 3 slots or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    private void spawnSprites() {
        if (this.sceneId == 3 || this.sceneId == 4) {
            for (int i = 0; i < 3; i++) {
                int n2 = spriteCount;
                int n4 = ImageLoader.randomBetween(4, 5);
                int n6 = this.mapCols;
                int n7 = this.tileSize;
                int n8 = ImageLoader.randomBetween(0, n6 * n7);
                int n9 = spriteCount;
                int n10 = this.mapRows;
                int n11 = this.tileSize;
                int n12 = n9 * (n10 * n11) / 3 + n10 * n11 / 6;
                int n13 = ImageLoader.randomBetween(1, 2);
                int n14 = n12;
                int n15 = n8;
                int n16 = n4;
                GameCanvas gameCanvas = this;
                Particle particle = new Particle(n16, n13, null);
                gameCanvas.items[n2] = particle;
                spriteCount++;
            }
        }
    }

    /**
     * Width and height are clamped to between 16 and the screen size. Full tiles are drawn first,
     * then a remainder tile is shifted back so it ends exactly at the edge. For example, width 40
     * gives tiles at 0 and 16, plus one at 32 - 8 = 24 covering 24 to 40.
     */
    public static void drawTiled16(Graphics g, Image image, int n, int n2, int n3, int n4) {
        int n5 = n3;
        int n6 = n4;
        if (n3 < 16) {
            n5 = 16;
        } else if (n3 > screenWidth) {
            n5 = screenWidth;
        }
        if (n4 <= 16) {
            n6 = 16;
        } else if (n4 > screenHeight) {
            n6 = screenHeight;
        }
        for (int i = 0; i < n5 / 16; i++) {
            for (int j = 0; j < n6 / 16; j++) {
                Image image2 = image;
                g.drawImage(image2, n + i * 16, n2 + j * 16, 0);
            }
        }
        if (n5 % 16 != 0) {
            for (int i = 0; i < n6 / 16; i++) {
                Image image3 = image;
                g.drawImage(image3, n + 16 * (n5 / 16) - (16 - n5 % 16), n2 + i * 16, 0);
            }
        }
        if (n6 % 16 != 0) {
            for (int i = 0; i < n5 / 16; i++) {
                Image image4 = image;
                g.drawImage(image4, n + i * 16, n2 + 16 * (n6 / 16) - (16 - n6 % 16), 0);
            }
        }
        ImageLoader.resetClip(g);
    }

    /**
     * The clip is set to the requested rectangle before clamping to a minimum of 32, so a smaller
     * panel is cut to its real size. Edge loops start at index 1, and the corners are drawn last
     * so they cover the edge ends.
     */
    public static void drawFramedPanel(Graphics g, Image[] images, int n, int n2, int n3, int n4) {
        g.setClip(n, n2, n3, n4);
        int n5 = n3;
        int n6 = n4;
        if (n3 < 32) {
            n5 = 32;
        } else if (n3 > screenWidth) {
            n5 = screenWidth;
        }
        if (n4 <= 32) {
            n6 = 32;
        } else if (n4 > screenHeight) {
            n6 = screenHeight;
        }
        for (int i = 1; i < n5 / 16; i++) {
            g.drawImage(images[1], n + i * 16, n2, 0);
            if (n6 == 16) {
                ImageLoader.drawTransformed(g, images[1], (byte) 1, n + i * 16, n2 + 8);
                continue;
            }
            ImageLoader.drawTransformed(g, images[1], (byte) 1, n + i * 16, n2 + n6 - 16);
        }
        for (int i = 1; i < n6 / 16; i++) {
            g.drawImage(images[2], n, n2 + (i << 4), 20);
            ImageLoader.drawTransformed(g, images[2], (byte) 2, n + n5 - 16, n2 + (i << 4));
        }
        g.drawImage(images[0], n, n2, 20);
        ImageLoader.drawTransformed(g, images[0], (byte) 2, n + n5 - 16, n2);
        if (n6 == 16) {
            ImageLoader.drawTransformed(g, images[0], (byte) 1, n, n2 + 8);
            ImageLoader.drawTransformed(g, images[0], (byte) 3, n + n5 - 16, n2 + 8);
        } else {
            ImageLoader.drawTransformed(g, images[0], (byte) 1, n, n2 + n6 - 16);
            ImageLoader.drawTransformed(g, images[0], (byte) 3, n + n5 - 16, n2 + n6 - 16);
        }
        ImageLoader.resetClip(g);
    }

    /**
     * Same scheme as drawTiled16 with 48-pixel tiles, but clipped to the requested rectangle
     * first. For example, width 100 gives tiles at 0 and 48, plus an edge tile at 96 - 44 = 52.
     * The bottom row draws one extra tile so it also covers the corner.
     */
    public static void drawTiled48(Graphics g, Image image, int n, int n2, int n3, int n4) {
        int n5 = n3;
        int n6 = n4;
        g.setClip(n, n2, n3, n4);
        if (n3 < 48) {
            n5 = 48;
        } else if (n3 > screenWidth) {
            n5 = screenWidth;
        }
        if (n4 <= 48) {
            n6 = 48;
        } else if (n4 > screenHeight) {
            n6 = screenHeight;
        }
        for (int i = 0; i < n5 / 48; i++) {
            for (int j = 0; j < n6 / 48; j++) {
                Image image2 = image;
                g.drawImage(image2, n + i * 48, n2 + j * 48, 0);
            }
        }
        if (n5 % 48 != 0) {
            for (int i = 0; i < n6 / 48; i++) {
                Image image3 = image;
                g.drawImage(image3, n + 48 * (n5 / 48) - (48 - n5 % 48), n2 + i * 48, 0);
            }
        }
        if (n6 % 48 != 0) {
            for (int i = 0; i < n5 / 48 + 1; i++) {
                Image image4 = image;
                g.drawImage(image4, n + i * 48, n2 + 48 * (n6 / 48) - (48 - n6 % 48), 0);
            }
        }
        ImageLoader.resetClip(g);
    }

    /**
     * n is the position out of n2 steps, (n3, n4) is the top-left corner, and n6 is the height.
     * The thumb sits at inner top + (n6-4)*n/n2. For example, n6 = 104, n2 = 10, n = 3 gives
     * offset 30 and height 10. n2 must be nonzero, or the integer division throws.
     */
    public static void drawProgressBar(
            Graphics g, int n, int n2, int n3, int n4, int n5, int n6) {
        g.setColor(8276000);
        g.fillRect(n3, n4, 8, n6);
        g.setColor(10838150);
        g.fillRect(n3 + 2, n4 + 2, 4, n6 - 4);
        g.setColor(5690873);
        g.fillRect(n3 + 2, n4 + 2 + (n6 - 4) * n / n2, 4, (n6 - 4) / n2);
    }

    /**
     * Each call draws the four markers pushed out by blinkPhase, then advances it through 0 to 4
     * and back to 0. The pulse therefore depends on how often this is called.
     */
    public final void drawCornerMarkers(Graphics g, Image image, int n, int n2, int n3) {
        int n4 = image.getWidth();
        int n5 = image.getHeight() + 4;
        int n6 = n3 - 4 - 1;
        int n7 = n2 - 1 * 2;
        Image image2 = image;
        g.drawImage(image2, n - this.blinkPhase, n7 - this.blinkPhase, 0);
        Image image3 = image;
        ImageLoader.drawTransformed(g, image3, (byte) 1, n - this.blinkPhase, n7 + n5 + this.blinkPhase);
        Image image4 = image;
        ImageLoader.drawTransformed(
                g,
                image4,
                (byte) 2,
                n + n6 - n4 + this.blinkPhase,
                n7 - this.blinkPhase);
        ImageLoader.drawTransformed(
                g,
                image4,
                (byte) 7,
                n + n6 - n4 + this.blinkPhase,
                n7 + n5 + this.blinkPhase);
        if (this.blinkPhase > 3) {
            this.blinkPhase = 0;
            return;
        }
        this.blinkPhase++;
    }

    private void drawMenu(Graphics g) {
        int n = 0;
        if (this.menuItems2 != null) {
            // Rows share 198 pixels. For example, 4 items gives 49 pixels per row.
            n = 198 / this.menuItems2.length;
        }
        drawTiled16(g, this.heroFrames[0], 0, 0, screenWidth, screenHeight);
        drawFramedPanel(g, this.panelImages, 0, 0, screenWidth, screenHeight);
        for (int i = 0; i < this.menuItems2.length; i++) {
            if (this.menuCursor == i) {
                ImageLoader.drawOutlinedString(
                        g,
                        this.menuItems2[i],
                        screenWidth >> 1,
                        (screenHeight - 208 >> 1) + 5 + n * i,
                        682100,
                        12976104,
                        17);
                drawCornerMarkers(
                        g,
                        this.cursorImage2,
                        screenWidth - font.stringWidth(this.menuItems2[i]) - 20
                                >> 1,
                        (screenHeight - 208 >> 1) + 5 + n * i,
                        font.stringWidth(this.menuItems2[i]) + 25);
                continue;
            }
            g.setColor(0);
            g.drawString(
                    this.menuItems2[i],
                        screenWidth >> 1,
                    (screenHeight - 208 >> 1) + 5 + n * i,
                    17);
        }
    }

    //面板随 frameCounter 逐步展开，完全展开后才绘制文字
    private void drawStagePanel(Graphics g, int n, int n2, int n3, int n4) {
        // Width goes 30%, 60%, 90%, then 100% of n3 as frameCounter reaches 1, 2 and 3, centred
        // inside a box that starts at x = 20. For example, n3 = 200 at 60% gives width 120 at x =
        // 60.
        if (frameCounter <= 0) {
            drawTiled48(
                    g,
                    this.heroFrames[0],
                    20 + (n3 - n3 * 3 / 10) / 2,
                    n2,
                    n3 * 3 / 10,
                    n4);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (n3 - n3 * 3 / 10) / 2,
                    n2,
                    n3 * 3 / 10,
                    n4);
        } else if (frameCounter < 2) {
            drawTiled48(
                    g,
                    this.heroFrames[0],
                    20 + (n3 - n3 * 6 / 10) / 2,
                    n2,
                    n3 * 6 / 10,
                    n4);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (n3 - n3 * 6 / 10) / 2,
                    n2,
                    n3 * 6 / 10,
                    n4);
        } else if (frameCounter < 3) {
            drawTiled48(
                    g,
                    this.heroFrames[0],
                    20 + (n3 - n3 * 9 / 10) / 2,
                    n2,
                    n3 * 9 / 10,
                    n4);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (n3 - n3 * 9 / 10) / 2,
                    n2,
                    n3 * 9 / 10,
                    n4);
        } else {
            drawTiled48(g, this.heroFrames[0], 20, n2, n3, n4);
            drawFramedPanel(g, this.panelImages, 20, n2, n3, n4);
            g.setColor(0);
            for (int i = 0; i < this.dialogLines2.length; i++) {
                // Anchor 17 is HCENTER | TOP. Lines are spaced 22 pixels apart.
                g.drawString(this.dialogLines2[i], screenWidth / 2, n2 + 6 + i * 22, 17);
            }
        }
    }

    public static final void drawFadeBands(
            Graphics g, int n, int n2, int n3, int n4, int n5) {
        int n6 = n4;
        int n7 = 0;
        int n8 = 0;
        int n9 = n6;
        int n10 = n9 << 2;
        int[] arrn = new int[n10];
        for (int i = 0; i < n6; i++) {
            // This equals (255 - alpha) << 24 over black. So alpha 0 gives opaque black and alpha
            // 255 gives fully transparent.
            int n11 = 128 - (-127 + alpha) << 24;
            int n12 = n8 | n11;
            arrn[i] = n12;
            arrn[i] = n12;
            arrn[i] = n12;
            arrn[i] = n12;
        }
        int[] arrn2 = arrn;
        // The single prepared row is drawn once per y from n3 to n3 + n5 - 1, each call one pixel
        // high with alpha blending on.
        for (int i = n3; i < n3 + n5; i++) {
            int n13 = n4;
            int n14 = 0;
            int n15 = n13;
            int n16 = 0;
            int n17 = n3 + n5 - (i - n3) > 1 ? 1 : n3 + n5 - (i - n3);
            g.drawRGB(arrn2, n16, n15, 0, i, n13, n17, true);
        }
    }

    private void drawCredits(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.creditLines2 != null) {
            g.setColor(16777215);
            g.drawString("游戏秘籍：", 20, 40, 0);
            for (int i = 0; i < this.creditLines2.length; i++) {
                g.drawString(this.creditLines2[i], 20, 70 + i * 30, 0);
            }
        }
        if (this.headerImage != null && this.bottomImage != null) {
            int n = this.headerImage.getWidth();
            int n2 = this.headerImage.getHeight();
            int n3 = screenWidth;
            Image image = this.bottomImage;
            int n4 = this.scrollX;
            int n5 = n3 - 40;
            g.drawImage(image, n4, n5, 0);
            // The strip is drawn twice, screenWidth apart, and wraps after scrolling one screen
            // width. The loop is seamless only if the image is screenWidth wide.
            g.drawImage(this.bottomImage, this.scrollX + screenWidth, n5, 0);
            this.scrollX -= 2;
            if (this.scrollX < -screenWidth) {
                this.scrollX = 0;
            }
            // The header moves across as animFrame runs from 0 to 10. For example, width 240 and
            // animFrame 5 gives x = 100.
            g.drawImage(this.headerImage, (screenWidth - 40) * animFrame / 10, n5 - 20, 0);
        }
    }
}
