import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/*
 * Main game canvas. The frame loop steps the current screen every 50 ms and counts
 * 0.1-second ticks; the dialogue starter and advancer drive the text boxes.
 */
public final class GameCanvas extends Canvas implements Runnable {

    static boolean initialized = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2 = false;
    private String[] menuItems = null;
    private String[] aboutLines = null;
    private boolean musicOn;
    private int itemCursor;
    public int sceneId;
    private int currentLine;
    private String[] dialogLines;
    private int SAY;
    static int currentScreen = -1;
    private static int currentMode = -1;

    private static int frameCounter = 0;
    static boolean keyFire = false;
    static boolean keyCancel = false;
    static boolean keyOk = false;
    static boolean keyUp = false;
    static boolean keyDown = false;
    static boolean keyRight = false;
    private static boolean anyKeyPressed = false;
    private static boolean key0Pressed = false;
    static boolean on = false;
    static boolean active2 = false;

    private int actorCount;
    private static int effectCount;
    private Actor hero;
    private Actor[] actors;
    private Effect[] effects;
    static int difficultyIndex = 0;
    private Image logoImage;
    private static Image[] menuImages = null;
    private Image activeLeftPortrait;
    private Image activeRightPortrait;
    private Image frameImage;
    private Image arrowImage2;
    private Image headerImage;
    private Image bottomImage;
    private int dialogType;
    static int alpha = 0;
    private String[] creditLines;
    /**
     * -1 means difficulty selection; 0 to 2 are the intro pages.
     */
    private int creditStage;
    private int cursorCol;
    private static final String[] difficultyNames = {"简单", "普通", "困难"};
    private String[] menuItems2;
    private static boolean paused = false;
    private boolean creditsFinished;
    private boolean hasSave;
    /**
     * Two reveal counters for the two visible lines of a dialogue page.
     */
    private int[] keyBuffer;
    PartyManager gameData;
    private BattleCanvas dialog;
    int currentStep;
    private boolean dataLoaded;
    static boolean busy;
    private DialogPanel battleMenu;
    private ShopScreen hud;
    /**
     * 0 while a sub-panel is running and 1 once it asks to be closed.
     */
    public static int loadStage;
    private CharacterScreen battleManager;
    public Image backgroundImage;
    public Image backBuffer;
    public Image cursorImage;
    public Image[] heroFrames;
    public Image[] monsterSprites;
    public Image[] panelImages;
    public AnimatedSprite[] effectSprites;
    public Image arrowImage;
    public Image coinIcon;
    public Image footerImage;
    public Image jtImage;
    public Image hzImage;
    public Image cursorImage2;
    private int secondCounter;
    private boolean choiceYes;
    private boolean blockedA;
    private boolean autoPlay;
    private int eventIndex;
    private boolean flagB;
    private int[] effectParams;
    private int dialogId;
    private int dialogPos;
    private String[] dialogOptions;
    private String dialogTitle;
    Npc[] npcs;
    static int lastSaveTick;

