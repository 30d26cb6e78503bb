import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas: runs scripted cutscenes from eventTable, switches screen states, draws dialog boxes
 * and credits, tracks quests and stores role settings.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    static boolean initialized = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2 = false;
    private int menuCursor;
    public int sceneId;
    private static int currentMode = -1;
    private static int frameCounter = 0;
    static boolean keyOk = false;
    static boolean keyRight = false;
    static boolean audioOn = false;
    static boolean active2 = false;
    private int actorCount;
    private Actor hero;
    private Actor[] actors;
    public static Font font;
    public static int charWidth = 0;
    static int difficultyIndex = 0;
    private boolean dimScreen;
    private int dialogType;
    private String[] creditLines;
    private int cursorCol;
    private int difficulty;
    private boolean groupFlag;
    private int tileSize;
    PartyManager gameData;
    private boolean cutscene;
    private boolean dataLoaded;
    private int deathCount;
    private DialogPanel battleMenu;
    private ShopScreen hud;
    public static int loadStage;
    private CharacterScreen battleManager;
    public Image backgroundImage;
    public Image cursorImage;
    public Image[] heroFrames;
    public Image[] panelImages;
    public Image[] effectFrames;
    public AnimatedSprite[] effectSprites;
    public Image[] characterImages;
    public Image[] armorIcons;
    public Image arrowImage;
    public Image coinIcon;
    public Image footerImage;
    public Image background;
    public Image[] auxImages;
    public Image highlightImage;
    private Image jingsImage;
    int defaultState;
    boolean active;
    private EventScript camera;
    private int heldItem;
    private int rotation;
    /**
     * Script rows of four ints. eventIndex is the current row.
     */
    private int[][] eventTable;
    private boolean isTransition;
    private boolean animating;
    private boolean blockedB;
    private boolean autoPlay;
    private int eventIndex;
    private boolean isScrolling;
    private int moveTargetX;
    private int moveTargetY;
    private String[] dialogLines2;
    private String currentText;
    private int effectFrame;
    private boolean flagB;
    public int chapter;
    private int battleId;
    private int dialogId;
    private int dialogPos;
    private String[] dialogOptions;
    private String dialogTitle;
    Npc[] npcs;
    /**
     * Column 0 is the count changed by mode 4 of handleAction, and column 2 holds the npc value
     * saved by rebuildQuests.
     */
    private int[][] choiceTable;
    /**
     * Rows of {itemId, value}, grown by updateProgress.
     */
    public int[][] progressMap;
    public int attackMode;
    public int defenseMode;
    /**
     * Stored together with defenseMode and attackMode by saveRoleData.
     */
    private static int[] priceTable;
    
    /**
     * Resets actors and counters, then loads cartoon<cartoonId> into eventTable and starts it in
     * autoPlay with blockedB cleared, so handleAction may advance chapter afterwards.
     */
    private void loadCartoonScript(int cartoonId) {
        int i;
        this.dimScreen = true;
        this.clearMoveState();
        this.groupFlag = false;
        for (i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null) continue;
            this.actors[i].stateA = 0;
            this.actors[i].stateB = 0;
            this.actors[i].waiting = false;
            this.actors[i].counterA = 0;
            this.actors[i].counterB = 0;
            this.actors[i].moving = false;
            this.actors[i].paused = false;
        }
        this.resetCounters();
        try {
            boolean valueFlag;
            StringBuffer value;
            byte[] readByte;
            boolean inBody;
            boolean inHeader;
            // File layout after the shift below is "<N>" for the row count, then N rows of
            // "~a,b,c,d|". For example "<2>~1,2,3,4|~5,6,7,8|" yields eventTable
            // {{1,2,3,4},{5,6,7,8}}.
            InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append("/cartoon/cartoon").append(cartoonId).append(".cartoon").toString());
            int available = in.available();
            valueFlag = false;
            inHeader = false;
            inBody = false;
            value = new StringBuffer();
            readByte = new byte[1];
            int numRows = 0;
            int numCols = 0;
            int row = 0;
            for (i = 0; i < available; ++i) {
                in.read(readByte);
                // script bytes are stored shifted by 10
                readByte[0] -= 10;
                // This test runs before the header append and clears readByte, so ">" never joins
                // the count text.
                if (new String(readByte).equals(">")) {
                    inHeader = false;
                    inBody = true;
                    try {
                        // If the count text is not a number, row keeps its earlier value (0 on the
                        // first header) and the table gets that many rows.
                        row = Integer.parseInt(value.toString());
                    }
                    catch (Exception exception) {}
                    this.eventTable = new int[row][4];
                    value = new StringBuffer();
                    readByte = new byte[1];
                }
                if (inHeader) {
                    value.append(new String(readByte));
                    readByte = new byte[1];
                }
                // This test comes after the header append and clears readByte, so "<" itself is
                // not part of the count.
                if (new String(readByte).equals("<")) {
                    inHeader = true;
                    value = new StringBuffer();
                    readByte = new byte[1];
                }
                if (!inBody) continue;
                if (new String(readByte).equals("|")) {
                    valueFlag = false;
                    // The last value of a row has no trailing comma. "|" stores it in the column
                    // after the last comma, so a four-value row fills columns 0 to 3. Parsing
                    // stops at the N-th "|" and later bytes are ignored.
                    this.eventTable[numRows][numCols] = Integer.parseInt(value.toString());
                    value = new StringBuffer();
                    numCols = 0;
                    if (numRows < row - 1) {
                        ++numRows;
                    }
                    else break;
                }
                // "|" above clears valueFlag before this test, and "~" sets it only below, so
                // neither marker is appended to a value.
                if (valueFlag) {
                    if (new String(readByte).equals(",")) {
                        this.eventTable[numRows][numCols++] = Integer.parseInt(value.toString());
                        value = new StringBuffer();
                    } else {
                        value.append(new String(readByte));
                    }
                }
                if (new String(readByte).equals("~")) {
                    valueFlag = true;
                    numCols = 0;
                    value = new StringBuffer();
                }
                readByte = new byte[1];
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.autoPlay = true;
        this.blockedB = false;
        this.eventIndex = 0;
        resetKeys();
    }
    
    /**
     * Copies the first four entries of every script row into a fresh eventTable, so each row needs
     * at least four values. blockedB stays true until handleAction ends, which stops that call
     * from advancing chapter.
     */
    private void applyScript(int[][] script) {
        this.dimScreen = false;
        this.clearMoveState();
        this.groupFlag = false;
        this.blockedB = true;
        this.resetCounters();
        GameCanvas canvas = this;
        canvas.eventTable = new int[script.length][4];
        for (int i = 0; i < canvas.eventTable.length; ++i) {
            for (int j = 0; j < canvas.eventTable[i].length; ++j) {
                canvas.eventTable[i][j] = script[i][j];
            }
        }
        this.autoPlay = true;
        this.eventIndex = 0;
        resetKeys();
    }
    
    /**
     * Ends the running script. Mode 0 cancels, 1 and 2 finish with chapter steps, 3 chains into
     * the next cartoon for listed chapters, 4 applies a quest change from the current event row,
     * and 5 only finishes. Actors with typeId 88 are disabled first in every mode, and mode 0 then
     * gives every actor its defaultEnabled.
     */
    private void handleAction(int mode) {
        int i;
        this.isTransition = false;
        this.resetDialogState();
        for (i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null || this.actors[i].typeId != 88) continue;
            this.actors[i].enabled = false;
        }
        if (mode == 0) {
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
            for (i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null) continue;
                this.actors[i].enabled = this.actors[i].defaultEnabled;
            }
        }
        else if (mode == 1) {
            this.finishScript();
            this.animating = false;
            this.groupFlag = false;
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
            if (!this.blockedB) {
                // Chapter 6 jumps straight to 9, and every other chapter moves up by one.
                if (this.chapter == 6) {
                    this.chapter += 3;
                } else {
                    ++this.chapter;
                }
            }
            this.setScreen(7);
        }
        else if (mode == 2) {
            this.animating = false;
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
            if (this.chapter == 1) {
                this.gameData.updateUnit(0, 50, 0);
                this.gameData.resetSlots(0, true);
                this.gameData.refreshStats(0);
                this.gameData.battle.statusFlags[0] = 7;
            }
            else if (this.chapter == 4) {
                this.gameData.equip(0, 0, 36, 0);
                this.gameData.equip(0, 1, 0, 0);
                this.gameData.equip(0, 2, 9, 0);
                this.gameData.equip(0, 3, 18, 0);
                this.gameData.equip(0, 4, 27, 0);
                this.gameData.refreshStats(0);
            }
            this.finishScript();
            this.dataLoaded = true;
            if (!this.blockedB) {
                ++this.chapter;
                // deathCount takes the chapter number after the increment.
                this.deathCount = this.chapter;
            }
            this.cutscene = true;
        }
        else if (mode == 3) {
            for (i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null || this.actors[i].typeId != 88) continue;
                this.actors[i].enabled = false;
            }
            this.groupFlag = false;
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
            // Each listed chapter moves up by one, loads the cartoon for the new number and
            // returns early. Chapter 37 loads without entering a scene, 54 goes to screen 2
            // without advancing, and any other chapter gets only the resets above.
            if (!this.blockedB) {
                if (this.chapter == 0) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(0, 8, 6);
                    return;
                }
                if (this.chapter == 1) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(1, 8, 6);
                    return;
                }
                if (this.chapter == 2) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(7, 8, 6);
                    return;
                }
                if (this.chapter == 21) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(13, 8, 6);
                    return;
                }
                if (this.chapter == 24) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(16, 8, 6);
                    return;
                }
                if (this.chapter == 28) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(19, 8, 6);
                    return;
                }
                if (this.chapter == 34) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(38, 8, 6);
                    return;
                }
                if (this.chapter == 37) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    return;
                }
                if (this.chapter == 44) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(27, 8, 6);
                    return;
                }
                if (this.chapter == 53) {
                    ++this.chapter;
                    this.animating = false;
                    this.difficulty = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(46, 8, 6);
                    return;
                }
                if (this.chapter == 54) {
                    this.animating = false;
                    this.difficulty = 1;
                    this.setScreen(2);
                    return;
                }
            }
        }
        else if (mode == 4) {
            // Column 2 of the current event row picks the choiceTable row and npc. Column 3 picks
            // the change: 0 adds one, 2 resets to the npc's baseValue. These reads need eventIndex
            // valid, so they come before it is zeroed below.
            if (this.eventTable[this.eventIndex][3] == 0) {
                int[] arrn = this.choiceTable[this.eventTable[this.eventIndex][2]];
                arrn[0] = arrn[0] + 1;
                this.updateProgress(this.eventTable[this.eventIndex][2], this.choiceTable[this.eventTable[this.eventIndex][2]][0]);
            } else if (this.eventTable[this.eventIndex][3] == 2) {
                this.choiceTable[this.eventTable[this.eventIndex][2]][0] = this.npcs[this.eventTable[this.eventIndex][2]].baseValue;
                this.updateProgress(this.eventTable[this.eventIndex][2], this.choiceTable[this.eventTable[this.eventIndex][2]][0]);
            }
            this.rebuildQuests();
            // These checks run after rebuildQuests has replaced npcs.
            if (this.eventTable[this.eventIndex][3] == 0 && this.eventTable[this.eventIndex][2] == 1) {
                this.dataLoaded = true;
                this.cutscene = true;
                this.deathCount = 0;
            }
            if (this.eventTable[this.eventIndex][3] == 1 && this.eventTable[this.eventIndex][2] == 2) {
                this.dataLoaded = true;
                this.cutscene = true;
                this.deathCount = 1;
            }
            this.animating = false;
            this.groupFlag = false;
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
            this.finishScript();
        }
        else if (mode == 5) {
            this.finishScript();
            this.animating = false;
            this.groupFlag = false;
            this.autoPlay = false;
            paused2 = false;
            this.eventIndex = 0;
        }
        // Mode 3 returns early on its chain steps, but blockedB is already false on that path.
        this.blockedB = false;
    }
    
    /**
     * Restores the hero step of 4 that selectActorType raised to 16.
     */
    private void clearSelection() {
        this.isScrolling = false;
        this.moveTargetX = 0;
        this.moveTargetY = 0;
        this.hero.stepX = 4;
        this.hero.stepY = 4;
    }
    
    /**
     * Points the move target at the first actor of typeId, in tiles: posX 100 with tileSize 16
     * gives 6. If none matches, the targets keep their old values. Does nothing while already
     * scrolling.
     */
    private void selectActorType(int typeId) {
        if (!this.isScrolling) {
            for (int i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null || this.actors[i].typeId != typeId) continue;
                this.moveTargetX = this.actors[i].posX / this.tileSize;
                this.moveTargetY = this.actors[i].posY / this.tileSize;
                break;
            }
            this.isScrolling = true;
            this.hero.stepX = 16;
            this.hero.stepY = 16;
            paused2 = true;
            return;
        }
    }
    
    /**
     * frameCounter restarts on every switch. currentMode is set last, after the case work.
     */
    public final void changeState(int state) {
        int i;
        frameCounter = 0;
        switch (state) {
            case 11: {
                if (this.battleManager != null) {
                    this.battleManager = null;
                }
                paused2 = false;
                break;
            }
            case 12: {
                this.battleManager = new CharacterScreen(this);
                break;
            }
            case 31: {
                this.battleMenu = new DialogPanel(this, this.panelImages, this.jingsImage);
                break;
            }
            case 18: {
                this.dialogLines2 = null;
                if (this.currentText != null) {
                    // Wrapped to screenWidth - 96 (144 px at width 240). currentText is then
                    // cleared, so each text is shown once.
                    this.dialogLines2 = ImageLoader.wrapLines(this.currentText, GameCanvas.screenWidth - 96);
                }
                this.currentText = null;
                break;
            }
            case 13: {
                this.hasSavedGame();
                this.dialogType = 0;
                this.menuCursor = 0;
                break;
            }
            case 14: {
                // Panel and frame images load only once and are then kept.
                if (this.panelImages == null) {
                    this.panelImages = new Image[3];
                    for (i = 0; i < this.panelImages.length; ++i) {
                        this.panelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/ui/dk").append(i).append(".png").toString());
                    }
                }
                if (this.heroFrames == null) {
                    this.heroFrames = new Image[3];
                    for (i = 0; i < this.heroFrames.length; ++i) {
                        this.heroFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/ui/bj").append(i).append(".png").toString());
                    }
                }
                this.dialogLines2 = null;
                if (this.currentText != null) {
                    this.dialogLines2 = ImageLoader.wrapLines(this.currentText, GameCanvas.screenWidth - 96);
                }
                this.currentText = null;
                paused2 = false;
                break;
            }
            case 15: {
                this.rotation = 0;
                this.camera = null;
                this.camera = new EventScript(this.heldItem);
                break;
            }
            case 16: {
                this.cursorCol = 0;
                this.creditLines = null;
                // Story text comes from the file for battleId, wrapped to screenWidth - 20.
                // cursorCol is the scroll offset and restarts at 0.
                this.creditLines = ImageLoader.wrapLines(ImageLoader.loadTextFile(new StringBuffer().append("/say/story").append(this.battleId).append(".say").toString(), 0), GameCanvas.screenWidth - 20);
                paused2 = false;
                break;
            }
            case 30: {
                loadStage = 0;
                // Needs hero to be set.
                this.hud = new ShopScreen(this, this.panelImages, this.highlightImage, this.hero.mapData);
                break;
            }
            case 17: {
                paused2 = false;
                break;
            }
            case 19: {
                paused2 = false;
            }
        }
        currentMode = state;
    }
    
    private void moveActorsOfType(int typeId, int posX, int posY) {
        for (int i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null || this.actors[i].typeId != typeId) continue;
            this.actors[i].posX = posX;
            this.actors[i].posY = posY;
        }
        // In a running script this step completes at once by moving to the next event.
        if (this.autoPlay) {
            ++this.eventIndex;
        }
    }
    
    /**
     * Ids 0 to 3 set two options. Any other id leaves dialogOptions null before changeState(17).
     */
    private void setDialog(int id) {
        this.dialogId = id;
        this.dialogPos = 0;
        this.dialogOptions = null;
        this.dialogTitle = null;
        switch (id) {
            case 0: {
                this.dialogTitle = null;
                this.dialogOptions = new String[2];
                this.dialogOptions[0] = "\u4f60\u4eec\u505a\u4ec0\u4e48\uff1f\u5feb\u4f4f\u624b\uff01";
                this.dialogOptions[1] = "\u7b49\u7b49\uff0c\u6211\u9a6c\u4e0a\u627e\u5148\u751f\u6765\u3002";
                break;
            }
            case 1: {
                this.dialogTitle = null;
                this.dialogOptions = new String[2];
                this.dialogOptions[0] = "\u5927\u7237\u9976\u547d";
                this.dialogOptions[1] = "\u7eb3\u547d\u6765";
                break;
            }
            case 2: {
                this.dialogTitle = null;
                this.dialogOptions = new String[2];
                this.dialogOptions[0] = "\u522b\u5440";
                this.dialogOptions[1] = "\u8c01\u6015\u8c01";
                break;
            }
            case 3: {
                this.dialogTitle = null;
                this.dialogOptions = new String[2];
                this.dialogOptions[0] = "\u6211\u8981\u4f4f\u5e97";
                this.dialogOptions[1] = "\u6ca1\u4e8b\uff0c\u6211\u5c31\u770b\u770b";
                break;
            }
        }
        this.changeState(17);
    }
    
    private void resetDialogState() {
        this.effectFrame = 0;
        this.flagB = false;
    }
    
    /**
     * Credits scroll upward: line i sits at 280 + 22*i - cursorCol, clipped to y 20..280. With
     * cursorCol 300, line 0 is at -20 and hidden, and line 10 is at 200. Throws when creditLines
     * was never loaded.
     */
    private void drawSubtitles(Graphics graphics) {
        if (this.creditLines == null) {
            throw new NullPointerException("\u5b57\u5e55\u6ca1\u6709\u52a0\u8f7d\u8fdb\u6765");
        }
        ImageLoader.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setClip(0, 20, GameCanvas.screenWidth, 260);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < this.creditLines.length; ++i) {
            graphics.drawString(this.creditLines[i], GameCanvas.screenWidth / 2, 280 + i * 22 - this.cursorCol, 17);
        }
        ImageLoader.resetClip(graphics);
        graphics.setColor(0xFF0000);
        // Blinks the skip prompt: four frames on, four off.
        if (frameCounter / 4 % 2 == 0) {
            graphics.drawString("\u63090\u952e\u8df3\u8fc7", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 22, 17);
        }
    }
    
    /**
     * battleId 0 resets script state, then falls into case 3. Ids 1 and 2 move to the next event
     * and set currentMode directly, so changeState's work and its frameCounter reset are skipped.
     * Other ids do nothing.
     */
    private void advanceStory() {
        switch (this.battleId) {
            case 0: {
                this.groupFlag = false;
                this.autoPlay = false;
                paused2 = false;
                this.eventIndex = 0;
                this.animating = false;
                this.difficulty = 1;
            }
            // falls through
            case 3: {
                this.setScreen(2);
                break;
            }
            case 1: 
            case 2: {
                this.resetDialogState();
                ++this.eventIndex;
                currentMode = 11;
                return;
            }
        }
    }
    
    /**
     * Width comes from the last option's length plus two characters, so that option should be the
     * longest: 6 characters at charWidth 12 give 96 px. Height is 25 px per row plus 30, plus 25
     * with a title or 10 without. cols must not exceed dialogStrings.length, and chosenIndex must
     * be below it. With cols 2, a title and height 320: th is 80, text starts at y 125 and the box
     * at y 108.
     */
    public final void drawChoiceBox(Graphics g, Image image1, Image[] panelImages, int cols, int chosenIndex, String titleString, String[] dialogStrings) {
        int tw = (dialogStrings[dialogStrings.length - 1].length() + 2) * charWidth;
        int th = cols * 25 + 30;
        int centerY = screenHeight / 2 - th / 2;
        int textOffsetY = centerY + 5;
        int boxHeight = 10;
        if (titleString != null) {
            boxHeight = 25;
        }
        int totalHeight = th + boxHeight;
        if (image1 != null) {
            GameCanvas.fillTiled(g, image1, screenWidth / 2 - tw / 2, screenHeight / 2 - totalHeight / 2, tw, totalHeight);
        }
        GameCanvas.drawFramedPanel(g, panelImages, screenWidth / 2 - tw / 2, screenHeight / 2 - totalHeight / 2, tw, totalHeight);
        ImageLoader.drawOutlinedText(g, dialogStrings[chosenIndex], screenWidth / 2, textOffsetY + chosenIndex * 25 + boxHeight, 15626775, 16769628, 17);
        if (titleString != null) {
            g.setColor(0);
            g.drawString(titleString, screenWidth / 2, textOffsetY, 17);
        }
        for (int i = 0; i < cols; ++i) {
            if (chosenIndex == i) continue;
            g.setColor(0);
            g.drawString(dialogStrings[i], screenWidth / 2, textOffsetY + i * 25 + boxHeight, 17);
        }
    }
    
    public static void fillTiled(Graphics g, Image tileImage, int startX, int startY, int totalWidth, int totalHeight) {
        // One extra row and column cover the remainder, and the clip trims the overflow. Width 100
        // with 48 px tiles gives 3 columns (144 px) cut to 100. Tile sizes must be nonzero.
        int rows = totalHeight / tileImage.getHeight() + 1;
        int columns = totalWidth / tileImage.getWidth() + 1;
        g.setClip(startX, startY, totalWidth, totalHeight);
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                g.drawImage(tileImage, startX + x * tileImage.getWidth(), startY + y * tileImage.getHeight(), 0);
            }
        }
        ImageLoader.resetClip(g);
    }
    
    /**
     * The box is always 40 px high, centred on screen, and as wide as the text plus two
     * characters.
     */
    public final void drawTitleBox(Graphics graphics, Image tileImage, Image[] panelResources, String content) {
        int tw = (content.length() + 2) * charWidth;
        int boxY = screenHeight / 2 - 20;
        int textY = boxY + 5;
        if (tileImage != null) {
            GameCanvas.drawTiled48(graphics, tileImage, screenWidth / 2 - tw / 2, screenHeight / 2 - 20, tw, 40);
        }
        GameCanvas.drawFramedPanel(graphics, panelResources, screenWidth / 2 - tw / 2, screenHeight / 2 - 20, tw, 40);
        ImageLoader.drawOutlinedText(graphics, content, screenWidth / 2, textY + 5, 738435, 2749401, 17);
    }
    
    /**
     * Returns the first open quest whose stage is still below its text row count. A kind 5 quest
     * not marked missing matches on targetId and keyArg, and all others match on sourceId and
     * sourceArg. Returns -1 when npcs is null or nothing matches. Every entry must be non-null.
     */
    private int findQuestIndex(int oid) {
        if (this.npcs == null) {
            return -1;
        }
        for (int i = 0; i < this.npcs.length; ++i) {
            if (this.npcs[i].done) continue;
            if (this.npcs[i].isMissing || this.npcs[i].kind != 5) {
                if (this.npcs[i].sourceId != this.sceneId || this.npcs[i].sourceArg != oid || this.npcs[i].stage >= TextTable.rows[this.npcs[i].typeId].length) continue;
                return i;
            }
            if (this.npcs[i].targetId != this.sceneId || this.npcs[i].keyArg != oid || this.npcs[i].stage >= TextTable.rows[this.npcs[i].typeId].length) continue;
            return i;
        }
        return -1;
    }
    
    /**
     * Saves each npc's value into column 2 of choiceTable before the npcs are replaced, so
     * progress survives the rebuild. getQuestStatus is called only to refresh values of kinds 2
     * and 3, and its text is dropped. When npcs exists, it must be at least as long as
     * choiceTable.
     */
    private void rebuildQuests() {
        for (int i = 0; i < this.choiceTable.length; ++i) {
            if (this.npcs == null || this.npcs[i] == null) continue;
            this.choiceTable[i][2] = this.npcs[i].value;
        }
        this.npcs = new Npc[this.choiceTable.length];
        for (int i2 = 0; i2 < this.choiceTable.length; ++i2) {
            this.npcs[i2] = new Npc(i2, this.choiceTable[i2][0], this.choiceTable[i2][2]);
            this.getQuestStatus(i2);
        }
    }
    
    /**
     * Sets the value for itemId, adding a row at the end if the id is new. {{3,1}} with (5,2)
     * becomes {{3,1},{5,2}}, and then (3,4) gives {{3,4},{5,2}}. Each new id copies the whole
     * table.
     */
    private void updateProgress(int itemId, int n) {
        if (this.progressMap == null) {
            this.progressMap = new int[1][2];
            this.progressMap[0][0] = itemId;
            this.progressMap[0][1] = n;
        } else {
            boolean flag = false;
            for (int i = 0; i < this.progressMap.length; ++i) {
                if (this.progressMap[i][0] != itemId) continue;
                this.progressMap[i][1] = n;
                flag = true;
                break;
            }
            if (!flag) {
                int[][] array = new int[this.progressMap.length][2];
                for (int i2 = 0; i2 < array.length; ++i2) {
                    System.arraycopy(this.progressMap[i2], 0, array[i2], 0, array[i2].length);
                }
                this.progressMap = new int[array.length + 1][2];
                for (int i3 = 0; i3 < array.length; ++i3) {
                    System.arraycopy(array[i3], 0, this.progressMap[i3], 0, array[i3].length);
                }
                this.progressMap[array.length][0] = itemId;
                this.progressMap[array.length][1] = n;
            }
        }
    }
    
    /**
     * Returns the progress text, or null for kind 4 and unknown kinds. Kinds 2 and 3 also
     * overwrite the npc's value with the owned or learned count, or 0 when there is no record.
     */
    public final String getQuestStatus(int index) {
        String string = null;
        if (this.npcs[index].done) {
            string = "\u5df2\u5b8c\u6210";
        } else {
            switch (this.npcs[index].kind) {
                case 0: {
                    string = new StringBuffer().append("\u5df2\u6709").append(this.gameData.hpBonus).append("\u94b1").toString();
                    break;
                }
                case 1: {
                    string = new StringBuffer().append("\u5df2\u6740").append(this.npcs[index].value).append("\u4e2a").toString();
                    break;
                }
                case 2: {
                    if (this.gameData.battle.itemRecords != null) {
                        if (this.gameData.battle.findItemRow(this.npcs[index].targetId) >= 0) {
                            this.npcs[index].value = this.gameData.battle.itemRecords[this.gameData.battle.findItemRow(this.npcs[index].targetId)].owned;
                        } else {
                            this.npcs[index].value = 0;
                        }
                    } else {
                        this.npcs[index].value = 0;
                    }
                    string = new StringBuffer().append("\u5df2\u6709").append(this.npcs[index].value).append("\u4e2a").toString();
                    break;
                }
                case 3: {
                    if (this.gameData.battle.skillRecords != null) {
                        if (this.gameData.battle.findSkillRow(this.npcs[index].targetId, 0) >= 0) {
                            this.npcs[index].value = this.gameData.battle.skillRecords[this.gameData.battle.findSkillRow(this.npcs[index].targetId, 0)].learned;
                        } else {
                            this.npcs[index].value = 0;
                        }
                    } else {
                        this.npcs[index].value = 0;
                    }
                    string = new StringBuffer().append("\u5df2\u6709").append(this.npcs[index].value).append("\u4e2a").toString();
                    break;
                }
                case 5: {
                    string = "\u672a\u627e\u5230";
                    break;
                }
                case 6: {
                    string = "\u672a\u5b8c\u6210";
                }
            }
        }
        return string;
    }
    
    /**
     * Record 1 of store "sms" holds priceTable.length ints, then defenseMode, then attackMode.
     * This order must match saveRoleData. A shorter record throws partway, leaving earlier prices
     * already overwritten, and only prints a message.
     */
    private void loadRoleData() {
        try {
            int i;
            RecordStore rmsDataStoreA = RecordStore.openRecordStore("sms", true);
            if (rmsDataStoreA.getNumRecords() > 0) {
                ByteArrayInputStream bytestream = new ByteArrayInputStream(rmsDataStoreA.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(bytestream);
                for (i = 0; i < priceTable.length; ++i) {
                    priceTable[i] = dataInputStream.readInt();
                }
                this.defenseMode = dataInputStream.readInt();
                this.attackMode = dataInputStream.readInt();
                dataInputStream.close();
                bytestream.close();
            }
            rmsDataStoreA.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }
    
    private void saveRoleData() {
        try {
            int i;
            RecordStore rmsDataStoreA = RecordStore.openRecordStore("sms", true);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStram = new DataOutputStream(bytestream);
            for (i = 0; i < priceTable.length; ++i) {
                dataOutputStram.writeInt(priceTable[i]);
            }
            dataOutputStram.writeInt(this.defenseMode);
            dataOutputStram.writeInt(this.attackMode);
            byte[] buffer = bytestream.toByteArray();
            // Record 1 is replaced once any record exists. Otherwise the first record is added,
            // which RMS numbers 1 in a new store.
            if (rmsDataStoreA.getNumRecords() > 0) {
                rmsDataStoreA.setRecord(1, buffer, 0, buffer.length);
            } else {
                rmsDataStoreA.addRecord(buffer, 0, buffer.length);
            }
            dataOutputStram.close();
            bytestream.close();
            rmsDataStoreA.closeRecordStore();
        }
        catch (Exception e) {
            return;
        }
    }
}
