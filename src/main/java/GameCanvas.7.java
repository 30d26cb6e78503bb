import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas: setScreen switches screens and frees or loads what each needs, paintMenu draws the
 * difficulty choice and the CG story pages, and updateEvents applies scripted events.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static boolean initialized;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2;

    private String[] menuItems;
    private String[] aboutLines;
    private boolean musicOn;
    public int sceneId;
    private int frameStep;
    private static int animFrame;
    static int currentScreen = -1;
    private static int currentMode = -1;
    private static int frameCounter;

    static boolean keyFire;
    static boolean keyOk;
    static boolean audioOn;
    static boolean active2;

    private int actorCount;
    private static int effectCount;
    private Actor hero;

    public static Font font;
    public static int charWidth;
    static int difficultyIndex;

    private Image logoImage;
    private static Image[] menuImages;
    static int alpha;

    private String[] creditLines;
    private String[] creditLines2;
    private int creditStage;
    private int cursorCol;

    private Image[] cgImages;

    private static final String[] difficultyNames = {"简单", "普通", "困难"};
    private int difficulty;

    private static boolean paused;
    private static boolean isIntro;
    private boolean dialogShown;
    private int cameraX;
    private int animFrame2;

    PartyManager gameData;
    int currentStep;

    public Image backgroundImage;
    public Image[] heroFrames;
    public Image[] panelImages;
    public Image cursorImage2;
    public Image biaoImage;

    private int[][] eventTable;
    private boolean isTransition;
    private boolean autoPlay;
    private int eventIndex;
    public int chapter;

    /**
     * The new screen id is painted at once (serviceRepaints waits for the paint) before the
     * counters reset and the resources below are released.
     */
    private void setScreen(int mode) {
        currentScreen = mode;
        repaint();
        serviceRepaints();
        frameCounter = 0;
        animFrame = 0;

        switch (mode) {
            case 8:
                changeState(11);
                break;
            case 44:
                cursorCol = 0;
                currentMode = 0;
                break;
            case 7:
                currentMode = 0;
                cgImages = null;
                menuItems = null;
                aboutLines = null;
                creditLines = null;
                animFrame = 0;
                // The hero survives this screen change only in chapter 15, scene 3; everywhere
                // else it is dropped.
                if (!(chapter == 15 && sceneId == 3)) {
                    hero = null;
                }
                actorCount = 0;
                effectCount = 0;
                // TextTable.tips must not be empty. The tip wraps to screenWidth - 60, so 180 px
                // on a 240 px screen.
                int n = ImageLoader.randomInt(0, TextTable.tips.length - 1);
                creditLines2 = ImageLoader.wrapText(TextTable.tips[n], screenWidth - 60);
                resetState();
                // Caches are cleared after the references above are nulled, and the screen is
                // repainted again once everything is unloaded.
                clearImageCache();
                unloadMap();
                repaint();
                serviceRepaints();
                break;
            case 43:
                cgImages = null;
                currentMode = 0;
                creditLines = null;
                animFrame = 0;
                hero = null;
                actorCount = 0;
                effectCount = 0;
                n = ImageLoader.randomInt(0, TextTable.tips.length - 1);
                creditLines2 = ImageLoader.wrapText(TextTable.tips[n], screenWidth - 60);
                clearImageCache();
                unloadMap();
                repaint();
                serviceRepaints();
                break;
            case 2:
                alpha = 0;
                currentMode = 4;
                menuItems = null;
                aboutLines = null;
                n = ImageLoader.randomInt(0, TextTable.tips.length - 1);
                creditLines2 = ImageLoader.wrapText(TextTable.tips[n], screenWidth - 60);
                repaint();
                serviceRepaints();
                cameraX = 0;
                animFrame2 = 0;
                animFrame = 0;
                actorCount = 0;
                effectCount = 0;
                resetState();
                hero = null;
                clearImageCache();
                unloadMap();
                break;
            case 1:
                animFrame = 0;
                logoImage = null;
                menuImages = null;
                break;
            case 0:
                logoImage = ImageLoader.loadImage("/startup.png");
                break;
            case 45:
                menuItems = null;
                aboutLines = null;
                creditLines = null;
                hero = null;
                actorCount = 0;
                effectCount = 0;
                clearScene();
                clearImageCache();
                unloadMap();
                repaint();
                serviceRepaints();
                break;
            case 3:
                frameStep = 0;
                hasSavedGame();
                currentMode = 4;
                break;
            case 46:
                changeState(11);
                break;
        }
    }

    /**
     * Slots 0, 1 and 2 of PartyManager.defaultSet hold x, y and difficulty, in that order.
     */
    private void applyStage(int sceneId, int x, int y, int difficulty) {
        this.sceneId = sceneId;
        this.difficulty = difficulty;
        PartyManager.defaultSet[0] = x;
        PartyManager.defaultSet[1] = y;
        PartyManager.defaultSet[2] = this.difficulty;
    }

    private void initCgScreen() {
        requestRepaint();
        requestRepaint();
        // Stage -1 (the difficulty choice) shows the same story text as stage 0.
        if (creditStage == -1) {
            creditLines = ImageLoader.wrapText(TextTable.storyTexts[0], screenWidth - 32);
        } else {
            creditLines = ImageLoader.wrapText(TextTable.storyTexts[creditStage], screenWidth - 32);
        }
        requestRepaint();
        // The images /cg/1.png to /cg/3.png go into indexes 0 to 2, so paintMenu only draws a CG
        // while creditStage is below 3.
        cgImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            cgImages[i] = ImageLoader.loadImage(new StringBuffer().append("/cg/").append(i + 1).append(".png").toString());
        }
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        // Screen 44 resets the scroll offset cursorCol to 0, so the text starts from the bottom
        // again.
        setScreen(44);
    }

    private void paintMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // A creditStage of -1 means the difficulty menu instead of a story page.
        if (creditStage == -1) {
            drawTiled48(g, heroFrames[0], 0, 0, screenWidth, screenHeight);
            drawFramedPanel(g, panelImages, 0, 0, screenWidth, screenHeight);

            // Shift binds looser than minus: (320 - 100) >> 1 = 110, plus 5 gives 115. The title
            // goes 40 px above that, and the three options at 115, 155 and 195.
            int y = (screenHeight - 100 >> 1) + 5;
            ImageLoader.drawOutlinedString(g, "难度选择", screenWidth >> 1, y - 40, 15303187, 0, 17);

            for (int i = 0; i < difficultyNames.length; i++) {
                if (difficultyIndex == i) {
                    ImageLoader.drawOutlinedString(g, difficultyNames[i], screenWidth >> 1, y + i * 40, 1525021, 7535032, 17);
                } else {
                    ImageLoader.drawOutlinedString(g, difficultyNames[i], screenWidth >> 1, y + i * 40, 15303187, 0, 17);
                }
            }

            // The markers frame the highlighted option. For a label w px wide, x = (screenWidth -
            // w - 20) >> 1 and the span is w + 25.
            drawCornerMarkers(g, cursorImage2,
                    screenWidth - font.stringWidth(difficultyNames[difficultyIndex]) - 20 >> 1,
                    y + 40 * difficultyIndex,
                    font.stringWidth(difficultyNames[difficultyIndex]) + 25);
            return;
        }

        if (creditStage < 3) {
            g.drawImage(cgImages[creditStage], screenWidth / 2, 20, 17);
            // Story text is only visible from y 145 to screenHeight - 30. It starts at y 280 and
            // moves up as cursorCol grows, 22 px per line.
            g.setClip(0, 145, screenWidth, screenHeight - 175);
            g.setColor(16777215);
            for (int i = 0; i < creditLines.length; i++) {
                g.drawString(creditLines[i], screenWidth / 2, 280 + i * 22 - cursorCol, 17);
            }
        }

        // The clip is reset so the skip prompt at screenHeight - 22, below the text window, is not
        // cut off.
        ImageLoader.resetClip(g);
        g.setColor(16711680);
        // The prompt blinks, shown for 4 frames and hidden for 4.
        if (frameCounter / 4 % 2 == 0) {
            g.drawString("按0键跳过", screenWidth / 2, screenHeight - 22, 17);
        }
    }

    private void updateEvents() {
        if (!isTransition) {
            // Nothing happens until more than 30 frames have passed on this screen.
            if (frameCounter > 30) {
                if (dialogShown) {
                    dialogShown = false;
                    changeState(11);
                    // step back opposite to the hero's facing direction
                    if (hero.direction == 2) {
                        startMove(3, 1);
                    } else if (hero.direction == 3) {
                        startMove(2, 1);
                    } else if (hero.direction == 0) {
                        startMove(1, 1);
                    } else if (hero.direction == 1) {
                        startMove(0, 1);
                    }
                } else {
                    if (autoPlay) {
                        // Column 1 of the current eventTable row is the event code. Codes without
                        // a branch here still advance eventIndex.
                        if (eventTable[eventIndex][1] == 1) {
                            gameData.battle.counters[0]++;
                        } else if (eventTable[eventIndex][1] == 6) {
                            gameData.addUnit(1);
                            gameData.updateUnit(1, 3, 3);
                        } else if (eventTable[eventIndex][1] == 18) {
                            gameData.battle.unlocked = true;
                            gameData.battle.addGear(28, 10, 1);
                        } else if (eventTable[eventIndex][1] == 44) {
                            gameData.battle.addItem(0, 5);
                            gameData.hpBonus += 500;
                            gameData.battle.addItem(13, 1);
                        } else if (eventTable[eventIndex][1] == 53) {
                            gameData.battle.addItem(13, 1);
                        } else if (eventTable[eventIndex][1] == 56) {
                            gameData.speedBonus++;
                            gameData.magicBonus += 2;
                        } else if (eventTable[eventIndex][1] == 68) {
                            gameData.addUnit(2);
                            gameData.updateUnit(2, 15, 15);
                        } else if (eventTable[eventIndex][1] == 85) {
                            gameData.battle.addGear(43, 70, 1);
                        } else if (eventTable[eventIndex][1] == 110) {
                            gameData.battle.addItem(6, 1);
                        } else if (eventTable[eventIndex][1] == 119) {
                            gameData.battle.addGear(34, 70, 1);
                            gameData.magicBonus += 5;
                        } else if (eventTable[eventIndex][1] == 137) {
                            gameData.addUnit(3);
                            gameData.updateUnit(3, 32, 32);
                        } else if (eventTable[eventIndex][1] == 123) {
                            BattleState bs = gameData.battle;
                            int amount = 0;
                            // Only the row at index 14 of the item table is touched. A negative
                            // count there stops the scan unchanged.
                            int i = 14;

                            boolean b = false;
                            int i2 = 0;

                            if (bs.items != null) {
                                for (int i3 = 0; i3 < bs.items.length; i3++) {
                                    if (i3 == i) {
                                        if (bs.items[i3][1] < 0) {
                                            break;
                                        }
                                        bs.items[i3][1] -= amount;
                                        if (bs.items[i3][1] == 0) {
                                            b = true;
                                            i2 = i3;
                                        }
                                    }
                                }

                                // drop the emptied slot from the table
                                if (b) {
                                    if (bs.items.length > 1) {
                                        int[][] tempTable = new int[bs.items.length - 1][2];
                                        for (int i3 = 0; i3 < bs.items.length - 1; i3++) {
                                            if (i3 < i2) {
                                                for (int j = 0; j < tempTable[0].length; j++) {
                                                    tempTable[i3][j] = bs.items[i3][j];
                                                }
                                            } else {
                                                for (int j = 0; j < tempTable[0].length; j++) {
                                                    tempTable[i3][j] = bs.items[i3 + 1][j];
                                                }
                                            }
                                        }
                                        bs.items = null;
                                        bs.items = new int[tempTable.length][2];
                                        for (int i3 = 0; i3 < tempTable.length; i3++) {
                                            for (int j = 0; j < tempTable[0].length; j++) {
                                                bs.items[i3][j] = tempTable[i3][j];
                                            }
                                        }
                                    } else {
                                        bs.items = null;
                                    }
                                }
                            }
                        }

                        // eventIndex advances only in autoPlay, once per event applied.
                        eventIndex++;
                    }

                    // Screen 3 continues to state 4. Every other screen returns to state 11.
                    if (currentScreen == 3) {
                        changeState(4);
                    } else {
                        changeState(11);
                    }
                }
            }
        } else if (keyOk || keyFire) {
            resetKeys();
        }
    }

    protected final void hideNotify() {
        paused = true;
        // isIntro remembers that music was playing before it is switched off while the canvas is
        // hidden.
        if (musicOn) isIntro = true;
        musicOn = false;
    }

    protected final void showNotify() {
    }

}