    /**
     * Busy loop with two independent clocks: a 0.1-second tick counter and a 50 ms frame step. Any
     * exception thrown by a frame is swallowed, and the loop carries on with the next frame.
     */
    public final void run() {
        long lastFrameTime = 0L;
        long lSecondTimer = 0L;             // 每0.1秒计数一次的计时器
        while (true) {
            Thread.yield();
            try {
                if (System.currentTimeMillis() - lSecondTimer >= 100) {             // 每隔100毫秒
                    lSecondTimer = System.currentTimeMillis();      // 更新开始时间
                    secondCounter++;
                    // secondCounter stays in 0 to 999 and wraps every 100 s.
                    if (secondCounter > 999) {
                        secondCounter = 0;
                    }
                }

                if (System.currentTimeMillis() - lastFrameTime >= 50) {
                    lastFrameTime = System.currentTimeMillis();    // 更新当前时间
                    GameCanvas self2 = this;
                    if (!paused) {
                        GameCanvas self = self2;
                        switch (currentScreen) {
                            case 3:
                                // Screen 3 keeps its previous portraits for modes outside 0 to 4.
                                // Only mode 3 shows both images.
                                if (currentMode == 4) {
                                    self.activeLeftPortrait = null;
                                    self.activeRightPortrait = null;
                                }
                                if (currentMode == 0) {
                                    self.activeLeftPortrait = null;
                                    self.activeRightPortrait = null;
                                }
                                if (currentMode == 1) {
                                    self.activeLeftPortrait = null;
                                    self.activeRightPortrait = self.arrowImage2;
                                }
                                if (currentMode == 2) {
                                    self.activeLeftPortrait = null;
                                    self.activeRightPortrait = self.arrowImage2;
                                }
                                if (currentMode == 3) {
                                    self.activeLeftPortrait = self.frameImage;
                                    self.activeRightPortrait = self.arrowImage2;
                                }
                                break;
                            case 8:
                                // On screen 8, only the listed modes clear the portraits. Other
                                // modes, including dialogue mode 10, keep whatever was set before.
                                switch (currentMode) {
                                    case 11:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    case 12:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    case 13:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    case 14:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    case 15:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    case 17:
                                        self.activeLeftPortrait = null;
                                        self.activeRightPortrait = null;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                self.activeLeftPortrait = null;
                                self.activeRightPortrait = null;
                                break;
                        }
                        switch (currentScreen) {
                            case 44:
                                self = self2;
                                boolean flag = true;
                                self.playMusic(1);
                                // creditStage -1 means difficulty selection is active. Up and down
                                // wrap around the three names, and OK starts intro page 0.
                                if (self.creditStage == -1) {
                                    if (keyUp) {
                                        resetKeys();
                                        difficultyIndex--;
                                        if (difficultyIndex < 0) {
                                            difficultyIndex = difficultyNames.length - 1;
                                        }
                                    } else if (keyDown) {
                                        resetKeys();
                                        difficultyIndex++;
                                        if (difficultyIndex > difficultyNames.length - 1) {
                                            difficultyIndex = 0;
                                        }
                                    } else if (keyOk) {
                                        resetKeys();
                                        self.creditStage = 0;
                                    }
                                } else {
                                    // cursorCol counts frames of intro scrolling. A page lasts
                                    // creditLines.length * 22 + 80 frames, so 5 lines give 190
                                    // frames, about 9.5 s at 50 ms.
                                    self.cursorCol++;
                                    if (self.cursorCol > self.creditLines.length * 22 + 80) {
                                        self.cursorCol = 0;
                                        if (self.creditStage == 0) {       // 游戏开始时
                                            self.creditStage = 1;
                                            self.creditLines = ImageLoader.wrapText(TextTable.introTexts[self.creditStage], screenWidth - 32);
                                        } else if (self.creditStage == 1) {
                                            self.creditStage = 2;
                                            self.creditLines = ImageLoader.wrapText(TextTable.introTexts[self.creditStage], screenWidth - 32);
                                        } else if (self.creditStage == 2) {
                                            self.creditsFinished = flag;
                                            self.setScreen(7);
                                        }
                                    }
                                    // Key 0 skips straight to the next intro page, and the last
                                    // page ends the intro and moves to screen 7.
                                    if (key0Pressed) {
                                        resetKeys();
                                        self.cursorCol = 0;
                                        if (self.creditStage == 0) {
                                            self.creditStage = 1;
                                            self.creditLines = ImageLoader.wrapText(TextTable.introTexts[self.creditStage], screenWidth - 32);
                                        } else if (self.creditStage == 1) {
                                            self.creditStage = 2;
                                            self.creditLines = ImageLoader.wrapText(TextTable.introTexts[self.creditStage], screenWidth - 32);
                                        } else if (self.creditStage == 2) {
                                            self.creditsFinished = true;
                                            self.setScreen(7);
                                        }
                                    }
                                }
                                break;
                            case 46:
                                self.playMusic(2);

                                if (currentMode == 11) {
                                    self.dialog.update();
                                } else if (currentMode == 19) {
                                    self.updateSubScreen();
                                }
                                break;
                            case 45:
                                self.buildLevel();
                                break;
                            case 43:
                                self.initCgScreen();
                                break;
                            case 8:
                                self = self2;
                                self.playMusic(1);

                                switch (currentMode) {
                                    case 10:
                                        // Both dialogue and world updates are skipped while
                                        // paused2 is set, and startDialogue sets it.
                                        if (!paused2) {
                                            self.advanceDialogue();
                                            self.updateWorld();
                                        }
                                        break;
                                    case 31:
                                        // A loadStage handshake: the panel sets loadStage to 1
                                        // when it is done. On the next frame the panel is
                                        // disposed, and loadStage is reset to 0 first so the next
                                        // panel starts in its update phase.
                                        if (loadStage == 0) {
                                            self.battleMenu.update();
                                        } else if (loadStage == 1) {
                                            loadStage = 0;
                                            self.battleMenu.dispose();
                                            self.battleMenu = null;
                                            self.changeState(11);
                                        }
                                        break;
                                    case 30:
                                        if (loadStage == 0) {
                                            self.hud.update();
                                        } else if (loadStage == 1) {
                                            loadStage = 0;
                                            self.hud.dispose();
                                            self.hud = null;
                                            // Mode 30 returns to 11 by setting currentMode
                                            // directly, while mode 31 goes through
                                            // changeState(11).
                                            currentMode = 11;
                                        }
                                        break;
                                    case 11:
                                        self.updateWorld();
                                        break;
                                    case 12:
                                        self.battleManager.update();
                                        break;
                                    case 17:
                                        flag = true;
                                        // The choice cursor is clamped at both ends rather than
                                        // wrapped, unlike the menu cursor in mode 13.
                                        if (keyUp) {
                                            resetKeys();
                                            self.dialogPos--;
                                            if (self.dialogPos < 0) {
                                                self.dialogPos = 0;
                                            }
                                        }
                                        if (keyDown) {
                                            resetKeys();
                                            self.dialogPos++;
                                            if (self.dialogPos > self.dialogOptions.length - 1) {
                                                self.dialogPos = self.dialogOptions.length - 1;
                                            }
                                        }
                                        if (keyOk || keyFire) {
                                            resetKeys();

                                            switch (self.dialogId) {
                                                case 3:
                                                    if (self.dialogPos == 0) {
                                                        // Payment needs strictly more than 1000 at level 20
                                                        // or above, so exactly 1000 shows the
                                                        // not-enough-money message. Below level 20 the
                                                        // dialogue starts without charging.
                                                        if (self.gameData.hpBonus > 1000 && self.gameData.getLevel(0) >= 20) {
                                                            self.gameData.hpBonus -= 1000;
                                                            self.startDialogue(52, 1, 0);
                                                        } else if (self.gameData.getLevel(0) < 20) {
                                                            self.startDialogue(52, 1, 0);
                                                        } else {
                                                            self.showMessage("身上钱不够！");
                                                        }
                                                    } else {
                                                        flag = false;
                                                    }
                                                    break;
                                                case 0:
                                                    if (self.dialogPos == 0) {
                                                        self.gameData.battle.affection += 5;
                                                        self.showMessage("好感+5（信赖）");
                                                    } else if (self.dialogPos == 1) {
                                                        self.gameData.battle.affection += 2;
                                                        self.showMessage("好感+2（相识）");
                                                    }
                                                    break;
                                                case 1:
                                                    if (self.dialogPos == 0) {
                                                        // Paying exactly 100 is allowed, since the balance
                                                        // may reach 0. A payment advances eventIndex by 1,
                                                        // while refusing or being unable to pay advances it
                                                        // by 3.
                                                        if (self.gameData.hpBonus - 100 >= 0) {
                                                            self.gameData.hpBonus -= 100;
                                                            self.eventIndex++;
                                                        } else {
                                                            self.eventIndex += 3;
                                                        }
                                                    } else if (self.dialogPos == 1) {
                                                        self.eventIndex += 3;
                                                    }
                                                    flag = false;
                                                    break;
                                                case 2:
                                                    if (self.dialogPos == 0) {
                                                        self.eventIndex++;
                                                    } else if (self.dialogPos == 1) {
                                                        self.eventIndex += 2;
                                                    }
                                                    flag = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Clearing flag closes the choice box and returns to
                                            // mode 11. When flag stays true, this block leaves the
                                            // options and the mode as they are.
                                            if (!flag) {
                                                self.dialogOptions = null;
                                                self.dialogTitle = null;
                                                currentMode = 11;
                                            }
                                        }
                                        break;
                                    case 15:
                                        self.updateTasks();
                                        break;
                                    case 14:
                                        self.updateEvents();
                                        break;
                                    case 13:
                                        // dialogType 0 is the menu list. 1 is the music-toggle
                                        // notice, 2 is save confirmation and 3 is load
                                        // confirmation. 10 and 11 are result notices closed by any
                                        // key.
                                        if (self.dialogType == 0) {
                                            if (keyUp) {
                                                resetKeys();
                                                self.itemCursor--;
                                                if (self.itemCursor < 0) {
                                                    self.itemCursor = self.menuItems2.length - 1;
                                                }
                                            }
                                            if (keyDown) {
                                                resetKeys();
                                                self.itemCursor++;
                                                if (self.itemCursor > self.menuItems2.length - 1) {
                                                    self.itemCursor = 0;
                                                }
                                            }
                                            if (keyCancel) {
                                                resetKeys();
                                                self.changeState(11);
                                            }
                                            if (keyFire || keyOk) {
                                                resetKeys();
                                                switch (self.itemCursor) {
                                                    case 0:
                                                        self.changeState(11);
                                                        break;
                                                    case 1:
                                                        self.dialogType = 2;
                                                        break;
                                                    case 2:
                                                        self.dialogType = 3;
                                                        break;
                                                    case 3:
                                                        // lastSaveTick is set before changeState(19), so the
                                                        // value is already in place when mode 19 starts
                                                        // updating.
                                                        lastSaveTick = 2;
                                                        self.changeState(19);
                                                        break;
                                                    case 4:
                                                        self.currentStep = 13;
                                                        lastSaveTick = 5;
                                                        self.changeState(19);
                                                        break;
                                                    case 5:
                                                        lastSaveTick = 0;
                                                        self.changeState(19);
                                                        break;
                                                    case 6:
                                                        lastSaveTick = 6;
                                                        self.changeState(19);
                                                        break;
                                                    case 7:
                                                        if (self.musicOn) {
                                                            self.musicOn = false;
                                                        } else {
                                                            self.musicOn = true;
                                                        }
                                                        self.dialogType = 1;
                                                        break;
                                                    case 8:
                                                        self.setScreen(2);
                                                        break;
                                                }
                                            }
                                        } else {
                                            if (self.dialogType == 1) {
                                                // Non-short-circuit OR gives the same result as ||
                                                // here because both operands are plain booleans.
                                                if (keyOk | keyFire) {
                                                    resetKeys();
                                                    self.dialogType = 0;
                                                }
                                            } else if (self.dialogType == 2) {
                                                if (keyFire) {
                                                    resetKeys();
                                                    // The game is saved before the settings, and the
                                                    // saved notice only appears after both calls return.
                                                    self.saveGame();
                                                    self.saveSettings();
                                                    self.dialogType = 10;
                                                } else if (keyCancel) {
                                                    resetKeys();
                                                    self.dialogType = 0;
                                                }
                                            } else if (self.dialogType == 3) {
                                                if (keyFire) {
                                                    resetKeys();
                                                    if (self.hasSave) {
                                                        // Load order: game data, then role data, then
                                                        // quests, then game preparation and the level index,
                                                        // and only then the switch to the map screen.
                                                        self.loadGame();
                                                        self.loadRoleData();
                                                        self.rebuildQuests();
                                                        self.prepareGame();
                                                        self.buildLevelIndex();
                                                        self.setScreen(7);
                                                    } else {
                                                        self.dialogType = 11;
                                                    }
                                                } else if (keyCancel) {
                                                    resetKeys();
                                                    self.dialogType = 0;
                                                }
                                            } else if (self.dialogType == 10 || self.dialogType == 11) {
                                                if (anyKeyPressed) {
                                                    resetKeys();
                                                    self.dialogType = 0;
                                                }
                                            }
                                        }
                                        break;
                                    case 16:
                                        self.cursorCol+=1;
                                        // Story pages stay up longer than intro pages (+280
                                        // instead of +80). For example, 5 lines give 390 frames,
                                        // about 19.5 s.
                                        if (self.cursorCol > self.creditLines.length * 22 + 280) {
                                            self.cursorCol = 0;
                                            self.advanceStory();
                                        }
                                        if (key0Pressed) {
                                            resetKeys();
                                            self.advanceStory();
                                        }
                                        break;
                                    case 19:
                                        self.updateSubScreen();
                                        break;
                                }
                                break;
                            case 7:
                                self.loadMap();
                                break;
                            case 3:
                                self.updateMenu();
                                break;
                            case 2:
                                self = self2;
                                // Entering the loading screen drops every effect and actor and
                                // zeroes both counts, so nothing from the previous session
                                // survives into the menu.
                                self.dataLoaded = false;
                                self.requestRepaint();
                                for (int idx = 0; idx < self.effects.length; ) {
                                    self.effects[idx++] = null;
                                }
                                effectCount = 0;
                                for (int idx = 0; idx < self.actors.length; ) {
                                    self.actors[idx++] = null;
                                }
                                self.actorCount = 0;
                                self.requestRepaint();
                                // Menu images are reloaded on every visit. The cursor, hero
                                // frames, panels and hz image are loaded only once because of
                                // their null checks.
                                menuImages = new Image[4];

                                // 载入主菜单图片（m0,m1,m2,m3）
                                menuImages[0] = ImageLoader.loadImage("/menu/m0.png");
                                for (int idx = 1; idx < menuImages.length; idx++) {
                                    menuImages[idx] = ImageLoader.loadImage("/menu/m" + idx + ".png");
                                }
                                self.requestRepaint();
                                self.requestRepaint();

                                if (self.cursorImage2 == null) {
                                    self.cursorImage2 = ImageLoader.loadImage("/ui/sjgb.png");
                                }
                                self.requestRepaint();
                                self.requestRepaint();
                                self.requestRepaint();
                                self.menuItems = ImageLoader.wrapText(TextTable.menuTexts[0], screenWidth - 60);
                                self.aboutLines = ImageLoader.wrapText("某某工作室开发\n某某游戏发行\n邮箱：support@studio.example\n电话：0000000000", screenWidth - 30);
                                self.requestRepaint();

                                if (self.heroFrames == null) {
                                    self.heroFrames = new Image[3];
                                    for (int idx = 0; idx < self.heroFrames.length; ) {
                                        // Java evaluates the left-hand array index before the
                                        // right side, so slot idx receives file bj + idx before
                                        // idx is incremented.
                                        self.heroFrames[idx] = ImageLoader.loadImage("/ui/bj" + (idx++) + ".png");
                                    }
                                }
                                self.requestRepaint();

                                if (self.panelImages == null) {
                                    self.panelImages = new Image[3];
                                    for (int idx = 0; idx < self.panelImages.length; ) {
                                        self.panelImages[idx] = ImageLoader.loadImage("/ui/dk" + (idx++) + ".png");
                                    }
                                }
                                self.requestRepaint();

                                if (self.hzImage == null) {
                                    self.hzImage = ImageLoader.loadImage("/ui/jt2.png");
                                }
                                self.setScreen(3);
                                break;
                            case 1:
                                self = self2;
                                // Fire starts with music on and cancel starts with it off. Both go
                                // to the loading screen, and the loading images are loaded only
                                // once.
                                if (keyFire) {
                                    resetKeys();    // 重置键代码
                                    musicOn = true;
                                    self.setScreen(2);
                                    if (self.headerImage == null) {
                                        self.headerImage = ImageLoader.loadImage("/other/load.png");
                                    }
                                    if (self.bottomImage == null) {
                                        self.bottomImage = ImageLoader.loadImage("/other/load1.png");
                                    }
                                }
                                if (keyCancel) {
                                    resetKeys();
                                    musicOn = false;
                                    self.setScreen(2);
                                    if (self.headerImage == null) {
                                        self.headerImage = ImageLoader.loadImage("/other/load.png");
                                    }
                                    if (self.bottomImage == null) {
                                        self.bottomImage = ImageLoader.loadImage("/other/load1.png");
                                    }
                                }
                                break;
                            case 0:
                                self = self2;
                                // At 50 ms per frame, the logo loads about 1 s in and screen 1
                                // follows after frame 40, about 2 s in.
                                if (frameCounter == 20) {
                                    self.logoImage = ImageLoader.loadImage("/logo1.png");
                                }
                                if (frameCounter > 40) {
                                    self.setScreen(1);
                                }
                                break;
                            case 47:
                                self.onDialogClosed();
                                break;
                        }
                    } else {
                        // While paused, no screen logic runs and only music state 0 is requested.
                        self2.playMusic(0);
                    }
                    // Every frame repaints, except on screen 8 in mode 11. There it repaints and
                    // blocks in serviceRepaints until painting finishes, and only when autoPlay is
                    // off.
                    if ((currentScreen == 8 && currentMode != 11) || currentScreen != 8) {
                        this.repaint();
                    } else {
                        if (!autoPlay) {
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }

                    // frameCounter wraps from 999 to 0. Code that compares it against a frame
                    // number must expect this wrap.
                    if (++frameCounter > 999) {
                        frameCounter = 0;
                    }
                }
            } catch (Exception ex0) {
            }
        }
    }

    private void startDialogue(int dialogKey, int index, int arg) {
        // Ignored while a dialogue is already running (mode 10), so a second request never
        // replaces the open text box.
        if (currentMode != 10) {

            blockedA = true;
            // Index 0 counts the revealed characters of the page's first line, and index 1 counts
            // those of its second line.
            keyBuffer = new int[2];
            keyBuffer[0] = 0;
            keyBuffer[1] = 0;
            dialogLines = null;
            SAY = dialogKey;
            // Speakers 1 to 3 set their effect sprite to the given state, and speaker 4 always
            // uses state 1. advanceDialogue animates the same sprite for keys 1 to 4.
            if (SAY == 1 || SAY == 2 || SAY == 3) {
                effectSprites[SAY - 1].setState(arg);
            } else if (SAY == 4) {
                effectSprites[SAY - 1].setState(1);
            }

            try {
                if (dialogKey == 49) {
                    dialogLines = ImageLoader.wrapText(TextTable.eventTexts[0], screenWidth - 48);
                } else if (dialogKey == 50) {
                    dialogLines = ImageLoader.wrapText(TextTable.eventTexts[1], screenWidth - 48);
                } else if (dialogKey == 51) {
                    dialogLines = ImageLoader.wrapText(TextTable.eventTexts[2], screenWidth - 48);
                } else if (dialogKey == 52) {
                    // In choice mode the text comes from eventTexts[index + 3], and only index 0
                    // counts as a yes. Outside choice mode, entry index is read from the key's
                    // .say file.
                    if (hero.choiceMode) {
                        if (index == 0) {
                            choiceYes = true;
                        } else {
                            choiceYes = false;
                        }
                        dialogLines = ImageLoader.wrapText(TextTable.eventTexts[index + 3], screenWidth - 48);
                    } else {
                        dialogLines = ImageLoader.wrapText(ImageLoader.readText("/say/" + dialogKey + ".say", index), screenWidth - 48);
                    }
                } else if (dialogKey == 53) {
                    dialogLines = ImageLoader.wrapText(ImageLoader.readText("/say/" + dialogKey + ".say", index), screenWidth - 48);
                } else if (!autoPlay) {
                    if (dialogKey == 8) {
                        dialogLines = ImageLoader.wrapText("今天天气不错，挺风和日丽的，今天下午有没有课，哈哈！", screenWidth - 48);
                    } else if (dialogKey == 6) {
                        dialogLines = ImageLoader.wrapText("不要到处乱跑，记得准时回家。", screenWidth - 48);
                    } else if (dialogKey == 14) {
                        dialogLines = ImageLoader.wrapText("读书难，读好书更难！学海无涯啊！", screenWidth - 48);
                    } else if (dialogKey == 26) {
                        dialogLines = ImageLoader.wrapText("大哥，小弟不能跟随，一路小心啊。", screenWidth - 48);
                    }
                } else {
                    dialogLines = ImageLoader.wrapText(ImageLoader.readText("/say/" + dialogKey + ".say", index), screenWidth - 48);
                }
            } catch (Exception e) {
                // A single empty line keeps advanceDialogue's indexing valid when reading or
                // wrapping the text fails.
                dialogLines = new String[1];
                dialogLines[0] = "";
            }
            // Resetting frameCounter also restarts the wrap-around frame count that other screens
            // compare against.
            frameCounter = 0;
            currentLine = 0;
            paused2 = true;
            changeState(10);
        }
    }

    private void advanceDialogue() {
        try {
            if (SAY > 0 && SAY < 5) {
                effectSprites[SAY - 1].animate();
            }
            // Typewriter reveal runs one character per frame on the first line, then on the second
            // line once the first is full. A 12-character line takes 12 frames, about 0.6 s.
            if (keyBuffer[0] < dialogLines[currentLine].length()) {
                keyBuffer[0]++;
            } else {
                keyBuffer[0] = dialogLines[currentLine].length();
                if (dialogLines.length > currentLine + 1) {
                    if (keyBuffer[0] == dialogLines[currentLine].length()) {
                        if (keyBuffer[1] < dialogLines[currentLine + 1].length()) {
                            keyBuffer[1]++;
                        } else {
                            keyBuffer[1] = dialogLines[currentLine + 1].length();
                        }
                    }
                }
            }
            // True when the page's second line is the last line, or when there is no second line.
            // With 4 lines the pages start at 0 and 2, and at currentLine 2 the test is 3 >= 3.
            // With 1 line it is 1 >= 0, so the box closes on the first page.
            if (currentLine + 1 >= dialogLines.length - 1) {
                if (keyOk || keyFire) {
                    resetKeys();
                    // A confirm press while text is still revealing only completes the page. A
                    // later press moves on to the next page or closes the box.
                    if ((keyBuffer[0] < dialogLines[currentLine].length()) || (dialogLines.length > currentLine + 1
                            && keyBuffer[1] < dialogLines[currentLine + 1].length())) {
                        keyBuffer[0] = dialogLines[currentLine].length();
                        if (dialogLines.length > currentLine + 1) {
                            keyBuffer[1] = dialogLines[currentLine + 1].length();
                        }
                    } else {
                        // Reset everything before routing, so the next startDialogue starts from a
                        // clean two-line page.
                        frameCounter = 0;
                        currentLine = 0;
                        keyBuffer[0] = 0;
                        keyBuffer[1] = 0;
                        for (int idx = 0; idx < actorCount; idx++) {
                            if (actors[idx] != null) {
                                actors[idx].talking = false;
                            }
                        }
                        blockedA = false;
                        if (autoPlay) {
                            eventIndex++;
                        }
                        // The speaker key decides where control goes after the box closes. 53 goes
                        // to mode 31, 49 to 51 go to mode 30, and 52 in choice mode either opens
                        // dialog 3 or refreshes every party member's stats. Everything else
                        // returns to mode 11.
                        if (SAY == 53) {
                            changeState(31);
                        } else if (SAY == 51 || SAY == 50 || SAY == 49) {
                            changeState(30);
                        } else {
                            if (SAY == 52) {
                                if (hero.choiceMode) {
                                    if (choiceYes) {
                                        setDialog(3);
                                    } else {
                                        for (int idx = 0; idx < gameData.partyMembers.length; ) {
                                            gameData.refreshStats(gameData.partyMembers[idx++]);
                                        }
                                        flagB = true;
                                        effectParams[0] = 17;
                                        changeState(11);
                                    }
                                } else {
                                    changeState(11);
                                }
                            } else {
                                changeState(11);
                            }
                        }
                    }
                }
            } else if (keyOk || keyFire) {
                resetKeys();
                if (keyBuffer[0] < dialogLines[currentLine].length()
                        || (dialogLines.length > currentLine + 1 && keyBuffer[1] < dialogLines[currentLine
                        + 1].length())) {
                    keyBuffer[0] = dialogLines[currentLine].length();
                    if (dialogLines.length > currentLine + 1) {
                        keyBuffer[1] = dialogLines[currentLine + 1].length();
                    }
                } else {
                    // Pages are two lines, so advancing skips both lines that were shown.
                    currentLine += 2;
                    keyBuffer[0] = 0;
                    keyBuffer[1] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
