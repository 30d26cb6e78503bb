import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The MIDP screen for the whole game. It implements Runnable so it can drive its own loop on the
 * Thread held in thread. Many flags below are static, so they outlive any one instance and keep
 * their values until something assigns them again.
 *
 * Canvas that is also the Runnable of its own game thread, and that thread is started in the
 * constructor. Static fields are shared by every instance. The static image caches outlive any one
 * canvas until clearCaches runs.
 *
 * Canvas holding the menu, stage panel and credits screens. The static draw helpers read
 * screenWidth and screenHeight, so those must be set before any drawing.
 *
 * Main game canvas. The frame loop steps the current screen every 50 ms and counts
 * 0.1-second ticks; the dialogue starter and advancer drive the text boxes.
 *
 * Main canvas: setScreen switches screens and frees or loads what each needs, paintMenu draws the
 * difficulty choice and the CG story pages, and updateEvents applies scripted events.
 *
 * 游戏主画布：此处包含 NPC 与场景物体的加载、镜头移动、主角移动时的碰撞检测、
 * 剧情触发检测以及区域入口处理。
 *
 * GameCanvas
 *
 * Game canvas holding the map view, the hero and the actors of the current scene, and deciding
 * how the hero moves, collides and leaves a scene.
 *
 * Canvas that holds the map scroller, key state, background music and the save record. The key
 * flags are static. keyPressed latches them, and keyReleased or resetKeys clears them.
 *
 * Main game canvas.
 *
 * Main canvas: runs scripted cutscenes from eventTable, switches screen states, draws dialog boxes
 * and credits, tracks quests and stores role settings.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static boolean initialized = false;
    /**
     * These defaults are static, so every instance and every other class reading them sees the
     * same size.
     *
     * 画面サイズ
     *
     * Viewport width in pixels.
     *
     * Default logical width, used to centre non-scrolling labels.
     */
    public static int screenWidth = 240;
    /** Viewport height in pixels. */
    public static int screenHeight = 320;
    /** Keys are ignored while set: during dialogue and scripted moves. */
    public static boolean inputLocked = false;
    private String[] helpLines = null;
    private String[] aboutLines = null;
    private int heroTileX = 0;
    private int heroTileY = 0;
    private boolean musicOn;
    private int menuCursor;
    /**
     * 描画ソース
     *
     * Id of the current scene.
     *
     * Selects both the random opponent table and the image set in buildBattle, but only when
     * scriptedBattle is false for the table.
     */
    public int sceneId;
    private int titleCursor;
    private static int loadProgress = 0;
    private int currentLine;
    private String[] dialogLines;
    private int speakerId;
    private static int loadingStep = 0;
    /**
     * -1 is the starting value, kept apart from index 0. Both this and currentMode begin at -1,
     * not at the int default.
     */
    static int currentScreen = -1;
    private static int currentMode = -1;
    /**
     * Static, so the counter is shared by every GameCanvas instance.
     */
    private static int frameCounter = 0;
    private iApp app;
    private Thread gameThread;
    /**
     * Facing codes used throughout: 0 up, 1 down, 2 left, 3 right. Any other value leaves the probe
     * point at the hero's own box.
     */
    static boolean keyFire = false;
    static boolean keyCancel = false;
    static boolean keyOk = false;
    static boolean keyUp = false;
    static boolean keyDown = false;
    static boolean keyLeft = false;
    static boolean keyRight = false;
    private static boolean anyKeyPressed = false;
    private static boolean key0Pressed = false;
    static boolean key1Pressed = false;
    static boolean key3Pressed = false;
    private static boolean key9Pressed = false;
    /** Number of entries in actors. */
    private int actorCount;
    private static int effectCount;
    /**
     * Counts the used slots in cachedPaths and cachedImages. Those two arrays are parallel: slot
     * i of one names the image in slot i of the other. Both hold at most 100 entries, so this
     * count must stay in 0..100.
     */
    private static int cacheCount = 0;
    private static String[] cachedPaths = new String[100];
    private static Image[] cachedImages = new Image[100];
    /** The player-controlled actor. */
    private Actor hero;
    private Actor[] partySprites;
    /** Actors of the current scene. */
    private Actor[] actors;
    private Effect[] effects;
    private Particle[] particles;
    public static Font font;
    /**
     * Estimated per-character width used for every overflow test. At 0, text never scrolls.
     */
    public static int charWidth = 0;
    static int difficultyIndex = 0;
    private Image[] buttonImages;
    private static Image[] uiImages = null;
    private static Image bgImage = null;
    private Image logoImage;
    private static Image[] menuImages = null;
    private Image leftSoftKeyImage;
    private Image rightSoftKeyImage;
    private Image titleImage;
    private Image titleOkLabelImage;
    private Image titleBackLabelImage;
    private Image headerImage;
    private Image bottomImage;
    private Actor worldMapPointer;
    Image backBuffer2;
    private boolean menuOpen;
    private static int particleCount;
    private boolean dimScreen;
    private int dialogType;
    private int blinkPhase;
    /**
     * This value is stepped by 10 per frame by effects 10 and 13 and set to 140 by the in-map
     * menu.
     */
    static int alpha = 0;
    private int scrollX;
    private String[] creditLines;
    private String[] subMenuItems;
    int selection;
    int killCount;
    private String[] tipLines;
    /**
     * -1 means difficulty selection; 0 to 2 are the intro pages.
     */
    private int creditStage;
    private int creditScroll;
    private Image[] cgImages;
    /**
     * Three entries, so any index into this array must stay in 0..2.
     */
    private static final String[] difficultyNames = {"简单", "普通", "困难"};
    int heroFacing;
    private String[] menuItems;
    private static boolean paused = false;
    private static boolean musicWasOn = false;
    /** Set when a blocking message is shown. */
    private boolean stepBackPending;
    private boolean dragActive;
    private int dragX;
    private int dragY;
    private int dragDist;
    private boolean altAnimation;
    private int stepCount;
    private int loadSlot;
    private int dialogLine;
    private boolean groupFlag;
    private int textSpeed;
    private boolean textDone;
    private String mapName;
    private Vector sceneEntryNames;
    private Vector sceneEntryData;
    private int itemsPerPage;
    private boolean hasNextPage;
    private int helpTopic;
    private boolean hasMorePages;
    private int aboutPage;
    private int helpPage;
    private boolean bobbingUp;
    private byte bobOffset;
    private boolean introFinished;
    private int pathStep;
    private int targetTile;
    private boolean hasCommand;
    private int currentTile;
    /**
     * Set by checkNpcCollision once an in-range actor has been tested without a hit. The exit
     * refusals there only match while this is set.
     */
    private boolean collided;
    /**
     * Horizontal camera offset in pixels.
     *
     * Horizontal map offset in pixels, kept between screenWidth - mapCols*tileWidth and 0 by
     * scrollMap.
     */
    private int cameraX;
    /**
     * Vertical camera offset in pixels.
     *
     * Vertical map offset in pixels, kept between screenHeight - mapRows*tileHeight and 0 by
     * scrollMap.
     */
    private int cameraY;
    private Image mapImage;
    private int drawnLayerCount;
    private boolean isFading;
    private Image mapBuffer;
    private Image scrollBuffer;
    private Graphics mapBufferGraphics;
    private Graphics scrollBufferGraphics;
    /** Map width in tiles. */
    private int mapCols;
    /** Map height in tiles. */
    private int mapRows;
    /** Tile width in pixels. */
    private int tileWidth;
    /** Tile height in pixels. */
    private int tileHeight;
    private int layerCount;
    private byte[][][] mapLayers;
    private byte[][][] flipLayers;
    /** Tile grid indexed [column][row]; non-zero cells are walkable. */
    private int[][] walkLayer;
    private int tileSize;
    private boolean fullRedraw;
    private int viewCols;
    private int viewRows;
    private int lastTileX;
    private int lastTileY;
    private static Player bgMusic;
    private static int currentMusic;
    private int volume;
    private boolean noEquipmentRows;
    private boolean noItemRows;
    private boolean hasSave;
    /**
     * Two reveal counters for the two visible lines of a dialogue page.
     */
    private int[] revealCounts;
    PartyManager gameData;
    private BattleCanvas battleCanvas;
    private boolean battlePending;
    private boolean canFlee;
    private boolean reviveOffered;
    private boolean lossConfirms;
    int currentStep;
    private int flashFrame;
    /** Cleared when the hero reaches a scene exit. */
    private int[][] caughtChasers;
    private boolean scriptedBattle;
    /**
     * Written only by buildBattle: true when scriptedBattleId is 10 or 36, false otherwise.
     */
    static boolean specialBattle;
    /**
     * Used by buildBattle as the key for the fixed opponent row when scriptedBattle is true.
     */
    private int scriptedBattleId;
    private DialogPanel enhancePanel;
    private ShopScreen shopScreen;
    /**
     * 0 while a sub-panel is running and 1 once it asks to be closed.
     */
    public static int panelState;
    private CharacterScreen characterScreen;
    public Image menuLabelStrip;
    public Image backgroundImage;
    public Image menuIconStrip;
    public Image lineImage;
    public Image[] backgroundTiles;
    public Image[] innerPanelImages;
    public Image[] panelImages;
    public Image[] selectedPanelImages;
    public AnimatedSprite[] portraitSprites;
    public Image[] statIcons;
    public Image[] armorIcons;
    public Image okLabelImage;
    public Image backLabelImage;
    public Image levelLabelImage;
    public Image digitsImage;
    public Image hpDigitsImage;
    public Image mpDigitsImage;
    public Image statDigitsImage;
    public Image jt2Image;
    public Image scrollArrowImage;
    public Image goldIcon;
    public Image[] wornTabImages;
    public Image[] bagTabImages;
    public Image cornerMarkerImage;
    public Image qinldImage;
    public Image[] itemTabs;
    public Image[] itemTabsSelected;
    public Image taskTabs[];
    public Image[] taskTabsSelected;
    public Image[] chuzhImages;
    public Image badgeImage;
    public Image[] bookTabsSelected;
    public Image[] bookTabs;
    public Image[] equipIcons;
    public Image[] drugImages;
    public Image formulaImage;
    public Image[] skillIcons;
    public Image highlightImage;
    public Image iconSlotImage;
    private Image jingsImage;
    boolean[] starsActive;
    public Image biaoImage;
    Image[] baosImages;
    private int marqueeOffset;
    int labelScroll;
    boolean restartLabelScroll;
    private EventScript chestContents;
    /** Item id of the last kind-65 actor the hero interacted with. */
    private int chestItemId;
    private int rewardIndex;
    private boolean[][] openedChests;
    int treasureCount;
    private boolean[] treasuresFound;
    /**
     * Script rows of four ints. eventIndex is the current row.
     */
    private int[][] eventTable;
    private int tenthsCounter;
    private boolean messageHeld;
    private boolean spotlightOn;
    private boolean fadeOut;
    private int spotlightKind1;
    private int spotlightKind2;
    private boolean timerRunning;
    private int timerLimit;
    private boolean actorsActivated;
    private int activeType;
    private boolean choiceYes;
    private boolean dialogueOpen;
    private boolean questScriptRunning;
    /** When set, eventIndex advances after each camera jump. */
    private boolean autoPlay;
    private int eventIndex;
    private boolean autoWalking;
    private int moveTargetX;
    private int moveTargetY;
    /**
     * A blank final instance field, so every constructor must assign it exactly once.
     */
    private final String[] speakerNames;
    private String[] stageLines;
    private String currentText;
    private int effectTick;
    private boolean screenEffectOn;
    /**
     * Story progress; an exit opens only when its minChapter is not above this value.
     *
     * Chapter 2 turns lossConfirms off in buildBattle, but only when scriptedBattle is true.
     */
    public int chapter;
    private int[] effectParams;
    private AnimatedSprite effectSprite;
    private int barHeight;
    private boolean effectRestart;
    private AnimatedSprite flashSprite;
    private int storyId;
    private int dialogId;
    private int dialogPos;
    private String[] dialogOptions;
    private String dialogTitle;
    /**
     * A blank static final, assigned only in the static block below.
     */
    private static final String[] placeNames;
    Npc[] quests;
    /**
     * Column 0 is the quest state changed by mode 4 of endScript, and column 2 holds the npc value
     * saved by rebuildQuests.
     */
    private int[][] questStates;
    /**
     * Rows of {quest index, state}, grown by logQuestState.
     */
    public int[][] questLog;
    public static boolean bonus1Claimed;
    public static boolean bonus2Claimed;
    static int lastSaveTick;
    public int expMultiplier;
    public int moneyMultiplier;
    /**
     * A blank static final, assigned once in the static block.
     */
    private static final String[] purchasePrompts;
    /**
     * Stored together with moneyMultiplier and expMultiplier by saveRoleData.
     */
    private static int[] purchaseCounts;
    /**
     * Blank static finals, assigned in the static block. The final applies to the array references
     * only, so the elements themselves can still be changed.
     */
    private static final int[] purchaseLimits;
    private static final int[][] purchasePrices;
    boolean isDrawing;

    static {
        int[][] locations = {{70, 265}, {70, 190}, {153, 190}, {200, 257}, {297, 257}, {256, 144}, {344, 144}, {312, 43},
                {175, 43}, {48, 73}, {326, 300}, {245, 370}, {100, 370}};
        int[][] locationGroups = new int[4][];
        locationGroups[0] = new int[]{9, 8, 7};
        locationGroups[1] = new int[]{1, 2, 5, 6};
        // new int[3] fills with zeros, so this group ends up as {0, 3, 4}. Only slots 1 and 2 are
        // set explicitly.
        int[] group2 = new int[3];
        group2[1] = 3;
        group2[2] = 4;
        locationGroups[2] = group2;
        locationGroups[3] = new int[]{12, 11, 10};
        int[][] tileGroups = {{43, 40, 39}, {5, 6, 33, 36}, {4, 17, 20}, {29, 26, 24}};
        // This field has no initializer on its declaration, so it starts at -1 from here rather
        // than at the default 0.
        currentMusic = -1;
        specialBattle = false;
        panelState = 0;
        // placeNames is a blank static final, so this block must assign it exactly once. Moving or
        // dropping this assignment is a compile error.
        placeNames = new String[]{"\u5b9a\u8fdc\u9547\u897f", "\u5b9a\u8fdc\u9547\u4e1c", "\u5b9a\u8fdc\u90ca\u5916\u5357",
                "\u5b9a\u8fdc\u90ca\u5916\u5317", "\u5b9a\u8fdc\u540e\u5c71\u5c71\u5761",
                "\u5b9a\u8fdc\u540e\u5c71\u5c71\u8170", "\u5b9a\u8fdc\u540e\u5c71\u5c71\u9876",
                "\u5ae3\u8339\u95fa\u623f", "\u5b66\u5802", "\u94c1\u94fa", "\u6742\u8d27\u5e97",
                "\u676d\u5dde\u90ca\u5916\u5357", "\u676d\u5dde\u57ce\u897f", "\u676d\u5dde\u57ce\u5357",
                "\u676d\u5dde\u57ce\u4e1c", "\u676d\u5dde\u57ce\u5317", "\u676d\u5dde\u540e\u5c71\u5357\u5761",
                "\u676d\u5dde\u540e\u5c71\u5c71\u8170", "\u676d\u5dde\u540e\u5c71\u5317\u5761",
                "\u676d\u5dde\u90ca\u5916\u5317", "\u5f00\u5c01\u57ce\u4e1c", "\u5f00\u5c01\u57ce\u897f",
                "\u5f00\u5c01\u57ce\u5317", "\u6797\u51b2\u5bb6\u5927\u5802", "\u9ad8\u5e9c\u5927\u9662\u5317",
                "\u9ad8\u5e9c\u5927\u9662\u897f", "\u9ad8\u5e9c\u5927\u9662\u5357", "\u4e1c\u5ba2\u5385",
                "\u897f\u5ba2\u5385", "\u4e3b\u5ba2\u5385", "\u4e34\u5b89\u90ca\u5916\u897f",
                "\u4e34\u5b89\u90ca\u5916\u4e1c", "\u4e34\u5b89\u57ce\u897f", "\u4e34\u5b89\u57ce\u4e1c",
                "\u5ba2\u6808\u5916\u5385", "\u5ba2\u6808\u5ba2\u623f", "\u5730\u4e0b\u57fa\u57301",
                "\u5730\u4e0b\u57fa\u57302", "\u5730\u4e0b\u5927\u5385", "\u666e\u5316\u6d1e1", "\u666e\u5316\u6d1e2",
                "\u666e\u5316\u6d1e3", "\u666e\u5316\u6d1e4", "\u91ce\u732a\u6797\u5468\u8fb9",
                "\u91ce\u732a\u6797\u5357", "\u91ce\u732a\u6797\u4e1c", "\u91ce\u732a\u6797\u5317",
                "\u795e\u79d8\u5c71\u6d1e1", "\u795e\u79d8\u5c71\u6d1e2", "\u5ae3\u8339\u836f\u623f",
                "\u6797\u51b2\u5bb6\u524d\u5385", "\u795e\u79d8\u5c71\u6d1e3", "\u795e\u79d8\u5c71\u6d1e4",
                "\u795e\u79d8\u5c71\u6d1e5", "\u795e\u79d8\u5c71\u6d1e6", "\u795e\u79d8\u5c71\u6d1e7",
                "\u795e\u79d8\u5c71\u6d1e8", "\u5929\u5b89\u9547"};
        // These three fields are set here rather than at their declarations. This block runs once
        // when the class is loaded, so later changes made while the game runs are not undone by
        // it.
        bonus1Claimed = false;
        bonus2Claimed = false;
        lastSaveTick = 0;
        // Twelve prompts, indexed the same way as purchaseCounts, purchaseLimits and
        // purchasePrices. Adding or removing one means changing all four arrays together.
        purchasePrompts = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u60f3\u8981\u81ea\u7531\u81ea\u5728\u4e0d\u53d7\u654c\u4eba\u5e72\u6270\u5417\uff1f\u8d2d\u4e70\u5fa1\u5251\u98de\u884c\uff0c\u8de8\u969c\u788d\uff0c\u4e0d\u9047\u654c\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u5999\u624b\u7a7a\u7a7a\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u7ecf\u9a8c\u592a\u5c11\uff0c\u5347\u7ea7\u4e0d\u591f\u5feb\uff1f\u5728\u6b64\u8d2d\u4e70\u591a\u500d\u7ecf\u9a8c\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u53cc\u500d\u91d1\u94b1\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u56db\u500d\u7ecf\u9a8c\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u884c\u8d70\u6c5f\u6e56\u94b1\u8fd8\u662f\u5fc5\u8981\u7684\u3002\u5728\u6b64\u8d2d\u4e705000\u94b1\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u83b7\u5f975\u70b9\u6280\u80fd\u70b9\uff0c\u4fee\u70bc\u6280\u80fd\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u53f9\u82f1\u96c4\uff0c\u98ce\u4e91\u53d8\u5e7b\uff0c\u51e0\u591a\u98ce\u96e8\u51e0\u591a\u6101\u3002\u68a6\u5929\u6daf\u80fd\u5426\u518d\u6b21\u4e0e\u9c81\u667a\u6df1\u91cd\u9022\uff0c\u6545\u4e8b\u53c8\u5c06\u4f55\u53bb\u4f55\u4ece\uff1f",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f97\u5230\u6b8b\u5251\u7684\u6d88\u606f\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u4e0b\u5c71\u53bb\u6551\u6155\u5bb9\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u662f\u5426\u4f7f\u7528\u201c\u592a\u5e73\u8981\u672f\u201d\u7981\u5fcc\u4e4b\u6cd5\u79d2\u6740\u654c\u4eba\uff1f\u4ec5\u9650\u672c\u6b21\uff0c\u63a8\u8350\u4ec5\u5bf9\u5f3a\u529b\u654c\u4eba\u4f7f\u7528\u3002",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5728\u6b64\u590d\u6d3b\u6240\u6709\u961f\u5458\u518d\u6b21\u6311\u6218\u3002\u9644\u8d602000\u94b1\u3002"};
        String[] fullPrompts = {"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u60f3\u8981\u81ea\u7531\u81ea\u5728\u4e0d\u53d7\u654c\u4eba\u5e72\u6270\u5417\uff1f\u8d2d\u4e70\u5fa1\u5251\u98de\u884c\uff0c\u8de8\u969c\u788d\uff0c\u4e0d\u9047\u654c\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u5999\u624b\u7a7a\u7a7a\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d11\u6761\u77ed\u4fe1\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u7ecf\u9a8c\u592a\u5c11\uff0c\u5347\u7ea7\u4e0d\u591f\u5feb\uff1f\u5728\u6b64\u8d2d\u4e70\u591a\u500d\u7ecf\u9a8c\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u8d2d\u4e70\u540e\u8bf7\u5373\u65f6\u5b58\u6863\u3002\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u53cc\u500d\u91d1\u94b1\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f00\u542f\u56db\u500d\u7ecf\u9a8c\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u884c\u8d70\u6c5f\u6e56\u94b1\u8fd8\u662f\u5fc5\u8981\u7684\u3002\u5728\u6b64\u8d2d\u4e705000\u94b1\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u8d2d\u4e70\u540e\u8bf7\u5373\u65f6\u5b58\u6863\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u83b7\u5f975\u70b9\u6280\u80fd\u70b9\uff0c\u4fee\u70bc\u6280\u80fd\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d11\u6761\u77ed\u4fe1\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u53f9\u82f1\u96c4\uff0c\u98ce\u4e91\u53d8\u5e7b\uff0c\u51e0\u591a\u98ce\u96e8\u51e0\u591a\u6101\u3002\u68a6\u5929\u6daf\u80fd\u5426\u518d\u6b21\u4e0e\u9c81\u667a\u6df1\u91cd\u9022\uff0c\u6545\u4e8b\u53c8\u5c06\u4f55\u53bb\u4f55\u4ece\uff1f\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5f97\u5230\u6b8b\u5251\u7684\u6d88\u606f\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d11\u6761\u77ed\u4fe1\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u4e0b\u5c71\u53bb\u6551\u6155\u5bb9\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u53d11\u6761\u77ed\u4fe1\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u662f\u5426\u4f7f\u7528\u201c\u592a\u5e73\u8981\u672f\u201d\u7981\u5fcc\u4e4b\u6cd5\u79d2\u6740\u654c\u4eba\uff1f\u4ec5\u9650\u672c\u6b21\uff0c\u63a8\u8350\u4ec5\u5bf9\u5f3a\u529b\u654c\u4eba\u4f7f\u7528\u3002\u9644\u8d601000\u94b1\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001",
                "\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u5728\u6b64\u590d\u6d3b\u6240\u6709\u961f\u5458\u518d\u6b21\u6311\u6218\u3002\u9644\u8d602000\u94b1\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\u3002\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001"};
        // All twelve counters start at 0, one per entry of purchasePrompts. The length must match
        // the twelve prompts and the twelve limit and price rows.
        purchaseCounts = new int[12];
        // Every limit is 1. Measured against a counter that starts at 0, each purchase index
        // allows exactly one step before its count equals its limit.
        purchaseLimits = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // Each row is a two-int pair. The second value is 200 in all twelve rows; the first runs
        // 1,0,4,0,0,5,8,2,2,2,6,3 by index. This table must stay parallel to purchasePrompts,
        // purchaseCounts and purchaseLimits: index i in each means the same purchase.
        int[][] prices = new int[12][];
        prices[0] = new int[]{1, 200};
        // new int[2] fills with zeros, so this builds {0, 200}. Rows 3 and 4 are built the same
        // way and also start with 0.
        int[] price1 = new int[2];
        price1[1] = 200;
        prices[1] = price1;
        prices[2] = new int[]{4, 200};
        int[] price3 = new int[2];
        price3[1] = 200;
        prices[3] = price3;
        int[] price4 = new int[2];
        price4[1] = 200;
        prices[4] = price4;
        prices[5] = new int[]{5, 200};
        prices[6] = new int[]{8, 200};
        prices[7] = new int[]{2, 200};
        prices[8] = new int[]{2, 200};
        prices[9] = new int[]{2, 200};
        prices[10] = new int[]{6, 200};
        prices[11] = new int[]{3, 200};
        purchasePrices = prices;
    }

    public GameCanvas(iApp app) {
        super();
        int[] offsetsShort = new int[3];
        offsetsShort[1] = 9;
        offsetsShort[2] = 24;
        int[] offsetsLong = new int[3];
        offsetsLong[1] = 9;
        offsetsLong[2] = 28;
        musicOn = false;
        menuCursor = 0;
        sceneId = 0;
        titleCursor = 0;
        int[] indexMap = new int[6];
        indexMap[1] = 1;
        indexMap[2] = 2;
        indexMap[3] = 3;
        indexMap[4] = 4;
        indexMap[5] = 6;
        dialogLines = null;
        speakerId = 0;
        // This stays null until near the end of the constructor, after full-screen mode is on.
        // Code reached before that assignment sees no app.
        this.app = null;
        gameThread = null;
        hero = null;
        // Fixed capacities: 100 actors, 100 effects, 200 particles. Nothing here grows these
        // arrays, so an index past the end throws ArrayIndexOutOfBoundsException.
        actors = new Actor[100];
        effects = new Effect[100];
        particles = new Particle[200];
        // Exactly two slots, both filled from resources at the end of the constructor.
        buttonImages = new Image[2];
        logoImage = null;
        leftSoftKeyImage = null;
        rightSoftKeyImage = null;
        titleOkLabelImage = null;
        titleBackLabelImage = null;
        headerImage = null;
        bottomImage = null;
        worldMapPointer = null;
        backBuffer2 = null;
        dimScreen = false;
        dialogType = -1;
        creditLines = null;
        tipLines = null;
        int[] creditsX = new int[5];
        creditsX[0] = 40;
        creditsX[1] = 50;
        creditsX[2] = 30;
        creditsX[3] = 90;
        creditsX[4] = 80;
        int[] creditsY = new int[5];
        creditsY[0] = 145;
        creditsY[1] = 110;
        creditsY[2] = 180;
        creditsY[3] = 125;
        creditsY[4] = 165;
        creditStage = 0;
        creditScroll = 0;
        cgImages = null;
        heroFacing = 0;
        String[] arrstring = new String[9];
        arrstring[0] = "\u8fd4\u56de\u6e38\u620f";
        arrstring[1] = "\u4fdd\u5b58\u8fdb\u5ea6";
        arrstring[2] = "\u8bfb\u53d6\u8fdb\u5ea6";
        arrstring[3] = "\u52a0\u500d\u7ecf\u9a8c";
        arrstring[4] = "\u8d2d\u4e70\u91d1\u94b1";
        arrstring[5] = "\u98de\u884c\u8d2d\u4e70";
        arrstring[6] = "\u8d2d\u4e70\u6280\u80fd\u70b9";
        arrstring[7] = "\u97f3\u4e50\u5f00\u5173";
        arrstring[8] = "\u9000\u51fa\u6e38\u620f";
        // Nine entries, indexes 0 to 8, in the order they are listed.
        menuItems = arrstring;
        stepBackPending = false;
        dragActive = false;
        dragX = 0;
        dragY = 0;
        dragDist = 0;
        altAnimation = false;
        stepCount = 0;
        groupFlag = false;
        int[] groupSteps = new int[3];
        groupSteps[0] = 3;
        groupSteps[1] = 7;
        groupSteps[2] = 11;
        int[] slotY = new int[4];
        slotY[0] = 145;
        slotY[1] = 155;
        slotY[2] = 165;
        slotY[3] = 135;
        int[] slotX = new int[4];
        slotX[0] = 145;
        slotX[1] = 180;
        slotX[2] = 215;
        slotX[3] = 110;
        mapName = null;
        sceneEntryNames = null;
        sceneEntryData = null;
        // rows of 22 px that fit below a 60 px margin
        itemsPerPage = (screenHeight - 60) / 22;
        hasNextPage = false;
        helpTopic = 0;
        hasMorePages = false;
        aboutPage = 0;
        helpPage = 0;
        bobbingUp = true;
        introFinished = false;
        // targetTile, dialogType, spotlightKind1 and spotlightKind2 start at -1 instead of 0, so their start value
        // is distinct from index 0.
        targetTile = -1;
        currentTile = 0;
        cameraX = 0;
        cameraY = 0;
        mapImage = null;
        drawnLayerCount = 0;
        isFading = false;
        mapBuffer = null;
        scrollBuffer = null;
        mapCols = 0;
        mapRows = 0;
        tileWidth = 0;
        tileHeight = 0;
        layerCount = 0;
        tileSize = 16;
        fullRedraw = false;
        volume = 100;
        noEquipmentRows = false;
        noItemRows = false;
        hasSave = false;
        revealCounts = null;
        battlePending = false;
        // canFlee, reviveOffered and bobbingUp start true, unlike the other boolean fields.
        canFlee = true;
        reviveOffered = true;
        lossConfirms = false;
        currentStep = 0;
        flashFrame = 0;
        caughtChasers = null;
        scriptedBattle = false;
        scriptedBattleId = 0;
        enhancePanel = null;
        shopScreen = null;
        characterScreen = null;
        menuLabelStrip = null;
        backgroundImage = null;
        menuIconStrip = null;
        lineImage = null;
        backgroundTiles = null;
        innerPanelImages = null;
        panelImages = null;
        selectedPanelImages = null;
        portraitSprites = null;
        statIcons = null;
        armorIcons = null;
        okLabelImage = null;
        backLabelImage = null;
        levelLabelImage = null;
        digitsImage = null;
        hpDigitsImage = null;
        mpDigitsImage = null;
        statDigitsImage = null;
        jt2Image = null;
        scrollArrowImage = null;
        goldIcon = null;
        wornTabImages = null;
        bagTabImages = null;
        cornerMarkerImage = null;
        qinldImage = null;
        itemTabs = null;
        itemTabsSelected = null;
        taskTabs = null;
        taskTabsSelected = null;
        chuzhImages = null;
        bookTabsSelected = null;
        bookTabs = null;
        equipIcons = null;
        drugImages = null;
        formulaImage = null;
        skillIcons = null;
        highlightImage = null;
        iconSlotImage = null;
        jingsImage = null;
        starsActive = new boolean[4];
        biaoImage = null;
        baosImages = null;
        marqueeOffset = 0;
        labelScroll = 0;
        restartLabelScroll = false;
        chestContents = null;
        chestItemId = 0;
        rewardIndex = 0;
        openedChests = null;
        // 18 flags, all false at start, with valid indexes 0 to 17.
        treasuresFound = new boolean[18];
        eventTable = null;
        tenthsCounter = 0;
        messageHeld = false;
        spotlightOn = false;
        fadeOut = false;
        spotlightKind1 = -1;
        spotlightKind2 = -1;
        timerRunning = false;
        timerLimit = 0;
        actorsActivated = false;
        activeType = 0;
        choiceYes = false;
        dialogueOpen = false;
        questScriptRunning = false;
        autoPlay = false;
        eventIndex = 0;
        autoWalking = false;
        moveTargetX = 0;
        moveTargetY = 0;
        String[] names = new String[53];
        names[0] = "\u68a6\u5929\u6daf";
        names[1] = "\u5ae3\u8339";
        names[2] = "\u51cc\u98ce";
        names[3] = "\u8d75\u5a9b\u5a9b";
        names[4] = "\u9c81\u667a\u6df1";
        names[5] = "\u5927\u5a18";
        names[6] = "\u5b66\u751f\u7532";
        names[7] = "\u5b66\u751f\u4e59";
        names[8] = "\u5b98\u5175\u7532";
        names[9] = "\u5b98\u5175\u4e59";
        names[10] = "\u5200\u75a4\u7537";
        names[11] = "\u5929\u6daf\u7239";
        names[12] = "\u5929\u6daf\u5a18";
        names[13] = "\u5148\u751f";
        names[14] = "\u7fa4\u4f17\u7532";
        names[15] = "\u7fa4\u4f17\u4e59";
        names[16] = "\u94c1\u5320";
        names[17] = "\u725b\u4e8c";
        names[18] = "\u6768\u5fd7";
        names[19] = "\u5973\u5b98";
        names[20] = "\u4e09\u5b9d";
        names[21] = "\u77e5\u5e9c";
        names[22] = "\u9ad8\u4fc5";
        names[23] = "\u6797\u51b2";
        names[24] = "\u6797\u592b\u4eba";
        names[25] = "\u9ad8\u8859\u5185";
        names[26] = "\u638c\u67dc";
        names[27] = "\u5ba2\u4eba\u7532";
        names[28] = "\u5ba2\u4eba\u4e59";
        names[29] = "\u771f\u4eba";
        names[30] = "\u90aa\u795e";
        names[31] = "\u4fdd\u9556";
        names[32] = "\u8463\u8d85";
        names[33] = "\u859b\u9738";
        names[34] = "\u58eb\u5175\u7532";
        names[35] = "\u58eb\u5175\u4e59";
        names[36] = "\u58eb\u5175\u4e19";
        names[37] = "\u58eb\u5175\u4e01";
        names[38] = "\u58eb\u5175\u620a";
        names[39] = "\u5c0f\u732a";
        names[40] = "\u7f57\u8d2f\u4e2d";
        names[41] = "\u738b\u8fdb";
        names[42] = "\u7389\u5170";
        names[43] = "\u848b\u95e8\u795e";
        names[44] = "\u90d3\u54e5";
        names[45] = "\u767d\u8863\u8001\u8005";
        names[46] = "\u6751\u6c11\u7532";
        names[47] = "\u6751\u6c11\u4e59";
        names[48] = "\u6b66\u5668\u5546";
        names[49] = "\u88c5\u5907\u5546";
        names[50] = "\u836f\u54c1\u5546";
        names[51] = "\u65c5\u5e97\u8001\u677f";
        names[52] = "\u5f3a\u5316\u5546";
        // 53 entries, indexes 0 to 52. The field is final, so the array reference never changes,
        // though its entries could.
        speakerNames = names;
        stageLines = null;
        currentText = null;
        effectTick = 0;
        screenEffectOn = false;
        chapter = 0;
        effectParams = new int[3];
        effectSprite = null;
        barHeight = 0;
        flashSprite = null;
        storyId = 0;
        dialogId = 0;
        dialogPos = 0;
        dialogOptions = null;
        dialogTitle = null;
        quests = null;
        // Three rows of three values each. Only the middle entry of each row is non-zero: 5, 6 and
        // 4.
        int[][] steps = new int[3][];
        int[] step0 = new int[3];
        step0[1] = 5;
        steps[0] = step0;
        int[] step1 = new int[3];
        step1[1] = 6;
        steps[1] = step1;
        int[] step2 = new int[3];
        step2[1] = 4;
        steps[2] = step2;
        questStates = steps;
        questLog = null;
        // Both modes start at 1, not 0.
        expMultiplier = 1;
        moneyMultiplier = 1;
        isDrawing = false;
        setFullScreenMode(true);
        this.app = app;
        // font and charWidth are static, so each new canvas overwrites them for all code that
        // reads them. charWidth is the width of one fixed sample character in the small plain
        // system font (face 0, style 0, size 8 in MIDP terms), used as a single layout unit.
        charWidth = (font = Font.getFont(0, 0, 8)).charWidth('\u7b11');
        titleOkLabelImage = ImageLoader.load("/ui/qdin.png");
        titleBackLabelImage = ImageLoader.load("/ui/fh.png");
        buttonImages[0] = ImageLoader.load("/ui/uichu.png");
        buttonImages[1] = ImageLoader.load("/ui/xitong.png");
        // This overrides the 0 assigned earlier, so a new canvas always starts with heroFacing 1.
        heroFacing = 1;
        // Screen 0 is selected before the thread exists, so the loop's first pass already has a
        // screen to work with.
        setScreen(0);
        // The thread starts before the constructor returns, so run() can execute before
        // loadImages below has finished. Any field run() reads on its first pass must be assigned
        // above this line.
        gameThread = new Thread(this);
        gameThread.start();
        loadImages();
    }

    /**
     * Dropping these references lets the images be garbage collected. The three static caches are
     * cleared for every instance at once, so anything that draws from them afterwards must reload
     * them or handle null.
     */
    private void clearCaches() {
        mapBuffer = null;
        scrollBuffer = null;
        menuImages = null;
        uiImages = null;
        bgImage = null;
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(font);
        // While paused, only the pause screen is drawn. The return skips the state switch and both
        // overlays.
        if (paused) {
            // frameCounter wraps to 0 after 999. The prompt below is visible for 11 of every 15
            // frames.
            if (++frameCounter > 999) {
                frameCounter = 0;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            // Anchor 17 is HCENTER|TOP, 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 3 is
            // HCENTER|VCENTER.
            graphics.drawString("游戏暂停", screenWidth >> 1, screenHeight / 2 - 44, 17);
            graphics.drawString("（如果购买增值服务）", screenWidth >> 1, screenHeight / 2 - 22, 17);
            graphics.drawString("（请注意保存）", screenWidth >> 1, screenHeight / 2, 17);
            if (frameCounter % 15 <= 10) {
                graphics.drawString("按5键继续", screenWidth / 2, screenHeight - 30, 17);
            }
            return;
        }
        switch (currentScreen) {
            case 0: {
                // The logo sits on white for the first 21 frames (frameCounter 0 to 20), then on
                // black. setColor ignores the high byte, so -1 draws white.
                if (frameCounter <= 20) {
                    graphics.setColor(-1);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                break;
            }
            case 1: {
                String musicPrompt = "开启音乐吗？";
                String musicHint = "（关闭音乐游戏更加流畅）";
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString(musicPrompt, screenWidth >> 1, (screenHeight >> 1) - 11, 17);
                graphics.drawString(musicHint, screenWidth >> 1, (screenHeight >> 1) + 11, 17);
                graphics.setColor(16777215);
                graphics.drawString("是", 0, screenHeight, 36);
                graphics.drawString("否", screenWidth, screenHeight, 40);
                break;
            }
            case 2:
            case 7:
            case 43:
            case 45:
                drawCredits(graphics);
                break;
            case 3: {
                // bobOffset steps 2px per paint between 0 and 6: 2, 4, 6, 4, 2, 0, so a full cycle
                // is 6 frames. Because the step happens in paint, the animation speed follows the
                // repaint rate.
                if (bobbingUp) {
                    bobOffset = (byte) (bobOffset + 2);
                    if (bobOffset >= 6) {
                        bobbingUp = false;
                    }
                } else {
                    bobOffset = (byte) (bobOffset - 2);
                    if (bobOffset <= 0) {
                        bobbingUp = true;
                    }
                }
                if (currentMode == 0) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(menuImages[0], 0, 0, 0);
                }
                if (currentMode == 4) {
                    graphics.drawImage(menuImages[0], 0, 0, 0);
                    // The right arrow subtracts bobOffset while the left arrow adds it, so the
                    // pair moves together and apart.
                    graphics.drawImage(menuImages[3], screenWidth / 2 - 40 - 25 + bobOffset, 272, 0);
                    ImageLoader.drawTransformed(graphics, menuImages[3], (byte) 2, screenWidth / 2 + 40 + 13 - bobOffset, 272);
                    graphics.setColor(-1);
                    graphics.drawString(TextTable.menuLabels[titleCursor], screenWidth / 2, 270, 17);
                }
                if (currentMode == 1) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    GameCanvas.drawTiled48(graphics, backgroundTiles[0], 0, 0, screenWidth, screenHeight);
                    GameCanvas.drawFramedPanel(graphics, panelImages, 0, 0, screenWidth, screenHeight);
                    ImageLoader.drawOutlinedText(graphics, TextTable.pageTitles[helpTopic], screenWidth >> 1, 10, 1525021, 7535032, 17);
                    ImageLoader.drawTransformed(graphics, okLabelImage, (byte) 4, (screenWidth >> 1) - 10 - font.stringWidth(TextTable.pageTitles[helpTopic]), 12);
                    ImageLoader.drawTransformed(graphics, okLabelImage, (byte) 7, (screenWidth >> 1) + 10 + font.stringWidth(TextTable.pageTitles[helpTopic]), 12);
                    if (helpLines != null) {
                        // Pages before the last show itemsPerPage rows, and the last shows the
                        // remainder. For example, with 7 items and 3 per page, pages 0 and 1 are
                        // full and page 2 shows only item 6. When the length is an exact multiple,
                        // a page equal to length / itemsPerPage draws nothing. itemsPerPage must
                        // not be 0.
                        if (helpPage < helpLines.length / itemsPerPage) {
                            for (int index = helpPage * itemsPerPage; index < helpPage * itemsPerPage + itemsPerPage; index++) {
                                ImageLoader.drawOutlinedText(graphics, helpLines[index], 20, 32 + (index - helpPage * itemsPerPage) * 22, 15303187, 0, 0);
                            }
                        } else {
                            for (int index = helpPage * itemsPerPage; index < helpPage * itemsPerPage + helpLines.length % itemsPerPage; index++) {
                                ImageLoader.drawOutlinedText(graphics, helpLines[index], 20, 32 + (index - helpPage * itemsPerPage) * 22, 15303187, 0, 0);
                            }
                        }
                    }
                    if (hasNextPage) {
                        ImageLoader.drawOutlinedText(graphics, "更多", 20, screenHeight - 25, 1525021, 7535032, 0);
                    }
                }
                if (currentMode == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    GameCanvas.drawTiled48(graphics, backgroundTiles[0], 0, 0, screenWidth, screenHeight);
                    GameCanvas.drawFramedPanel(graphics, panelImages, 0, 0, screenWidth, screenHeight);
                    ImageLoader.drawOutlinedText(graphics, "关于", screenWidth >> 1, 10, 1525021, 7535032, 17);
                    graphics.setColor(0);
                    if (aboutLines != null) {
                        // This uses the same paging rule as the menu list above, with aboutPage as
                        // the page number. Each row is 22px high, starting at y = 32.
                        if (aboutPage < aboutLines.length / itemsPerPage) {
                            for (int index = aboutPage * itemsPerPage; index < aboutPage * itemsPerPage + itemsPerPage; index++) {
                                graphics.drawString(aboutLines[index], 10, 32 + (index - aboutPage * itemsPerPage) * 22, 0);
                            }
                        } else {
                            for (int index = aboutPage * itemsPerPage; index < aboutPage * itemsPerPage + aboutLines.length % itemsPerPage; index++) {
                                graphics.drawString(aboutLines[index], 10, 32 + (index - aboutPage * itemsPerPage) * 22, 0);
                            }
                        }
                    }
                    if (hasMorePages) {
                        ImageLoader.drawOutlinedText(graphics, "翻页", 20, screenHeight - 25, 1525021, 7535032, 0);
                    }
                }
                if (currentMode == 3) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    GameCanvas.drawTiled48(graphics, backgroundTiles[0], 0, 0, screenWidth, screenHeight);
                    GameCanvas.drawFramedPanel(graphics, panelImages, 0, 0, screenWidth, screenHeight);
                    ImageLoader.drawOutlinedText(graphics, "游戏设置", screenWidth >> 1, 10, 1525021, 7535032, 17);
                    graphics.setColor(2820611);
                    if (musicOn) {
                        graphics.drawString(new StringBuffer(String.valueOf(TextTable.settingLabels[0])).append("开").toString(), screenWidth / 2, 60, 17);
                    } else {
                        graphics.drawString(new StringBuffer(String.valueOf(TextTable.settingLabels[0])).append("关").toString(), screenWidth / 2, 60, 17);
                    }
                }
                if (currentMode == 14) {
                    ImageLoader.resetClip(graphics);
                    // The panel height allows 22px per stage line plus 10px of padding. For
                    // example, 3 lines give 76px.
                    drawStagePanel(graphics, 20, screenHeight / 2 - 32, screenWidth - 40, stageLines.length * 22 + 10);
                }
                break;
            }
            case 8: {
                // Any exception thrown while drawing the map screen is printed and ends this
                // screen's drawing for the frame. The portrait and dim overlays after the switch
                // still run, so a bad index here shows as a partly drawn frame rather than a
                // crash.
                try {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    ImageLoader.resetClip(graphics);
                    drawMap(graphics);
                    ImageLoader.resetClip(graphics);
                    graphics.drawImage(buttonImages[0], 10, screenHeight - 20, 0);
                    graphics.drawImage(buttonImages[1], screenWidth - 30, screenHeight - 20, 0);
                    if (!autoPlay) {
                        ImageLoader.resetClip(graphics);
                        graphics.setColor(16777215);
                        if (sceneId != 70) {
                            // placeNames is indexed by sceneId, so it needs an entry for every
                            // sceneId except 70. An out-of-range id throws into the catch below
                            // and skips everything after this point on the map screen.
                            ImageLoader.drawOutlinedText(graphics, GameCanvas.placeNames[sceneId], 2, 2, 0, 16777215, 0);
                        }
                    }
                    if (currentMode == 14) {
                        ImageLoader.resetClip(graphics);
                        drawStagePanel(graphics, 20, screenHeight / 2 - 32, screenWidth - 40, stageLines.length * 22 + 10);
                    }
                    if (currentMode == 12) {
                        characterScreen.render(graphics);
                    }
                    if (currentMode == 31) {
                        // The battle menu and the shop screen are drawn only when panelState is 0.
                        if (panelState == 0) {
                            enhancePanel.render(graphics);
                        }
                    }
                    if (currentMode == 30) {
                        if (panelState == 0) {
                            shopScreen.render(graphics);
                        }
                    }
                    if (currentMode == 15) {
                        String title = chestContents.captions[rewardIndex];
                        int boxW = screenWidth - 10;
                        ImageLoader.resetClip(graphics);
                        GameCanvas.drawTiled48(graphics, backgroundTiles[0], 5, (screenHeight >> 1) - 15, boxW, 35);
                        GameCanvas.drawFramedPanel(graphics, panelImages, 5, (screenHeight >> 1) - 15, boxW, 35);
                        graphics.setColor(0);
                        graphics.drawString(title, screenWidth >> 1, (screenHeight >> 1) - 15 + 7, 17);
                    }
                    if (currentMode == 13) {
                        // Opening this menu forces the shared alpha to 140, which overrides
                        // any fade effect in progress.
                        alpha = 140;
                        GameCanvas.drawFadeBands(graphics, 0, 0, 0, screenWidth, screenHeight);
                        graphics.setColor(-1);
                        graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
                        if (dialogType == 0) {
                            drawMenu(graphics);
                        }
                        if (dialogType == 1) {
                            // With the default 240px width, boxW is 200 and boxX is 20, so the box
                            // is centred. Only types 1 and 2 clip to their box.
                            int boxW = screenWidth - 40;
                            int boxX = screenWidth / 2 - boxW / 2;
                            int boxY = screenHeight / 2 - 27;
                            GameCanvas.drawTiled48(graphics, backgroundTiles[0], boxX, boxY, boxW, 54);
                            graphics.setClip(boxX, boxY, boxW, 54);
                            GameCanvas.drawFramedPanel(graphics, panelImages, boxX, boxY, boxW, 54);
                            graphics.setColor(0);
                            if (musicOn) {
                                graphics.drawString("音乐开启", screenWidth / 2, boxY + 11, 17);
                            } else {
                                graphics.drawString("音乐关闭", screenWidth / 2, boxY + 11, 17);
                            }
                        } else if (dialogType == 2) {
                            int boxW = screenWidth - 40;
                            int boxX = screenWidth / 2 - boxW / 2;
                            int boxY = screenHeight / 2 - 50;
                            GameCanvas.drawTiled48(graphics, backgroundTiles[0], boxX, boxY, boxW, 100);
                            graphics.setClip(boxX, boxY, boxW, 100);
                            GameCanvas.drawFramedPanel(graphics, panelImages, boxX, boxY, boxW, 100);
                            graphics.setColor(0);
                            graphics.drawString("是否存档？", screenWidth / 2, boxY + 11, 17);
                            graphics.drawString("是", boxX + 15, boxY + 100 - 15, 36);
                            graphics.drawString("否", boxX + boxW - 15, boxY + 100 - 15, 40);
                        } else if (dialogType == 3) {
                            int boxW = screenWidth - 40;
                            int boxX = screenWidth / 2 - boxW / 2;
                            int boxY = screenHeight / 2 - 50;
                            GameCanvas.drawTiled48(graphics, backgroundTiles[0], boxX, boxY, boxW, 100);
                            GameCanvas.drawFramedPanel(graphics, panelImages, boxX, boxY, boxW, 100);
                            graphics.setColor(0);
                            graphics.drawString("是否读档？", screenWidth / 2, boxY + 11, 17);
                            graphics.drawString("是", boxX + 15, boxY + 100 - 15, 36);
                            graphics.drawString("否", boxX + boxW - 15, boxY + 100 - 15, 40);
                        } else if (dialogType == 10) {
                            int boxW = screenWidth - 40;
                            int boxX = screenWidth / 2 - boxW / 2;
                            int boxY = screenHeight / 2 - 20;
                            GameCanvas.drawTiled48(graphics, backgroundTiles[0], boxX, boxY, boxW, 40);
                            GameCanvas.drawFramedPanel(graphics, panelImages, boxX, boxY, boxW, 40);
                            graphics.setColor(0);
                            graphics.drawString("存档成功", screenWidth / 2, boxY + 11, 17);
                        } else if (dialogType == 11) {
                            int boxW = screenWidth - 40;
                            int boxX = screenWidth / 2 - boxW / 2;
                            int boxY = screenHeight / 2 - 20;
                            GameCanvas.drawTiled48(graphics, backgroundTiles[0], boxX, boxY, boxW, 40);
                            GameCanvas.drawFramedPanel(graphics, panelImages, boxX, boxY, boxW, 40);
                            graphics.setColor(0);
                            graphics.drawString("没有存档！", screenWidth / 2, boxY + 11, 17);
                        }
                    }
                    if (currentMode == 17) {
                        drawChoiceBox(graphics, backgroundTiles[0], panelImages, dialogOptions.length, dialogPos, null, dialogOptions);
                    }
                    if (currentMode == 16) {
                        drawSubtitles(graphics);
                    }
                    // screen effect selected by effectParams[0], offset by effectParams[1] and [2]
                    if (screenEffectOn) {
                        int effectType = effectParams[0];
                        ImageLoader.resetClip(graphics);
                        switch (effectType) {
                            case 1:
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                break;
                            case 2:
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                break;
                            case 3:
                                // Shake: cameraX and cameraY move 2px in opposite directions,
                                // flipping every tick. The effect stops after 12 ticks, which is 6
                                // even and 6 odd steps, so both offsets end where they started.
                                if (effectTick % 2 == 0) {
                                    cameraX -= 2;
                                    cameraY += 2;
                                } else {
                                    cameraX += 2;
                                    cameraY -= 2;
                                }
                                effectTick++;
                                if (effectTick > 11) {
                                    endScreenEffect();
                                }
                                break;
                            case 4:
                                // Letterbox bars grow 5px per frame and stop at 35 or more, which
                                // takes 7 frames from 0. Case 9 shrinks them again and case 17
                                // sets them straight to 30. The autoPlay block below draws bars of
                                // this height.
                                barHeight += 5;
                                if (barHeight >= 35) {
                                    endScreenEffect();
                                }
                                break;
                            case 5:
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                if (effectTick % 2 == 0) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                }
                                effectTick++;
                                if (effectTick > 10) {
                                    endScreenEffect();
                                }
                                break;
                            case 6:
                                // The sprite is loaded on first use and dropped when the effect
                                // ends, so each run starts from a fresh instance.
                                if (effectSprite == null) {
                                    effectSprite = new AnimatedSprite("/battle/act/saoba.sprite", "/battle/act/saoba.png");
                                    effectSprite.setAction(0);
                                }
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                effectSprite.draw(graphics, screenWidth >> 1, (screenHeight >> 1) + 20);
                                effectSprite.nextFrame();
                                effectTick++;
                                if (effectTick > 11) {
                                    endScreenEffect();
                                    effectSprite = null;
                                }
                                break;
                            case 7:
                                if (flashSprite == null) {
                                    flashSprite = new AnimatedSprite("/spr/flash.sprite", "/spr/flash.png");
                                    flashSprite.setAction(0);
                                }
                                flashSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                flashSprite.nextFrame();
                                if (flashSprite.finished) {
                                    endScreenEffect();
                                    flashSprite = null;
                                }
                                break;
                            case 8:
                                // Cases 8, 11, 12, 14, 15, 16, 19, 20 and 21 reuse an effectSprite
                                // that already exists. effectRestart picks the action only on the
                                // first frame. Unlike cases 6 and 22, they keep the sprite after
                                // it finishes.
                                if (effectRestart) {
                                    effectSprite.setAction(15);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 9:
                                barHeight -= 5;
                                if (barHeight <= 0) {
                                    endScreenEffect();
                                }
                                break;
                            case 10:
                                GameCanvas.drawFadeBands(graphics, 0, 0, 0, screenWidth, screenHeight);
                                // alpha is static and shared with currentMode 13, which sets it
                                // to 140. From there, fading out by 10 per frame ends after 14
                                // frames. Case 13 climbs to 255 or more, which takes 26 frames
                                // from 0.
                                if ((alpha -= 10) <= 0) {
                                    endScreenEffect();
                                }
                                break;
                            case 11:
                                if (effectRestart) {
                                    effectSprite.setAction(8);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 12:
                                if (effectRestart) {
                                    effectSprite.setAction(3);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 13:
                                GameCanvas.drawFadeBands(graphics, 0, 0, 0, screenWidth, screenHeight);
                                if ((alpha += 10) >= 255) {
                                    endScreenEffect();
                                }
                                break;
                            case 14:
                                if (effectRestart) {
                                    effectSprite.setAction(7);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 15:
                                if (effectRestart) {
                                    effectSprite.setAction(19);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 16:
                                if (effectRestart) {
                                    effectSprite.setAction(16);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 17: {
                                barHeight = 30;
                                int[] params = new int[8];
                                params[0] = 3;
                                params[3] = screenWidth;
                                params[4] = screenHeight;
                                params[6] = 3;
                                params[7] = 20;
                                // A false return from WipeEffect.draw ends the effect. The only
                                // difference between cases 17 and 18 is the second boolean
                                // argument.
                                if (!WipeEffect.draw(graphics, true, true, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7])) {
                                    endScreenEffect();
                                }
                                break;
                            }
                            case 18: {
                                int[] params = new int[8];
                                params[0] = 3;
                                params[3] = screenWidth;
                                params[4] = screenHeight;
                                params[6] = 3;
                                params[7] = 20;
                                if (!WipeEffect.draw(graphics, true, false, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7])) {
                                    endScreenEffect();
                                }
                                break;
                            }
                            case 19:
                                if (effectRestart) {
                                    effectSprite.setAction(11);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 20:
                                if (effectRestart) {
                                    effectSprite.setAction(1);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 21:
                                if (effectRestart) {
                                    effectSprite.setAction(5);
                                    effectRestart = false;
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                }
                                break;
                            case 22:
                                if (effectSprite == null) {
                                    effectSprite = new AnimatedSprite("/spr/33.sprite", "/spr/33.png");
                                    effectSprite.setAction(0);
                                }
                                effectSprite.draw(graphics, cameraX + effectParams[1], cameraY + effectParams[2]);
                                effectSprite.nextFrame();
                                if (effectSprite.finished) {
                                    endScreenEffect();
                                    effectSprite = null;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    ImageLoader.resetClip(graphics);
                    // Battle flash: the screen goes white, then black on even counts, and
                    // switches to screen 45 when the count reaches exactly 11. Clearing battlePending
                    // resets the counter, so the next flash starts from 0.
                    if (battlePending) {
                        flashFrame++;
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        if (flashFrame % 2 == 0) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        }
                        if (flashFrame == 11) {
                            setScreen(45);
                        }
                    } else {
                        flashFrame = 0;
                    }
                    // The top bar is filled black to barHeight, and bottomImage hangs from its
                    // lower edge. A transformed copy starts at screenHeight - barHeight.
                    if (autoPlay) {
                        ImageLoader.resetClip(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, barHeight);
                        graphics.drawImage(bottomImage, 0, barHeight - bottomImage.getHeight(), 0);
                        ImageLoader.drawTransformed(graphics, bottomImage, (byte) 2, 0, screenHeight - barHeight);
                    }
                    if (currentMode == 10) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        int baseY = screenHeight - 65;
                        // Speaker sprites for tabs 2 and 4 are anchored at the right edge. Tabs 1
                        // and 3 are anchored at the left edge and are drawn only when chapter
                        // is nonzero.
                        if (speakerId == 2) {
                            portraitSprites[speakerId - 1].draw(graphics, screenWidth, baseY);
                        } else if ((speakerId == 1 || speakerId == 3) && chapter != 0) {
                            portraitSprites[speakerId - 1].draw(graphics, 0, baseY);
                        }
                        if (speakerId == 4) {
                            portraitSprites[speakerId - 1].draw(graphics, screenWidth, baseY);
                        }
                        ImageLoader.resetClip(graphics);
                        GameCanvas.drawTiled48(graphics, backgroundTiles[0], 0, baseY, screenWidth, 65);
                        GameCanvas.drawFramedPanel(graphics, panelImages, 0, baseY, screenWidth, 65);
                        // speakerId 127 hides the name plate. Any other value is used as speakerId
                        // - 1 into speakerNames and portraitSprites, so it must be 1 or more. Tabs 1
                        // and 3 put the plate at the right edge, and the rest put it at the left.
                        // The plate is the name width plus 40px.
                        if (speakerId != 127) {
                            if (speakerId != 1 && speakerId != 3) {
                                GameCanvas.drawTiled48(graphics, backgroundTiles[0], 0, baseY - 32, font.stringWidth(speakerNames[speakerId - 1]) + 40, 32);
                                GameCanvas.drawFramedPanel(graphics, panelImages, 0, baseY - 32, font.stringWidth(speakerNames[speakerId - 1]) + 40, 32);
                                ImageLoader.drawOutlinedText(graphics, speakerNames[speakerId - 1], 20, baseY - 32 + 8, 16771228, 0, 0);
                            } else {
                                GameCanvas.drawTiled48(graphics, backgroundTiles[0], screenWidth - font.stringWidth(speakerNames[speakerId - 1]) - 30 - 10, baseY - 32, font.stringWidth(speakerNames[speakerId - 1]) + 40, 32);
                                GameCanvas.drawFramedPanel(graphics, panelImages, screenWidth - (font.stringWidth(speakerNames[speakerId - 1]) + 30) - 10, baseY - 32, font.stringWidth(speakerNames[speakerId - 1]) + 40, 32);
                                ImageLoader.drawOutlinedText(graphics, speakerNames[speakerId - 1], -10 + screenWidth - (font.stringWidth(speakerNames[speakerId - 1]) + 12), baseY - 32 + 8, 16771228, 0, 0);
                            }
                        }
                        // Two lines are shown at a time, starting at currentLine, and each is paired
                        // with revealCounts[0] or [1]. On the last line only one is drawn, and past
                        // the end nothing is.
                        if (currentLine < dialogLines.length - 1) {
                            GameCanvas.drawMarkedText(graphics, dialogLines[currentLine], 20, baseY + 10, 0, 16711680, revealCounts[0]);
                            GameCanvas.drawMarkedText(graphics, dialogLines[currentLine + 1], 20, baseY + 10 + 22, 0, 16711680, revealCounts[1]);
                        } else if (currentLine == dialogLines.length - 1) {
                            GameCanvas.drawMarkedText(graphics, dialogLines[currentLine], 20, baseY + 10, 0, 16711680, revealCounts[0]);
                        }
                        // This is cleared on every frame the dialog box is shown. Only the
                        // fade-out block below sets it back to true.
                        inputLocked = false;
                    }
                    // The screen is held black while creditScroll counts frames. Once creditScroll
                    // passes 20, every further frame with fadeOut still set raises inputLocked
                    // and moves eventIndex on again.
                    if (fadeOut) {
                        ImageLoader.resetClip(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        creditScroll++;
                        if (creditScroll > 20) {
                            inputLocked = true;
                            effectSprite = null;
                            eventIndex++;
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 44:
                paintMenu(graphics);
                break;
            case 46: {
                battleCanvas.render(graphics);
                break;
            }
            case 47:
                drawCredits(graphics);
                break;
            default:
                break;
        }
        // Earlier branches can leave a box-sized clip set, so the clip is reset before the
        // full-screen overlays.
        ImageLoader.resetClip(graphics);
        // Portraits sit 15px in from their side and 4px above the bottom, over every state except
        // the battle manager (currentMode 12).
        if (currentMode != 12) {
            if (leftSoftKeyImage != null) {
                graphics.drawImage(leftSoftKeyImage, 15, screenHeight - leftSoftKeyImage.getHeight() - 4, 0);
            }
            if (rightSoftKeyImage != null) {
                graphics.drawImage(rightSoftKeyImage, screenWidth - rightSoftKeyImage.getWidth() - 15, screenHeight - rightSoftKeyImage.getHeight() - 4, 0);
            }
        }
        // dimScreen blacks out the whole frame, except on the states drawn by drawCredits in the
        // list 2, 7, 43 and 45.
        if (dimScreen && currentScreen != 7 && currentScreen != 2 && currentScreen != 43 && currentScreen != 45) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    private void rebuildAfterLoad() {
        for (int i = 0; i < gameData.records.length; i++) {
            // Each record's tables are loaded before its slots are refreshed. Equipment is rebuilt
            // only after every record has been processed.
            gameData.loadTables(gameData.records[i][0]);
            gameData.refreshSlots(gameData.records[i][0]);
        }
        gameData.rebuildEquipment();
        BattleState state = gameData.inventory;
        state.equipItems = null;
        if (state.equipmentRows != null) {
            state.equipItems = new Armor[state.equipmentRows.length];
            for (int i = 0; i < state.equipItems.length; i++) {
                // Each armor is built from columns 0 and 2 of its data row.
                state.equipItems[i] = new Armor(state.equipmentRows[i][0], state.equipmentRows[i][2]);
            }
        }
        state = gameData.inventory;
        state.entries = null;
        if (state.itemRows != null) {
            //先统计各类型的数量，再按类型分组
            for (int i = 0; i < state.typeCounts.length; i++) {
                state.typeCounts[i] = 0;
            }
            state.entries = new BattleState2[state.itemRows.length];
            for (int i = 0; i < state.entries.length; i++) {
                state.entries[i] = new BattleState2(state.itemRows[i][0], state.itemRows[i][1]);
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
                state.consumables = new BattleState2[state.typeCounts[0]];
            }
            if (state.typeCounts[1] != 0) {
                state.specialItems = new BattleState2[state.typeCounts[1]];
            }
            if (state.typeCounts[2] != 0) {
                state.formulas = new BattleState2[state.typeCounts[2]];
            }
            if (state.typeCounts[3] != 0) {
                state.keyItems = new BattleState2[state.typeCounts[3]];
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
                    state.consumables[state.typeCounts[0]++] = state.entries[i];
                } else if (state.entries[i].type == 7) {
                    state.specialItems[state.typeCounts[1]++] = state.entries[i];
                } else if (state.entries[i].type == 6) {
                    state.formulas[state.typeCounts[2]++] = state.entries[i];
                } else if (state.entries[i].type == 5) {
                    state.keyItems[state.typeCounts[3]++] = state.entries[i];
                }
            }
        }
    }

    /**
     * Empties every slot and resets particleCount, so the next spawnParticles call fills from index 0.
     */
    private void clearParticles() {
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = null;
        }
        particleCount = 0;
    }

    /**
     * Only scenes 3 and 4 spawn anything. Each call appends three particles at particleCount, so
     * particles must have at least particleCount + 3 slots or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    private void spawnParticles() {
        if (this.sceneId == 3 || this.sceneId == 4) {
            for (int i = 0; i < 3; i++) {
                int speed = ImageLoader.randomInRange(4, 5);
                int x = ImageLoader.randomInRange(0, this.mapCols * this.tileSize);
                int y = particleCount * (this.mapRows * this.tileSize) / 3 + this.mapRows * this.tileSize / 6;
                int size = ImageLoader.randomInRange(1, 2);
                Particle particle = new Particle(speed, size, null);
                this.particles[particleCount] = particle;
                particleCount++;
            }
        }
    }

    /**
     * Width and height are clamped to between 16 and the screen size. Full tiles are drawn first,
     * then a remainder tile is shifted back so it ends exactly at the edge. For example, width 40
     * gives tiles at 0 and 16, plus one at 32 - 8 = 24 covering 24 to 40.
     */
    public static void drawTiled16(Graphics g, Image image, int x, int y, int width, int height) {
        int drawWidth = width;
        int drawHeight = height;
        if (width < 16) {
            drawWidth = 16;
        } else if (width > screenWidth) {
            drawWidth = screenWidth;
        }
        if (height <= 16) {
            drawHeight = 16;
        } else if (height > screenHeight) {
            drawHeight = screenHeight;
        }
        for (int i = 0; i < drawWidth / 16; i++) {
            for (int j = 0; j < drawHeight / 16; j++) {
                g.drawImage(image, x + i * 16, y + j * 16, 0);
            }
        }
        if (drawWidth % 16 != 0) {
            for (int i = 0; i < drawHeight / 16; i++) {
                g.drawImage(image, x + 16 * (drawWidth / 16) - (16 - drawWidth % 16), y + i * 16, 0);
            }
        }
        if (drawHeight % 16 != 0) {
            for (int i = 0; i < drawWidth / 16; i++) {
                g.drawImage(image, x + i * 16, y + 16 * (drawHeight / 16) - (16 - drawHeight % 16), 0);
            }
        }
        ImageLoader.resetClip(g);
    }

    /**
     * The clip is set to the requested rectangle before clamping to a minimum of 32, so a smaller
     * panel is cut to its real size. Edge loops start at index 1, and the corners are drawn last
     * so they cover the edge ends.
     */
    public static void drawFramedPanel(Graphics g, Image[] images, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        int drawWidth = width;
        int drawHeight = height;
        if (width < 32) {
            drawWidth = 32;
        } else if (width > screenWidth) {
            drawWidth = screenWidth;
        }
        if (height <= 32) {
            drawHeight = 32;
        } else if (height > screenHeight) {
            drawHeight = screenHeight;
        }
        for (int i = 1; i < drawWidth / 16; i++) {
            g.drawImage(images[1], x + i * 16, y, 0);
            if (drawHeight == 16) {
                ImageLoader.drawTransformed(g, images[1], (byte) 1, x + i * 16, y + 8);
                continue;
            }
            ImageLoader.drawTransformed(g, images[1], (byte) 1, x + i * 16, y + drawHeight - 16);
        }
        for (int i = 1; i < drawHeight / 16; i++) {
            g.drawImage(images[2], x, y + (i << 4), 20);
            ImageLoader.drawTransformed(g, images[2], (byte) 2, x + drawWidth - 16, y + (i << 4));
        }
        g.drawImage(images[0], x, y, 20);
        ImageLoader.drawTransformed(g, images[0], (byte) 2, x + drawWidth - 16, y);
        if (drawHeight == 16) {
            ImageLoader.drawTransformed(g, images[0], (byte) 1, x, y + 8);
            ImageLoader.drawTransformed(g, images[0], (byte) 3, x + drawWidth - 16, y + 8);
        } else {
            ImageLoader.drawTransformed(g, images[0], (byte) 1, x, y + drawHeight - 16);
            ImageLoader.drawTransformed(g, images[0], (byte) 3, x + drawWidth - 16, y + drawHeight - 16);
        }
        ImageLoader.resetClip(g);
    }

    /**
     * Same scheme as drawTiled16 with 48-pixel tiles, but clipped to the requested rectangle
     * first. For example, width 100 gives tiles at 0 and 48, plus an edge tile at 96 - 44 = 52.
     * The bottom row draws one extra tile so it also covers the corner.
     */
    public static void drawTiled48(Graphics g, Image image, int x, int y, int width, int height) {
        int drawWidth = width;
        int drawHeight = height;
        g.setClip(x, y, width, height);
        if (width < 48) {
            drawWidth = 48;
        } else if (width > screenWidth) {
            drawWidth = screenWidth;
        }
        if (height <= 48) {
            drawHeight = 48;
        } else if (height > screenHeight) {
            drawHeight = screenHeight;
        }
        for (int i = 0; i < drawWidth / 48; i++) {
            for (int j = 0; j < drawHeight / 48; j++) {
                g.drawImage(image, x + i * 48, y + j * 48, 0);
            }
        }
        if (drawWidth % 48 != 0) {
            for (int i = 0; i < drawHeight / 48; i++) {
                g.drawImage(image, x + 48 * (drawWidth / 48) - (48 - drawWidth % 48), y + i * 48, 0);
            }
        }
        if (drawHeight % 48 != 0) {
            for (int i = 0; i < drawWidth / 48 + 1; i++) {
                g.drawImage(image, x + i * 48, y + 48 * (drawHeight / 48) - (48 - drawHeight % 48), 0);
            }
        }
        ImageLoader.resetClip(g);
    }

    /**
     * position is the step out of total, (x, y) is the top-left corner, and height is the height.
     * The thumb sits at inner top + (height-4)*position/total. For example, height = 104, total =
     * 10, position = 3 gives offset 30 and height 10. total must be nonzero, or the integer
     * division throws.
     */
    public static void drawScrollBar(
            Graphics g, int position, int total, int x, int y, int width, int height) {
        g.setColor(8276000);
        g.fillRect(x, y, 8, height);
        g.setColor(10838150);
        g.fillRect(x + 2, y + 2, 4, height - 4);
        g.setColor(5690873);
        g.fillRect(x + 2, y + 2 + (height - 4) * position / total, 4, (height - 4) / total);
    }

    /**
     * Each call draws the four markers pushed out by blinkPhase, then advances it through 0 to 4
     * and back to 0. The pulse therefore depends on how often this is called.
     */
    public final void drawCornerMarkers(Graphics g, Image image, int x, int y, int width) {
        int markerWidth = image.getWidth();
        int bottomOffset = image.getHeight() + 4;
        int innerWidth = width - 4 - 1;
        int top = y - 2;
        g.drawImage(image, x - this.blinkPhase, top - this.blinkPhase, 0);
        ImageLoader.drawTransformed(g, image, (byte) 1, x - this.blinkPhase, top + bottomOffset + this.blinkPhase);
        ImageLoader.drawTransformed(
                g,
                image,
                (byte) 2,
                x + innerWidth - markerWidth + this.blinkPhase,
                top - this.blinkPhase);
        ImageLoader.drawTransformed(
                g,
                image,
                (byte) 7,
                x + innerWidth - markerWidth + this.blinkPhase,
                top + bottomOffset + this.blinkPhase);
        if (this.blinkPhase > 3) {
            this.blinkPhase = 0;
            return;
        }
        this.blinkPhase++;
    }

    private void drawMenu(Graphics g) {
        int rowHeight = 0;
        if (this.menuItems != null) {
            // Rows share 198 pixels. For example, 4 items gives 49 pixels per row.
            rowHeight = 198 / this.menuItems.length;
        }
        drawTiled16(g, this.backgroundTiles[0], 0, 0, screenWidth, screenHeight);
        drawFramedPanel(g, this.panelImages, 0, 0, screenWidth, screenHeight);
        for (int i = 0; i < this.menuItems.length; i++) {
            if (this.menuCursor == i) {
                ImageLoader.drawOutlinedText(
                        g,
                        this.menuItems[i],
                        screenWidth >> 1,
                        (screenHeight - 208 >> 1) + 5 + rowHeight * i,
                        682100,
                        12976104,
                        17);
                drawCornerMarkers(
                        g,
                        this.cornerMarkerImage,
                        screenWidth - font.stringWidth(this.menuItems[i]) - 20
                                >> 1,
                        (screenHeight - 208 >> 1) + 5 + rowHeight * i,
                        font.stringWidth(this.menuItems[i]) + 25);
                continue;
            }
            g.setColor(0);
            g.drawString(
                    this.menuItems[i],
                        screenWidth >> 1,
                    (screenHeight - 208 >> 1) + 5 + rowHeight * i,
                    17);
        }
    }

    //面板随 frameCounter 逐步展开，完全展开后才绘制文字
    private void drawStagePanel(Graphics g, int x, int y, int width, int height) {
        // Width goes 30%, 60%, 90%, then 100% of width as frameCounter reaches 1, 2 and 3, centred
        // inside a box that starts at x = 20. For example, width = 200 at 60% gives width 120 at x =
        // 60.
        if (frameCounter <= 0) {
            drawTiled48(
                    g,
                    this.backgroundTiles[0],
                    20 + (width - width * 3 / 10) / 2,
                    y,
                    width * 3 / 10,
                    height);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (width - width * 3 / 10) / 2,
                    y,
                    width * 3 / 10,
                    height);
        } else if (frameCounter < 2) {
            drawTiled48(
                    g,
                    this.backgroundTiles[0],
                    20 + (width - width * 6 / 10) / 2,
                    y,
                    width * 6 / 10,
                    height);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (width - width * 6 / 10) / 2,
                    y,
                    width * 6 / 10,
                    height);
        } else if (frameCounter < 3) {
            drawTiled48(
                    g,
                    this.backgroundTiles[0],
                    20 + (width - width * 9 / 10) / 2,
                    y,
                    width * 9 / 10,
                    height);
            drawFramedPanel(
                    g,
                    this.panelImages,
                    20 + (width - width * 9 / 10) / 2,
                    y,
                    width * 9 / 10,
                    height);
        } else {
            drawTiled48(g, this.backgroundTiles[0], 20, y, width, height);
            drawFramedPanel(g, this.panelImages, 20, y, width, height);
            g.setColor(0);
            for (int i = 0; i < this.stageLines.length; i++) {
                // Anchor 17 is HCENTER | TOP. Lines are spaced 22 pixels apart.
                g.drawString(this.stageLines[i], screenWidth / 2, y + 6 + i * 22, 17);
            }
        }
    }

    public static final void drawFadeBands(
            Graphics g, int n, int n2, int y, int width, int height) {
        int[] row = new int[width << 2];
        for (int i = 0; i < width; i++) {
            // This equals (255 - alpha) << 24 over black. So alpha 0 gives opaque black and alpha
            // 255 gives fully transparent.
            row[i] = (255 - alpha) << 24;
        }
        // The single prepared row is drawn once per y from y to y + height - 1, each call one pixel
        // high with alpha blending on.
        for (int i = y; i < y + height; i++) {
            int rows = y + height - (i - y) > 1 ? 1 : y + height - (i - y);
            g.drawRGB(row, 0, width, 0, i, width, rows, true);
        }
    }

    private void drawCredits(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.tipLines != null) {
            g.setColor(16777215);
            g.drawString("游戏秘籍：", 20, 40, 0);
            for (int i = 0; i < this.tipLines.length; i++) {
                g.drawString(this.tipLines[i], 20, 70 + i * 30, 0);
            }
        }
        if (this.headerImage != null && this.bottomImage != null) {
            int stripY = screenHeight - 40;
            g.drawImage(this.bottomImage, this.scrollX, stripY, 0);
            // The strip is drawn twice, screenWidth apart, and wraps after scrolling one screen
            // width. The loop is seamless only if the image is screenWidth wide.
            g.drawImage(this.bottomImage, this.scrollX + screenWidth, stripY, 0);
            this.scrollX -= 2;
            if (this.scrollX < -screenWidth) {
                this.scrollX = 0;
            }
            // The header moves across as loadingStep runs from 0 to 10. For example, width 240 and
            // loadingStep 5 gives x = 100.
            g.drawImage(this.headerImage, (screenWidth - 40) * loadingStep / 10, stripY - 20, 0);
        }
    }

    /**
     * Draws the tile map, then effects, actors sorted by depth, speech balloons and the optional
     * blackout overlay. The map is kept in mapBuffer. It is fully redrawn only while fullRedraw
     * is set. Otherwise it is scrolled by one tile column or row. Layers 0 to drawnLayerCount-1 are drawn,
     * so drawnLayerCount must not exceed the layer count of mapLayers and flipLayers.
     */
    private void drawMap(Graphics graphics) {

      // マップチップを描画
      if (fullRedraw) {

        // 全レイヤーの表示範囲を描画し直す
        for (int layer = 0; layer < drawnLayerCount; layer++) {

          // マップブロック単位のカメラ座標を元に、描画するブロック範囲を設定
          int startCol = -cameraX / tileSize;
          int startRow = -cameraY / tileSize;
          // The end is exclusive, and one extra tile is included so a partly visible tile at the far
          // edge is still covered.
          int endCol = startCol + viewCols + 1;
          int endRow = startRow + viewRows + 1;

          // マップブロック表示横塊数
          int mapBlocksWide = mapImage.getWidth() / tileSize;

          // 縦方向にブロック単位でループ
          for (int y = startRow; y < endRow; y++) {

            // 画面描画Ｙ位置はブロック番号の差を元に算出
            int destY = (y - startRow) * tileSize;

            // 画面描画範囲外の場合は次の行へ
            if (y < 0 || y >= mapRows) {
              continue;
            }
            // 横方向にブロック単位でループ
            for (int x = startCol; x < endCol; x++) {
              // 画面描画X位置はブロック番号の差を元に算出
              int destX = (x - startCol) * tileSize;

              // 画面描画範囲外の場合は次の列へ
              if (x < 0 || x >= mapCols) {
                continue;
              }

              // マップブロック番号取得
              int tile = mapLayers[layer][x][y];
              // The flipLayers value at the same cell is used as a flip code: 1 flips
              // vertically, 2 horizontally, 3 both. Any other value draws unflipped.
              int flip = flipLayers[layer][x][y];
              // A negative tile number means an empty cell, and nothing is drawn there.
              if (tile >= 0) {
                // 描画範囲を設定し、マップ画像を描画
                mapBufferGraphics.setClip(destX, destY, tileWidth, tileHeight);

                // 分割画像の元座標を取得
                int srcX = tile % mapBlocksWide * tileSize;
                int srcY = tile / mapBlocksWide * tileSize;

                // 画像を描画
                if (flip == 1) {
                  // 上下反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 1, destX - srcX,
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else if (flip == 2) {
                  // 左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 2,
                      destX - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
                } else if (flip == 3) {
                  // 上下左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 3,
                      destX - (mapImage.getWidth() - srcX - tileSize),
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else {
                  // 通常画像を描画
                  mapBufferGraphics.drawImage(mapImage, destX - srcX, destY - srcY, 0);
                }
              }
            }
          }
          // These record which tile column and row the buffer origin holds. The scrolling branch
          // compares them to detect movement.
          lastTileX = startCol;
          lastTileY = startRow;
        }
        // Later frames use the cheaper scrolling path until fullRedraw is set again.
        fullRedraw = false;
      } else {
        // すでに描画していたマップをずらして再利用し、新たに見える端の1列(1行)だけを描画する

        // マップブロック単位のカメラ座標を元に、描画するブロック範囲を設定
        int startCol = -cameraX / tileSize;
        int startRow = -cameraY / tileSize;
        int tilesWide = viewCols + 1;
        int tilesHigh = viewRows + 1;
        int endRow = startRow + tilesHigh - 1;
        int endCol = startCol + tilesWide - 1;

        // マップブロック表示横塊数
        int checkBlocksWide = mapImage.getWidth() / tileSize;

        mapBufferGraphics.setClip(0, 0, mapBuffer.getWidth(),
            mapBuffer.getHeight());

        if (lastTileX < startCol) {
          // 描画済みの内容を1列左へずらす
          for (int i = viewRows; i >= 0; i--) {
            int y1 = i * tileWidth;
            scrollBufferGraphics.fillRect(0, 0, scrollBuffer.getWidth(),
                scrollBuffer.getHeight());

            scrollBufferGraphics.drawImage(mapBuffer, -tileWidth, -y1, 0);
            mapBufferGraphics.drawImage(scrollBuffer, 0, y1, 0);
          }
          // 右端の列を全レイヤー分描画
          for (int layer = 0; layer < drawnLayerCount; layer++) {

            // If the newly exposed column lies outside the map, no tiles are drawn for it.
            if (endCol < 0 || endCol >= mapCols) {
              continue;
            }
            // 縦方向にブロック単位でループ
            for (int y = startRow; y < startRow + tilesHigh; y++) {

              // 画面描画範囲外の場合は次の行へ
              if (y < 0 || y >= mapRows) {
                continue;
              }

              // 画面描画Ｙ位置はブロック番号の差を元に算出
              int destY = (y - startRow) * tileSize;

              // This is the rightmost slot, viewCols * tileSize.
              int destX = (endCol - startCol) * tileSize;

              int tile = mapLayers[layer][endCol][y];
              int flip = flipLayers[layer][endCol][y];
              if (tile >= 0) {
                // 描画範囲を設定し、マップ画像を描画
                mapBufferGraphics.setClip(destX, destY, tileWidth, tileHeight);

                // 分割画像の元座標を取得
                int srcX = tile % checkBlocksWide * tileSize;
                int srcY = tile / checkBlocksWide * tileSize;

                // 画像を描画
                if (flip == 1) {
                  // 上下反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 1, destX - srcX,
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else if (flip == 2) {
                  // 左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 2,
                      destX - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
                } else if (flip == 3) {
                  // 上下左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 3,
                      destX - (mapImage.getWidth() - srcX - tileSize),
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else {
                  // 通常画像を描画
                  mapBufferGraphics.drawImage(mapImage, destX - srcX, destY - srcY, 0);
                }
              }
            }
          }
          lastTileX = startCol;
        } else if (lastTileX > startCol) {
          // 描画済みの内容を1列右へずらす
          for (int i = viewRows; i >= 0; i--) {
            int y1 = i * tileSize;
            scrollBufferGraphics.drawImage(mapBuffer, 0, -y1, 0);
            mapBufferGraphics.drawImage(scrollBuffer, tileWidth, i * tileSize, 0);
          }
          // 左端の列を全レイヤー分描画
          for (int layer = 0; layer < drawnLayerCount; layer++) {
            if (startCol < 0 || startCol >= mapCols) {
              continue;
            }
            // 縦方向にブロック単位でループ
            for (int y = startRow; y < startRow + tilesHigh; y++) {

              // 画面描画範囲外の場合は次の行へ
              if (y < 0 || y >= mapRows) {
                continue;
              }

              // 画面描画Ｙ位置はブロック番号の差を元に算出
              int destY = (y - startRow) * tileSize;

              int tile = mapLayers[layer][startCol][y];
              int flip = flipLayers[layer][startCol][y];
              if (tile >= 0) {
                // 描画範囲を設定し、マップ画像を描画
                mapBufferGraphics.setClip(0, destY, tileWidth, tileHeight);

                // 分割画像の元座標を取得
                int srcX = tile % checkBlocksWide * tileSize;
                int srcY = tile / checkBlocksWide * tileSize;

                // 画像を描画
                if (flip == 1) {
                  // 上下反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 1, 0 - srcX,
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else if (flip == 2) {
                  // 左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 2,
                      0 - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
                } else if (flip == 3) {
                  // 上下左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 3,
                      0 - (mapImage.getWidth() - srcX - tileSize),
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else {
                  // 通常画像を描画
                  mapBufferGraphics.drawImage(mapImage, 0 - srcX, destY - srcY, 0);
                }
              }
            }
          }
          lastTileX = startCol;
        } else if (lastTileY < startRow) {
          // 描画済みの内容を1行上へずらす
          for (int i = 1; i <= viewRows; i++) {
            scrollBufferGraphics.fillRect(0, 0, scrollBuffer.getWidth(),
                scrollBuffer.getHeight());
            scrollBufferGraphics.drawImage(mapBuffer, 0, -i * tileHeight, 0);

            mapBufferGraphics.drawImage(scrollBuffer, 0, (i - 1) * tileHeight, 0);
          }

          // 下端の行を全レイヤー分描画
          for (int layer = 0; layer < drawnLayerCount; layer++) {
            if (endRow < 0 || endRow >= mapRows) {
              continue;
            }
            // 横方向にブロック単位でループ
            for (int x = startCol; x < startCol + tilesWide; x++) {

              // 画面描画範囲外の場合は次の列へ
              if (x < 0 || x >= mapCols) {
                continue;
              }

              // 画面描画Ｙ位置はブロック番号の差を元に算出
              int destY = (endRow - startRow) * tileSize;

              int destX = (x - startCol) * tileSize;

              int tile = mapLayers[layer][x][endRow];
              int flip = flipLayers[layer][x][endRow];
              if (tile >= 0) {
                // 描画範囲を設定し、マップ画像を描画
                mapBufferGraphics.setClip(destX, destY, tileWidth, tileHeight);

                // 分割画像の元座標を取得
                int srcX = tile % checkBlocksWide * tileSize;
                int srcY = tile / checkBlocksWide * tileSize;

                // 画像を描画
                if (flip == 1) {
                  // 上下反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 1, destX - srcX,
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else if (flip == 2) {
                  // 左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 2,
                      destX - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
                } else if (flip == 3) {
                  // 上下左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 3,
                      destX - (mapImage.getWidth() - srcX - tileSize),
                      destY - (mapImage.getHeight() - srcY - tileSize));
                } else {
                  // 通常画像を描画
                  mapBufferGraphics.drawImage(mapImage, destX - srcX, destY - srcY, 0);
                }
              }
            }
          }
          lastTileY = startRow;

        } else if (lastTileY > startRow) {
          // 描画済みの内容を1行下へずらす
          for (int i = viewRows; i >= 0; i--) {
            scrollBufferGraphics.fillRect(0, 0, scrollBuffer.getWidth(),
                scrollBuffer.getHeight());
            scrollBufferGraphics.drawImage(mapBuffer, 0, -(i * tileSize), 0);

            mapBufferGraphics.drawImage(scrollBuffer, 0, (i + 1) * tileSize, 0);
          }

          // 上端の行を全レイヤー分描画
          for (int layer = 0; layer < drawnLayerCount; layer++) {
            if (startRow < 0 || startRow >= mapRows) {
              continue;
            }
            // 横方向にブロック単位でループ
            for (int x = startCol; x < startCol + tilesWide; x++) {

              // 画面描画範囲外の場合は次の列へ
              if (x < 0 || x >= mapCols) {
                continue;
              }

              // 画面描画Ｘ位置はブロック番号の差を元に算出
              int destX = (x - startCol) * tileSize;

              // マップブロック番号取得
              int tile = mapLayers[layer][x][startRow];
              int flip = flipLayers[layer][x][startRow];

              if (tile >= 0) {
                // 描画範囲を設定し、マップ画像を描画
                mapBufferGraphics.setClip(destX, 0, tileWidth, tileHeight);

                // 分割画像の元座標を取得
                int srcX = tile % checkBlocksWide * tileSize;
                int srcY = tile / checkBlocksWide * tileSize;

                // 画像を描画
                if (flip == 1) {
                  // 上下反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 1, destX - srcX,
                      0 - (mapImage.getHeight() - srcY - tileSize));
                } else if (flip == 2) {
                  // 左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 2,
                      destX - (mapImage.getWidth() - srcX - tileSize), 0 - srcY);
                } else if (flip == 3) {
                  // 上下左右反転
                  ImageLoader.drawTransformed(mapBufferGraphics, mapImage, (byte) 3,
                      destX - (mapImage.getWidth() - srcX - tileSize),
                      0 - (mapImage.getHeight() - srcY - tileSize));
                } else {
                  // 通常画像を描画
                  mapBufferGraphics.drawImage(mapImage, destX - srcX, 0 - srcY, 0);
                }
              }
            }
          }

          lastTileY = startRow;

        }
      }

      // 描画済みのマップ画像をブロック未満のずれを合わせて転送
      int localX = this.cameraX + -this.cameraX / tileSize * tileSize;
      int localY = this.cameraY + -this.cameraY / tileSize * tileSize;
      graphics.drawImage(mapBuffer, localX, localY, 0);
      // The clip left over from tile drawing is removed before effects and actors are drawn.
      ImageLoader.resetClip(graphics);
      for (int j = 0; j < effectCount; j++) {
        if (effects[j] != null) {
          Effect effect = effects[j];

          // 画面内にあるエフェクトのみ描画
          boolean onScreen = this.sceneId == 70 || effect.x + effect.cullSize / 2 > -this.cameraX
              && effect.y + effect.cullSize / 2 > -this.cameraY
              && effect.x - effect.cullSize / 2 < -this.cameraX + screenWidth
              && effect.y - effect.cullSize / 2 < -this.cameraY + screenHeight;
          if (onScreen && effects[j].active) {
            effect.sprite.draw(graphics, effect.x + this.cameraX, effect.y + this.cameraY);
          }
        }
      }

      // キャラクタ基点ソート処理
      int count = 0;
      // Only the first count entries are filled, one for each actor that isOnScreen accepts.
      int[] order = new int[this.actorCount];
      int[] sortKeys = new int[this.actorCount];
      for (int i = 0; i < sortKeys.length; i++) {
        if (this.isOnScreen(this.actors[i])) {
          sortKeys[count] = this.actors[i].y;
          order[count] = i;
          count++;
        }
      }
      // This sorts ascending by y, so actors lower on the screen are drawn later and appear in
      // front.
      for (int i = 0; i < count; i++) {
        for (int j = i + 1; j < count; j++) {
          if (sortKeys[i] > sortKeys[j]) {
            int k = sortKeys[i];
            sortKeys[i] = sortKeys[j];
            sortKeys[j] = k;
            k = order[i];
            order[i] = order[j];
            order[j] = k;
          }
        }
      }
      // キャラクタ描画処理
      for (int i = 0; i < count; i++) {
        Actor actor = this.actors[order[i]];
        if (actor != null && actor.active && (!this.autoPlay || actor.kind != 63)) {
          // When groupFlag is set, actor 0 is skipped here and drawn on top of all others after this
          // loop.
          if (order[i] == 0) {
            if (!this.groupFlag) {
              actor.draw(graphics, this.cameraX, this.cameraY);
            }
          } else if (actor.kind != 88) {
            actor.draw(graphics, this.cameraX, this.cameraY);
          } else if (!this.autoPlay) {
            actor.draw(graphics, this.cameraX, this.cameraY);
          }

          // Only talkable actors with kind from 5 to 62, minus 56, go this way. All others get the
          // quest balloon from the else branch.
          if (actor.kind != 63 && actor.kind != 64 && actor.kind != 56
              && actor.kind != 1 && actor.kind != 3 && actor.kind != 4
              && actor.kind != 2 && actor.kind != 65 && actor.kind != 127
              && actor.kind > 0 && actor.kind <= 63 && actor.talkable) {
            // An engagedKind of 0 means no message. Otherwise speakerNames[engagedKind - 1] is
            // shown, so the kind must be between 1 and speakerNames.length.
            if (this.hero.engagedKind != 0) {
              int questIndex;
              // An actor with an NPC entry shows its balloon and panel only until that NPC is
              // completed. Actors without an entry always show them.
              if ((questIndex = this.findQuestIndex(actor.kind)) != -1
                  && actor.active) {
                if (!this.quests[questIndex].done) {
                  actor.drawBalloon(graphics,
                      actor.x + this.cameraX,
                      actor.y + this.cameraY - 35);
                  // The 90 px panel is centred horizontally. With width 240 it starts at x 75.
                  ImageLoader.drawFilledPanel(graphics, panelImages, (screenWidth - 90) >> 1, 0, 90, 30, 16639936);
                  // Anchor 17 is Graphics.HCENTER | Graphics.TOP, which centres the text on
                  // screenWidth / 2.
                  ImageLoader.drawOutlinedText(graphics, this.speakerNames[this.hero.engagedKind - 1],
                      screenWidth >> 1, 6, 5265275, 16777215, 17);
                }
              } else {
                actor.drawBalloon(graphics,
                    actor.x + this.cameraX,
                    actor.y + this.cameraY - 35);
                ImageLoader.drawFilledPanel(graphics, panelImages, (screenWidth - 90) >> 1, 0, 90, 30, 16639936);
                ImageLoader.drawOutlinedText(graphics, this.speakerNames[this.hero.engagedKind - 1],
                    screenWidth >> 1, 6, 5265275, 16777215, 17);
              }
            }
          } else {
            int npcIndex;
            if (!actor.showBalloon && !actor.showAltBalloon
                && (npcIndex = this.findQuestIndex(actor.kind)) != -1
                && actor.active && !this.quests[npcIndex].done) {
              // Icon 9 marks an accepted NPC and icon 8 one not yet accepted.
              if (this.quests[npcIndex].accepted) {
                actor.setBalloonIcon(9);
              } else {
                actor.setBalloonIcon(8);
              }
              actor.drawBalloon(graphics,
                  actor.x + this.cameraX,
                  actor.y + this.cameraY - 35);
            }
          }
          if (actor.kind == 65 && actor.talkable) {
            actor.drawBalloon(graphics,
                actor.x + this.cameraX,
                actor.y + this.cameraY - 15);
          }
          if (actor.showBalloon || actor.showAltBalloon) {
            actor.drawBalloon(graphics,
                actor.x + this.cameraX,
                actor.y + this.cameraY - 35);
          }
        }
      }

      // 先頭キャラクタを最前面に描画
      if (this.groupFlag) {
        this.actors[0].draw(graphics, this.cameraX, this.cameraY);
        if (this.actorsActivated && this.activeType == this.actors[0].kind) {
          // The balloon is raised a further 16 px compared with the other actors.
          this.actors[0].drawBalloon(graphics, this.actors[0].x + this.cameraX,
              this.actors[0].y + this.cameraY - 35 - 16);
        }
      }

      // 画面を暗転し、指定キャラクタのみ描画
      if (this.spotlightOn) {
        // Everything drawn so far is covered in black. Only actors whose kind matches spotlightKind1 or
        // spotlightKind2 are drawn again, and a value of 0 or less matches none. Only on-screen actors take
        // part, since this reuses order and count.
        graphics.setColor(0);

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < count; i++) {
          if (this.actors[order[i]] != null && this.actors[order[i]].active) {
            if (this.spotlightKind1 > 0 && this.actors[order[i]].kind == this.spotlightKind1) {
              this.actors[order[i]].draw(graphics, this.cameraX, this.cameraY);
            }
            if (this.spotlightKind2 > 0 && this.actors[order[i]].kind == this.spotlightKind2) {
              this.actors[order[i]].draw(graphics, this.cameraX, this.cameraY);
            }
            if (this.actors[order[i]].showBalloon) {
              this.actors[order[i]].drawBalloon(graphics,
                  this.actors[order[i]].x + this.cameraX,
                  this.actors[order[i]].y + this.cameraY - 35);
            }
          }
        }
      }
    }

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
                    tenthsCounter++;
                    // tenthsCounter stays in 0 to 999 and wraps every 100 s.
                    if (tenthsCounter > 999) {
                        tenthsCounter = 0;
                    }
                }

                if (System.currentTimeMillis() - lastFrameTime >= 50) {
                    lastFrameTime = System.currentTimeMillis();    // 更新当前时间
                    if (!paused) {
                        GameCanvas self = this;
                        switch (currentScreen) {
                            case 3:
                                // Screen 3 keeps its previous portraits for modes outside 0 to 4.
                                // Only mode 3 shows both images.
                                if (currentMode == 4) {
                                    leftSoftKeyImage = null;
                                    rightSoftKeyImage = null;
                                }
                                if (currentMode == 0) {
                                    leftSoftKeyImage = null;
                                    rightSoftKeyImage = null;
                                }
                                if (currentMode == 1) {
                                    leftSoftKeyImage = null;
                                    rightSoftKeyImage = titleBackLabelImage;
                                }
                                if (currentMode == 2) {
                                    leftSoftKeyImage = null;
                                    rightSoftKeyImage = titleBackLabelImage;
                                }
                                if (currentMode == 3) {
                                    leftSoftKeyImage = titleOkLabelImage;
                                    rightSoftKeyImage = titleBackLabelImage;
                                }
                                break;
                            case 8:
                                // On screen 8, only the listed modes clear the portraits. Other
                                // modes, including dialogue mode 10, keep whatever was set before.
                                switch (currentMode) {
                                    case 11:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    case 12:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    case 13:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    case 14:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    case 15:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    case 17:
                                        leftSoftKeyImage = null;
                                        rightSoftKeyImage = null;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                leftSoftKeyImage = null;
                                rightSoftKeyImage = null;
                                break;
                        }
                        switch (currentScreen) {
                            case 44:
                                boolean flag = true;
                                playMusic(1);
                                // creditStage -1 means difficulty selection is active. Up and down
                                // wrap around the three names, and OK starts intro page 0.
                                if (creditStage == -1) {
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
                                        creditStage = 0;
                                    }
                                } else {
                                    // creditScroll counts frames of intro scrolling. A page lasts
                                    // creditLines.length * 22 + 80 frames, so 5 lines give 190
                                    // frames, about 9.5 s at 50 ms.
                                    creditScroll++;
                                    if (creditScroll > creditLines.length * 22 + 80) {
                                        creditScroll = 0;
                                        if (creditStage == 0) {       // 游戏开始时
                                            creditStage = 1;
                                            creditLines = ImageLoader.wrapText(TextTable.introTexts[creditStage], screenWidth - 32);
                                        } else if (creditStage == 1) {
                                            creditStage = 2;
                                            creditLines = ImageLoader.wrapText(TextTable.introTexts[creditStage], screenWidth - 32);
                                        } else if (creditStage == 2) {
                                            introFinished = flag;
                                            setScreen(7);
                                        }
                                    }
                                    // Key 0 skips straight to the next intro page, and the last
                                    // page ends the intro and moves to screen 7.
                                    if (key0Pressed) {
                                        resetKeys();
                                        creditScroll = 0;
                                        if (creditStage == 0) {
                                            creditStage = 1;
                                            creditLines = ImageLoader.wrapText(TextTable.introTexts[creditStage], screenWidth - 32);
                                        } else if (creditStage == 1) {
                                            creditStage = 2;
                                            creditLines = ImageLoader.wrapText(TextTable.introTexts[creditStage], screenWidth - 32);
                                        } else if (creditStage == 2) {
                                            introFinished = true;
                                            setScreen(7);
                                        }
                                    }
                                }
                                break;
                            case 46:
                                playMusic(2);

                                if (currentMode == 11) {
                                    battleCanvas.update();
                                } else if (currentMode == 19) {
                                    self.updateSubScreen();
                                }
                                break;
                            case 45:
                                buildBattle();
                                break;
                            case 43:
                                initCgScreen();
                                break;
                            case 8:
                                playMusic(1);

                                switch (currentMode) {
                                    case 10:
                                        // Both dialogue and world updates are skipped while
                                        // inputLocked is set, and startDialogue sets it.
                                        if (!inputLocked) {
                                            advanceDialogue();
                                            updateWorld();
                                        }
                                        break;
                                    case 31:
                                        // A panelState handshake: the panel sets panelState to 1
                                        // when it is done. On the next frame the panel is
                                        // disposed, and panelState is reset to 0 first so the next
                                        // panel starts in its update phase.
                                        if (panelState == 0) {
                                            enhancePanel.update();
                                        } else if (panelState == 1) {
                                            panelState = 0;
                                            enhancePanel.dispose();
                                            enhancePanel = null;
                                            changeState(11);
                                        }
                                        break;
                                    case 30:
                                        if (panelState == 0) {
                                            shopScreen.update();
                                        } else if (panelState == 1) {
                                            panelState = 0;
                                            shopScreen.dispose();
                                            shopScreen = null;
                                            // Mode 30 returns to 11 by setting currentMode
                                            // directly, while mode 31 goes through
                                            // changeState(11).
                                            currentMode = 11;
                                        }
                                        break;
                                    case 11:
                                        updateWorld();
                                        break;
                                    case 12:
                                        characterScreen.update();
                                        break;
                                    case 17:
                                        flag = true;
                                        // The choice cursor is clamped at both ends rather than
                                        // wrapped, unlike the menu cursor in mode 13.
                                        if (keyUp) {
                                            resetKeys();
                                            dialogPos--;
                                            if (dialogPos < 0) {
                                                dialogPos = 0;
                                            }
                                        }
                                        if (keyDown) {
                                            resetKeys();
                                            dialogPos++;
                                            if (dialogPos > dialogOptions.length - 1) {
                                                dialogPos = dialogOptions.length - 1;
                                            }
                                        }
                                        if (keyOk || keyFire) {
                                            resetKeys();

                                            switch (dialogId) {
                                                case 3:
                                                    if (dialogPos == 0) {
                                                        // Payment needs 1000 at level 20 or above, and
                                                        // exactly 1000 is enough. Below level 20 the
                                                        // dialogue starts without charging.
                                                        if (gameData.money >= 1000 && gameData.getLevel(0) >= 20) {
                                                            gameData.money -= 1000;
                                                            startDialogue(52, 1, 0);
                                                        } else if (gameData.getLevel(0) < 20) {
                                                            startDialogue(52, 1, 0);
                                                        } else {
                                                            showMessage("身上钱不够！");
                                                        }
                                                    } else {
                                                        flag = false;
                                                    }
                                                    break;
                                                case 0:
                                                    if (dialogPos == 0) {
                                                        gameData.inventory.affection += 5;
                                                        showMessage("好感+5（信赖）");
                                                    } else if (dialogPos == 1) {
                                                        gameData.inventory.affection += 2;
                                                        showMessage("好感+2（相识）");
                                                    }
                                                    break;
                                                case 1:
                                                    if (dialogPos == 0) {
                                                        // Paying exactly 100 is allowed, since the balance
                                                        // may reach 0. A payment advances eventIndex by 1,
                                                        // while refusing or being unable to pay advances it
                                                        // by 3.
                                                        if (gameData.money - 100 >= 0) {
                                                            gameData.money -= 100;
                                                            eventIndex++;
                                                        } else {
                                                            eventIndex += 3;
                                                        }
                                                    } else if (dialogPos == 1) {
                                                        eventIndex += 3;
                                                    }
                                                    flag = false;
                                                    break;
                                                case 2:
                                                    if (dialogPos == 0) {
                                                        eventIndex++;
                                                    } else if (dialogPos == 1) {
                                                        eventIndex += 2;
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
                                                dialogOptions = null;
                                                dialogTitle = null;
                                                currentMode = 11;
                                            }
                                        }
                                        break;
                                    case 15:
                                        grantChestReward();
                                        break;
                                    case 14:
                                        updateEvents();
                                        break;
                                    case 13:
                                        // dialogType 0 is the menu list. 1 is the music-toggle
                                        // notice, 2 is save confirmation and 3 is load
                                        // confirmation. 10 and 11 are result notices closed by any
                                        // key.
                                        if (dialogType == 0) {
                                            if (keyUp) {
                                                resetKeys();
                                                menuCursor--;
                                                if (menuCursor < 0) {
                                                    menuCursor = menuItems.length - 1;
                                                }
                                            }
                                            if (keyDown) {
                                                resetKeys();
                                                menuCursor++;
                                                if (menuCursor > menuItems.length - 1) {
                                                    menuCursor = 0;
                                                }
                                            }
                                            if (keyCancel) {
                                                resetKeys();
                                                changeState(11);
                                            }
                                            if (keyFire || keyOk) {
                                                resetKeys();
                                                switch (menuCursor) {
                                                    case 0:
                                                        changeState(11);
                                                        break;
                                                    case 1:
                                                        dialogType = 2;
                                                        break;
                                                    case 2:
                                                        dialogType = 3;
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
                                                        if (musicOn) {
                                                            musicOn = false;
                                                        } else {
                                                            musicOn = true;
                                                        }
                                                        dialogType = 1;
                                                        break;
                                                    case 8:
                                                        setScreen(2);
                                                        break;
                                                }
                                            }
                                        } else {
                                            if (dialogType == 1) {
                                                // Non-short-circuit OR gives the same result as ||
                                                // here because both operands are plain booleans.
                                                if (keyOk | keyFire) {
                                                    resetKeys();
                                                    dialogType = 0;
                                                }
                                            } else if (dialogType == 2) {
                                                if (keyFire) {
                                                    resetKeys();
                                                    // The game is saved before the settings, and the
                                                    // saved notice only appears after both calls return.
                                                    saveGame();
                                                    saveRoleData();
                                                    dialogType = 10;
                                                } else if (keyCancel) {
                                                    resetKeys();
                                                    dialogType = 0;
                                                }
                                            } else if (dialogType == 3) {
                                                if (keyFire) {
                                                    resetKeys();
                                                    if (hasSave) {
                                                        // Load order: game data, then role data, then
                                                        // quests, then game preparation and the level index,
                                                        // and only then the switch to the map screen.
                                                        loadGame();
                                                        loadRoleData();
                                                        rebuildQuests();
                                                        stopAutoPlay();
                                                        rebuildAfterLoad();
                                                        setScreen(7);
                                                    } else {
                                                        dialogType = 11;
                                                    }
                                                } else if (keyCancel) {
                                                    resetKeys();
                                                    dialogType = 0;
                                                }
                                            } else if (dialogType == 10 || dialogType == 11) {
                                                if (anyKeyPressed) {
                                                    resetKeys();
                                                    dialogType = 0;
                                                }
                                            }
                                        }
                                        break;
                                    case 16:
                                        creditScroll+=1;
                                        // Story pages stay up longer than intro pages (+280
                                        // instead of +80). For example, 5 lines give 390 frames,
                                        // about 19.5 s.
                                        if (creditScroll > creditLines.length * 22 + 280) {
                                            creditScroll = 0;
                                            advanceStory();
                                        }
                                        if (key0Pressed) {
                                            resetKeys();
                                            advanceStory();
                                        }
                                        break;
                                    case 19:
                                        self.updateSubScreen();
                                        break;
                                }
                                break;
                            case 7:
                                loadMap();
                                break;
                            case 3:
                                updateTitleMenu();
                                break;
                            case 2:
                                // Entering the loading screen drops every effect and actor and
                                // zeroes both counts, so nothing from the previous session
                                // survives into the menu.
                                scriptedBattle = false;
                                requestRepaint();
                                for (int idx = 0; idx < effects.length; ) {
                                    effects[idx++] = null;
                                }
                                effectCount = 0;
                                for (int idx = 0; idx < actors.length; ) {
                                    actors[idx++] = null;
                                }
                                actorCount = 0;
                                requestRepaint();
                                // Menu images are reloaded on every visit. The cursor, hero
                                // frames, panels and hz image are loaded only once because of
                                // their null checks.
                                menuImages = new Image[4];

                                // 载入主菜单图片（m0,m1,m2,m3）
                                menuImages[0] = ImageLoader.load("/menu/m0.png");
                                for (int idx = 1; idx < menuImages.length; idx++) {
                                    menuImages[idx] = ImageLoader.load("/menu/m" + idx + ".png");
                                }
                                requestRepaint();
                                requestRepaint();

                                if (cornerMarkerImage == null) {
                                    cornerMarkerImage = ImageLoader.load("/ui/sjgb.png");
                                }
                                requestRepaint();
                                requestRepaint();
                                requestRepaint();
                                helpLines = ImageLoader.wrapText(TextTable.menuTexts[0], screenWidth - 60);
                                aboutLines = ImageLoader.wrapText("某某工作室开发\n某某游戏发行\n邮箱：support@studio.example\n电话：0000000000", screenWidth - 30);
                                requestRepaint();

                                if (backgroundTiles == null) {
                                    backgroundTiles = new Image[3];
                                    for (int idx = 0; idx < backgroundTiles.length; ) {
                                        // Java evaluates the left-hand array index before the
                                        // right side, so slot idx receives file bj + idx before
                                        // idx is incremented.
                                        backgroundTiles[idx] = ImageLoader.load("/ui/bj" + (idx++) + ".png");
                                    }
                                }
                                requestRepaint();

                                if (panelImages == null) {
                                    panelImages = new Image[3];
                                    for (int idx = 0; idx < panelImages.length; ) {
                                        panelImages[idx] = ImageLoader.load("/ui/dk" + (idx++) + ".png");
                                    }
                                }
                                requestRepaint();

                                if (hpDigitsImage == null) {
                                    hpDigitsImage = ImageLoader.load("/ui/jt2.png");
                                }
                                setScreen(3);
                                break;
                            case 1:
                                // Fire starts with music on and cancel starts with it off. Both go
                                // to the loading screen, and the loading images are loaded only
                                // once.
                                if (keyFire) {
                                    resetKeys();    // 重置键代码
                                    musicOn = true;
                                    setScreen(2);
                                    if (headerImage == null) {
                                        headerImage = ImageLoader.load("/other/load.png");
                                    }
                                    if (bottomImage == null) {
                                        bottomImage = ImageLoader.load("/other/load1.png");
                                    }
                                }
                                if (keyCancel) {
                                    resetKeys();
                                    musicOn = false;
                                    setScreen(2);
                                    if (headerImage == null) {
                                        headerImage = ImageLoader.load("/other/load.png");
                                    }
                                    if (bottomImage == null) {
                                        bottomImage = ImageLoader.load("/other/load1.png");
                                    }
                                }
                                break;
                            case 0:
                                // At 50 ms per frame, the logo loads about 1 s in and screen 1
                                // follows after frame 40, about 2 s in.
                                if (frameCounter == 20) {
                                    logoImage = ImageLoader.load("/logo1.png");
                                }
                                if (frameCounter > 40) {
                                    setScreen(1);
                                }
                                break;
                            case 47:
                                onBattleClosed();
                                break;
                        }
                    } else {
                        // While paused, no screen logic runs and only music state 0 is requested.
                        playMusic(0);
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
            } catch (Exception e) {
            }
        }
    }

    private void startDialogue(int dialogKey, int index, int action) {
        // Ignored while a dialogue is already running (mode 10), so a second request never
        // replaces the open text box.
        if (currentMode != 10) {

            dialogueOpen = true;
            // Index 0 counts the revealed characters of the page's first line, and index 1 counts
            // those of its second line.
            revealCounts = new int[2];
            revealCounts[0] = 0;
            revealCounts[1] = 0;
            dialogLines = null;
            speakerId = dialogKey;
            // Speakers 1 to 3 set their effect sprite to the given state, and speaker 4 always
            // uses state 1. advanceDialogue animates the same sprite for keys 1 to 4.
            if (speakerId == 1 || speakerId == 2 || speakerId == 3) {
                portraitSprites[speakerId - 1].setAction(action);
            } else if (speakerId == 4) {
                portraitSprites[speakerId - 1].setAction(1);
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
            inputLocked = true;
            changeState(10);
        }
    }

    private void advanceDialogue() {
        try {
            if (speakerId > 0 && speakerId < 5) {
                portraitSprites[speakerId - 1].nextFrame();
            }
            // Typewriter reveal runs one character per frame on the first line, then on the second
            // line once the first is full. A 12-character line takes 12 frames, about 0.6 s.
            if (revealCounts[0] < dialogLines[currentLine].length()) {
                revealCounts[0]++;
            } else {
                revealCounts[0] = dialogLines[currentLine].length();
                if (dialogLines.length > currentLine + 1) {
                    if (revealCounts[0] == dialogLines[currentLine].length()) {
                        if (revealCounts[1] < dialogLines[currentLine + 1].length()) {
                            revealCounts[1]++;
                        } else {
                            revealCounts[1] = dialogLines[currentLine + 1].length();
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
                    if ((revealCounts[0] < dialogLines[currentLine].length()) || (dialogLines.length > currentLine + 1
                            && revealCounts[1] < dialogLines[currentLine + 1].length())) {
                        revealCounts[0] = dialogLines[currentLine].length();
                        if (dialogLines.length > currentLine + 1) {
                            revealCounts[1] = dialogLines[currentLine + 1].length();
                        }
                    } else {
                        // Reset everything before routing, so the next startDialogue starts from a
                        // clean two-line page.
                        frameCounter = 0;
                        currentLine = 0;
                        revealCounts[0] = 0;
                        revealCounts[1] = 0;
                        for (int idx = 0; idx < actorCount; idx++) {
                            if (actors[idx] != null) {
                                actors[idx].talking = false;
                            }
                        }
                        dialogueOpen = false;
                        if (autoPlay) {
                            eventIndex++;
                        }
                        // The speaker key decides where control goes after the box closes. 53 goes
                        // to mode 31, 49 to 51 go to mode 30, and 52 in choice mode either opens
                        // dialog 3 or refreshes every party member's stats. Everything else
                        // returns to mode 11.
                        if (speakerId == 53) {
                            changeState(31);
                        } else if (speakerId == 51 || speakerId == 50 || speakerId == 49) {
                            changeState(30);
                        } else {
                            if (speakerId == 52) {
                                if (hero.choiceMode) {
                                    if (choiceYes) {
                                        setDialog(3);
                                    } else {
                                        for (int idx = 0; idx < gameData.partyMembers.length; ) {
                                            gameData.healFully(gameData.partyMembers[idx++]);
                                        }
                                        screenEffectOn = true;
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
                if (revealCounts[0] < dialogLines[currentLine].length()
                        || (dialogLines.length > currentLine + 1 && revealCounts[1] < dialogLines[currentLine
                        + 1].length())) {
                    revealCounts[0] = dialogLines[currentLine].length();
                    if (dialogLines.length > currentLine + 1) {
                        revealCounts[1] = dialogLines[currentLine + 1].length();
                    }
                } else {
                    // Pages are two lines, so advancing skips both lines that were shown.
                    currentLine += 2;
                    revealCounts[0] = 0;
                    revealCounts[1] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new screen id is painted at once (serviceRepaints waits for the paint) before the
     * counters reset and the resources below are released.
     */
    private void setScreen(int screen) {
        currentScreen = screen;
        repaint();
        serviceRepaints();
        frameCounter = 0;
        loadingStep = 0;

        switch (screen) {
            case 8:
                changeState(11);
                break;
            case 44:
                creditScroll = 0;
                currentMode = 0;
                break;
            case 7:
                currentMode = 0;
                cgImages = null;
                helpLines = null;
                aboutLines = null;
                creditLines = null;
                loadingStep = 0;
                // The hero survives this screen change only in chapter 15, scene 3; everywhere
                // else it is dropped.
                if (!(chapter == 15 && sceneId == 3)) {
                    hero = null;
                }
                actorCount = 0;
                effectCount = 0;
                // TextTable.tips must not be empty. The tip wraps to screenWidth - 60, so 180 px
                // on a 240 px screen.
                int tipIndex = ImageLoader.randomInRange(0, TextTable.tips.length - 1);
                tipLines = ImageLoader.wrapText(TextTable.tips[tipIndex], screenWidth - 60);
                clearParticles();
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
                loadingStep = 0;
                hero = null;
                actorCount = 0;
                effectCount = 0;
                tipIndex = ImageLoader.randomInRange(0, TextTable.tips.length - 1);
                tipLines = ImageLoader.wrapText(TextTable.tips[tipIndex], screenWidth - 60);
                clearImageCache();
                unloadMap();
                repaint();
                serviceRepaints();
                break;
            case 2:
                alpha = 0;
                currentMode = 4;
                helpLines = null;
                aboutLines = null;
                tipIndex = ImageLoader.randomInRange(0, TextTable.tips.length - 1);
                tipLines = ImageLoader.wrapText(TextTable.tips[tipIndex], screenWidth - 60);
                repaint();
                serviceRepaints();
                cameraX = 0;
                cameraY = 0;
                loadingStep = 0;
                actorCount = 0;
                effectCount = 0;
                clearParticles();
                hero = null;
                clearImageCache();
                unloadMap();
                break;
            case 1:
                loadingStep = 0;
                logoImage = null;
                menuImages = null;
                break;
            case 0:
                logoImage = ImageLoader.load("/startup.png");
                break;
            case 45:
                helpLines = null;
                aboutLines = null;
                creditLines = null;
                hero = null;
                actorCount = 0;
                effectCount = 0;
                clearCaches();
                clearImageCache();
                unloadMap();
                repaint();
                serviceRepaints();
                break;
            case 3:
                titleCursor = 0;
                checkSavedGame();
                currentMode = 4;
                break;
            case 46:
                changeState(11);
                break;
        }
    }

    /**
     * Slots 0, 1 and 2 of PartyManager.heroPosition hold x, y and facing, in that order.
     */
    private void setStartPoint(int sceneId, int x, int y, int facing) {
        this.sceneId = sceneId;
        this.heroFacing = facing;
        PartyManager.heroPosition[0] = x;
        PartyManager.heroPosition[1] = y;
        PartyManager.heroPosition[2] = this.heroFacing;
    }

    private void initCgScreen() {
        requestRepaint();
        requestRepaint();
        // Stage -1 (the difficulty choice) shows the same story text as stage 0.
        if (creditStage == -1) {
            creditLines = ImageLoader.wrapText(TextTable.introTexts[0], screenWidth - 32);
        } else {
            creditLines = ImageLoader.wrapText(TextTable.introTexts[creditStage], screenWidth - 32);
        }
        requestRepaint();
        // The images /cg/1.png to /cg/3.png go into indexes 0 to 2, so paintMenu only draws a CG
        // while creditStage is below 3.
        cgImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            cgImages[i] = ImageLoader.load(new StringBuffer().append("/cg/").append(i + 1).append(".png").toString());
        }
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        requestRepaint();
        // Screen 44 resets the scroll offset creditScroll to 0, so the text starts from the bottom
        // again.
        setScreen(44);
    }

    private void paintMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // A creditStage of -1 means the difficulty menu instead of a story page.
        if (creditStage == -1) {
            drawTiled48(g, backgroundTiles[0], 0, 0, screenWidth, screenHeight);
            drawFramedPanel(g, panelImages, 0, 0, screenWidth, screenHeight);

            // Shift binds looser than minus: (320 - 100) >> 1 = 110, plus 5 gives 115. The title
            // goes 40 px above that, and the three options at 115, 155 and 195.
            int y = (screenHeight - 100 >> 1) + 5;
            ImageLoader.drawOutlinedText(g, "难度选择", screenWidth >> 1, y - 40, 15303187, 0, 17);

            for (int i = 0; i < difficultyNames.length; i++) {
                if (difficultyIndex == i) {
                    ImageLoader.drawOutlinedText(g, difficultyNames[i], screenWidth >> 1, y + i * 40, 1525021, 7535032, 17);
                } else {
                    ImageLoader.drawOutlinedText(g, difficultyNames[i], screenWidth >> 1, y + i * 40, 15303187, 0, 17);
                }
            }

            // The markers frame the highlighted option. For a label w px wide, x = (screenWidth -
            // w - 20) >> 1 and the span is w + 25.
            drawCornerMarkers(g, cornerMarkerImage,
                    screenWidth - font.stringWidth(difficultyNames[difficultyIndex]) - 20 >> 1,
                    y + 40 * difficultyIndex,
                    font.stringWidth(difficultyNames[difficultyIndex]) + 25);
            return;
        }

        if (creditStage < 3) {
            g.drawImage(cgImages[creditStage], screenWidth / 2, 20, 17);
            // Story text is only visible from y 145 to screenHeight - 30. It starts at y 280 and
            // moves up as creditScroll grows, 22 px per line.
            g.setClip(0, 145, screenWidth, screenHeight - 175);
            g.setColor(16777215);
            for (int i = 0; i < creditLines.length; i++) {
                g.drawString(creditLines[i], screenWidth / 2, 280 + i * 22 - creditScroll, 17);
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
        if (!messageHeld) {
            // Nothing happens until more than 30 frames have passed on this screen.
            if (frameCounter > 30) {
                if (stepBackPending) {
                    stepBackPending = false;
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
                            gameData.inventory.counters[0]++;
                        } else if (eventTable[eventIndex][1] == 6) {
                            gameData.addUnit(1);
                            gameData.applyLevel(1, 3, 3);
                        } else if (eventTable[eventIndex][1] == 18) {
                            gameData.inventory.skillsUnlocked = true;
                            gameData.inventory.addEquipment(28, 10, 1);
                        } else if (eventTable[eventIndex][1] == 44) {
                            gameData.inventory.addItem(0, 5);
                            gameData.money += 500;
                            gameData.inventory.addItem(13, 1);
                        } else if (eventTable[eventIndex][1] == 53) {
                            gameData.inventory.addItem(13, 1);
                        } else if (eventTable[eventIndex][1] == 56) {
                            gameData.defenseBonus++;
                            gameData.attackBonus += 2;
                        } else if (eventTable[eventIndex][1] == 68) {
                            gameData.addUnit(2);
                            gameData.applyLevel(2, 15, 15);
                        } else if (eventTable[eventIndex][1] == 85) {
                            gameData.inventory.addEquipment(43, 70, 1);
                        } else if (eventTable[eventIndex][1] == 110) {
                            gameData.inventory.addItem(6, 1);
                        } else if (eventTable[eventIndex][1] == 119) {
                            gameData.inventory.addEquipment(34, 70, 1);
                            gameData.attackBonus += 5;
                        } else if (eventTable[eventIndex][1] == 137) {
                            gameData.addUnit(3);
                            gameData.applyLevel(3, 32, 32);
                        } else if (eventTable[eventIndex][1] == 123) {
                            BattleState bs = gameData.inventory;
                            int amount = 1;
                            // Only the row of item 14 in the item table is touched. A negative
                            // count there stops the scan unchanged.
                            int itemId = 14;

                            boolean emptied = false;
                            int emptiedRow = 0;

                            if (bs.itemRows != null) {
                                for (int row = 0; row < bs.itemRows.length; row++) {
                                    if (bs.itemRows[row][0] == itemId) {
                                        if (bs.itemRows[row][1] < 0) {
                                            break;
                                        }
                                        bs.itemRows[row][1] -= amount;
                                        if (bs.itemRows[row][1] == 0) {
                                            emptied = true;
                                            emptiedRow = row;
                                        }
                                    }
                                }

                                // drop the emptied slot from the table
                                if (emptied) {
                                    if (bs.itemRows.length > 1) {
                                        int[][] tempTable = new int[bs.itemRows.length - 1][2];
                                        for (int row = 0; row < bs.itemRows.length - 1; row++) {
                                            if (row < emptiedRow) {
                                                for (int j = 0; j < tempTable[0].length; j++) {
                                                    tempTable[row][j] = bs.itemRows[row][j];
                                                }
                                            } else {
                                                for (int j = 0; j < tempTable[0].length; j++) {
                                                    tempTable[row][j] = bs.itemRows[row + 1][j];
                                                }
                                            }
                                        }
                                        bs.itemRows = null;
                                        bs.itemRows = new int[tempTable.length][2];
                                        for (int row = 0; row < tempTable.length; row++) {
                                            for (int j = 0; j < tempTable[0].length; j++) {
                                                bs.itemRows[row][j] = tempTable[row][j];
                                            }
                                        }
                                    } else {
                                        bs.itemRows = null;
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
        // musicWasOn remembers that music was playing before it is switched off while the canvas is
        // hidden.
        if (musicOn) musicWasOn = true;
        musicOn = false;
    }

    protected final void showNotify() {
    }

    /**
     * Runs one world frame: effects advance, then actors move, then either scripted events play
     * (autoPlay) or the player steers the hero, then auto-walk and the event timer are checked.
     * Any exception thrown here is caught at the bottom, so everything after the failing statement
     * is skipped for this frame.
     */
    private void updateWorld() {
        try {
            // 外层循环：更新所有特效
            for (int index = 0; index < effectCount; index++) {
                Effect effect;
                if (effects[index] != null && effects[index].active) {
                    if ((effect = effects[index]).active) {
                        effect.sprite.nextFrame();
                    }
                }
            }
            // 外层循环：更新所有角色
            for (int index = 0; index < actorCount; index++) {
                if (actors[index] != null) {
                    if (actors[index].active) {
                        if (!actors[index].scripted) {
                            actors[index].update(hero);
                        }
                        // 按指定方向移动，走完设定距离后停下
                        if (actors[index].moving) {
                            Actor actor = actors[index];
                            // Same movement as above, but the actor's current animation is left
                            // untouched.
                            if (!actor.keepAnimation) {
                                if (actor.moveDirection == 0) {
                                    // Scripted moves go 4 pixels per frame until the distance from
                                    // the start reaches moveDistance, so the last step can
                                    // overshoot. For example, a distance of 10 steps at 0, 4 and 8
                                    // and stops at 12. A distance of 0 stops on the first frame.
                                    if (Math.abs(actor.y - actor.moveStartY) < actor.moveDistance) {
                                        actor.y -= 4;
                                        // With altAnimation the walking and stopped states use the
                                        // same ALT_* animation. Only the normal set switches to a
                                        // STAND_* animation on arrival.
                                        if (!altAnimation) {
                                            actor.setAnimation(0);
                                        } else {
                                            actor.setAnimation(Actor.ALT_UP);
                                        }
                                        // A pushing actor moves the hero one push in the same
                                        // direction on every frame it steps, so the hero follows
                                        // the whole scripted distance.
                                        if (actor.pushesHero) {
                                            pushActor(hero, 0);
                                        }
                                    } else {
                                        actor.moving = false;
                                        // inputLocked is one shared static flag, so whichever actor
                                        // finishes first releases it, even if another actor is
                                        // still moving.
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.STAND_UP);
                                        } else {
                                            actor.setAnimation(Actor.ALT_UP);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 1) {
                                    if (Math.abs(actor.y - actor.moveStartY) < actor.moveDistance) {
                                        actor.y += 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.WALK_DOWN);
                                        } else {
                                            actor.setAnimation(Actor.ALT_DOWN);
                                        }
                                        if (actor.pushesHero) {
                                            pushActor(hero, 1);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.STAND_DOWN);
                                        } else {
                                            actor.setAnimation(Actor.ALT_DOWN);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 2) {
                                    if (Math.abs(actor.x - actor.moveStartX) < actor.moveDistance) {
                                        actor.x -= 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.WALK_LEFT);
                                        } else {
                                            actor.setAnimation(Actor.ALT_LEFT);
                                        }
                                        if (actor.pushesHero) {
                                            pushActor(hero, 2);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.STAND_LEFT);
                                        } else {
                                            actor.setAnimation(Actor.ALT_LEFT);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 3) {
                                    if (Math.abs(actor.x - actor.moveStartX) < actor.moveDistance) {
                                        actor.x += 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.WALK_RIGHT);
                                        } else {
                                            actor.setAnimation(Actor.ALT_RIGHT);
                                        }
                                        if (actor.pushesHero) {
                                            pushActor(hero, 3);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Actor.STAND_RIGHT);
                                        } else {
                                            actor.setAnimation(Actor.ALT_RIGHT);
                                        }
                                    }
                                }
                            } else {
                                if (actor.moveDirection == 0) {
                                    if (Math.abs(actor.y - actor.moveStartY) < actor.moveDistance) {
                                        actor.y -= 4;
                                        if (actor.pushesHero) {
                                            pushActor(hero, 0);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    }
                                }
                                if (actor.moveDirection == 1) {
                                    if (Math.abs(actor.y - actor.moveStartY) < actor.moveDistance) {
                                        actor.y += 4;
                                        if (actor.pushesHero) {
                                            pushActor(hero, 1);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    }
                                }
                                if (actor.moveDirection == 2) {
                                    if (Math.abs(actor.x - actor.moveStartX) < actor.moveDistance) {
                                        actor.x -= 4;
                                        if (actor.pushesHero) {
                                            pushActor(hero, 2);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    }
                                }
                                if (actor.moveDirection == 3) {
                                    if (Math.abs(actor.x - actor.moveStartX) < actor.moveDistance) {
                                        actor.x += 4;
                                        if (actor.pushesHero) {
                                            pushActor(hero, 3);
                                        }
                                    } else {
                                        actor.moving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    }
                                }
                            }
                        }
                    }
                    // 类型63的NPC：靠近时追逐主角，碰到主角后消失，计时结束后回到原位
                    if (actors[index].kind == 63 && !battlePending && !autoPlay) {
                        Actor chaser = actors[index];
                        // 计算NPC到主角的距离平方
                        int distanceSq = (chaser.x - hero.x) * (chaser.x - hero.x) + (chaser.y - hero.y) * (chaser.y - hero.y);
                        if (chaser.kind == 63) {
                            if (chaser.active) {
                                // The hero is tested by its position shifted back by half its
                                // width and height. While carrying, the hero can be neither caught
                                // nor chased.
                                if (chaser.hitTest(hero.x - (hero.width >> 1), hero.y - (hero.height >> 1), hero, 0) && !groupFlag) {
                                    // 追加一条 [NPC编号, 计时] 记录
                                    if (caughtChasers != null) {
                                        int oldLength = caughtChasers.length;
                                        int[][] copy = new int[oldLength][2];
                                        for (int k = 0; k < copy.length; k++) {
                                            System.arraycopy(caughtChasers[k], 0, copy[k], 0, 2);
                                        }
                                        caughtChasers = null;
                                        caughtChasers = new int[oldLength + 1][2];
                                        for (int k = 0; k < copy.length; k++) {
                                            System.arraycopy(copy[k], 0, caughtChasers[k], 0, 2);
                                        }
                                        caughtChasers[oldLength][0] = chaser.index;
                                        caughtChasers[oldLength][1] = chaser.timer;
                                    } else {
                                        caughtChasers = new int[1][2];
                                        caughtChasers[0][0] = chaser.index;
                                        caughtChasers[0][1] = chaser.timer;
                                    }
                                    // The row is written before the chaser is deactivated, so the
                                    // respawn countdown below finds it. The catch also starts a
                                    // battle and stores the hero's position.
                                    chaser.active = false;
                                    battlePending = true;
                                    saveHeroPosition();
                                }
                                // Inside 30 pixels the chaser homes in at speed 5. canActorMove
                                // gates the step, so walls still stop it.
                                if (distanceSq < 900 && !groupFlag) {
                                    chaser.stepX = 5;
                                    chaser.stepY = 5;
                                    chaser.faceToward(hero);
                                    if (canActorMove(chaser)) {
                                        chaser.step();
                                    }
                                } else {
                                    // Outside the radius the chaser patrols at speed 2. Axis 1
                                    // bounces left/right and axis 2 bounces up/down, reversing
                                    // whenever canActorMove refuses the step. On frame 1 the
                                    // patrol direction is reset to left or up.
                                    chaser.stepX = 2;
                                    chaser.stepY = 2;
                                    if (chaser.patrolAxis == 1) {
                                        if (frameCounter == 1) {
                                            chaser.direction = 2;
                                        }
                                        if (canActorMove(chaser)) {
                                            chaser.step();
                                        } else {
                                            if (chaser.direction == 2) {
                                                chaser.direction = 3;
                                            } else if (chaser.direction == 3) {
                                                chaser.direction = 2;
                                            }
                                        }
                                    } else if (chaser.patrolAxis == 2) {
                                        if (frameCounter == 1) {
                                            chaser.direction = 0;
                                        }
                                        if (canActorMove(chaser)) {
                                            chaser.step();
                                        } else {
                                            if (chaser.direction == 0) {
                                                chaser.direction = 1;
                                            } else if (chaser.direction == 1) {
                                                chaser.direction = 0;
                                            }
                                        }
                                    }
                                    // This leash keeps the patrol within 30 pixels of home by
                                    // forcing a direction back. The checks run in order, so when
                                    // both axes are exceeded the vertical correction wins.
                                    if (chaser.x > chaser.homeX + 30) {
                                        chaser.direction = 2;
                                    }
                                    if (chaser.x < chaser.homeX - 30) {
                                        chaser.direction = 3;
                                    }
                                    if (chaser.y > chaser.homeY + 30) {
                                        chaser.direction = 0;
                                    }
                                    if (chaser.y < chaser.homeY - 30) {
                                        chaser.direction = 1;
                                    }
                                }
                            } else {
                                // A caught chaser counts frames while inactive and mirrors the
                                // count into its caughtChasers row. It respawns at home once the count
                                // passes 300, which is on the 301st frame.
                                chaser.timer += 1;
                                if (caughtChasers != null) {
                                    for (int k = 0; k < caughtChasers.length; k++) {
                                        if (caughtChasers[k][0] == chaser.index) {
                                            caughtChasers[k][1] = chaser.timer;
                                            break;
                                        }
                                    }
                                }
                                if (chaser.timer > 300) {
                                    chaser.timer = 0;
                                    chaser.active = true;
                                    chaser.x = chaser.homeX;
                                    chaser.y = chaser.homeY;
                                    // 删除该NPC的记录
                                    if (caughtChasers != null) {
                                        // The row is removed by copying all other rows into an
                                        // array one shorter. For example, length 3 with foundIndex
                                        // 1 gives [old0, old2]. Removing the last row sets
                                        // caughtChasers back to null.
                                        int foundIndex = -1;
                                        boolean found = false;
                                        for (int k = 0; k < caughtChasers.length; k++) {
                                            if (caughtChasers[k][0] == chaser.index) {
                                                found = true;
                                                foundIndex = k;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            if (caughtChasers.length == 1) {
                                                caughtChasers = null;
                                            } else {
                                                int[][] remaining = new int[caughtChasers.length - 1][2];
                                                for (int k = 0; k < remaining.length; k++) {
                                                    if (k < foundIndex) {
                                                        System.arraycopy(caughtChasers[k], 0, remaining[k], 0, 2);
                                                    } else if (k >= foundIndex) {
                                                        System.arraycopy(caughtChasers[k + 1], 0, remaining[k], 0, 2);
                                                    }
                                                }
                                                caughtChasers = null;
                                                caughtChasers = new int[remaining.length][2];
                                                for (int k = 0; k < caughtChasers.length; k++) {
                                                    System.arraycopy(remaining[k], 0, caughtChasers[k], 0, 2);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (hasCommand && !dragActive) {
                String command = ((String)null).substring(0, 2);
                int value = Integer.parseInt(((String)null).substring(2));
                if (command.equals("go")) {
                    moveCameraTo(value / 100, value % 100);
                    hasCommand = false;
                }
                if (command.equals("to")) {
                    enterScene(value / 10000, value % 10000 / 100, value % 100);
                    hasCommand = false;
                }
                command.equals("mm");
            }
            // Scripted playback. Direction keys still move the hero here, because auto-walk drives
            // it by setting the key flags. The forced repaint draws the hero's step before this
            // frame's event runs.
            if (autoPlay) {
                if (keyUp) {
                    hero.setDirection((byte)0);
                    stepHero(0);
                } else if (keyDown) {
                    hero.setDirection((byte)1);
                    stepHero(1);
                } else if (keyLeft) {
                    hero.setDirection((byte)2);
                    stepHero(2);
                } else if (keyRight) {
                    hero.setDirection((byte)3);
                    stepHero(3);
                }
                repaint();
                serviceRepaints();
                // screenEffectOn suspends all event processing. Events 12 and 15 set it, and nothing in
                // this method clears it.
                if (!screenEffectOn) {
                    // Each row is [opcode, arg1, arg2, arg3], and only the row at eventIndex runs.
                    // An index past the table runs nothing. The same row re-runs every frame until
                    // something advances eventIndex, so one-shot events guard themselves with
                    // flags.
                    for (int row = 0; row < eventTable.length; row++) {
                        if (eventIndex == row) {
                            switch (eventTable[row][0]) {
                                case 0: {
                                    int typeId = eventTable[row][1];
                                    for (int k = 0; k < actorCount; k++) {
                                        if (actors[k] != null && actors[k].kind == typeId) {
                                            actors[k].talking = true;
                                            actors[k].setState(3);
                                        }
                                    }
                                    startDialogue(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                }
                                case 1:
                                    startActorActions(eventTable[row][1], eventTable[row][2], true);
                                    break;
                                case 2: {
                                    int targetX = eventTable[row][1];
                                    int targetY = eventTable[row][2];
                                    if (!autoWalking) {
                                        autoWalking = true;
                                        // Auto-walk target pixels become tile units by dividing by
                                        // 16; for example, 200 becomes tile 12. The autoWalking
                                        // guard makes later frames on the same row leave the
                                        // target alone.
                                        moveTargetX = targetX / 16;
                                        moveTargetY = targetY / 16;
                                        hero.stepX = 4;
                                        hero.stepY = 4;
                                        inputLocked = true;
                                    }
                                    break;
                                }
                                case 3: {
                                    int limit = eventTable[row][1];
                                    // The timer starts only once per row. It finishes in the check
                                    // at the end of this method, when tenthsCounter passes
                                    // timerLimit.
                                    if (!timerRunning) {
                                        timerRunning = true;
                                        timerLimit = limit;
                                        tenthsCounter = 0;
                                    }
                                    break;
                                }
                                case 4:
                                    moveCameraTo(eventTable[row][1], eventTable[row][2]);
                                    break;
                                case 5: {
                                    int typeId = eventTable[row][1];
                                    int animation = eventTable[row][2];
                                    for (int k = 0; k < actorCount; k++) {
                                        if (actors[k] != null && actors[k].kind == typeId) {
                                            actors[k].setAnimation(animation);
                                        }
                                    }
                                    // Setting animations completes at once, so this event advances
                                    // itself. Most other events rely on a script, auto-walk
                                    // arrival or the timer to advance.
                                    if (autoPlay) {
                                        eventIndex += 1;
                                    }
                                    break;
                                }
                                case 6:
                                    messageHeld = false;
                                    // arg1 -2 means the reward comes from an NPC reward row. Any
                                    // other value grants fixed goods for ids 18, 24 and 30 and
                                    // shows line arg1 of ts.say. Id 19 shows a fixed text instead.
                                    if (eventTable[row][1] != -2) {
                                        if (eventTable[row][1] == 18) {
                                            gameData.inventory.addEquipment(37, 0, 1);
                                        }
                                        if (eventTable[row][1] == 24) {
                                            gameData.inventory.addItem(50, 1);
                                        }
                                        if (eventTable[row][1] == 30) {
                                            gameData.inventory.addItem(50, 1);
                                        }
                                        if (eventTable[row][1] == 19) {
                                            showMessage("使用秘籍技能系统开启");
                                            break;
                                        }
                                        showMessage(ImageLoader.readText("/say/ts.say", eventTable[row][1]));
                                        break;
                                    }
                                    // Reward rows are [kind, id, amount]. Kind 0 adds money, 1
                                    // only shows an experience message, 2 adds an item, 3 adds
                                    // equipment, and 4 does nothing. Kind 5 names speakerNames[amount
                                    // - 1], so an amount of 1 shows speakerNames[0].
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 0) {
                                        gameData.money += quests[eventTable[row][2]].rewards[eventTable[row][3]][2];
                                        showMessage(new StringBuffer("得到").append(quests[eventTable[row][2]].rewards[eventTable[row][3]][2]).append("钱").toString());
                                        break;
                                    }
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 1) {
                                        showMessage(new StringBuffer("得到").append(quests[eventTable[row][2]].rewards[eventTable[row][3]][2]).append("经验").toString());
                                        break;
                                    }
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 2) {
                                        BattleState2 item = new BattleState2(quests[eventTable[row][2]].rewards[eventTable[row][3]][1], quests[eventTable[row][2]].rewards[eventTable[row][3]][2]);
                                        gameData.inventory.addItem(item.itemId, item.count);
                                        showMessage(new StringBuffer("得到").append(item.count).append("个").append(item.name).toString());
                                        break;
                                    }
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 3) {
                                        Armor armor = new Armor(quests[eventTable[row][2]].rewards[eventTable[row][3]][1], quests[eventTable[row][2]].rewards[eventTable[row][3]][2]);
                                        gameData.inventory.addEquipment(armor.itemId, 0, armor.count);
                                        showMessage(new StringBuffer("得到").append(armor.count).append("个").append(armor.name).toString());
                                        break;
                                    }
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 4) {
                                        break;
                                    }
                                    if (quests[eventTable[row][2]].rewards[eventTable[row][3]][0] == 5) {
                                        showMessage(new StringBuffer("找到").append(speakerNames[quests[eventTable[row][2]].rewards[eventTable[row][3]][2] - 1]).toString());
                                        break;
                                    }
                                    break;
                                case 7:
                                    activateGroup(eventTable[row][1], eventTable[row][2], eventTable[row][3], true);
                                    break;
                                case 8:
                                    setGroupActive(eventTable[row][1], eventTable[row][2]);
                                    break;
                                case 9:
                                    startAutoWalk(eventTable[row][1]);
                                    break;
                                case 10:
                                    endScript(eventTable[row][1]);
                                    break;
                                case 11:
                                    moveActorsOfType(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                case 12: {
                                    int effectType = eventTable[row][1];
                                    int effectArg1 = eventTable[row][2];
                                    int effectArg2 = eventTable[row][3];
                                    if (!effectRestart) {
                                        effectRestart = true;
                                    }
                                    // Effect types 10 and 16 start alpha at 255 and type 13 starts
                                    // it at 0. Other types keep the current alpha.
                                    if (effectType == 10 || effectType == 16) {
                                        alpha = 255;
                                    }
                                    if (effectType == 13) {
                                        alpha = 0;
                                    }
                                    // Effect parameters are stored as [type, arg1, arg2], and
                                    // screenEffectOn halts the event table until it is cleared elsewhere.
                                    screenEffectOn = true;
                                    effectParams[0] = effectType;
                                    effectParams[1] = effectArg1;
                                    effectParams[2] = effectArg2;
                                    dimScreen = false;
                                    break;
                                }
                                case 13:
                                    playMusic(eventTable[row][1]);
                                    break;
                                case 14: {
                                    int tick = eventTable[row][1];
                                    dimScreen = false;
                                    // The tick stored here is read once state 19 opens. The
                                    // free-play talk key opens the same state with 0.
                                    lastSaveTick = tick;
                                    changeState(19);
                                    break;
                                }
                                case 15: {
                                    int id = eventTable[row][1];
                                    int effectType = eventTable[row][2];
                                    spotlightOn = false;
                                    dimScreen = false;
                                    // The battle id is kept, then state 16 opens with event
                                    // processing suspended through screenEffectOn.
                                    storyId = id;
                                    creditScroll = 0;
                                    screenEffectOn = true;
                                    effectParams[0] = effectType;
                                    effectParams[1] = 0;
                                    effectParams[2] = 0;
                                    changeState(16);
                                    break;
                                }
                                case 16:
                                    spotlightOn = true;
                                    if (autoPlay) {
                                        eventIndex++;
                                        frameCounter = 0;
                                    }
                                    break;
                                case 17:
                                    endSpotlight();
                                    break;
                                case 18:
                                    centerOnSprite(1);
                                    messageHeld = true;
                                    showMessage(ImageLoader.readText("/say/help.say", eventTable[row][1]));
                                    break;
                                case 19:
                                    centerOnSprite(eventTable[row][1]);
                                    centerOnSpriteStep(eventTable[row][1]);
                                    break;
                                case 20:
                                    moveGroup(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                case 21:
                                    setGroupFlagged(eventTable[row][1], eventTable[row][2], eventTable[row][3], false);
                                    break;
                                case 22:
                                    // Only chapters 1, 4 and 17 reset creditScroll. Every other
                                    // chapter keeps its column.
                                    if (chapter == 1) {
                                        creditScroll = 0;
                                    } else if (chapter == 4) {
                                        creditScroll = 0;
                                    } else if (chapter == 17) {
                                        creditScroll = 0;
                                    }
                                    dimScreen = false;
                                    fadeOut = true;
                                    break;
                                case 23:
                                    fadeOut = false;
                                    if (autoPlay) {
                                        dimScreen = true;
                                        eventIndex++;
                                        frameCounter = 0;
                                    }
                                    break;
                                case 24:
                                    startDialogue(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                case 25:
                                    tickIdleIfStill();
                                    break;
                                case 30:
                                    activateGroup(eventTable[row][1], eventTable[row][2], eventTable[row][3], false);
                                    break;
                                case 31:
                                    startActorActions(eventTable[row][1], eventTable[row][2], false);
                                    break;
                                case 32: {
                                    int kind1 = eventTable[row][1];
                                    int kind2 = eventTable[row][2];
                                    spotlightOn = true;
                                    spotlightKind1 = kind1;
                                    spotlightKind2 = kind2;
                                    if (autoPlay) {
                                        eventIndex++;
                                        frameCounter = 0;
                                    }
                                    break;
                                }
                                case 33:
                                    endSpotlight();
                                    break;
                                case 34:
                                    messageHeld = true;
                                    showMessage(ImageLoader.readText("/say/rw.say", eventTable[row][1]));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // After events run, scripted actors whose script has finished go back to normal
                // control. Only those flagged advancesEvent move the table on. Every active actor
                // is then updated.
                for (int index = 0; index < actorCount; index++) {
                    if (actors[index] != null && actors[index].active) {
                        if (actors[index].scripted) {
                            Actor actor = actors[index];
                            if (actor.actionSprite != null && actor.actionSprite.finished) {
                                actor.scripted = false;
                                actorsActivated = false;
                                activeType = 0;
                                if (actor.advancesEvent && autoPlay) {
                                    eventIndex++;
                                }
                                actor.actionSprite = null;
                            }
                        }
                        actors[index].update(hero);
                    }
                }
            } else {
                checkWorldMapEntrances();
                if (hero != null && !battlePending) {
                    // actors[0] is the hero's drawn sprite and is kept on the hero's position
                    // every frame. In mode 10 the two are not synced.
                    if (currentMode != 10) {
                        actors[0].x = hero.x;
                        actors[0].y = hero.y;
                        // A drag ends once the hero has moved dragDist × 5 pixels along its facing
                        // axis from the drag start. For example, dragDist 4 ends after 20 pixels.
                        // Keys are cleared so the hero stops moving.
                        if (dragActive) {
                            if (hero.direction == 0 && Math.abs(hero.y - dragY) >= dragDist * 5) {
                                dragActive = false;
                                inputLocked = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 1 && Math.abs(hero.y - dragY) >= dragDist * 5) {
                                dragActive = false;
                                inputLocked = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 2 && Math.abs(hero.x - dragX) >= dragDist * 5) {
                                dragActive = false;
                                inputLocked = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 3 && Math.abs(hero.x - dragX) >= dragDist * 5) {
                                dragActive = false;
                                inputLocked = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                        }
                        // Free control cancels any pending command or path each frame. The tile
                        // index is row-major: with 16×16 tiles and mapCols 20, a hero at (50, 40)
                        // is on row 2, column 3, which gives tile 43.
                        hasCommand = false;
                        targetTile = -1;
                        currentTile = hero.y / tileHeight * mapCols + hero.x / tileWidth;
                        pathStep = 0;
                        heroFacing = hero.direction;
                        // Input priority is fire, cancel, talk, direction, then OK. Only one is
                        // handled per frame, and the menu keys clear all keys first.
                        if (keyFire) {
                            resetKeys();
                            changeState(12);
                            actors[0].x = hero.x;
                            actors[0].y = hero.y;
                        } else if (keyCancel) {
                            resetKeys();
                            changeState(13);
                            actors[0].x = hero.x;
                            actors[0].y = hero.y;
                        } else if (key9Pressed) {
                            resetKeys();
                            // Talking while carrying puts the load down only if canMove allows it;
                            // otherwise nothing else happens. Talking while not carrying opens
                            // state 19 with tick 0.
                            if (groupFlag && canMove()) {
                                // Direction plus 4 selects the animation used when no direction
                                // key is held. The carrying variant uses direction plus 8.
                                actors[0].setAnimation(hero.direction + 4);
                                groupFlag = false;
                            } else {
                                if (!groupFlag) {
                                    lastSaveTick = 0;
                                    changeState(19);
                                }
                                actors[0].x = hero.x;
                                actors[0].y = hero.y;
                            }
                        } else {
                            if (keyUp) {
                                hero.setDirection((byte)0);
                                // Normal walking uses speed 5 and is gated by canMove, and
                                // stepCount counts each allowed step. Carrying uses speed 8, is
                                // gated by checkTriggers instead, and is not counted.
                                if (!groupFlag) {
                                    actors[0].setAnimation(0);
                                    if (canMove()) {
                                        hero.stepX = 5;
                                        hero.stepY = 5;
                                        stepHero(0);
                                        stepCount += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_UP);
                                    if (checkTriggers()) {
                                        hero.stepX = 8;
                                        hero.stepY = 8;
                                        stepHero(0);
                                    }
                                }
                            } else if (keyDown) {
                                hero.setDirection((byte)1);
                                if (!groupFlag) {
                                    actors[0].setAnimation(Actor.WALK_DOWN);
                                    if (canMove()) {
                                        hero.stepX = 5;
                                        hero.stepY = 5;
                                        stepHero(1);
                                        stepCount += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_DOWN);
                                    if (checkTriggers()) {
                                        hero.stepX = 8;
                                        hero.stepY = 8;
                                        stepHero(1);
                                    }
                                }
                            } else if (keyLeft) {
                                hero.setDirection((byte)2);
                                if (!groupFlag) {
                                    actors[0].setAnimation(Actor.WALK_LEFT);
                                    if (canMove()) {
                                        hero.stepX = 5;
                                        hero.stepY = 5;
                                        stepHero(2);
                                        stepCount += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_LEFT);
                                    if (checkTriggers()) {
                                        hero.stepX = 8;
                                        hero.stepY = 8;
                                        stepHero(2);
                                    }
                                }
                            } else if (keyRight) {
                                hero.setDirection((byte)3);
                                if (!groupFlag) {
                                    actors[0].setAnimation(Actor.WALK_RIGHT);
                                    if (canMove()) {
                                        hero.stepX = 5;
                                        hero.stepY = 5;
                                        stepHero(3);
                                        stepCount += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_RIGHT);
                                    if (checkTriggers()) {
                                        hero.stepX = 8;
                                        hero.stepY = 8;
                                        stepHero(3);
                                    }
                                }
                            } else if (keyOk) {
                                resetKeys();
                                // OK acts only on the actor the hero is facing. Type 65 is a
                                // chest: animation 1 marks it opened, so it opens only once. Types
                                // 63, 64, 56, 1, 2, 3 and 4 do nothing.
                                if (hero.engaged) {
                                    if (hero.engagedKind == 65) {
                                        if (actors[hero.engagedIndex].animation != 1) {
                                            actors[hero.engagedIndex].setAnimation(1);
                                            openChest(sceneId, hero.engagedIndex);
                                            changeState(15);
                                        }
                                    } else if (hero.engagedKind != 63 && hero.engagedKind != 64 && hero.engagedKind != 56 && hero.engagedKind != 1 && hero.engagedKind != 3 && hero.engagedKind != 4) {
                                        if (hero.engagedKind != 2) {
                                            // Types 1–56 that are not excluded talk. Types that
                                            // belong to a quest go through the quest state; all
                                            // others get plain dialogue with arguments 0, 0.
                                            if (hero.engagedKind > 0 && hero.engagedKind <= 56) {
                                                int questIndex;
                                                if ((questIndex = findQuestIndex(hero.engagedKind)) != -1) {
                                                    // Quests are rebuilt both before and after the
                                                    // choice state changes, so the dialogue that opens
                                                    // sees the updated state.
                                                    rebuildQuests();
                                                    if (!quests[questIndex].done) {
                                                        // A nonzero choice state means the quest was already
                                                        // taken. Only quests 0 and 2 re-check it here: quest
                                                        // 0 passes when progress reaches target, and quest 2
                                                        // passes when talking to the target type inside the
                                                        // quest's scene. 2 means met and 1 means not yet.
                                                        if (questStates[questIndex][0] != 0) {
                                                            switch (questIndex) {
                                                                case 0:
                                                                    if (quests[questIndex].progress >= quests[questIndex].keyArg) {
                                                                        questStates[questIndex][0] = 2;
                                                                    } else {
                                                                        questStates[questIndex][0] = 1;
                                                                    }
                                                                    break;
                                                                case 2:
                                                                    if (quests[questIndex].targetId == sceneId && quests[questIndex].keyArg == hero.engagedKind) {
                                                                        questStates[questIndex][0] = 2;
                                                                    } else {
                                                                        questStates[questIndex][0] = 1;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        rebuildQuests();
                                                        applyScript(quests[questIndex].script);
                                                    }
                                                } else {
                                                    startDialogue(hero.engagedKind, 0, 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (!groupFlag) {
                                actors[0].setAnimation(hero.direction + 4);
                            } else {
                                actors[0].setAnimation(hero.direction + 8);
                            }
                            actors[0].x = hero.x;
                            actors[0].y = hero.y;
                        }
                    }
                    // Pickups and NPC contact are checked on every free-play frame, including
                    // frames where a key opened a menu.
                    checkInteraction();
                    checkNpcCollision();
                }
            }
            // 自动行走：逐格朝目标移动，到达后推进事件
            if (autoWalking) {
                if (moveTargetX > hero.x / tileWidth) {
                    keyRight = true;
                } else if (moveTargetX < hero.x / tileWidth) {
                    keyLeft = true;
                } else {
                    keyRight = false;
                    keyLeft = false;
                    if (moveTargetY > hero.y / tileWidth) {
                        keyDown = true;
                    } else if (moveTargetY < hero.y / tileWidth) {
                        keyUp = true;
                    } else {
                        resetKeys();
                        stopAutoWalk();
                        if (autoPlay) {
                            eventIndex += 1;
                        }
                    }
                }
            }
            // The timed event ends when tenthsCounter passes the limit. Clearing timerRunning lets the
            // next timer row start fresh.
            if (timerRunning && tenthsCounter > timerLimit) {
                if (autoPlay) {
                    eventIndex += 1;
                }
                tenthsCounter = 0;
                timerRunning = false;
                timerLimit = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a wait step: eventIndex advances only once no actor is still moving.
     */
    private void tickIdleIfStill() {
        int found = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].moving)
                found = 1;
        }
        if (found == 0)
            eventIndex++;
    }

    private void saveHeroPosition() {
        PartyManager.heroPosition[0] = actors[0].x;
        PartyManager.heroPosition[1] = actors[0].y;
        PartyManager.heroPosition[2] = actors[0].direction;
    }

    private void clearMoveState() {
        dragActive = false;
        dragX = 0;
        dragY = 0;
        dragDist = 0;
    }

    /**
     * Only dir 0..3 set a key flag; other values start the drag with no direction.
     */
    private void startMove(int dir, int speed) {
        dragX = hero.x;
        dragY = hero.y;
        dragDist = 1;
        inputLocked = true;
        dragActive = true;
        if (dir == 0) {
            keyUp = true;
        }
        if (dir == 1) {
            keyDown = true;
        }
        if (dir == 2) {
            keyLeft = true;
        }
        if (dir == 3) {
            keyRight = true;
        }
    }

    private void activateGroup(int kind, int direction, int distance, boolean pushesHero) {
        altAnimation = false;
        groupFlag = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == kind
                    && !actors[i].moving) {
                actors[i].keepAnimation = false;
                actors[i].moveStartX = actors[i].x;
                actors[i].moveStartY = actors[i].y;
                inputLocked = true;
                actors[i].pushesHero = pushesHero;
                actors[i].moveDirection = direction;
                actors[i].moveDistance = distance;
                actors[i].moving = true;
                // Under autoPlay eventIndex advances once per actor started, not once per call.
                if (autoPlay)
                    eventIndex++;
            }
        }
    }

    private void moveGroup(int kind, int direction, int distance) {
        altAnimation = true;
        groupFlag = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == kind
                    && !actors[i].moving) {
                actors[i].keepAnimation = false;
                actors[i].moveStartX = actors[i].x;
                actors[i].moveStartY = actors[i].y;
                // centerOnSprite runs once for every matching actor.
                centerOnSprite(kind);
                actors[i].moveDirection = direction;
                actors[i].moveDistance = distance;
                actors[i].pushesHero = true;
                inputLocked = true;
                actors[i].moving = true;
                if (autoPlay)
                    eventIndex++;
            }
        }
    }

    private void setGroupFlagged(int kind, int direction, int distance, boolean flag) {
        altAnimation = false;
        groupFlag = false;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == kind
                    && !actors[i].moving) {
                actors[i].keepAnimation = true;
                actors[i].moveStartX = actors[i].x;
                actors[i].moveStartY = actors[i].y;
                actors[i].pushesHero = false;
                actors[i].moveDirection = direction;
                actors[i].moveDistance = distance;
                inputLocked = true;
                actors[i].moving = true;
                if (autoPlay)
                    eventIndex++;
            }
        }
    }

    /**
     * flag 1 hides and 0 shows; any other value changes no actor but still advances eventIndex
     * under autoPlay.
     */
    private void setGroupActive(int kind, int flag) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == kind) {
                if (flag == 1)
                    actors[i].active = false;
                if (flag == 0)
                    actors[i].active = true;
            }
        }
        if (autoPlay)
            eventIndex++;
    }

    private void pushActor(Actor actor, final int dir) {
        // The 4x4 hit box is set before scrollMap reads it.
        actor.pushStepX = 4;
        actor.pushStepY = 4;
        // feetY sits 30 pixels above centerY.
        int centerX = actor.screenX, feetY = actor.screenY - 30, halfW = screenWidth >> 1, halfH = screenHeight >> 1;
        // moving toward the screen centre on that axis is always clipped to the screen
        boolean allowed = ((dir == 3 ? (centerX < halfW ? false : true)
                : (dir == 2 ? (centerX > halfW ? false : true)
                : (dir == 1 ? (feetY < halfH ? false : true)
                : (dir == 0 ? (feetY > halfH ? false : true)
                : true)))));

        if (allowed) {
            if (this.scrollMap(dir, actor.pushStepX, actor.pushStepY)) {
                actor.moveToward(dir);
            } else
                actor.clipTo(dir, 0, 0, screenWidth, screenHeight);
        } else
            actor.clipTo(dir, 0, 0, screenWidth, screenHeight);
    }

    private void showMessage(String text) {
        currentText = text;
        changeState(14);
    }

    private void loadSceneEntities(boolean flag) {
        int dir = PartyManager.heroPosition[2];
        int startX = PartyManager.heroPosition[0];
        int startY = PartyManager.heroPosition[1];
        int found = 0;
        AnimatedSprite sprite;
        if (flag && (chapter == 7 || chapter == 0)) {
            sprite = new AnimatedSprite("/npc/npc20.sprite", "/npc/npc20.png");
        } else
            sprite = new AnimatedSprite("/npc/npc01.sprite", "/npc/npc01.png");
        Actor actor;
        (actor = new Actor(1, sprite)).active = true;
        if (flag) {
            actor.active = false;
        } else
            actor.active = true;
        actor.x = startX;
        actor.y = startY;
        actor.homeX = startX;
        actor.homeY = startY;
        actor.setDirection(dir);

        // loadMap empties actors before calling this, so the hero then lands in slot 0, which
        // saveHeroPosition and loadMap read as the hero.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == 1 && !actors[i].active) {
                actors[i] = actor;
                actors[i].index = actorCount;
                found = 1;
                break;
            }
        }
        if (found == 0) {
            actor.index = actorCount;
            actors[actorCount++] = actor;
        }
        // Positions are pixels and tiles are 16 pixels wide, e.g. x=80 is tile 5.
        this.heroTileX = PartyManager.heroPosition[0] / 16;
        this.heroTileY = PartyManager.heroPosition[1] / 16;
        int npcIndex = 0;
        // coordinates are stored as two 7-bit halves: (high << 7) + low
        for (int entry = 0; entry < sceneEntryNames.size(); entry++) {
            String name = (String) sceneEntryNames.elementAt(entry);
            int[] data;
            if ((data = (int[]) sceneEntryData.elementAt(entry))[0] == 0) {
                // Example: data[1]=3 and data[2]=20 give 3*128+20 = 404 pixels.
                int posX = (data[1] << 7) + data[2];
                int posY = (data[3] << 7) + data[4];
                int facing = data[5];
                AnimatedSprite entitySprite = new AnimatedSprite(new StringBuffer("/scene/").append(name).append(".sprite").toString(), new StringBuffer("/scene/").append(name).append(".png").toString());
                Actor entity;
                (entity = new Actor(entitySprite)).x = posX;
                entity.y = posY;
                entity.setDirection(facing);
                entity.active = true;
                entity.index = actorCount;
                actors[actorCount++] = entity;
            }
            if (data[0] == 1) {
                int frame = data[5];
                int posX = (data[1] << 7) + data[2];
                int posY = (data[3] << 7) + data[4];
                AnimatedSprite entitySprite = new AnimatedSprite(new StringBuffer("/scene/").append(name).append(".sprite").toString(), new StringBuffer("/scene/").append(name).append(".png").toString());
                Effect effect;
                (effect = new Effect(entitySprite, frame)).x = posX;
                effect.y = posY;
                effect.setAction(frame);
                effect.looping = true;
                effects[effectCount++] = effect;
            }
            if (data[0] == 2) {
                // npcIndex counts only type-2 entries, so it must stay below the row length of
                // openedChests (5 when the table is the one built in loadMap).
                if (openedChests[sceneId][npcIndex])
                    this.loadChest(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], 1, data[6]);
                else
                    this.loadChest(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], 0, data[6]);
                npcIndex++;
            }
            if (data[0] == 3) {
                int posX = (data[1] << 7) + data[2];
                int posY = (data[3] << 7) + data[4];
                int facing = data[5];
                int linkId = data[7];
                int linkX = (data[8] << 7) + data[9];
                int linkY = (data[10] << 7) + data[11];
                int minChapter = data[6];
                AnimatedSprite entitySprite = new AnimatedSprite(new StringBuffer("/scene/").append(name).append(".sprite").toString(), new StringBuffer("/scene/").append(name).append(".png").toString());
                Actor entity;
                (entity = new Actor(entitySprite)).kind = 64;
                entity.x = posX;
                entity.y = posY;
                entity.targetScene = linkId;
                entity.targetX = linkX;
                entity.targetY = linkY;
                entity.setDirection(facing);
                entity.active = true;
                entity.minChapter = minChapter;
                entity.index = actorCount;
                actors[actorCount++] = entity;
            }
            if (data[0] == 4) {
                // Kind 63 goes to loadNpc; kinds 0 and 1 are skipped; any other kind is built here
                // as a wandering or chapter-bound actor.
                if (data[6] == 63) {
                    this.loadNpc(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], data[5], data[6], data[7]);
                } else if (data[6] != 1 && data[6] != 0) {
                    int posX = (data[1] << 7) + data[2];
                    int posY = (data[3] << 7) + data[4];
                    int facing = data[5];
                    int kind = data[6];
                    int chapterReq = data[7];
                    AnimatedSprite entitySprite = new AnimatedSprite(new StringBuffer("/npc/").append(name).append(".sprite").toString(), new StringBuffer("/npc/").append(name).append(".png").toString());
                    Actor entity;
                    (entity = new Actor(kind, entitySprite)).x = posX;
                    entity.y = posY;
                    entity.homeX = posX;
                    entity.homeY = posY;
                    entity.setDirection(facing);
                    if (entity.kind == 88) {
                        if (chapterReq == chapter) {
                            entity.active = true;
                            entity.wander = false;
                        } else {
                            entity.active = false;
                            entity.wander = false;
                        }
                    } else if (entity.kind == 56) {
                        if (chapterReq == chapter) {
                            entity.active = true;
                            entity.wander = false;
                        } else {
                            entity.active = false;
                            entity.wander = false;
                        }
                    } else if (chapterReq == 0) {
                        entity.active = true;
                        entity.wander = true;
                    } else {
                        entity.active = false;
                        entity.wander = false;
                    }
                    entity.index = actorCount;
                    actors[actorCount++] = entity;
                }
            }
        }
    }

    private void loadMap() {
        try {
            inputLocked = true;
            alpha = 0;
            dialogType = 0;
            currentMode = 11;
            // Actors and effects must be emptied before loadSceneEntities appends to them from
            // index 0.
            for (int i = 0; i < actors.length; i++)
                actors[i] = null;
            actorCount = 0;
            for (int i = 0; i < effects.length; i++)
                effects[i] = null;
            effectCount = 0;
            if (effectSprite == null)
                effectSprite = new AnimatedSprite("/spr/texiao.sprite", "/spr/texiao.png");
            requestRepaint();
            String prefix;

            // After the credits the chapter, blocked tiles, quests and party data all start over.
            if (introFinished) {
                introFinished = false;
                chapter = 0;
                storyId = 0;

                openedChests = new boolean[58][5];
                for (int row = 0; row < openedChests.length; row++)
                    for (int col = 0; col < openedChests[row].length; col++)
                        openedChests[row][col] = false;
                clearMoveState();
                groupFlag = false;
                setStartPoint(57, 224, 224, Actor.START_FACING);
                loadCartoonScript(chapter);

                gameData = new PartyManager();
                rebuildQuests();
            }

            if ((uiImages = new Image[3])[0] == null) {
                uiImages[0] = ImageLoader.load("/ui/b0.png");
            }
            if (uiImages[1] == null) {
                uiImages[1] = ImageLoader.load("/ui/b1.png");
            }
            if (uiImages[2] == null) {
                uiImages[2] = ImageLoader.load("/ui/bn.png");
            }
            requestRepaint();
            prefix = "/map/";
            backBuffer2 = ImageLoader.load("/ui/st2.png");
            // mapName is cleared so that parseSceneFile sets it; loadMap then builds its path
            // from it.
            mapName = null;
            requestRepaint();
            // Fresh queues, since parseSceneFile only appends and loadSceneEntities walks them by
            // index.
            sceneEntryNames = new Vector();
            sceneEntryData = new Vector();
            parseSceneFile(new StringBuffer(prefix).append("map")
                    .append(this.sceneId).append(".scene").toString());
            spawnParticles();
            requestRepaint();
            readMapFile(new StringBuffer(prefix).append(mapName).append(".map")
                    .toString());
            requestRepaint();
            worldMapPointer = null;
            if (this.sceneId == 70) {
                AnimatedSprite sprite = new AnimatedSprite(
                        "/battle/shouzhi.sprite", "/battle/shouzhi.png");
                worldMapPointer = new Actor(sprite, -1, 0, 0);
            }
            if (questScriptRunning) {
                loadSceneEntities(false);
            } else
                loadSceneEntities(autoPlay);
            requestRepaint();

            int startX = this.heroTileX;
            int startY = this.heroTileY;
            hero = new Actor(0);
            if (autoPlay) {
                walkTiles(startX, startY);
            } else
                walkTilesWithMargin(startX, startY);
            // Scene 70 uses worldMapPointer in place of the hero's copy of actors[0].
            if (sceneId != 70) {
                hero.x = actors[0].x;
                hero.y = actors[0].y;
            } else {
                worldMapPointer.x = hero.x;
                worldMapPointer.y = hero.y;
            }
            // Only one 4 is subtracted, so heroFacing 0..7 maps to facings 0..3, e.g. 5 becomes 1.
            hero.direction = heroFacing;
            if (hero.direction > 3)
                hero.direction -= 4;
            requestRepaint();
            this.barHeight = 0;

            mapName = null;

            requestRepaint();
            stopAutoWalk();
            requestRepaint();

            resetKeys();
            requestRepaint();

            inputLocked = false;
            setScreen(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // each entry is '<', a 5-byte name and 12 data bytes; text before the first entry names the map
    private void parseSceneFile(final String path) {
        StringBuffer buf = new StringBuffer();
        byte[] charBuf = new byte[1];
        byte[] nameBuf = new byte[5];
        byte[] dataBuf = new byte[12];
        int[] dataInts = new int[12];
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            int first = 1;
            int length = stream.available();
            buf = new StringBuffer();
            // pos counts bytes consumed, so it also advances by 5 and 12 when a name and its data
            // are read; length comes from available() on the whole resource.
            for (int pos = 0; pos < length; pos++) {
                stream.read(charBuf);
                if (new String(charBuf).equals("<")) {
                    if (first != 0) {
                        mapName = buf.toString();
                    }
                    stream.read(nameBuf);
                    pos += 5;

                    String name = new String(nameBuf);
                    sceneEntryNames.addElement(name);
                    first = 0;
                    buf = new StringBuffer();
                    stream.read(dataBuf);
                    for (int k = 0; k < dataBuf.length; k++) {
                        // Bytes are copied signed, so a byte above 127 arrives here as a negative
                        // int.
                        dataInts[k] = dataBuf[k];
                    }
                    pos += 12;
                    // Each entry gets a fresh int array below, so every element of sceneEntryData
                    // stays distinct; reusing one array would make all entries alias the last one
                    // read.
                    sceneEntryData.addElement(dataInts);
                    nameBuf = new byte[5];
                    dataBuf = new byte[12];
                    dataInts = new int[12];

                }
                // Before the first '<' a '*' discards the text so far, so mapName holds only what
                // follows the last '*'.
                if (first != 0) {
                    if (new String(charBuf).equals("*")) {
                        buf = new StringBuffer();
                    } else {
                        buf.append(new String(charBuf));
                    }
                }
            }
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterScene(int scene, int tileX, int tileY) {
        setScreen(7);
        this.sceneId = scene;
        // Tile to pixel: tile 5 becomes 80, matching the /16 in loadSceneEntities.
        PartyManager.heroPosition[0] = tileX << 4;
        PartyManager.heroPosition[1] = tileY << 4;
    }

    private void updateTitleMenu() {
        playMusic(0);
        if (currentMode == 0) {
            inputLocked = false;
            currentMode = 4;
        }
        if (currentMode == 4) {
            if (keyLeft) {
                resetKeys();
                titleCursor--;
                if (titleCursor < 0)
                    titleCursor = TextTable.menuTexts.length - 1;
            }
            if (keyRight) {
                resetKeys();
                titleCursor++;
                if (titleCursor > TextTable.menuTexts.length - 1)
                    titleCursor = 0;
            }
            if (keyCancel) {
                resetKeys();
            }

            if (keyOk || keyFire) {
                resetKeys();
                switch (titleCursor) {
                    case 0:
                        creditStage = 0;
                        difficultyIndex = 2;
                        setScreen(43);
                        break;
                    case 1:
                        // Restore order: a fresh game first, then the saved state over it, level
                        // index and quests, then the map screen.
                        if (hasSave) {
                            heroTileX = 0;
                            heroTileY = 0;
                            resetGame();
                            loadGame();
                            rebuildAfterLoad();
                            rebuildQuests();
                            setScreen(7);
                        } else
                            showMessage("没有存档");
                        break;
                    case 2:
                        Launcher.launchMode = 0;
                        Launcher.setPlatform((byte) 0);
                        Launcher.launch(app, this, "test", "[测试样例]", "10", screenWidth, screenHeight, -6, -7);
                        currentMode = 4;
                        break;
                    case 3:

                        helpTopic = 0;
                        helpLines = ImageLoader.wrapText(TextTable.pageTexts[helpTopic], screenWidth - 60);
                        updateHelpPaging();
                        currentMode = 1;

                        break;
                    case 4: {
                        hasMorePages = false;
                        // Uses itemsPerPage as last set by the mode 1 or mode 2 branches.
                        if ((aboutLines.length - 1) / itemsPerPage > 0) {
                            hasMorePages = true;
                            aboutPage = 0;
                        } else {
                            hasMorePages = false;
                            aboutPage = 0;
                        }
                        currentMode = 2;
                        break;
                    }
                    case 5:
                        currentMode = 3;
                        break;
                    case 6:
                        try {
                            Launcher.launchMode = 1;
                            Launcher.setPlatform((byte) 2);
                            Launcher.launch(app, this, "test", screenWidth, screenHeight, -6, 21, "file://q.lk");
                            // Music is released before destroyApp; any exception in this block is
                            // ignored and the menu stays.
                            if (musicOn) {
                                bgMusic.stop();
                                bgMusic.deallocate();
                                bgMusic.close();

                            }
                            app.destroyApp(false);
                        } catch (Exception e) {

                        }
                        break;
                    default:
                        break;
                }
            }
        }

        if (currentMode == 1) {
            // At height 320 this gives (320-60)/22 = 11 lines per page.
            itemsPerPage = (screenHeight - 60) / 22;
            if (hasNextPage && keyFire) {
                resetKeys();
                helpPage = helpPage + 1;
                if (helpPage > (helpLines.length - 1) / itemsPerPage)
                    helpPage = 0;
            }
            if (keyLeft) {
                resetKeys();
                helpTopic = helpTopic - 1;
                if (helpTopic < 0)
                    helpTopic = TextTable.pageTexts.length - 1;
                helpLines = ImageLoader.wrapText(
                        TextTable.pageTexts[helpTopic], screenWidth - 60);
                updateHelpPaging();
            } else if (keyRight) {
                resetKeys();
                helpTopic = helpTopic + 1;
                if (helpTopic > TextTable.pageTexts.length - 1)
                    helpTopic = 0;
                helpLines = ImageLoader.wrapText(
                        TextTable.pageTexts[helpTopic], screenWidth - 60);
                updateHelpPaging();
            } else if (keyCancel) {
                resetKeys();
                currentMode = 4;
            }
        }
        if (currentMode == 2) {
            itemsPerPage = (screenHeight - 60) / 22;
            if (hasMorePages && keyFire) {
                resetKeys();
                aboutPage = aboutPage + 1;
                if (aboutPage > (aboutLines.length - 1) / itemsPerPage)
                    aboutPage = 0;
            }
            if (keyCancel) {
                resetKeys();
                currentMode = 4;
            }
        }
        if (currentMode == 3) {
            if (keyCancel) {
                resetKeys();
                currentMode = 4;
            }
            if (keyFire || keyOk) {
                resetKeys();
                if (musicOn) {
                    musicOn = false;
                } else
                    musicOn = true;
            }
            if (keyRight) {
                resetKeys();
                // Volume moves in steps of 5 and stays within 0..100.
                if (volume < 100) {
                    volume = volume + 5;
                } else
                    volume = 100;
            }
            if (keyLeft) {
                resetKeys();
                if (volume >= 10) {
                    volume = volume - 5;
                } else
                    volume = 0;
            }
        }
        if (currentMode == 14) {
            updateEvents();
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so each call during loading shows a frame at
     * once.
     */
    private int requestRepaint() {
        GameCanvas.loadingStep = GameCanvas.loadingStep + 1;
        repaint();
        serviceRepaints();
        return GameCanvas.loadingStep;
    }

    /**
     * Pages run 0..(lines-1)/itemsPerPage; itemsPerPage must be above zero. Example: 23 lines at
     * 11 per page give pages 0..2.
     */
    private void updateHelpPaging() {
        hasNextPage = false;
        helpPage = 0;
        if ((helpLines.length - 1) / itemsPerPage > 0) {
            hasNextPage = true;
        } else
            hasNextPage = false;
    }

    /**
     * The old arrays are dropped before the collection so their images are unreachable when gc
     * runs.
     */
    private static void clearImageCache() {
        cachedPaths = null;
        cachedImages = null;
        System.gc();
        cachedPaths = new String[100];
        cachedImages = new Image[100];
        cacheCount = 0;
    }

    /**
     * path must not be null; at most 100 distinct paths fit between calls to clearImageCache,
     * beyond that the store throws ArrayIndexOutOfBoundsException.
     */
    public static Image loadCachedImage(String path) {
        int found = -1;

        for (int i = 0; i < cacheCount; i++) {
            if (path.compareTo(cachedPaths[i]) == 0) {
                found = i;
                break;
            }
        }

        if (found == -1) {
            cachedPaths[cacheCount] = path;
            cachedImages[cacheCount] = ImageLoader.load(path);
            cacheCount++;
            return cachedImages[cacheCount - 1];
        }

        return cachedImages[found];
    }

    /**
     * The NPC's index is its slot in actors, given by load order, and caughtChasers rows are matched
     * against it. Load order must stay the same for saved event states to attach to the right NPC.
     * The actors array must have a free slot.
     */
    private void loadNpc(String sprName, int x, int y, int animation, int type, int patrolAxis) {
        // 从资源包加载 NPC 精灵
        AnimatedSprite sprite = new AnimatedSprite(
            new StringBuffer("/npc/").append(sprName).append(".sprite").toString(),
            new StringBuffer("/npc/").append(sprName).append(".png").toString()
        );
        Actor npc = new Actor(sprite);
        npc.kind = type;
        npc.x = x;
        npc.y = y;
        npc.homeX = x;
        npc.homeY = y;
        npc.patrolAxis = patrolAxis;
        npc.setAnimation(animation);
        npc.index = actorCount;
        actors[actorCount++] = npc;
        // 检查是否已经触发过动画
        npc.active = true;
        npc.timer = 0;
        // Each caughtChasers row is [actor index, state]. A listed NPC is hidden and takes that state;
        // the first matching row wins.
        if (caughtChasers != null) {
            for (int i = 0; i < caughtChasers.length; i++) {
                if (caughtChasers[i][0] == npc.index) {
                    npc.active = false;
                    npc.timer = caughtChasers[i][1];
                    break;
                }
            }
        }
    }

    /**
     * Scene objects get type 65, which canMove treats as solid. They skip the caughtChasers lookup, so
     * they always load visible.
     */
    private void loadChest(String sprName, int x, int y, int animation, int chestId) {
        AnimatedSprite sprite = new AnimatedSprite(
            new StringBuffer("/scene/").append(sprName).append(".sprite").toString(),
            new StringBuffer("/scene/").append(sprName).append(".png").toString()
        );
        Actor scene = new Actor(sprite);
        scene.kind = 65; // 场景物体类型标识
        scene.x = x;
        scene.y = y;
        scene.itemId = chestId; // 保存动画索引
        scene.setAnimation(animation);
        scene.active = true;
        scene.index = actorCount;
        actors[actorCount++] = scene;
    }

    /**
     * The loops count pixels in steps of the hero's speed, not tiles. With 2 columns, tileWidth 16
     * and stepX 4, that is 8 right moves; a remainder rounds up to one extra call. A zero step
     * never ends the loop.
     */
    private void walkTiles(int col, int row) {
        for (int i = 0; i < col * tileWidth; i += hero.stepX) {
            stepHero(3);
        }
        for (int i = 0; i < row * tileHeight; i += hero.stepY) {
            stepHero(1);
        }
    }

    /**
     * The same as walkTiles plus 8 extra pixels per axis, for example 2 more calls with a step of
     * 4.
     */
    private void walkTilesWithMargin(int col, int row) {
        for (int i = 0; i < 8 + col * tileWidth; i += hero.stepX) {
            stepHero(3);
        }
        for (int i = 0; i < 8 + row * tileHeight; i += hero.stepY) {
            stepHero(1);
        }
    }

    /**
     * Each count is one call, not a distance in pixels.
     */
    private void centerCamera(int col, int row) {
        for (int i = 0; i < col; i++) {
            updateCameraSide(3);
        }
        for (int i = 0; i < row; i++) {
            updateCameraSide(1);
        }
    }

    /**
     * Returns whether the hero may take one step in its current direction. A hit on a plot trigger
     * counts as permission to move, so this can start a cartoon script as a side effect.
     */
    private boolean canMove() {
        // 预测移动后的位置
        int predictedX = hero.x - (hero.width >> 1);
        int predictedY = hero.y - (hero.height >> 1);
        switch (hero.direction) {
            case 0:
                predictedY -= hero.stepY;
                break;
            case 1:
                predictedY += hero.stepY;
                break;
            case 2:
                predictedX -= hero.stepX;
                break;
            case 3:
                predictedX += hero.stepX;
                break;
            default:
                break;
        }
        // 边界检查
        if (predictedX < 0 || predictedY < 16 || predictedX + hero.width >= mapCols * tileWidth || predictedY + hero.height >= mapRows * tileHeight) {
            return false;
        }
        // 地图瓦片碰撞检测 - 检查角色的四角、四边中点和中心点
        // 上中
        if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, predictedY / tileHeight)) {
            return false;
        }
        // 下中
        if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, (predictedY + hero.height) / tileHeight)) {
            return false;
        }
        // 左中
        if (!isTilePassable(predictedX / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
            return false;
        }
        // 右中
        if (!isTilePassable((predictedX + hero.width) / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
            return false;
        }
        // 左上角
        if (!isTilePassable(predictedX / tileWidth, predictedY / tileHeight)) {
            return false;
        }
        // 右上角
        if (!isTilePassable((predictedX + hero.width) / tileWidth, predictedY / tileHeight)) {
            return false;
        }
        // 右下角
        if (!isTilePassable((predictedX + hero.width) / tileWidth, (predictedY + hero.height) / tileHeight)) {
            return false;
        }
        // 左下角
        if (!isTilePassable(predictedX / tileWidth, (predictedY + hero.height) / tileHeight)) {
            return false;
        }
        // 中心点
        if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
            return false;
        }
        // Actor碰撞检测
        boolean needBlock = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].active && isOnScreen(actors[i])) {
                // 完全过滤掉特殊类型的Actor碰撞检测（它们不参与玩家碰撞）
                if (actors[i].kind == 3 || actors[i].kind == 4 || actors[i].kind == 2 || actors[i].kind == 88) {
                    continue; // 跳过这些类型的碰撞检测
                }
                int dx = Math.abs(actors[i].x - hero.x) / tileWidth;
                int dy = Math.abs(actors[i].y - hero.y) / tileHeight;
                // Only actors within 20 tiles on both axes are hit-tested, and the hero never
                // collides with itself.
                if (actors[i].index != hero.index && dx < 20 && dy < 20) {
                    // A hit on either part 0 or part 2 of the other actor counts as contact.
                    needBlock = !(actors[i].hitTest(predictedX, predictedY, hero, 0) || actors[i].hitTest(predictedX, predictedY, hero, 2));
                    if (!needBlock) {
                        // Only actors with type 4 or less, or scene objects of type 65, stop the
                        // step.
                        if (actors[i].kind <= 4) {
                            return false;
                        }
                        if (actors[i].kind == 65) // 场景物体
                        {
                            return false;
                        }
                    }
                }
            }
        }
        // cartoon Actor碰撞检测
        needBlock = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].active && isOnScreen(actors[i])) {
                // 只检测触发剧情的Actor类型
                if (actors[i].kind == 88) {
                    if (actors[i].index != hero.index) {
                        needBlock = !actors[i].hitTest(predictedX, predictedY, hero, 0);
                        if (!needBlock) {
                            // The first pair matching the current chapter and scene wins. A hit
                            // with no matching pair falls through, and the loop goes on to the
                            // next actor.
                            if (this.chapter == 6 && sceneId == 5) {
                                loadCartoonScript(6);
                                return true;
                            } else if (this.chapter == 11 && sceneId == 9) {
                                loadCartoonScript(11);
                                return true;
                            } else if (this.chapter == 13 && sceneId == 6) {
                                loadCartoonScript(13);
                                return true;
                            } else if (this.chapter == 14 && sceneId == 1) {
                                loadCartoonScript(14);
                                return true;
                            } else if (this.chapter == 15 && sceneId == 3) {
                                // This trigger also clears the animation flag, sets heroFacing to
                                // 1 and moves to scene 47 at (5, 5) before returning.
                                spotlightOn = false;
                                heroFacing = 1;
                                loadCartoonScript(15);
                                enterScene(47, 5, 5);
                                return true;
                            } else if (this.chapter == 16 && sceneId == 48) {
                                loadCartoonScript(16);
                                return true;
                            } else if (this.chapter == 17 && sceneId == 48) {
                                loadCartoonScript(17);
                                return true;
                            } else if (this.chapter == 18 && sceneId == 12) {
                                loadCartoonScript(18);
                                return true;
                            } else if (this.chapter == 19 && sceneId == 14) {
                                loadCartoonScript(19);
                                return true;
                            } else if (this.chapter == 20 && sceneId == 13) {
                                loadCartoonScript(20);
                                return true;
                            } else if (this.chapter == 24 && sceneId == 18) {
                                loadCartoonScript(24);
                                return true;
                            } else if (this.chapter == 26 && sceneId == 15) {
                                loadCartoonScript(26);
                                return true;
                            } else if (this.chapter == 30 && sceneId == 23) {
                                loadCartoonScript(30);
                                return true;
                            } else if (this.chapter == 32 && sceneId == 32) {
                                loadCartoonScript(32);
                                return true;
                            } else if (this.chapter == 33 && sceneId == 34) {
                                loadCartoonScript(33);
                                return true;
                            } else if (this.chapter == 37 && sceneId == 35) {
                                loadCartoonScript(37);
                                return true;
                            } else if (this.chapter == 39 && sceneId == 39) {
                                loadCartoonScript(39);
                                return true;
                            } else if (this.chapter == 40 && sceneId == 41) {
                                loadCartoonScript(40);
                                return true;
                            } else if (this.chapter == 42 && sceneId == 34) {
                                loadCartoonScript(42);
                                return true;
                            } else if (this.chapter == 43 && sceneId == 23) {
                                loadCartoonScript(43);
                                return true;
                            } else if (this.chapter == 44 && sceneId == 26) {
                                loadCartoonScript(44);
                                return true;
                            } else if (this.chapter == 46 && sceneId == 29) {
                                loadCartoonScript(46);
                                return true;
                            } else if (this.chapter == 48 && sceneId == 43) {
                                loadCartoonScript(48);
                                return true;
                            } else if (this.chapter == 50 && sceneId == 45) {
                                loadCartoonScript(50);
                                return true;
                            } else if (this.chapter == 52 && sceneId == 46) {
                                loadCartoonScript(52);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 检查触发Actor
     */
    private boolean checkTriggers() {
        // 预测移动后的位置
        int predictedX = hero.x - (hero.width >> 1);
        int predictedY = hero.y - (hero.height >> 1);
        switch (hero.direction) {
            case 0:
                predictedY -= hero.stepY;
                break;
            case 1:
                predictedY += hero.stepY;
                break;
            case 2:
                predictedX -= hero.stepX;
                break;
            case 3:
                predictedX += hero.stepX;
                break;
            default:
                break;
        }
        // 边界检查
        if (predictedX < 0 || predictedY < 16 || predictedX + hero.width >= mapCols * tileWidth || predictedY + hero.height >= mapRows * tileHeight) {
            return false;
        }
        // Actor碰撞检测
        boolean needBlock = true;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].active && isOnScreen(actors[i])) {
                // 只检测触发剧情的Actor类型
                if (actors[i].kind == 88) {
                    if (actors[i].index != hero.index) {
                        needBlock = !actors[i].hitTest(predictedX, predictedY, hero, 0);
                        if (!needBlock) {
                            if (this.chapter == 6 && sceneId == 5) {
                                loadCartoonScript(6);
                                return true;
                            } else if (this.chapter == 11 && sceneId == 9) {
                                loadCartoonScript(11);
                                return true;
                            } else if (this.chapter == 13 && sceneId == 6) {
                                loadCartoonScript(13);
                                return true;
                            } else if (this.chapter == 14 && sceneId == 1) {
                                loadCartoonScript(14);
                                return true;
                            } else if (this.chapter == 15 && sceneId == 3) {
                                spotlightOn = false;
                                heroFacing = 1;
                                loadCartoonScript(15);
                                enterScene(47, 5, 5);
                                return true;
                            } else if (this.chapter == 16 && sceneId == 48) {
                                loadCartoonScript(16);
                                return true;
                            } else if (this.chapter == 17 && sceneId == 48) {
                                loadCartoonScript(17);
                                return true;
                            } else if (this.chapter == 18 && sceneId == 12) {
                                loadCartoonScript(18);
                                return true;
                            } else if (this.chapter == 19 && sceneId == 14) {
                                loadCartoonScript(19);
                                return true;
                            } else if (this.chapter == 20 && sceneId == 13) {
                                loadCartoonScript(20);
                                return true;
                            } else if (this.chapter == 24 && sceneId == 18) {
                                loadCartoonScript(24);
                                return true;
                            } else if (this.chapter == 26 && sceneId == 15) {
                                loadCartoonScript(26);
                                return true;
                            } else if (this.chapter == 30 && sceneId == 23) {
                                loadCartoonScript(30);
                                return true;
                            } else if (this.chapter == 32 && sceneId == 32) {
                                loadCartoonScript(32);
                                return true;
                            } else if (this.chapter == 33 && sceneId == 34) {
                                loadCartoonScript(33);
                                return true;
                            } else if (this.chapter == 37 && sceneId == 35) {
                                loadCartoonScript(37);
                                return true;
                            } else if (this.chapter == 39 && sceneId == 39) {
                                loadCartoonScript(39);
                                return true;
                            } else if (this.chapter == 40 && sceneId == 41) {
                                loadCartoonScript(40);
                                return true;
                            } else if (this.chapter == 42 && sceneId == 34) {
                                loadCartoonScript(42);
                                return true;
                            } else if (this.chapter == 43 && sceneId == 23) {
                                loadCartoonScript(43);
                                return true;
                            } else if (this.chapter == 44 && sceneId == 26) {
                                loadCartoonScript(44);
                                return true;
                            } else if (this.chapter == 46 && sceneId == 29) {
                                loadCartoonScript(46);
                                return true;
                            } else if (this.chapter == 48 && sceneId == 43) {
                                loadCartoonScript(48);
                                return true;
                            } else if (this.chapter == 50 && sceneId == 45) {
                                loadCartoonScript(50);
                                return true;
                            } else if (this.chapter == 52 && sceneId == 46) {
                                loadCartoonScript(52);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only scene 70 has these entrances. Effect parts 0 and 2 to 7 each map to the frame of the
     * same number, the first part hit wins, and no hit resets the frame to 0.
     */
    private void checkWorldMapEntrances() {
        if (sceneId == 70) {
            int px = 0;
            int py = 0;
            if (hero != null) {
                px = hero.x - (hero.width >> 1);
                py = hero.y - (hero.height >> 1);
            }
            for (int i = 0; i < effectCount; i++) {
                if (effects[i].active) {
                    if (effects[i].hitTest(px, py, hero, 0)) {
                        effects[i].setAction(1);
                        if (keyOk) {
                            // Keys are reset before acting so one press is handled once.
                            // Difficulty becomes 2 even when entry is refused.
                            this.resetKeys();
                            heroFacing = 2;
                            // Each gate is a strict chapter comparison, so chapter 17 is still
                            // refused here.
                            if (this.chapter > 17) {
                                this.enterScene(11, 4, 17);
                            } else {
                                this.showMessage("现在不是进去的时候杭州");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 2)) {
                        effects[i].setAction(2);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            if (this.chapter > 29) {
                                this.enterScene(20, 22, 18);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 3)) {
                        effects[i].setAction(3);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            if (this.chapter > 23) {
                                this.enterScene(16, 5, 27);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 4)) {
                        effects[i].setAction(4);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            if (this.chapter > 38) {
                                this.enterScene(39, 16, 27);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 5)) {
                        effects[i].setAction(5);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            if (this.chapter > 31) {
                                this.enterScene(30, 3, 16);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 6)) {
                        effects[i].setAction(6);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            // This entrance opens from chapter 1 onward.
                            if (this.chapter > 0) {
                                this.enterScene(3, 26, 7);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else if (effects[i].hitTest(px, py, hero, 7)) {
                        effects[i].setAction(7);
                        if (keyOk) {
                            this.resetKeys();
                            heroFacing = 2;
                            if (this.chapter > 47) {
                                this.enterScene(43, 26, 27);
                            } else {
                                this.showMessage("现在不是进去的时候");
                            }
                        }
                    } else {
                        effects[i].setAction(0);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- collision / tile queries
    /**
     * Checks the point one step ahead of the hero against the nearby actors on screen.
     * Touching a scene exit (kind 64) either shows a blocking message or enters the target scene,
     * depending on the current chapter and scene.
     * @return false if the hero runs into an actor of kind 0 or less, true otherwise
     */
    private boolean checkNpcCollision() {
      boolean canMove = true;

      // Candidate target position (current facing, anchored to hero center)
      int cx = hero.x - (hero.width >> 1);
      // hero.x/y are the box centre, so cx, cy become its top-left corner, then shifted one step
      // along the facing.
      int cy = hero.y - (hero.height >> 1);
      switch (hero.direction) {
        case 0:
          cy -= hero.stepY;
          break;
        case 1:
          cy += hero.stepY;
          break;
        case 2:
          cx -= hero.stepX;
          break;
        case 3:
          cx += hero.stepX;
          break;
        default:
          break;
      }

      // Once an actor blocks, the method returns inside this loop, so later actors are never tested
      // in that call.
      for (int i = 0; i < actorCount; i++) {
        if (actors[i] == null || !actors[i].active) continue;
        if (!isOnScreen(actors[i])) continue;                 // skip actors off-viewport
        if (actors[i].kind == 3 || actors[i].kind == 4 || actors[i].kind == 2) {
          continue;
        }

        // Integer division, so the 20-tile radius below is 20 * tileWidth - 1 pixels. With 16-pixel
        // tiles that means |dx| < 320. tileWidth and tileHeight must be non-zero.
        int dx = Math.abs(actors[i].x - hero.x) / tileWidth;   // horizontal offset in tiles
        int dy = Math.abs(actors[i].y - hero.y) / tileHeight;  // vertical offset in tiles

        // Actors of the hero's own group never block, whatever their kind.
        if (actors[i].group == hero.group) continue;
        // Only test actors within a 20-tile radius.
        if (dx >= 20 || dy >= 20) continue;

        // Hit test: is the candidate position overlapping this actor?
        if (actors[i].hitTest(cx, cy, hero, 0) || actors[i].hitTest(cx, cy, hero, 2)) {
          canMove = false;
        }

        // A hit on an actor of kind 0 or less blocks the hero. A hit on any positive kind does not
        // block. Only kind 64 acts on it.
        if (!canMove) {
          if (actors[i].kind > 0) {
            switch (actors[i].kind) {
              case 64:  // scene exit
                if (actors[i].minChapter <= chapter) {
                  // Four story exits load the chapter's script before entering the scene. Every
                  // other exit goes through the chapter ranges below.
                  if (chapter == 4 && sceneId == 1
                      && actors[i].targetScene == 8) {
                    loadCartoonScript(chapter);
                    enterScene(actors[i].targetScene, actors[i].targetX,
                        actors[i].targetY);
                  } else if (chapter == 9 && sceneId == 4
                      && actors[i].targetScene == 0) {
                    loadCartoonScript(chapter);
                    enterScene(actors[i].targetScene, actors[i].targetX,
                        actors[i].targetY);
                  } else if (chapter == 12 && sceneId == 49
                      && actors[i].targetScene == 7) {
                    loadCartoonScript(chapter);
                    enterScene(actors[i].targetScene, actors[i].targetX,
                        actors[i].targetY);
                  } else if (chapter == 15 && sceneId == 3
                      && actors[i].targetScene == 47) {
                    loadCartoonScript(chapter);
                    enterScene(actors[i].targetScene, actors[i].targetX,
                        actors[i].targetY);
                  // The refused exits shrink as the chapter grows. Below 5 all pairs are refused.
                  // From 5 to 11, (0,4) is allowed. From 12 to 13, (5,6) is allowed too. From 14 to
                  // 15, (1,2) is allowed too. From 16 to 42 only (22,24) is refused. From 43 on,
                  // nothing is. A refusal also needs collided to be set.
                  } else if (chapter < 5) {
                    if (matchesExit(collided, sceneId, actors[i].targetScene, 0, 4)) {
                      stepBackPending = true;
                      showMessage("还是先去学堂吧，再晚可真就迟到了。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 5, 6)) {
                      stepBackPending = true;
                      showMessage("时间不早了，还是先回镇上去，不能到处乱逛了。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 1, 2)) {
                      stepBackPending = true;
                      showMessage("这个方向可不对啊，还是干正事要紧。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 51)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 52)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 53)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 54)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 55)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 56)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 22, 24)) {
                      stepBackPending = true;
                      showMessage("这里不是我要去的地方。");
                    } else {
                      enterScene(actors[i].targetScene, actors[i].targetX,
                          actors[i].targetY);
                    }
                  } else if (chapter < 12 && chapter >= 5) {
                    if (matchesExit(collided, sceneId, actors[i].targetScene, 5, 6)) {
                      stepBackPending = true;
                      showMessage("时间不早了，还是先回镇上去，不能到处乱逛了。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 1, 2)) {
                      stepBackPending = true;
                      showMessage("这个方向可不对啊，还是干正事要紧。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 51)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 52)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 53)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 54)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 55)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 56)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 22, 24)) {
                      stepBackPending = true;
                      showMessage("这里不是我要去的地方。");
                    } else {
                      enterScene(actors[i].targetScene, actors[i].targetX,
                          actors[i].targetY);
                    }
                  } else if (chapter < 14 && chapter >= 12) {
                    if (matchesExit(collided, sceneId, actors[i].targetScene, 1, 2)) {
                      stepBackPending = true;
                      showMessage("这个方向可不对啊，还是干正事要紧。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 51)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 52)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 53)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 54)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 55)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 56)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 22, 24)) {
                      stepBackPending = true;
                      showMessage("这里不是我要去的地方。");
                    } else {
                      enterScene(actors[i].targetScene, actors[i].targetX,
                          actors[i].targetY);
                    }
                  } else if (chapter < 16 && chapter >= 14) {
                    if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 51)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 52)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 53)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 27, 54)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 55)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 28, 56)) {
                      stepBackPending = true;
                      showMessage("条件不足，不能进入。");
                    } else if (matchesExit(collided, sceneId, actors[i].targetScene, 22, 24)) {
                      stepBackPending = true;
                      showMessage("这里不是我要去的地方。");
                    } else {
                      enterScene(actors[i].targetScene, actors[i].targetX,
                          actors[i].targetY);
                    }
                  } else if (chapter < 43 && chapter >= 16) {
                    if (matchesExit(collided, sceneId, actors[i].targetScene, 22, 24)) {
                      stepBackPending = true;
                      showMessage("这里不是我要去的地方。");
                    } else {
                      enterScene(actors[i].targetScene, actors[i].targetX,
                          actors[i].targetY);
                    }
                  } else {
                    // no restricted exits left
                    enterScene(actors[i].targetScene, actors[i].targetX,
                        actors[i].targetY);
                  }
                } else {
                  // exit not unlocked yet
                  stepBackPending = true;
                  // Locked exits get a message chosen by scene pair, with a general fallback. The
                  // scene is never entered.
                  if (sceneId == 1 && actors[i].targetScene == 0) {
                    showMessage("师傅找你有事！");
                  } else if (sceneId == 6 && actors[i].targetScene == 9) {
                    showMessage("禁止入内！");
                  } else {
                    showMessage("还有任务未完成！");
                  }
                }
                // Runs for every kind-64 hit, including refused and locked exits.
                caughtChasers = null;
                break;
              default:
                break;
            }
            // Positive kinds never block, so the hero keeps moving after touching them.
            return true;
          }
          return false;
        }
        collided = true;
      }
      // Only reached when no actor was hit, so this is always true here.
      return canMove;
    }

    /** True when enabled is set and (scene, target) equals (fromScene, toScene). */
    private static boolean matchesExit(boolean enabled, int scene, int target, int fromScene, int toScene) {
      // A false enabled flag never matches, whatever the scenes are.
      boolean matched = false;
      if (enabled) {
        if (scene == fromScene && target == toScene) {
          matched = true;
        } else {
          matched = false;
        }
      }
      return matched;
    }

    /**
     * Checks the point one step ahead of the hero for an actor to interact with and marks both
     * the hero and that actor as engaged.
     * @return false if an actor was hit, true otherwise
     */
    private boolean checkInteraction() {
      boolean canMove = true;

      int cx = hero.x - (hero.width >> 1);
      int cy = hero.y - (hero.height >> 1);
      switch (hero.direction) {
        case 0:
          cy -= hero.stepY;
          break;
        case 1:
          cy += hero.stepY;
          break;
        case 2:
          cx -= hero.stepX;
          break;
        case 3:
          cx += hero.stepX;
          break;
        default:
          break;
      }

      for (int i = 0; i < actorCount; i++) {
        // Kinds 1, 2, 3, 4 and 88 cannot be interacted with. Unlike the collision probe, this uses
        // overlaps instead of touches.
        if (actors[i] != null && actors[i].active && isOnScreen(actors[i]) && actors[i].kind != 88
            && actors[i].kind != 1 && actors[i].kind != 3 && actors[i].kind != 4 && actors[i].kind != 2) {
          int dx = Math.abs(actors[i].x - hero.x) / tileWidth;
          int dy = Math.abs(actors[i].y - hero.y) / tileHeight;
          if (actors[i].group != hero.group && dx < 20 && dy < 20) {
            if (actors[i].overlaps(cx, cy, hero)) {
              canMove = false;
            }
            if (!canMove) {
              // Kind 65 records the actor's array index and its item id. The engaged actor can then
              // be looked up later.
              if (actors[i].kind == 65) {
                hero.engaged = true;
                hero.engagedKind = actors[i].kind;
                hero.engagedIndex = i;
                chestItemId = actors[i].itemId;
                actors[i].engaged = true;
                actors[i].setState(3);
              } else if (actors[i].kind != 51 && actors[i].kind != 50 && actors[i].kind != 49) {
                if (actors[i].kind == 53) {
                  hero.engaged = true;
                  hero.engagedKind = actors[i].kind;
                  hero.engagedIndex = 0;
                  actors[i].engaged = true;
                  actors[i].setState(3);
                } else if (actors[i].kind != 63 && actors[i].kind != 64 && actors[i].kind != 56
                    && actors[i].kind != 1 && actors[i].kind != 3 && actors[i].kind != 4
                    && actors[i].kind != 2 && actors[i].kind > 0 && actors[i].kind <= 54) {
                  hero.engaged = true;
                  hero.engagedKind = actors[i].kind;
                  actors[i].engaged = true;
                  actors[i].setState(3);
                }
              } else {
                // kinds 49..51 map to indices 0..2
                hero.engaged = true;
                hero.engagedKind = actors[i].kind;
                hero.engagedIndex = actors[i].kind - 49;
                actors[i].engaged = true;
                actors[i].setState(3);
              }
              // Any hit stops movement, even a kind that matched no branch and engaged nothing.
              return false;
            }
            // Each in-range actor that is not hit clears the hero's engagement. This includes
            // engagement left by an earlier call.
            hero.engaged = false;
            actors[i].engaged = false;
            hero.engagedIndex = 0;
            hero.engagedKind = 0;
          }
        }
      }
      return true;
    }

    /**
     * True when the actor's box, moved one step in its facing direction, stays inside the map and
     * its corners, edge midpoints and centre all lie on walkable tiles.
     */
    private boolean canActorMove(Actor actor) {
      int left = actor.x - (actor.width >> 1);
      int top = actor.y - (actor.height >> 1);
      int width = actor.width;
      int height = actor.height;
      switch (actor.direction) {
        case 0:
          top -= actor.stepY;
          break;
        case 1:
          top += actor.stepY;
          break;
        case 2:
          left -= actor.stepX;
          break;
        case 3:
          left += actor.stepX;
          break;
        default:
          break;
      }
      // Strict bounds keep the right and bottom sample points inside the last tile. For example, 20
      // columns of 16 pixels allow left + width up to 319.
      if (left >= 0 && top >= 0 && left + width < mapCols * tileWidth && top + height < mapRows * tileHeight) {
        // There are nine sample points spaced half the box apart. Every tile under a box no wider or
        // taller than two tiles is checked.
        if (!isTilePassable((left + (width >> 1)) / tileWidth, top / tileHeight)) {
          return false;
        }
        if (!isTilePassable((left + (width >> 1)) / tileWidth, (top + height) / tileHeight)) {
          return false;
        }
        if (!isTilePassable(left / tileWidth, (top + (height >> 1)) / tileHeight)) {
          return false;
        }
        if (!isTilePassable((left + width) / tileWidth, (top + (height >> 1)) / tileHeight)) {
          return false;
        }
        if (!isTilePassable(left / tileWidth, top / tileHeight)) {
          return false;
        }
        if (!isTilePassable((left + width) / tileWidth, top / tileHeight)) {
          return false;
        }
        if (!isTilePassable((left + width) / tileWidth, (top + height) / tileHeight)) {
          return false;
        }
        if (!isTilePassable(left / tileWidth, (top + height) / tileHeight)) {
          return false;
        }
        if (!isTilePassable((left + (width >> 1)) / tileWidth, (top + (height >> 1)) / tileHeight)) {
          return false;
        }
        return true;
      }
      return false;
    }

    /** True when the actor lies inside the viewport, with a margin around it. */
    private boolean isOnScreen(Actor a) {
      if (a == null) return false;
      // -cameraX and -cameraY are the world coordinates of the viewport's top-left. The horizontal
      // margin is cullMarginX on each side. At the top there is no margin. At the bottom the margin is
      // cullMarginBottom. For example, with cameraX -100 and width 240, an actor counts if x + cullMarginX/2 >
      // 100 - cullMarginX and x - cullMarginX/2 < 340 + cullMarginX.
      if (a.x + a.cullMarginX / 2 > -cameraX - a.cullMarginX
          && a.y + a.height / 2 > -cameraY
          && a.x - a.cullMarginX / 2 < -cameraX + screenWidth + a.cullMarginX
          && a.y - a.height / 2 < -cameraY + screenHeight + a.cullMarginBottom) {
        return true;
      }
      return false;
    }

    /**
     * Tile-passability check. Returns whether (col, row) is a walkable tile
     * (non-zero in walkLayer). Out-of-bounds coordinates are always blocked.
     */
    private boolean isTilePassable(int col, int row) {
      // Out-of-map cells are blocked, so callers need no separate edge test per point.
      if (col < 0 || col >= mapCols || row < 0 || row >= mapRows) return false;
      return walkLayer[col][row] != 0;
    }

    /**
     * Resets the camera and hero to the origin, then walks the view right by targetX and down by
     * targetY in hero steps. The hero ends up facing down.
     */
    private void moveCameraTo(int targetX, int targetY) {
      // The view is rebuilt from the origin, so the final offset depends only on targets, steps and
      // map size, not on where the camera was.
      cameraY = 0;
      cameraX = 0;
      hero.x = 0;
      hero.y = 0;
      hero.screenX = 0;
      hero.screenY = 0;
      fullRedraw = true;
      // walk the camera there one step at a time
      int k = 0;
      // Replays real steps so scrolling and screen clamping follow the walking rules. The distance
      // rounds up to whole steps. A target of 100 with stepX 8 takes 13 steps, or 104 pixels.
      // Targets of 0 or less take no steps. stepX and stepY must be positive, or these loops never
      // end.
      while (k < targetX) {
        stepHero(3);
        k += hero.stepX;
      }
      k = 0;
      while (k < targetY) {
        stepHero(1);
        k += hero.stepY;
      }
      inputLocked = false;
      hero.direction = 1;
      if (autoPlay) {
        eventIndex++;
      }
    }

    /**
     * Resets the camera and hero to the origin and centres the view on the first actor of the
     * given kind. The hero ends up facing down.
     */
    private void centerOnSprite(int kind) {
      int targetX = 0;
      int targetY = 0;
      cameraY = 0;
      cameraX = 0;
      hero.x = 0;
      hero.y = 0;
      hero.screenX = 0;
      hero.screenY = 0;
      for (int i = 0; i < actorCount; i++) {
        // Only the first actor of that kind counts. If none exists, the view centres on (0, 0).
        if (actors[i] != null && actors[i].kind == kind) {
          targetX = actors[i].x;
          targetY = actors[i].y;
          break;
        }
      }
      centerCamera(targetX, targetY);
      inputLocked = false;
      hero.direction = 1;
    }

    /**
     * Like centerOnSprite, but also marks the hero as moving and advances eventIndex when autoPlay
     * is set.
     */
    private void centerOnSpriteStep(int kind) {
      int targetX = 0;
      int targetY = 0;
      cameraY = 0;
      cameraX = 0;
      hero.x = 0;
      hero.y = 0;
      hero.screenX = 0;
      hero.screenY = 0;
      fullRedraw = true;
      for (int i = 0; i < actorCount; i++) {
        if (actors[i] != null && actors[i].kind == kind) {
          targetX = actors[i].x;
          targetY = actors[i].y;
          break;
        }
      }
      centerCamera(targetX, targetY);
      inputLocked = false;
      hero.direction = 1;
      if (autoPlay) {
        eventIndex++;
      }
    }

    /**
     * Moves one unit in direction dir: scrolls the map when the hero is past the screen centre
     * and the map can scroll, otherwise moves the hero within the screen.
     */
    private void updateCameraSide(int dir) {
      if (isPastScrollLine(dir)) {
        // Scrolls by a single pixel each way, not a hero step. After a successful scroll the hero
        // only turns. Otherwise it moves within the screen.
        boolean scrolled = scrollMap(dir, 1, 1);
        if (scrolled) {
          hero.turn(dir);
          return;
        }
        hero.clipTo(dir, 0, 0, screenWidth, screenHeight);
      } else {
        hero.clipTo(dir, 0, 0, screenWidth, screenHeight);
      }
    }

    /**
     * Moves one hero step in direction dir: scrolls the map when the hero is past the screen
     * centre and the map can scroll, otherwise moves the hero within the screen.
     */
    private void stepHero(int dir) {
      if (isPastScrollLine(dir)) {
        boolean scrolled = scrollMap(dir, hero.stepX, hero.stepY);
        if (scrolled) {
          hero.slide(dir);
        } else {
          hero.fitTo(dir, 0, 0, screenWidth, screenHeight);
        }
      } else {
        hero.fitTo(dir, 0, 0, screenWidth, screenHeight);
      }
    }

    /**
     * True when the hero has reached the screen centre in direction dir, so that moving further
     * should scroll the map. Unknown directions always return true.
     */
    private boolean isPastScrollLine(int dir) {
      int px = hero.screenX;
      // The 30-pixel offset puts the vertical scroll line 30 pixels below the centre. With a height
      // of 320, scrolling down starts at screenY 190.
      int py = hero.screenY - 30;
      int maxX = screenWidth / 2;
      int maxY = screenHeight / 2;

      if (dir == 3) {
        // walking right
        if (px >= maxX) return true;
        return false;
      }
      if (dir == 2) {
        // walking left
        if (px <= maxX) return true;
        return false;
      }
      if (dir == 1) {
        // walking down
        if (py >= maxY) return true;
        return false;
      }
      if (dir == 0) {
        // walking up
        if (py <= maxY) return true;
        return false;
      }
      return true;
    }

    //按方向滚动地图，已到边界时返回 false
    private boolean scrollMap(int dir, int stepX, int stepY) {
        switch (dir) {
            case 0: {
                if (cameraY < 0) {
                    cameraY += stepY;
                    if (cameraY > 0) {
                        cameraY = 0;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                // The lowest offset shows the bottom row at the screen bottom. For example, 320 -
                // 30*16 = -160. A map shorter than the screen makes this bound positive.
                if (cameraY > screenHeight - mapRows * tileHeight) {
                    cameraY -= stepY;
                    if (cameraY < screenHeight - mapRows * tileHeight) {
                        cameraY = screenHeight - mapRows * tileHeight;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                if (cameraX < 0) {
                    cameraX += stepX;
                    if (cameraX > 0) {
                        cameraX = 0;
                    }
                    return true;
                }
            }
            // Cases 2 and 3 reach the final return false when already at the edge.
            break;
            case 3: {
                if (cameraX > screenWidth - mapCols * tileWidth) {
                    cameraX -= stepX;
                    if (cameraX < screenWidth - mapCols * tileWidth) {
                        cameraX = screenWidth - mapCols * tileWidth;
                    }
                    return true;
                }
            }
            break;
            default:
                return true;
        }
        return false;
    }

    /**
     * The map file holds a text header of names, 4 size bytes, layerCount tile layers and
     * layerCount-1 collision layers. Each layer is mapCols*mapRows bytes in row-major order. Any
     * exception is printed and the fields set so far stay as they are.
     */
    private void readMapFile(String path) {
        fullRedraw = true;
        layerCount = 0;
        try {
            StringBuffer buffer = new StringBuffer();
            byte[] oneByte = new byte[1];
            String[] parts = new String[6];
            int section = 0;
            InputStream stream;
            //返回可从此输入流读取（或跳过）的估计剩余字节数。
            int total = (stream = this.getClass().getResourceAsStream(path)).available() / 2;
            //文件头：每个名称以 $ 开始、以 # 结束，遇到 ^ 结束
            for (int idx = 0; idx < total; idx++) {
                stream.read(oneByte);
                if (new String(oneByte).equals("^")) {
                    break;
                }
                // '#' is checked before the append and '$' after it, so neither delimiter ends up
                // inside a name.
                if (new String(oneByte).equals("#")) {
                    section = 0;
                    // parts has 6 slots, so a header with more than 6 names throws and is caught
                    // below.
                    parts[layerCount++] = buffer.toString();
                    buffer = new StringBuffer();
                }
                if (section != 0) {
                    buffer.append(new String(oneByte));
                }
                if (new String(oneByte).equals("$")) {
                    section = 1;
                    buffer = new StringBuffer();
                }
            }
            // The last header name is dropped. A header with no '#' leaves layerCount at 0, and
            // the negative size throws here.
            String[] names = new String[layerCount - 1];
            for (int idx = 0; idx < names.length; idx++) {
                names[idx] = parts[idx];
            }
            // read() returns 0..255, so each map dimension and tile size is limited to one
            // unsigned byte.
            mapCols = stream.read();
            mapRows = stream.read();
            tileWidth = stream.read();
            tileHeight = stream.read();

            byte[][] layerData = new byte[layerCount][mapCols * mapRows];
            for (int idx = 0; idx < layerData.length; idx++) {
                stream.read(layerData[idx]);
            }
            byte[][] collisionData = new byte[layerCount - 1][mapCols * mapRows];
            for (int idx = 0; idx < collisionData.length; idx++) {
                stream.read(collisionData[idx]);
            }
            stream.close();

            // Layers are transposed to [col][row]. The last tile layer is not kept here; it goes
            // to walkLayer below.
            mapLayers = new byte[layerCount - 1][mapCols][mapRows];
            flipLayers = new byte[layerCount - 1][mapCols][mapRows];
            walkLayer = new int[mapCols][mapRows];
            for (int idx = 0; idx < mapLayers.length; idx++) {
                int src = 0;
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        mapLayers[idx][col][row] = layerData[idx][src++];
                    }
                }
            }
            for (int idx = 0; idx < flipLayers.length; idx++) {
                int src = 0;
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        flipLayers[idx][col][row] = collisionData[idx][src++];
                    }
                }
            }
            int src = 0;
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    walkLayer[col][row] = layerData[layerCount - 1][src++];
                }
            }
            cameraX = 0;
            cameraY = 0;
            // Tile counts to cover the screen, plus one for a partly visible tile. For example,
            // 240/16 = 15 gives 16. A screen narrower than one tile gives 0.
            if (screenWidth / tileWidth == 0) {
                viewCols = screenWidth / tileWidth;
            } else {
                viewCols = screenWidth / tileWidth + 1;
            }
            if (screenHeight / tileHeight == 0) {
                viewRows = screenHeight / tileHeight;
            } else {
                viewRows = screenHeight / tileHeight+1;
            }
            if (mapBuffer == null) {
                // Shift binds looser than +, so this is (viewCols+1)*16 pixels. With 16 that gives
                // 272. The buffers are made only once, so later maps reuse the first map's size.
                mapBuffer = Image.createImage(viewCols + 1 << 4, viewRows + 1 << 4);
            }
            if (scrollBuffer == null) {
                scrollBuffer = Image.createImage(viewCols + 1 << 4, tileHeight);
            }
            mapBufferGraphics = mapBuffer.getGraphics();
            scrollBufferGraphics = scrollBuffer.getGraphics();
            // Drops the previous map image before loading the next one, so both are not held at
            // once. drawnLayerCount is then set to the name count.
            unloadMap();
            drawnLayerCount = names.length;
            mapImage = loadCachedImage(new StringBuffer("/map/").append(names[0]).append(".png").toString());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unloadMap() {
        mapImage = null;
        drawnLayerCount = 0;
        System.gc();
    }

    /**
     * While paused, only key 5 or -5 is handled. Leaving pause turns music on only if the pause
     * was the intro one. Otherwise input is ignored while inputLocked is set.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            //5 键或确定键
            if (keyCode == KEY_NUM5 || keyCode == -5) {
                paused = false;
                if (musicWasOn) {
                    musicOn = true;
                    musicWasOn = false;
                    return;
                }
                musicOn = false;
                return;
            }
        } else {
            if (inputLocked) {
                return;
            }
            // Set for every key that gets past the lock, including keys with no action.
            anyKeyPressed = true;
            switch (keyCode) {
                case -11:
                case -22:
                case -7:
                case 22:
                {
                    keyCancel = true;
                    return;
                }
                case -6:
                case -21:
                case 21:
                {
                    keyFire = true;
                    return;
                }
                case KEY_NUM1:
                {
                    key1Pressed = true;
                    return;
                }
                case KEY_NUM3:
                {
                    key3Pressed = true;
                    return;
                }
                // Key 9 does not return, so it also runs through the second switch, where it
                // matches nothing.
                case KEY_NUM9:
                {
                    key9Pressed = true;
                }
            }

            switch (keyCode) {
                case -5:
                case KEY_NUM5:
                {
                    keyOk = true;
                    return;
                }
                case KEY_NUM0:
                {
                    key0Pressed = true;
                    return;
                }
                //右
                case -4:
                case KEY_NUM6:
                {
                    // Direction keys are latched only when no auto play and no block is active.
                    // Mode 17 bypasses that check.
                    if (!autoPlay && !questScriptRunning && !dialogueOpen || currentMode == 17) {
                        keyRight = true;
                        return;
                    }
                }
                break;

                //左
                case -3:
                case KEY_NUM4:
                {
                    if (!autoPlay && !questScriptRunning && !dialogueOpen || currentMode == 17) {
                        keyLeft = true;
                        return;
                    }
                }
                break;

                //下
                case -2:
                case KEY_NUM8:
                {
                    if (!autoPlay && !questScriptRunning && !dialogueOpen || currentMode == 17) {
                        keyDown = true;
                        return;
                    }
                }
                break;

                //上
                case -1:
                case KEY_NUM2:
                {
                    if (!autoPlay && !questScriptRunning && !dialogueOpen || currentMode == 17) {
                        keyUp = true;
                        return;
                    }
                }
                break;

                case KEY_STAR:
                {
                    return;
                }

                case KEY_POUND:
                {
                    return;
                }

                case KEY_NUM7:
                {
                    return;
                }
            }

        }
    }

    /**
     * Releases are not gated by pause or inputLocked, so a key held across a lock still clears its
     * flag.
     */
    public final void keyReleased(int keyCode) {
        // Cleared on any release, even if another key is still down.
        anyKeyPressed = false;
        switch (keyCode) {
            case -11:
            case -22:
            case -7:
            case 22:
            {
                keyCancel = false;
                return;
            }

            case -6:
            case -21:
            case 21:
            {
                keyFire = false;
                return;
            }

            case KEY_NUM1:
            {
                key1Pressed = false;
                return;
            }

            case KEY_NUM3:
            {
                key3Pressed = false;
                return;
            }

            case -5:
            case KEY_NUM5:
            {
                keyOk = false;
                return;
            }

            case KEY_NUM0:
            {
                key0Pressed = false;
                return;
            }

            //右
            case -4:
            case KEY_NUM6:
            {
                keyRight = false;
                return;
            }

            //左
            case -3:
            case KEY_NUM4:
            {
                keyLeft = false;
                return;
            }

            //下
            case -2:
            case KEY_NUM8:
            {
                keyDown = false;
                return;
            }

            //上
            case -1:
            case KEY_NUM2:
            {
                keyUp = false;
                return;
            }

            // The char cases equal 35, 42, 55 and 57, the same codes keyPressed uses.
            case '#':
            {
                return;
            }

            case '*':
            {
                return;
            }

            case '7':
            {
                return;
            }

            case '9':
            {
                key9Pressed = false;
            }
        }

    }

    /**
     * Leaves no key latched, including anyKeyPressed and key9Pressed.
     */
    public static void resetKeys() {
        keyFire = false;
        keyCancel = false;
        keyOk = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        anyKeyPressed = false;
        key0Pressed = false;
        key1Pressed = false;
        key3Pressed = false;
        key9Pressed = false;
    }

    /**
     * Track 111 stops music. Asking for the track already playing does nothing. 400 and 300 are
     * the MMAPI STARTED and PREFETCHED states.
     */
    private void playMusic(int track) {
        if (musicOn) {
            try {
                //111 表示停止当前音乐
                if (track == 111 && bgMusic != null) {
                    if (bgMusic.getState() == 400) {
                        bgMusic.stop();
                        // After close the state is CLOSED, so the deallocate check below does not
                        // fire for a started player.
                        bgMusic.close();
                    }
                    if (bgMusic.getState() == 300) {
                        bgMusic.deallocate();
                    }
                    currentMusic = -1;
                    return;
                }
            } catch (Exception e) {
                System.out.println("e");
                e.printStackTrace();
            }

            if (currentMusic == track) {
                return;
            } else {
                try {
                    if (bgMusic != null && currentMusic != -1) {
                        if (bgMusic.getState() == 400) {
                            bgMusic.stop();
                            bgMusic.close();
                        }
                        if (bgMusic.getState() == 300) {
                            bgMusic.deallocate();
                            bgMusic.close();
                        }
                    }

                        switch (track) {
                            case 0: {
                                bgMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/music/menu.mid"), "audio/midi");
                                break;
                            }
                            case 1: {
                                bgMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
                                break;
                            }
                            case 2: {
                                bgMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/music/battle.mid"), "audio/midi");
                            }

                        }

                    if (bgMusic != null) {
                        bgMusic.realize();
                        bgMusic.prefetch();
                        // -1 loops the track until it is stopped.
                        bgMusic.setLoopCount(-1);
                        bgMusic.start();
                    }
                    currentMusic = track;
                } catch (Exception e) {
                    System.out.println("playSound  方法异常      " + e);
                    e.printStackTrace();
                    // Reset so the next request for the same track retries instead of returning
                    // early.
                    currentMusic = -1;
                    return;
                }
            }
        } else {
            // With music off the player is released and dropped. Turning music on later always
            // builds a new player.
            try {
                if (bgMusic == null) {
                    return;
                }

                if (bgMusic.getState() == 400) {
                    bgMusic.stop();
                    bgMusic.close();
                }

                if (bgMusic.getState() == 300) {
                    bgMusic.deallocate();
                    bgMusic.close();
                }

                currentMusic = -1;
                bgMusic = null;
            } catch (Exception e) {
                System.out.println("@@eee2@@");
                e.printStackTrace();
                return;
            }

            return;
        }
    }

    /**
     * Reads the single record written by saveGame, in the same order. If no record exists, nothing
     * changes. A short or malformed record throws partway, and fields already read keep their new
     * values.
     */
    private void loadGame() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wwtw", true)).getNumRecords() > 0) {
                //字节输入流
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(stream);
                //读取partyMembers
                gameData.partyMembers = new int[in.readInt()];
                for (int index = 0; index < gameData.partyMembers.length; index++) {
                    gameData.partyMembers[index] = in.readInt();
                }

                //读取partyIds
                gameData.partyIds = new int[in.readInt()];
                for (int index = 0; index < gameData.partyIds.length; index++) {
                    gameData.partyIds[index] = in.readInt();
                }

                PartyManager.heroPosition = new int[3];
                for (int index = 0; index < PartyManager.heroPosition.length; index++) {
                    PartyManager.heroPosition[index] = in.readInt();
                }

                //读取baseSlots
                gameData.skillLevels = new int[in.readInt()][];
                for (int index = 0; index < gameData.skillLevels.length; index++) {
                    gameData.skillLevels[index] = new int[in.readInt()];
                    for (int sub = 0; sub < gameData.skillLevels[index].length; sub++) {
                        gameData.skillLevels[index][sub] = in.readInt();
                    }
                }

                //读取records
                gameData.records = new int[in.readInt()][];
                for (int index = 0; index < gameData.records.length; index++) {
                    gameData.records[index] = new int[in.readInt()];
                    for (int sub = 0; sub < gameData.records[index].length; sub++) {
                        gameData.records[index][sub] = in.readInt();
                    }
                }
                //是否为空
                noEquipmentRows = in.readBoolean();
                noItemRows = in.readBoolean();

                // When the flag says the group was null at save time, nothing is read and the
                // current value stays untouched. It is not set to null.
                if (!noEquipmentRows) {
                    gameData.inventory.equipmentRows = new int[in.readInt()][];
                    for (int index = 0; index < gameData.inventory.equipmentRows.length; index++) {
                        gameData.inventory.equipmentRows[index] = new int[in.readInt()];
                        for (int sub = 0; sub < gameData.inventory.equipmentRows[index].length; sub++) {
                            gameData.inventory.equipmentRows[index][sub] = in.readInt();
                        }
                    }
                }

                if (!noItemRows) {
                    gameData.inventory.itemRows = new int[in.readInt()][];
                    for (int index = 0; index < gameData.inventory.itemRows.length; index++) {
                        gameData.inventory.itemRows[index] = new int[in.readInt()];
                        for (int sub = 0; sub < gameData.inventory.itemRows[index].length; sub++) {
                            gameData.inventory.itemRows[index][sub] = in.readInt();
                        }
                    }
                }

                openedChests = new boolean[58][5];
                for (int index = 0; index < openedChests.length; index++) {
                    for (int sub = 0; sub < openedChests[index].length; sub++) {
                        openedChests[index][sub] = in.readBoolean();
                    }
                }

                sceneId = in.readInt();
                gameData.maxHpBonus = in.readInt();
                gameData.maxMpBonus = in.readInt();
                gameData.defenseBonus = in.readInt();
                gameData.attackBonus = in.readInt();
                gameData.money = in.readInt();
                gameData.courage = in.readInt();
                chapter = in.readInt();
                groupFlag = in.readBoolean();
                // Fills questStates in place, so it must already be allocated with the saved
                // shape.
                for (int index = 0; index < questStates.length; index++) {
                    for (int sub = 0; sub < questStates[index].length; sub++) {
                        questStates[index][sub] = in.readInt();
                    }
                }

                gameData.atkPercent = in.readInt();
                difficultyIndex = in.readInt();
                for (int index = 0; index < 4; index++) {
                    gameData.inventory.counters[index] = in.readInt();
                    starsActive[index] = in.readBoolean();
                }

                gameData.inventory.counterIndex = in.readInt();
                gameData.inventory.active = in.readBoolean();
                killCount = in.readInt();
                treasureCount = in.readInt();

                //关闭输入
                in.close();
                stream.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * The 58 by 5 openedChests shape must match the save format.
     */
    private void resetGame() {
        heroFacing = 1;
        chapter = 0;
        storyId = 0;
        sceneId = 0;
        openedChests = new boolean[58][5];

        for (int index = 0; index < openedChests.length; index++) {
            for (int sub = 0; sub < openedChests[index].length; sub++) {
                openedChests[index][sub] = false;
            }
        }

        gameData = new PartyManager();
        System.gc();
    }

    /**
     * The write order here must match loadGame field for field. The record has no tags or version,
     * so adding, removing or reordering a field makes every existing save read back shifted.
     */
    private void saveGame() {
        try {
            saveHeroPosition();
            if (gameData.inventory.equipmentRows == null) {
                noEquipmentRows = true;
            } else {
                noEquipmentRows = false;
            }

            if (gameData.inventory.itemRows == null) {
                noItemRows = true;
            } else {
                noItemRows = false;
            }

            RecordStore store = RecordStore.openRecordStore("wwtw", true);
            //字节流
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //写出基本数据类型数据
            DataOutputStream output = new DataOutputStream(stream);
            // write partyMembers
            output.writeInt(gameData.partyMembers.length);
            for (int i = 0; i < gameData.partyMembers.length; i++) {
                output.writeInt(gameData.partyMembers[i]);
            }

            output.writeInt(gameData.partyIds.length);
            for (int i = 0; i < gameData.partyIds.length; i++) {
                output.writeInt(gameData.partyIds[i]);
            }

            // heroPosition is written without a length prefix. loadGame always reads back exactly 3
            // ints, so this array must hold 3 entries.
            for (int i = 0; i < PartyManager.heroPosition.length; i++) {
                output.writeInt(PartyManager.heroPosition[i]);
            }

            // write skillLevels
            output.writeInt(gameData.skillLevels.length);
            for (int i = 0; i < gameData.skillLevels.length; i++) {
                output.writeInt(gameData.skillLevels[i].length);
                for (int j = 0; j < gameData.skillLevels[i].length; j++) {
                    output.writeInt(gameData.skillLevels[i][j]);
                }
            }

            // write records
            output.writeInt(gameData.records.length);
            for (int i = 0; i < gameData.records.length; i++) {
                output.writeInt(gameData.records[i].length);
                for (int j = 0; j < gameData.records[i].length; j++) {
                    output.writeInt(gameData.records[i][j]);
                }
            }

            // These flags go before the optional groups. A null group writes nothing, and loadGame
            // uses the flag to know whether a length prefix follows.
            output.writeBoolean(noEquipmentRows);
            output.writeBoolean(noItemRows);
            if (!noEquipmentRows) {
                output.writeInt(gameData.inventory.equipmentRows.length);
                for (int i = 0; i < gameData.inventory.equipmentRows.length; i++) {
                    output.writeInt(gameData.inventory.equipmentRows[i].length);
                    for (int j = 0; j < gameData.inventory.equipmentRows[i].length; j++) {
                        output.writeInt(gameData.inventory.equipmentRows[i][j]);
                    }
                }
            }

            if (!noItemRows) {
                output.writeInt(gameData.inventory.itemRows.length);
                for (int i = 0; i < gameData.inventory.itemRows.length; i++) {
                    output.writeInt(gameData.inventory.itemRows[i].length);
                    for (int j = 0; j < gameData.inventory.itemRows[i].length; j++) {
                        output.writeInt(gameData.inventory.itemRows[i][j]);
                    }
                }
            }

            // The openedChests shape is not stored. loadGame assumes 58 by 5, the size resetGame
            // and loadGame allocate.
            for (int i = 0; i < openedChests.length; i++) {
                for (int j = 0; j < openedChests[i].length; j++) {
                    output.writeBoolean(openedChests[i][j]);
                }
            }

            output.writeInt(sceneId);
            output.writeInt(gameData.maxHpBonus);
            output.writeInt(gameData.maxMpBonus);
            output.writeInt(gameData.defenseBonus);
            output.writeInt(gameData.attackBonus);
            output.writeInt(gameData.money);
            output.writeInt(gameData.courage);
            output.writeInt(chapter);
            output.writeBoolean(groupFlag);
            // The questStates dimensions are not stored either. loadGame refills the existing
            // array, so its shape at load time must equal its shape at save time.
            for (int i = 0; i < questStates.length; i++) {
                for (int j = 0; j < questStates[i].length; j++) {
                    output.writeInt(questStates[i][j]);
                }
            }

            output.writeInt(gameData.atkPercent);
            output.writeInt(difficultyIndex);
            // counters and starsActive are interleaved, four int/boolean pairs, and read back in
            // the same order.
            for (int i = 0; i < 4; i++) {
                output.writeInt(gameData.inventory.counters[i]);
                output.writeBoolean(starsActive[i]);
            }

            output.writeInt(gameData.inventory.counterIndex);
            output.writeBoolean(gameData.inventory.active);
            output.writeInt(killCount);
            output.writeInt(treasureCount);
            byte[] buffer = stream.toByteArray();

            // The store only ever holds one record. A fresh store's first addRecord gets id 1, and
            // later saves overwrite that id.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, buffer, 0, buffer.length);
            } else {
                store.addRecord(buffer, 0, buffer.length);
            }
            output.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Only checks that the shared store holds a record. It does not check that the record parses.
     */
    private void checkSavedGame() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wwtw", true)).getNumRecords() > 0) {
                hasSave = true;
            } else {
                hasSave = false;
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Draws the first visible characters, clamped to 0..text.length(). '@' is not drawn and does
     * not advance; it marks the next character red.
     */
    private static void drawMarkedText(Graphics graphics, String text, int x, int y, int spare1, int spare2, int visible) {
        if (visible < 0) {
            visible = 0;
        }
        if (visible > text.length()) {
            visible = text.length();
        }
        graphics.setFont(font);
        int oldColor = graphics.getColor();
        graphics.setColor(0);
        String drawn = "";
        int marked = 0;
        for (int idx = 0; idx < visible; idx++) {
            String ch;
            //截取一个字符，"@" 标记下一个字符
            if ((ch = text.substring(idx, idx + 1)).equals("@")) {
                marked = 1;
            } else {
                //按汉字宽度逐字绘制，被标记的字符再用红色重绘
                graphics.drawString(ch, font.charWidth('陶') * drawn.length() + x, y, 0);
                if (marked != 0) {
                    // 16711680 is 0xFF0000, red. The marked character is drawn black first, then
                    // redrawn red over it.
                    graphics.setColor(16711680);
                    graphics.drawString(ch, font.charWidth('陶') * drawn.length() + x, y, 0);
                    graphics.setColor(0);
                    marked = 0;
                }
                drawn = drawn + ch;
            }
        }

        // Restores the caller's color. The font stays changed.
        graphics.setColor(oldColor);
    }

    /**
     * Builds the party and opponent rows, creates the BattleCanvas, loads its images, sprites and
     * ready lists, and only then switches to screen 46. Any exception is caught and printed, and
     * the screen is then not switched. If the failure comes after the constructor call,
     * this.battleCanvas already holds the new BattleCanvas.
     */
    private void buildBattle() {
        try {
            requestRepaint();
            int partySize = 0;
            int formIdx = 0;
            requestRepaint();
            if (this.scriptedBattle) {
                // First pass counts the filled slots so party can be sized exactly. A negative id
                // marks an empty slot. Both branches of scriptedBattle do the same work here.
                for (int i = 0; i < this.gameData.partyIds.length; i++) {
                    if (this.gameData.partyIds[i] >= 0) {
                        partySize++;
                    }
                }
            } else {
                for (int i = 0; i < this.gameData.partyIds.length; i++) {
                    if (this.gameData.partyIds[i] >= 0) {
                        partySize++;
                    }
                }
            }
            // Second pass copies the non-negative ids in their original order. For example,
            // partyIds {3, -1, 5} gives party {3, 5}. This pass must use the same test as the
            // counting pass, or formIdx can run past the end of party.
            int[] party = new int[partySize];
            if (this.scriptedBattle) {
                for (int i = 0; i < this.gameData.partyIds.length; i++) {
                    if (this.gameData.partyIds[i] >= 0) {
                        party[formIdx] = this.gameData.partyIds[i];
                        formIdx++;
                    }
                }
            } else {
                for (int i = 0; i < this.gameData.partyIds.length; i++) {
                    if (this.gameData.partyIds[i] >= 0) {
                        party[formIdx] = this.gameData.partyIds[i];
                        formIdx++;
                    }
                }
            }
            requestRepaint();

            // Opponent rows of two values each: random per scene, or one fixed row per scriptedBattleId in a scripted battle.
            int[][] groups = null;
            if (!this.scriptedBattle) {
                switch (this.sceneId) {
                    case 2:
                        // Scenes 2 to 6 draw the row count from randomInRange(1, 3), so the array
                        // can be shorter than three rows. Math.abs keeps the count from being
                        // negative, and a negative count would make the array allocation throw.
                        int npc2 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc2][2];
                        for (int i = 0; i < npc2; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(4, 6));
                            // Column 1 is written only when column 0 equals one of the listed
                            // values. Otherwise it keeps the 0 that a new int array starts with.
                            // This pattern holds for every scene case below.
                            if (groups[i][0] == 4 || groups[i][0] == 5 || groups[i][0] == 6) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                            }
                        }
                        break;
                    case 3:
                        int npc3 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc3][2];
                        for (int i = 0; i < npc3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(4, 6));
                            if (groups[i][0] == 4 || groups[i][0] == 5 || groups[i][0] == 6) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(14, 16));
                            }
                        }
                        break;
                    case 4:
                        int npc4 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc4][2];
                        for (int i = 0; i < npc4; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(0, 1));
                            if (groups[i][0] == 0 || groups[i][0] == 1) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(3, 6));
                            }
                        }
                        break;
                    case 5:
                        int npc5 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc5][2];
                        for (int i = 0; i < npc5; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(1, 2));
                            if (groups[i][0] == 1 || groups[i][0] == 2) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(7, 8));
                            }
                        }
                        break;
                    case 6:
                        int npc6 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc6][2];
                        for (int i = 0; i < npc6; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(2, 3));
                            // Both values of column 0 pick from the same range 8 to 9, so the
                            // branch decides only whether column 1 is set at all.
                            if (groups[i][0] == 2) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(8, 9));
                            } else if (groups[i][0] == 3) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(8, 9));
                            }
                        }
                        break;
                    case 11:
                        // Scene 11 draws its row count from randomInRange(2, 3), so it is the only
                        // random table with a minimum above one.
                        int npc7 = Math.abs(ImageLoader.randomInRange(2, 3));
                        groups = new int[npc7][2];
                        for (int i = 0; i < npc7; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(6, 7));
                            if (groups[i][0] == 6) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(16, 18));
                            } else if (groups[i][0] == 7) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(16, 18));
                            }
                        }
                        break;
                    case 16:
                        // From scene 16 onward the row count is fixed at 3, and only the two
                        // values in each row are random.
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(3, 5));
                            if (groups[i][0] != 3 && groups[i][0] != 4) {
                                if (groups[i][0] == 5) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(23, 25));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(23, 25));
                            }
                        }
                        break;
                    case 17:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(1, 3));
                            if (groups[i][0] != 1 && groups[i][0] != 3) {
                                if (groups[i][0] == 2) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(25, 27));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(25, 27));
                            }
                        }
                        break;
                    case 18:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(0, 2));
                            if (groups[i][0] != 0 && groups[i][0] != 1) {
                                if (groups[i][0] == 2) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(28, 30));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(28, 30));
                            }
                        }
                        break;
                    case 19:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(5, 7));
                            if (groups[i][0] != 5 && groups[i][0] != 7) {
                                if (groups[i][0] == 6) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(20, 22));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(20, 22));
                            }
                        }
                        break;
                    case 24:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(14, 15));
                            if (groups[i][0] == 14) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(48, 50));
                            } else if (groups[i][0] == 15) {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(48, 50));
                            }
                        }
                        break;
                    case 25:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i][0] != 13 && groups[i][0] != 14) {
                                if (groups[i][0] == 15) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(51, 53));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(51, 53));
                            }
                        }
                        break;
                    case 26:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(14, 16));
                            if (groups[i][0] != 14 && groups[i][0] != 16) {
                                if (groups[i][0] == 15) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(53, 55));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(53, 55));
                            }
                        }
                        break;
                    case 27:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i][0] != 13 && groups[i][0] != 14) {
                                if (groups[i][0] == 15) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(56, 58));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(56, 58));
                            }
                        }
                        break;
                    case 28:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(14, 16));
                            if (groups[i][0] != 14 && groups[i][0] != 16) {
                                if (groups[i][0] == 15) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(59, 61));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(59, 61));
                            }
                        }
                        break;
                    case 30:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i][0] != 2 && groups[i][0] != 4) {
                                if (groups[i][0] == 3) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(30, 33));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(30, 33));
                            }
                        }
                        break;
                    case 31:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(7, 9));
                            if (groups[i][0] != 7 && groups[i][0] != 9) {
                                if (groups[i][0] == 8) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(33, 36));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(33, 36));
                            }
                        }
                        break;
                    case 36:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i][0] != 2 && groups[i][0] != 4) {
                                if (groups[i][0] == 3) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(36, 38));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(36, 38));
                            }
                        }
                        break;
                    case 37:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(8, 10));
                            if (groups[i][0] != 8 && groups[i][0] != 10) {
                                if (groups[i][0] == 9) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(39, 41));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(39, 41));
                            }
                        }
                        break;
                    case 39:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(9, 11));
                            if (groups[i][0] != 9 && groups[i][0] != 11) {
                                if (groups[i][0] == 10) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(42, 44));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(42, 44));
                            }
                        }
                        break;
                    case 40:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i][0] != 10 && groups[i][0] != 12) {
                                if (groups[i][0] == 11) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                            }
                        }
                        break;
                    case 41:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i][0] != 10 && groups[i][0] != 12) {
                                if (groups[i][0] == 11) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(47, 49));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(47, 49));
                            }
                        }
                        break;
                    case 42:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i][0] != 10 && groups[i][0] != 12) {
                                if (groups[i][0] == 11) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                            }
                        }
                        break;
                    case 43:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(16, 18));
                            if (groups[i][0] != 16 && groups[i][0] != 18) {
                                if (groups[i][0] == 17) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(61, 63));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(61, 63));
                            }
                        }
                        break;
                    case 44:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i][0] != 13 && groups[i][0] != 15) {
                                if (groups[i][0] == 14) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(64, 66));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(64, 66));
                            }
                        }
                        break;
                    case 45:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i][0] != 2 && groups[i][0] != 4) {
                                if (groups[i][0] == 3) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(66, 68));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(66, 68));
                            }
                        }
                        break;
                    case 46:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(16, 18));
                            if (groups[i][0] != 16 && groups[i][0] != 18) {
                                if (groups[i][0] == 17) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(68, 70));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(68, 70));
                            }
                        }
                        break;
                    case 47:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(3, 5));
                            if (groups[i][0] != 3 && groups[i][0] != 4) {
                                if (groups[i][0] == 5) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                            }
                        }
                        break;
                    case 48:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(5, 7));
                            if (groups[i][0] != 5 && groups[i][0] != 7) {
                                if (groups[i][0] == 6) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                            }
                        }
                        break;
                    // Scenes 51 to 56 share one table: column 0 from 7 to 9 and column 1 from 9 to
                    // 11.
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                        groups = new int[3][2];
                        for (int i = 0; i < 3; i++) {
                            groups[i][0] = Math.abs(ImageLoader.randomInRange(7, 9));
                            if (groups[i][0] != 7 && groups[i][0] != 8) {
                                if (groups[i][0] == 9) {
                                    groups[i][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                                }
                            } else {
                                groups[i][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                            }
                        }
                        break;
                    // Scenes not listed here leave groups null, which makes the battle setup
                    // further down fail.
                    default:
                        break;
                }
                // The random branch always sets lossConfirms to true.
                this.lossConfirms = true;
            } else {
                // In a scripted battle, the scene is ignored. Only the listed scriptedBattleId values
                // produce a battle, and each produces exactly one fixed row.
                switch (this.scriptedBattleId) {
                    // 0 and 1 are the quest battles of side quests 1 and 2 (endScript mode 4).
                    case 0:
                        groups = new int[1][2];
                        groups[0][0] = 0;
                        groups[0][1] = 3;
                        break;
                    case 1:
                        groups = new int[1][2];
                        groups[0][0] = 22;
                        groups[0][1] = 5;
                        break;
                    case 2:
                        groups = new int[1][2];
                        groups[0][0] = 19;
                        groups[0][1] = 99;
                        break;
                    case 5:
                        groups = new int[1][2];
                        groups[0][0] = 20;
                        groups[0][1] = 1;
                        break;
                    case 10:
                        groups = new int[1][2];
                        groups[0][0] = 21;
                        groups[0][1] = 99;
                        break;
                    case 21:
                        groups = new int[1][2];
                        groups[0][0] = 22;
                        groups[0][1] = 20;
                        break;
                    case 23:
                        groups = new int[1][2];
                        groups[0][0] = 23;
                        groups[0][1] = 30;
                        break;
                    case 27:
                        groups = new int[1][2];
                        groups[0][0] = 1;
                        groups[0][1] = 30;
                        break;
                    case 28:
                        groups = new int[1][2];
                        groups[0][0] = 24;
                        groups[0][1] = 30;
                        break;
                    case 31:
                        groups = new int[1][2];
                        groups[0][0] = 25;
                        groups[0][1] = 50;
                        break;
                    case 34:
                        groups = new int[1][2];
                        groups[0][0] = 26;
                        groups[0][1] = 35;
                        break;
                    case 36:
                        groups = new int[1][2];
                        groups[0][0] = 27;
                        groups[0][1] = 98;
                        break;
                    case 41:
                        groups = new int[1][2];
                        groups[0][0] = 28;
                        groups[0][1] = 40;
                        break;
                    case 47:
                        groups = new int[1][2];
                        groups[0][0] = 29;
                        groups[0][1] = 60;
                        break;
                    case 49:
                        groups = new int[1][2];
                        groups[0][0] = 30;
                        groups[0][1] = 65;
                        break;
                    case 51:
                        groups = new int[1][2];
                        groups[0][0] = 31;
                        groups[0][1] = 70;
                        break;
                    case 53:
                        groups = new int[1][2];
                        groups[0][0] = 32;
                        groups[0][1] = 70;
                        break;
                    // Any other scriptedBattleId leaves groups null, with the same result as an unlisted
                    // scene.
                    default:
                        break;
                }
                // In the scripted branch, lossConfirms is false only in chapter 2 and true in every other
                // chapter.
                if (this.chapter != 2) {
                    this.lossConfirms = true;
                } else {
                    this.lossConfirms = false;
                }
            }
            requestRepaint();

            // canFlee is always the opposite of scriptedBattle. It is passed to BattleCanvas as
            // the fourth constructor argument.
            if (this.scriptedBattle) {
                this.canFlee = false;
            } else {
                this.canFlee = true;
            }

            // specialBattle depends only on scriptedBattleId, whether or not the battle is scripted. It is
            // static, so the value stays set after this method returns until the next call here
            // assigns it again.
            if (this.scriptedBattleId == 10 || this.scriptedBattleId == 36) {
                specialBattle = true;
            } else {
                specialBattle = false;
            }

            // reviveOffered is always the opposite of specialBattle. It is false only when
            // scriptedBattleId is 10 or 36.
            if (specialBattle) {
                this.reviveOffered = false;
            } else {
                this.reviveOffered = true;
            }

            // The constructor receives the final party, groups and flags. The later calls on
            // battleCanvas work on this new instance, not on any earlier BattleCanvas.
            this.battleCanvas = new BattleCanvas(this, party, groups, this.canFlee, this.reviveOffered, this.lossConfirms);
            // battlePending and flashFrame are reset before initBattle, after the new battleCanvas has been
            // assigned.
            this.battlePending = false;
            this.flashFrame = 0;
            requestRepaint();
            // groups.length needs a non-null groups. When no scene or scriptedBattleId case matched,
            // groups is still null and is passed to the constructor, and this call throws at the
            // latest. The catch only prints the trace, so setScreen(46) below is skipped.
            // party.length can be 0 when every partyIds entry is negative.
            this.battleCanvas.initBattle(this.gameData, party.length, groups.length);
            requestRepaint();

            // Image set chosen by scene.
            int imgIdx = 1;
            // Picks image set 1, 2 or 3 from sceneId. Any scene not listed in these checks keeps
            // the default of 1.
            if (this.sceneId == 2 || this.sceneId == 3 || this.sceneId == 5 || this.sceneId == 6 || this.sceneId == 11 || this.sceneId == 16 ||
                    this.sceneId == 17 || this.sceneId == 18 || this.sceneId == 19 || this.sceneId == 30 || this.sceneId == 31 || this.sceneId == 43 ||
                    this.sceneId == 44 || this.sceneId == 45 || this.sceneId == 46) {
                imgIdx = 1;
            } else if (this.sceneId == 38 || this.sceneId == 36 || this.sceneId == 37 || this.sceneId == 39 || this.sceneId == 40 || this.sceneId == 41 ||
                    this.sceneId == 42 || this.sceneId == 47 || this.sceneId == 48 || this.sceneId == 51 || this.sceneId == 52 || this.sceneId == 53 ||
                    this.sceneId == 54 || this.sceneId == 55 || this.sceneId == 56) {
                imgIdx = 2;
            } else if (this.sceneId == 29 || this.sceneId == 34 || this.sceneId == 23 || this.sceneId == 15 || this.sceneId == 13 || this.sceneId == 23 || this.sceneId == 15 ||
                    this.sceneId == 8 || this.sceneId == 0 || this.sceneId == 24 || this.sceneId == 25 || this.sceneId == 26 || this.sceneId == 27 || this.sceneId == 28) {
                imgIdx = 3;
            }
            requestRepaint();
            // Images are loaded with the chosen set before sprites, and both happen before the
            // ready lists are built.
            this.battleCanvas.loadBackground(imgIdx);
            requestRepaint();
            this.battleCanvas.loadSprites();
            requestRepaint();
            // The ready lists and enemy ready flags are built after initBattle has received the
            // party and group counts.
            this.battleCanvas.buildHeroReadyFlags();
            this.battleCanvas.buildEnemyReadyFlags();
            requestRepaint();
            // This is reached only when every step above returned without an exception.
            setScreen(46);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the sprite and image resource paths for the given enemy type.
    public static String[] getSpritePaths(int enemyType) {
        String[] paths = {"", ""};

        switch(enemyType) {
            case 0:
                paths[0] = "/battle/act/cailang.sprite";
                paths[1] = "/battle/act/cailang.png";
                break;
            case 1:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 2:
                paths[0] = "/npc/qiangdao.sprite";
                paths[1] = "/npc/qiangdao.png";
                break;
            case 3:
                paths[0] = "/battle/act/feizei.sprite";
                paths[1] = "/battle/act/feizei.png";
                break;
            case 4:
                paths[0] = "/battle/act/guizishou.sprite";
                paths[1] = "/battle/act/guizishou.png";
                break;
            case 5:
                paths[0] = "/battle/act/laohu.sprite";
                paths[1] = "/battle/act/laohu.png";
                break;
            case 6:
                paths[0] = "/battle/act/fanjieseng.sprite";
                paths[1] = "/battle/act/fanjieseng.png";
                break;
            case 7:
                paths[0] = "/battle/act/butou.sprite";
                paths[1] = "/battle/act/butou.png";
                break;
            case 8:
                paths[0] = "/npc/qiangdao.sprite";
                paths[1] = "/npc/qiangdao.png";
                break;
            case 9:
                paths[0] = "/battle/act/laohu.sprite";
                paths[1] = "/battle/act/laohu.png";
                break;
            case 10:
                paths[0] = "/battle/act/chifagui.sprite";
                paths[1] = "/battle/act/chifagui.png";
                break;
            case 11:
                paths[0] = "/battle/act/cailang.sprite";
                paths[1] = "/battle/act/cailang.png";
                break;
            case 12:
                paths[0] = "/battle/act/egui.sprite";
                paths[1] = "/battle/act/egui.png";
                break;
            case 13:
                paths[0] = "/battle/act/guizishou.sprite";
                paths[1] = "/battle/act/guizishou.png";
                break;
            case 14:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 15:
                paths[0] = "/battle/act/fanjieseng.sprite";
                paths[1] = "/battle/act/fanjieseng.png";
                break;
            case 16:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 17:
                paths[0] = "/battle/act/yezhu.sprite";
                paths[1] = "/battle/act/yezhu.png";
                break;
            case 18:
                paths[0] = "/battle/act/wokou.sprite";
                paths[1] = "/battle/act/wokou.png";
                break;
            case 19:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 20:
                paths[0] = "/battle/act/xsheng.sprite";
                paths[1] = "/battle/act/xsheng.png";
                break;
            case 21:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 22:
                paths[0] = "/battle/act/n2.sprite";
                paths[1] = "/battle/act/n2.png";
                break;
            case 23:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 24:
                paths[0] = "/spr/25.sprite";
                paths[1] = "/spr/25.png";
                break;
            case 25:
                paths[0] = "/battle/act/lchong.sprite";
                paths[1] = "/battle/act/lchong.png";
                break;
            case 26:
                paths[0] = "/battle/act/krenjia.sprite";
                paths[1] = "/battle/act/krenjia.png";
                break;
            case 27:
                paths[0] = "/battle/act/xren.sprite";
                paths[1] = "/battle/act/xren.png";
                break;
            case 28:
                paths[0] = "/battle/act/xshen.sprite";
                paths[1] = "/battle/act/xshen.png";
                break;
            case 29:
                paths[0] = "/battle/act/bbiao.sprite";
                paths[1] = "/battle/act/bbiao.png";
                break;
            case 30:
                paths[0] = "/battle/act/dchao.sprite";
                paths[1] = "/battle/act/dchao.png";
                break;
            case 31:
                paths[0] = "/battle/act/dchao.sprite";
                paths[1] = "/battle/act/dchao.png";
                break;
            case 32:
                paths[0] = "/battle/act/dnei.sprite";
                paths[1] = "/battle/act/dnei.png";
                break;
        }

        return paths;
    }

    private void onBattleClosed() {
        // Read the flag before the battleCanvas is released and the field is nulled; after the next
        // three lines it can no longer be reached.
        boolean lost = battleCanvas.battleLost;
        battleCanvas.releaseBackground();
        battleCanvas.releaseSprites();
        battleCanvas = null;

        if (lost) {
            // Outside a scripted battle a lost battle goes to screen 2. Every other path that does
            // not return early ends on screen 7.
            if (!scriptedBattle) {
                setScreen(2);
                return;
            }
            scriptedBattle = false;
            // A scriptedBattleId of 0 or 1 sets the choice for quests[1] or quests[2] to 2, rebuilds the
            // quests, and runs that NPC's script. Any other value, negative ones included, falls
            // to the chapter checks.
            if (scriptedBattleId == 0) {
                questStates[1][0] = 2;
                rebuildQuests();
                applyScript(quests[1].script);
            } else if (scriptedBattleId != 1) {
                // Only chapters 10 and 36 replay their cartoon script here, and both also refresh
                // every party member. Other chapters go to screen 2 instead.
                if (chapter == 10) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.partyMembers.length; index++) {
                        gameData.healFully(gameData.partyMembers[index]);
                    }
                } else if (chapter == 36) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.partyMembers.length; index++) {
                        gameData.healFully(gameData.partyMembers[index]);
                    }
                } else {
                    setScreen(2);
                    return;
                }
            } else {
                questStates[2][0] = 2;
                rebuildQuests();
                applyScript(quests[2].script);
            }
        } else {
            // scriptedBattle is cleared before branching, so a second close without a new scripted battle skips
            // every chapter branch and only sets screen 7.
            if (scriptedBattle) {
                scriptedBattle = false;
                if (chapter == 2) {
                    // Chapter 2 sets screen 7 itself and then changes the unit, slots and first
                    // skill level. It returns so the screen is not set a second time at the end.
                    setStartPoint(0, 8, 9, Actor.START_FACING);
                    loadCartoonScript(chapter);
                    setScreen(7);
                    gameData.applyLevel(0, 1, 1);
                    gameData.resetSlots(0, false);
                    gameData.inventory.starLevels[0] = 1;
                    return;
                }
                if (chapter == 5) {
                    loadCartoonScript(chapter);
                } else if (chapter == 10) {
                    loadCartoonScript(chapter);
                    // As on the lost path, chapters 10 and 36 refresh all members after
                    // loading the cartoon script.
                    for (int index = 0; index < gameData.partyMembers.length; index++) {
                        gameData.healFully(gameData.partyMembers[index]);
                    }
                } else if (chapter == 21) {
                    loadCartoonScript(chapter);
                } else if (chapter == 23) {
                    loadCartoonScript(chapter);
                } else if (chapter == 27) {
                    loadCartoonScript(chapter);
                } else if (chapter == 28) {
                    loadCartoonScript(chapter);
                } else if (chapter == 31) {
                    loadCartoonScript(chapter);
                } else if (chapter == 34) {
                    loadCartoonScript(chapter);
                } else if (chapter == 36) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.partyMembers.length; index++) {
                        gameData.healFully(gameData.partyMembers[index]);
                    }
                } else if (chapter == 41) {
                    loadCartoonScript(chapter);
                } else if (chapter == 47) {
                    loadCartoonScript(chapter);
                } else if (chapter == 49) {
                    loadCartoonScript(chapter);
                } else if (chapter == 51) {
                    loadCartoonScript(chapter);
                } else if (chapter == 53) {
                    loadCartoonScript(chapter);
                } else {
                    // Chapters not listed load no cartoon script. The early return lands on the
                    // same screen as the fall-through.
                    setScreen(7);
                    return;
                }
            }
        }
        setScreen(7);
    }

    /**
     * Each resource is loaded only while its field is still null, so repeated calls cost nothing
     * once everything is loaded. To force a reload, null the field first. For arrays the test is
     * on the array field, not its entries, so whatever a load returned for an entry stays there.
     */
    private void loadImages() {
        if (baosImages == null) {
            baosImages = new Image[3];
            for (int i = 0; i < baosImages.length; i++) {
                baosImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/baos").append(i).append(".png").toString());
            }
        }
        if (biaoImage == null) {
            biaoImage = ImageLoader.load("/ui/biao.png");
        }
        if (backgroundTiles == null) {
            backgroundTiles = new Image[3];
            for (int i = 0; i < backgroundTiles.length; i++) {
                backgroundTiles[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/bj").append(i).append(".png").toString());
            }
        }
        if (innerPanelImages == null) {
            innerPanelImages = new Image[3];
            for (int i = 0; i < innerPanelImages.length; i++) {
                innerPanelImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/ts").append(i).append(".png").toString());
            }
        }
        if (panelImages == null) {
            panelImages = new Image[3];
            for (int i = 0; i < panelImages.length; i++) {
                panelImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/dk").append(i).append(".png").toString());
            }
        }
        if (selectedPanelImages == null) {
            selectedPanelImages = new Image[3];
            for (int i = 0; i < selectedPanelImages.length; i++) {
                selectedPanelImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/tsr").append(i).append(".png").toString());
            }
        }
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.load("/ui/dabsh.png");
        }
        if (menuLabelStrip == null) {
            menuLabelStrip = ImageLoader.load("/ui/mess_zi.png");
        }
        if (lineImage == null) {
            lineImage = ImageLoader.load("/ui/line.png");
        }
        if (portraitSprites == null) {
            portraitSprites = new AnimatedSprite[4];
            for (int i = 0; i < portraitSprites.length; i++) {
                portraitSprites[i] = new AnimatedSprite(
                    new StringBuffer().append("/ui/tou").append(i).append(".sprite").toString(),
                    new StringBuffer().append("/ui/tou").append(i).append(".png").toString());
            }
        }
        if (menuIconStrip == null) {
            menuIconStrip = ImageLoader.load("/ui/mess.png");
        }
        if (statIcons == null) {
            statIcons = new Image[9];
            statIcons[0] = ImageLoader.load("/ui/shm.png");
            statIcons[1] = ImageLoader.load("/ui/fshu.png");
            statIcons[2] = ImageLoader.load("/ui/jyan.png");
            statIcons[3] = ImageLoader.load("/ui/gji.png");
            statIcons[4] = ImageLoader.load("/ui/fy.png");
            statIcons[5] = ImageLoader.load("/ui/baoj.png");
            statIcons[6] = ImageLoader.load("/ui/shbin.png");
            statIcons[7] = ImageLoader.load("/ui/danp.png");
        }
        if (armorIcons == null) {
            armorIcons = new Image[4];
            armorIcons[0] = ImageLoader.load("/ui/mxl.png");
            armorIcons[1] = ImageLoader.load("/ui/ltq.png");
            armorIcons[2] = ImageLoader.load("/ui/hyy.png");
            armorIcons[3] = ImageLoader.load("/ui/zhangl.png");
        }
        if (okLabelImage == null) {
            okLabelImage = ImageLoader.load("/ui/qdin.png");
        }
        if (backLabelImage == null) {
            backLabelImage = ImageLoader.load("/ui/fh.png");
        }
        if (levelLabelImage == null) {
            levelLabelImage = ImageLoader.load("/ui/lv.png");
        }
        if (digitsImage == null) {
            digitsImage = ImageLoader.load("/ui/xz.png");
        }
        if (hpDigitsImage == null) {
            hpDigitsImage = ImageLoader.load("/ui/hz.png");
        }
        if (mpDigitsImage == null) {
            mpDigitsImage = ImageLoader.load("/ui/lanz.png");
        }
        if (statDigitsImage == null) {
            statDigitsImage = ImageLoader.load("/ui/weiz.png");
        }
        if (jt2Image == null) {
            jt2Image = ImageLoader.load("/ui/jt2.png");
        }
        if (goldIcon == null) {
            goldIcon = ImageLoader.load("/ui/qian.png");
        }
        if (wornTabImages == null) {
            wornTabImages = new Image[2];
            wornTabImages[0] = ImageLoader.load("/ui/yezhbei2.png");
            wornTabImages[1] = ImageLoader.load("/ui/yezhbei.png");
        }
        if (bagTabImages == null) {
            bagTabImages = new Image[2];
            bagTabImages[0] = ImageLoader.load("/ui/wzhuanb2.png");
            bagTabImages[1] = ImageLoader.load("/ui/wzhuanb.png");
        }
        if (cornerMarkerImage == null) {
            cornerMarkerImage = ImageLoader.load("/ui/sjgb.png");
        }
        if (qinldImage == null) {
            qinldImage = ImageLoader.load("/ui/qinld.png");
        }
        if (itemTabs == null) {
            itemTabs = new Image[5];
            itemTabs[0] = ImageLoader.load("/ui/zhuanbei.png");
            itemTabs[1] = ImageLoader.load("/ui/yiaop.png");
            itemTabs[2] = ImageLoader.load("/ui/rwdju.png");
        }
        if (itemTabsSelected == null) {
            itemTabsSelected = new Image[5];
            itemTabsSelected[0] = ImageLoader.load("/ui/zhuanb.png");
            itemTabsSelected[1] = ImageLoader.load("/ui/wuop.png");
            itemTabsSelected[2] = ImageLoader.load("/ui/rwdj.png");
        }
        if (taskTabs == null) {
            taskTabs = new Image[2];
            taskTabs[0] = ImageLoader.load("/ui/zhxianrw.png");
            taskTabs[1] = ImageLoader.load("/ui/zhxianrw2.png");
        }
        if (taskTabsSelected == null) {
            taskTabsSelected = new Image[2];
            taskTabsSelected[0] = ImageLoader.load("/ui/zhxrw2.png");
            taskTabsSelected[1] = ImageLoader.load("/ui/zhxrw.png");
        }
        if (scrollArrowImage == null) {
            scrollArrowImage = ImageLoader.load("/ui/jt1.png");
        }
        if (chuzhImages == null) {
            chuzhImages = new Image[2];
            chuzhImages[0] = ImageLoader.load("/ui/chuzh.png");
            chuzhImages[1] = ImageLoader.load("/ui/xiux.png");
        }
        if (bookTabsSelected == null) {
            bookTabsSelected = new Image[2];
            bookTabsSelected[0] = ImageLoader.load("/ui/gwtj.png");
            bookTabsSelected[1] = ImageLoader.load("/ui/chhxt.png");
        }
        if (bookTabs == null) {
            bookTabs = new Image[2];
            bookTabs[0] = ImageLoader.load("/ui/gwutj.png");
            bookTabs[1] = ImageLoader.load("/ui/chhaoxt.png");
        }
        if (equipIcons == null) {
            equipIcons = new Image[24];
            // 24 equipment icons, loaded as /icon/equip/0.png to /icon/equip/23.png.
            for (int i = 0; i < 24; i++) {
                equipIcons[i] = ImageLoader.load(new StringBuffer().append("/icon/equip/").append(i).append(".png").toString());
            }
        }
        if (drugImages == null) {
            drugImages = new Image[7];
            for (int i = 0; i < 7; i++) {
                drugImages[i] = ImageLoader.load(new StringBuffer().append("/icon/drug/").append(i).append(".png").toString());
            }
        }
        if (formulaImage == null) {
            formulaImage = ImageLoader.load("/icon/formula/0.png");
        }
        if (skillIcons == null) {
            skillIcons = new Image[11];
            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = ImageLoader.load(new StringBuffer().append("/icon/skill/").append(i).append(".png").toString());
            }
        }
        if (highlightImage == null) {
            highlightImage = ImageLoader.load("/icon/ns.png");
        }
        if (iconSlotImage == null) {
            iconSlotImage = ImageLoader.load("/icon/nsbj.png");
        }
        if (jingsImage == null) {
            jingsImage = ImageLoader.load("/icon/jings.png");
        }
    }

    public final void drawTextRow(Graphics g, Image icon, String label, String value, int x, int y, int width, boolean animate) {
        // The label is clipped to width pixels and starts 42 pixels right of x, leaving room for
        // the icon.
        if (animate) {
            if (icon != null) {
                g.drawImage(icon, x + 2, y, 0);
            }
            g.setClip(x + 40 + 2, y + 2, width, 30);
            // Overflow is estimated as length times charWidth, not measured with the font. While
            // charWidth is 0 no text counts as overflowing, so nothing scrolls.
            if (label.length() * charWidth > width) {
                // Marquee scroll, one pixel per call. The offset wraps to 0 once it exceeds the
                // overflow. For example, 10 chars × 12 px = 120 against a width of 100 scrolls
                // through offsets 1 to 20, then restarts. marqueeOffset is shared with
                // drawScrollingText, so two overflowing rows drawn in one frame advance it twice.
                marqueeOffset++;
                if (marqueeOffset > label.length() * charWidth - width) {
                    marqueeOffset = 0;
                }
                g.drawString(label, x + 40 + 2 - marqueeOffset, y + 2, 20);
            } else {
                g.drawString(label, x + 40 + 2, y + 2, 0);
            }
            ImageLoader.resetClip(g);
            // Anchor 24 is TOP|RIGHT, so value ends at x + 147.
            g.drawString(value, x + 40 + 2 + 5 + 100, y + 2, 24);
        } else {
            // The icon must be non-null on this path; only the animated branch tests for null.
            g.drawImage(icon, x, y, 0);
            g.setClip(x + 40, y + 2, width, 30);
            g.drawString(label, x + 40, y + 2, 0);
            ImageLoader.resetClip(g);
            g.drawString(value, x + 40 + 2 + 5 + 100, y + 2, 24);
        }
    }

    /**
     * Same marquee as drawTextRow, but with a 20-pixel icon gap and the text raised 2 pixels.
     */
    public final void drawScrollingText(Graphics g, Image icon, String text, int x, int y, int width, boolean animate) {
        if (animate) {
            if (icon != null) {
                g.drawImage(icon, x + 2, y, 0);
            }
            g.setClip(x + 20 + 2, y - 2, width, 30);
            if (text.length() * charWidth > width) {
                marqueeOffset++;
                if (marqueeOffset > text.length() * charWidth - width) {
                    marqueeOffset = 0;
                }
                g.drawString(text, x + 20 + 2 - marqueeOffset, y - 2, 20);
            } else {
                g.drawString(text, x + 20 + 2, y - 2, 0);
            }
            ImageLoader.resetClip(g);
        } else {
            if (icon != null) {
                g.drawImage(icon, x, y, 0);
            }
            g.setClip(x + 20, y - 2, width, 30);
            g.drawString(text, x + 20, y - 2, 0);
            ImageLoader.resetClip(g);
        }
    }

    public final void drawScrollingLabel(Graphics g, int targetValue, String text, int x, int y, int width, int height) {
        g.setClip(x - 5, y - 5, width, height);
        // Scrolls two pixels per call, starting from -50, so the text first appears 80 pixels in.
        // It wraps back to -50 after passing overflow + 20. For example, 15 chars × 10 px = 150
        // against a width of 100 gives a limit of 70.
        if (text.length() * charWidth > width) {
            labelScroll += 2;
            if (labelScroll > text.length() * charWidth - width + 20) {
                labelScroll = -50;
            }
            g.setColor(0);
            // The scrolling text is drawn at a fixed x of 30, not relative to the x argument.
            g.drawString(text, 30 - labelScroll, y, 20);
        } else {
            g.setColor(0);
            // Anchor 17 is TOP|HCENTER, centring the text on the screen.
            g.drawString(text, screenWidth >> 1, y, 17);
        }
        // A one-shot request to restart the scroll. It is consumed after this draw, so the reset
        // shows from the next call.
        if (restartLabelScroll) {
            labelScroll = -50;
            restartLabelScroll = false;
        }
        ImageLoader.resetClip(g);
    }

    private void openChest(int scene, int actorIndex) {
        int count = 0;
        // The bound is inclusive, so actors needs at least actorIndex + 1 entries.
        for (int k = 0; k < actorIndex + 1; k++) {
            if (actors[k] == null || actors[k].kind != 65) {
                continue;
            }
            count++;
        }
        // At least one type-65 actor must be in range. With a count of 0 the index is -1 and the
        // write throws. A null row is skipped silently.
        if (openedChests[scene] != null) {
            openedChests[scene][count - 1] = true;
        }
    }

    /**
     * Grants one reward per call. Each reward row holds an item id and an amount.
     * PartyManager.chestItemTable maps the id to a category and a subtype. Nothing happens while
     * keyFire is false.
     */
    private void grantChestReward() {
        if (keyFire) {
            resetKeys();
            if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][0] == 0) {
                // Subtype 0 grants 100 money per unit and subtype 1 grants 200. An amount of 3 at
                // subtype 1 adds 600. Other subtypes in this category grant nothing.
                if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 0) {
                    gameData.money += chestContents.rewards[rewardIndex][1] * 100;
                } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 1) {
                    gameData.money += chestContents.rewards[rewardIndex][1] * 200;
                }
            } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][0] == 1) {
                // Subtypes 16–19 raise skill levels 0–3 by one, capped at 7, and ignore the
                // amount. All other subtypes are added as items with the amount.
                if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 16) {
                    if (gameData.inventory.starLevels[0] < 7) {
                        gameData.inventory.starLevels[0]++;
                    }
                } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 17) {
                    if (gameData.inventory.starLevels[1] < 7) {
                        gameData.inventory.starLevels[1]++;
                    }
                } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 18) {
                    if (gameData.inventory.starLevels[2] < 7) {
                        gameData.inventory.starLevels[2]++;
                    }
                } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] == 19) {
                    if (gameData.inventory.starLevels[3] < 7) {
                        gameData.inventory.starLevels[3]++;
                    }
                } else {
                    gameData.inventory.addItem(PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1], chestContents.rewards[rewardIndex][1]);
                }
            } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][0] == 2) {
                gameData.inventory.addEquipment(PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1], 0, chestContents.rewards[rewardIndex][1]);
                // Subtypes 18–35 map to treasuresFound[subtype - 18]. treasureCount counts each such flag
                // only the first time it is set, so duplicate rewards do not increase it.
                for (int index = 0; index < 18; index++) {
                    if (index + 18 == PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][1] && !treasuresFound[index]) {
                        treasureCount++;
                        treasuresFound[index] = true;
                    }
                }
            } else if (PartyManager.chestItemTable[chestContents.rewards[rewardIndex][0]][0] == 3) {
                gameData.courage += chestContents.rewards[rewardIndex][1];
            }
            rewardIndex++;
            // The end is measured against rewardKeys, so rewards needs at least as many rows as
            // rewardKeys has. State 11 follows after the last reward.
            if (rewardIndex > chestContents.rewardKeys.length - 1) {
                changeState(11);
            }
        }
    }

    private void endSpotlight() {
        // In auto-play, clearing the flag also advances to the next event and restarts the shared
        // static frame counter.
        spotlightOn = false;
        if (autoPlay) {
            eventIndex++;
            frameCounter = 0;
        }
    }

    private void endScreenEffect() {
        // Mirrors endSpotlight for screenEffectOn and effectTick.
        screenEffectOn = false;
        if (autoPlay) {
            eventIndex++;
            effectTick = 0;
        }
    }

    /**
     * Starts every not-yet-activated actor of the given type among the first actorCount slots.
     * Each actor starts only once until its scripted flag is cleared. activeType keeps the type
     * of the last match.
     */
    private void startActorActions(int actorType, int action, boolean advancesEvent) {
        if (!actorsActivated) {
            actorsActivated = true;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == actorType && !actors[i].scripted) {
                actors[i].scripted = true;
                activeType = actorType;
                actors[i].advancesEvent = advancesEvent;
                actors[i].startAction(action);
                // Non-blocking actors in auto-play advance eventIndex once per matching actor, so
                // two matches skip two events.
                if (!advancesEvent && autoPlay) {
                    eventIndex++;
                }
            }
        }
    }

    private void stopAutoPlay() {
        // Stops auto-play and rewinds to the first event.
        autoPlay = false;
        eventIndex = 0;
    }

    /**
     * Resets actors and counters, then loads cartoon<cartoonId> into eventTable and starts it in
     * autoPlay with questScriptRunning cleared, so endScript may advance chapter afterwards.
     */
    private void loadCartoonScript(int cartoonId) {
        int i;
        this.dimScreen = true;
        this.clearMoveState();
        this.groupFlag = false;
        for (i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null) continue;
            this.actors[i].wanderDirection = 0;
            this.actors[i].wanderWalked = 0;
            this.actors[i].waiting = false;
            this.actors[i].wanderLength = 0;
            this.actors[i].restFrames = 0;
            this.actors[i].moving = false;
            this.actors[i].paused = false;
        }
        this.stopAutoPlay();
        try {
            boolean inValue;
            StringBuffer value;
            byte[] readByte;
            boolean inBody;
            boolean inHeader;
            // File layout after the shift below is "<N>" for the row count, then N rows of
            // "~a,b,c,d|". For example "<2>~1,2,3,4|~5,6,7,8|" yields eventTable
            // {{1,2,3,4},{5,6,7,8}}.
            InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append("/cartoon/cartoon").append(cartoonId).append(".cartoon").toString());
            int available = in.available();
            inValue = false;
            inHeader = false;
            inBody = false;
            value = new StringBuffer();
            readByte = new byte[1];
            int row = 0;
            int column = 0;
            int rowCount = 0;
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
                        // If the count text is not a number, rowCount keeps its earlier value (0 on
                        // the first header) and the table gets that many rows.
                        rowCount = Integer.parseInt(value.toString());
                    }
                    catch (Exception exception) {}
                    this.eventTable = new int[rowCount][4];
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
                    inValue = false;
                    // The last value of a row has no trailing comma. "|" stores it in the column
                    // after the last comma, so a four-value row fills columns 0 to 3. Parsing
                    // stops at the N-th "|" and later bytes are ignored.
                    this.eventTable[row][column] = Integer.parseInt(value.toString());
                    value = new StringBuffer();
                    column = 0;
                    if (row < rowCount - 1) {
                        ++row;
                    }
                    else break;
                }
                // "|" above clears inValue before this test, and "~" sets it only below, so
                // neither marker is appended to a value.
                if (inValue) {
                    if (new String(readByte).equals(",")) {
                        this.eventTable[row][column++] = Integer.parseInt(value.toString());
                        value = new StringBuffer();
                    } else {
                        value.append(new String(readByte));
                    }
                }
                if (new String(readByte).equals("~")) {
                    inValue = true;
                    column = 0;
                    value = new StringBuffer();
                }
                readByte = new byte[1];
            }
            in.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.autoPlay = true;
        this.questScriptRunning = false;
        this.eventIndex = 0;
        resetKeys();
    }

    /**
     * Copies the first four entries of every script row into a fresh eventTable, so each row needs
     * at least four values. questScriptRunning stays true until endScript ends, which stops that call
     * from advancing chapter.
     */
    private void applyScript(int[][] script) {
        this.dimScreen = false;
        this.clearMoveState();
        this.groupFlag = false;
        this.questScriptRunning = true;
        this.stopAutoPlay();
        eventTable = new int[script.length][4];
        for (int i = 0; i < eventTable.length; ++i) {
            for (int j = 0; j < eventTable[i].length; ++j) {
                eventTable[i][j] = script[i][j];
            }
        }
        this.autoPlay = true;
        this.eventIndex = 0;
        resetKeys();
    }

    /**
     * Ends the running script. Mode 0 cancels, 1 and 2 finish with chapter steps, 3 chains into
     * the next cartoon for listed chapters, 4 applies a quest change from the current event row,
     * and 5 only finishes. Actors of kind 88 are disabled first in every mode, and mode 0 then
     * gives every actor its defaultEnabled.
     */
    private void endScript(int mode) {
        int i;
        this.messageHeld = false;
        this.clearScreenEffect();
        for (i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null || this.actors[i].kind != 88) continue;
            this.actors[i].active = false;
        }
        if (mode == 0) {
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
            for (i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null) continue;
                this.actors[i].active = this.actors[i].defaultEnabled;
            }
        }
        else if (mode == 1) {
            this.finishScript();
            this.spotlightOn = false;
            this.groupFlag = false;
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
            if (!this.questScriptRunning) {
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
            this.spotlightOn = false;
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
            if (this.chapter == 1) {
                this.gameData.applyLevel(0, 50, 0);
                this.gameData.resetSlots(0, true);
                this.gameData.healFully(0);
                this.gameData.inventory.starLevels[0] = 7;
            }
            else if (this.chapter == 4) {
                this.gameData.equip(0, 0, 36, 0);
                this.gameData.equip(0, 1, 0, 0);
                this.gameData.equip(0, 2, 9, 0);
                this.gameData.equip(0, 3, 18, 0);
                this.gameData.equip(0, 4, 27, 0);
                this.gameData.healFully(0);
            }
            this.finishScript();
            this.scriptedBattle = true;
            if (!this.questScriptRunning) {
                ++this.chapter;
                // scriptedBattleId takes the chapter number after the increment.
                this.scriptedBattleId = this.chapter;
            }
            this.battlePending = true;
        }
        else if (mode == 3) {
            for (i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null || this.actors[i].kind != 88) continue;
                this.actors[i].active = false;
            }
            this.groupFlag = false;
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
            // Each listed chapter moves up by one, loads the cartoon for the new number and
            // returns early. Chapter 37 loads without entering a scene, 54 goes to screen 2
            // without advancing, and any other chapter gets only the resets above.
            if (!this.questScriptRunning) {
                if (this.chapter == 0) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(0, 8, 6);
                    return;
                }
                if (this.chapter == 1) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(1, 8, 6);
                    return;
                }
                if (this.chapter == 2) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(7, 8, 6);
                    return;
                }
                if (this.chapter == 21) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(13, 8, 6);
                    return;
                }
                if (this.chapter == 24) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(16, 8, 6);
                    return;
                }
                if (this.chapter == 28) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(19, 8, 6);
                    return;
                }
                if (this.chapter == 34) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(38, 8, 6);
                    return;
                }
                if (this.chapter == 37) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    return;
                }
                if (this.chapter == 44) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(27, 8, 6);
                    return;
                }
                if (this.chapter == 53) {
                    ++this.chapter;
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.loadCartoonScript(this.chapter);
                    this.enterScene(46, 8, 6);
                    return;
                }
                if (this.chapter == 54) {
                    this.spotlightOn = false;
                    this.heroFacing = 1;
                    this.setScreen(2);
                    return;
                }
            }
        }
        else if (mode == 4) {
            // Column 2 of the current event row picks the questStates row and npc. Column 3 picks
            // the change: 0 adds one, 2 resets to the npc's resetState. These reads need eventIndex
            // valid, so they come before it is zeroed below.
            if (this.eventTable[this.eventIndex][3] == 0) {
                int[] questRow = this.questStates[this.eventTable[this.eventIndex][2]];
                questRow[0] = questRow[0] + 1;
                this.logQuestState(this.eventTable[this.eventIndex][2], this.questStates[this.eventTable[this.eventIndex][2]][0]);
            } else if (this.eventTable[this.eventIndex][3] == 2) {
                this.questStates[this.eventTable[this.eventIndex][2]][0] = this.quests[this.eventTable[this.eventIndex][2]].resetState;
                this.logQuestState(this.eventTable[this.eventIndex][2], this.questStates[this.eventTable[this.eventIndex][2]][0]);
            }
            this.rebuildQuests();
            // These checks run after rebuildQuests has replaced quests.
            if (this.eventTable[this.eventIndex][3] == 0 && this.eventTable[this.eventIndex][2] == 1) {
                this.scriptedBattle = true;
                this.battlePending = true;
                this.scriptedBattleId = 0;
            }
            if (this.eventTable[this.eventIndex][3] == 1 && this.eventTable[this.eventIndex][2] == 2) {
                this.scriptedBattle = true;
                this.battlePending = true;
                this.scriptedBattleId = 1;
            }
            this.spotlightOn = false;
            this.groupFlag = false;
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
            this.finishScript();
        }
        else if (mode == 5) {
            this.finishScript();
            this.spotlightOn = false;
            this.groupFlag = false;
            this.autoPlay = false;
            inputLocked = false;
            this.eventIndex = 0;
        }
        // Mode 3 returns early on its chain steps, but questScriptRunning is already false on that path.
        this.questScriptRunning = false;
    }

    /**
     * Restores the hero step of 4 that startAutoWalk raised to 16.
     */
    private void stopAutoWalk() {
        this.autoWalking = false;
        this.moveTargetX = 0;
        this.moveTargetY = 0;
        this.hero.stepX = 4;
        this.hero.stepY = 4;
    }

    /**
     * Points the move target at the first actor of typeId, in tiles: x 100 with tileSize 16
     * gives 6. If none matches, the targets keep their old values. Does nothing while already
     * scrolling.
     */
    private void startAutoWalk(int typeId) {
        if (!this.autoWalking) {
            for (int i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] == null || this.actors[i].kind != typeId) continue;
                this.moveTargetX = this.actors[i].x / this.tileSize;
                this.moveTargetY = this.actors[i].y / this.tileSize;
                break;
            }
            this.autoWalking = true;
            this.hero.stepX = 16;
            this.hero.stepY = 16;
            inputLocked = true;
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
                if (this.characterScreen != null) {
                    this.characterScreen = null;
                }
                inputLocked = false;
                break;
            }
            case 12: {
                this.characterScreen = new CharacterScreen(this);
                break;
            }
            case 31: {
                this.enhancePanel = new DialogPanel(this, this.panelImages, this.jingsImage);
                break;
            }
            case 18: {
                this.stageLines = null;
                if (this.currentText != null) {
                    // Wrapped to screenWidth - 96 (144 px at width 240). currentText is then
                    // cleared, so each text is shown once.
                    this.stageLines = ImageLoader.wrapText(this.currentText, GameCanvas.screenWidth - 96);
                }
                this.currentText = null;
                break;
            }
            case 13: {
                this.checkSavedGame();
                this.dialogType = 0;
                this.menuCursor = 0;
                break;
            }
            case 14: {
                // Panel and frame images load only once and are then kept.
                if (this.panelImages == null) {
                    this.panelImages = new Image[3];
                    for (i = 0; i < this.panelImages.length; ++i) {
                        this.panelImages[i] = ImageLoader.load(new StringBuffer().append("/ui/dk").append(i).append(".png").toString());
                    }
                }
                if (this.backgroundTiles == null) {
                    this.backgroundTiles = new Image[3];
                    for (i = 0; i < this.backgroundTiles.length; ++i) {
                        this.backgroundTiles[i] = ImageLoader.load(new StringBuffer().append("/ui/bj").append(i).append(".png").toString());
                    }
                }
                this.stageLines = null;
                if (this.currentText != null) {
                    this.stageLines = ImageLoader.wrapText(this.currentText, GameCanvas.screenWidth - 96);
                }
                this.currentText = null;
                inputLocked = false;
                break;
            }
            case 15: {
                this.rewardIndex = 0;
                this.chestContents = null;
                this.chestContents = new EventScript(this.chestItemId);
                break;
            }
            case 16: {
                this.creditScroll = 0;
                this.creditLines = null;
                // Story text comes from the file for storyId, wrapped to screenWidth - 20.
                // creditScroll is the scroll offset and restarts at 0.
                this.creditLines = ImageLoader.wrapText(ImageLoader.readText(new StringBuffer().append("/say/story").append(this.storyId).append(".say").toString(), 0), GameCanvas.screenWidth - 20);
                inputLocked = false;
                break;
            }
            case 30: {
                panelState = 0;
                // Needs hero to be set.
                this.shopScreen = new ShopScreen(this, this.panelImages, this.highlightImage, this.hero.engagedIndex);
                break;
            }
            case 17: {
                inputLocked = false;
                break;
            }
            case 19: {
                inputLocked = false;
            }
        }
        currentMode = state;
    }

    private void moveActorsOfType(int typeId, int posX, int posY) {
        for (int i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] == null || this.actors[i].kind != typeId) continue;
            this.actors[i].x = posX;
            this.actors[i].y = posY;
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

    private void clearScreenEffect() {
        this.effectTick = 0;
        this.screenEffectOn = false;
    }

    /**
     * Credits scroll upward: line i sits at 280 + 22*i - creditScroll, clipped to y 20..280. With
     * creditScroll 300, line 0 is at -20 and hidden, and line 10 is at 200. Throws when creditLines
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
            graphics.drawString(this.creditLines[i], GameCanvas.screenWidth / 2, 280 + i * 22 - this.creditScroll, 17);
        }
        ImageLoader.resetClip(graphics);
        graphics.setColor(0xFF0000);
        // Blinks the skip prompt: four frames on, four off.
        if (frameCounter / 4 % 2 == 0) {
            graphics.drawString("\u63090\u952e\u8df3\u8fc7", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 22, 17);
        }
    }

    /**
     * storyId 0 resets script state, then falls into case 3. Ids 1 and 2 move to the next event
     * and set currentMode directly, so changeState's work and its frameCounter reset are skipped.
     * Other ids do nothing.
     */
    private void advanceStory() {
        switch (this.storyId) {
            case 0: {
                this.groupFlag = false;
                this.autoPlay = false;
                inputLocked = false;
                this.eventIndex = 0;
                this.spotlightOn = false;
                this.heroFacing = 1;
            }
            // falls through
            case 3: {
                this.setScreen(2);
                break;
            }
            case 1: 
            case 2: {
                this.clearScreenEffect();
                ++this.eventIndex;
                currentMode = 11;
                return;
            }
        }
    }

    /**
     * Width comes from the last option's length plus two characters, so that option should be the
     * longest: 6 characters at charWidth 12 give 96 px. Height is 25 px per row plus 30, plus 25
     * with a title or 10 without. optionCount must not exceed dialogStrings.length, and
     * chosenIndex must be below it. With optionCount 2, a title and height 320: th is 80, text
     * starts at y 125 and the box at y 108.
     */
    public final void drawChoiceBox(Graphics g, Image tileImage, Image[] panelImages, int optionCount, int chosenIndex, String titleString, String[] dialogStrings) {
        int tw = (dialogStrings[dialogStrings.length - 1].length() + 2) * charWidth;
        int th = optionCount * 25 + 30;
        int topY = screenHeight / 2 - th / 2;
        int textOffsetY = topY + 5;
        int titleHeight = 10;
        if (titleString != null) {
            titleHeight = 25;
        }
        int totalHeight = th + titleHeight;
        if (tileImage != null) {
            GameCanvas.fillTiled(g, tileImage, screenWidth / 2 - tw / 2, screenHeight / 2 - totalHeight / 2, tw, totalHeight);
        }
        GameCanvas.drawFramedPanel(g, panelImages, screenWidth / 2 - tw / 2, screenHeight / 2 - totalHeight / 2, tw, totalHeight);
        ImageLoader.drawOutlinedText(g, dialogStrings[chosenIndex], screenWidth / 2, textOffsetY + chosenIndex * 25 + titleHeight, 15626775, 16769628, 17);
        if (titleString != null) {
            g.setColor(0);
            g.drawString(titleString, screenWidth / 2, textOffsetY, 17);
        }
        for (int i = 0; i < optionCount; ++i) {
            if (chosenIndex == i) continue;
            g.setColor(0);
            g.drawString(dialogStrings[i], screenWidth / 2, textOffsetY + i * 25 + titleHeight, 17);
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
     * not marked missing matches on targetId and keyArg, and all others match on giverScene and
     * giverKind. Returns -1 when quests is null or nothing matches. Every entry must be non-null.
     */
    private int findQuestIndex(int actorKind) {
        if (this.quests == null) {
            return -1;
        }
        for (int i = 0; i < this.quests.length; ++i) {
            if (this.quests[i].done) continue;
            if (this.quests[i].giverAnswers || this.quests[i].kind != 5) {
                if (this.quests[i].giverScene != this.sceneId || this.quests[i].giverKind != actorKind || this.quests[i].stage >= TextTable.questTexts[this.quests[i].questIndex].length) continue;
                return i;
            }
            if (this.quests[i].targetId != this.sceneId || this.quests[i].keyArg != actorKind || this.quests[i].stage >= TextTable.questTexts[this.quests[i].questIndex].length) continue;
            return i;
        }
        return -1;
    }

    /**
     * Saves each npc's value into column 2 of questStates before the quests are replaced, so
     * progress survives the rebuild. getQuestStatus is called only to refresh values of kinds 2
     * and 3, and its text is dropped. When quests exists, it must be at least as long as
     * questStates.
     */
    private void rebuildQuests() {
        for (int i = 0; i < this.questStates.length; ++i) {
            if (this.quests == null || this.quests[i] == null) continue;
            this.questStates[i][2] = this.quests[i].progress;
        }
        this.quests = new Npc[this.questStates.length];
        for (int i2 = 0; i2 < this.questStates.length; ++i2) {
            this.quests[i2] = new Npc(i2, this.questStates[i2][0], this.questStates[i2][2]);
            this.getQuestStatus(i2);
        }
    }

    /**
     * Sets the value for questIndex, adding a row at the end if the id is new. {{3,1}} with (5,2)
     * becomes {{3,1},{5,2}}, and then (3,4) gives {{3,4},{5,2}}. Each new id copies the whole
     * table.
     */
    private void logQuestState(int questIndex, int state) {
        if (this.questLog == null) {
            this.questLog = new int[1][2];
            this.questLog[0][0] = questIndex;
            this.questLog[0][1] = state;
        } else {
            boolean found = false;
            for (int i = 0; i < this.questLog.length; ++i) {
                if (this.questLog[i][0] != questIndex) continue;
                this.questLog[i][1] = state;
                found = true;
                break;
            }
            if (!found) {
                int[][] previous = new int[this.questLog.length][2];
                for (int i2 = 0; i2 < previous.length; ++i2) {
                    System.arraycopy(this.questLog[i2], 0, previous[i2], 0, previous[i2].length);
                }
                this.questLog = new int[previous.length + 1][2];
                for (int i3 = 0; i3 < previous.length; ++i3) {
                    System.arraycopy(previous[i3], 0, this.questLog[i3], 0, previous[i3].length);
                }
                this.questLog[previous.length][0] = questIndex;
                this.questLog[previous.length][1] = state;
            }
        }
    }

    /**
     * Returns the progress text, or null for kind 4 and unknown kinds. Kinds 2 and 3 also
     * overwrite the npc's value with the owned or learned count, or 0 when there is no record.
     */
    public final String getQuestStatus(int index) {
        String status = null;
        if (this.quests[index].done) {
            status = "\u5df2\u5b8c\u6210";
        } else {
            switch (this.quests[index].kind) {
                case 0: {
                    status = new StringBuffer().append("\u5df2\u6709").append(this.gameData.money).append("\u94b1").toString();
                    break;
                }
                case 1: {
                    status = new StringBuffer().append("\u5df2\u6740").append(this.quests[index].progress).append("\u4e2a").toString();
                    break;
                }
                case 2: {
                    if (this.gameData.inventory.entries != null) {
                        if (this.gameData.inventory.findItemRow(this.quests[index].targetId) >= 0) {
                            this.quests[index].progress = this.gameData.inventory.entries[this.gameData.inventory.findItemRow(this.quests[index].targetId)].count;
                        } else {
                            this.quests[index].progress = 0;
                        }
                    } else {
                        this.quests[index].progress = 0;
                    }
                    status = new StringBuffer().append("\u5df2\u6709").append(this.quests[index].progress).append("\u4e2a").toString();
                    break;
                }
                case 3: {
                    if (this.gameData.inventory.equipItems != null) {
                        if (this.gameData.inventory.findEquipRow(this.quests[index].targetId, 0) >= 0) {
                            this.quests[index].progress = this.gameData.inventory.equipItems[this.gameData.inventory.findEquipRow(this.quests[index].targetId, 0)].count;
                        } else {
                            this.quests[index].progress = 0;
                        }
                    } else {
                        this.quests[index].progress = 0;
                    }
                    status = new StringBuffer().append("\u5df2\u6709").append(this.quests[index].progress).append("\u4e2a").toString();
                    break;
                }
                case 5: {
                    status = "\u672a\u627e\u5230";
                    break;
                }
                case 6: {
                    status = "\u672a\u5b8c\u6210";
                }
            }
        }
        return status;
    }

    /**
     * Record 1 of store "sms" holds purchaseCounts.length ints, then moneyMultiplier, then expMultiplier.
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
                for (i = 0; i < purchaseCounts.length; ++i) {
                    purchaseCounts[i] = dataInputStream.readInt();
                }
                this.moneyMultiplier = dataInputStream.readInt();
                this.expMultiplier = dataInputStream.readInt();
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
            for (i = 0; i < purchaseCounts.length; ++i) {
                dataOutputStram.writeInt(purchaseCounts[i]);
            }
            dataOutputStram.writeInt(this.moneyMultiplier);
            dataOutputStram.writeInt(this.expMultiplier);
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

    /**
     * Ends the cartoon script for endScript: the screen that loadCartoonScript dimmed is shown
     * again, so the map comes back once the script is over.
     */
    private void finishScript() {
        this.dimScreen = false;
    }

    // Handles the selected paid item: applies it directly if already owned, otherwise requests payment first.
    private void updateSubScreen() {
        // Stays true for the whole purchase flow and is cleared only on the last line, so an
        // exception from any call below leaves it set.
        isDrawing = true;
        GameCanvas canvas = this;
        boolean dialogResult;
        // lastSaveTick picks the item and indexes purchasePrompts, purchaseCounts, purchaseLimits and
        // purchasePrices alike, so it must be a valid index into all four. Only values 0 to 11 have a
        // branch; any other value just sets and clears isDrawing.
        if (lastSaveTick == 10) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                bonus1Claimed = true;
            } else {
                // Items 10, 11, 5 and 6 are consumable. After a paid purchase the stored value and
                // purchaseCounts entry go back to 0, so a later selection asks for payment again while
                // purchaseLimits for that index is above zero.
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), 0);
                    // Reset to 0 after granting the bonus, unlike the owned items, which are set
                    // to purchaseLimits.
                    purchaseCounts[lastSaveTick] = 0;
                    bonus1Claimed = true;
                }
            }
            canvas.changeState(11);
        }
        if (lastSaveTick == 11) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                bonus2Claimed = true;
                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), 0);
                    purchaseCounts[lastSaveTick] = 0;
                    // Adds 2000 per paid purchase and stacks, because the item is not kept as
                    // owned. Two purchases from 0 give 4000.
                    gameData.money += 2000;
                    bonus2Claimed = true;
                    canvas.changeState(11);
                } else {
                    // Only a declined purchase of item 11 leaves for screen 2. Item 10 goes to
                    // state 11 either way.
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 0) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                // groupFlag lets the +8 level apply only once per canvas instance, even if item 0
                // is selected again after it is owned.
                if (!groupFlag) {
                    // The new level comes from the hero, not from actors[0] itself. A hero at
                    // level 12 gives actors[0] level 20.
                    actors[0].setAnimation(hero.direction + 8);
                    groupFlag = true;
                }
                canvas.saveRoleData();
                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    // Owned items record ownership by setting purchaseCounts to purchaseLimits, so the >=
                    // check skips payment on later selections.
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.saveRoleData();
                    if (!groupFlag) {
                        actors[0].setAnimation(hero.direction + 8);
                        groupFlag = true;
                    }
                    canvas.changeState(11);
                } else {
                    canvas.changeState(11);
                }
            }
        }
        if (lastSaveTick == 1) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(11);
        }
        if (lastSaveTick == 2) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                // Mode 2 is set before saveRoleData so the saved role data includes it.
                canvas.expMultiplier = 2;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.expMultiplier = 2;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 3) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.moneyMultiplier = 2;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.moneyMultiplier = 2;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 4) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.expMultiplier = 4;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.expMultiplier = 4;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 5) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), 0);
                    purchaseCounts[lastSaveTick] = 0;
                    // Adds 5000 per paid purchase. An already-owned entry grants nothing and only
                    // returns to currentStep.
                    gameData.money += 5000;
                }
            }
            // Returns to whatever state was current when the item was chosen, not to a fixed
            // state.
            canvas.changeState(currentStep);
        }
        if (lastSaveTick == 6) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), 0);
                    purchaseCounts[lastSaveTick] = 0;
                    // Raises role 0's skill points by 5, so a value of 3 becomes 8.
                    gameData.setSkillPoints(0, gameData.getSkillPoints(0) + 5);
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 7) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.saveRoleData();
                // eventIndex is advanced only after the role data is saved.
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    // A declined purchase of items 7, 8 or 9 clears spotlightOn, autoPlay, inputLocked
                    // and eventIndex before leaving for screen 2, so no playback carries over.
                    canvas.spotlightOn = false;
                    canvas.autoPlay = false;
                    inputLocked = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 8) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.saveRoleData();
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    canvas.spotlightOn = false;
                    canvas.autoPlay = false;
                    inputLocked = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 9) {
            if (purchaseCounts[lastSaveTick] >= purchaseLimits[lastSaveTick]) {
                canvas.saveRoleData();
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, purchasePrompts[lastSaveTick], "1M02", new StringBuffer().append(purchasePrices[lastSaveTick][0]).toString(), "1", purchasePrices[lastSaveTick][1])) {
                    purchaseCounts[lastSaveTick] = purchaseLimits[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    canvas.spotlightOn = false;
                    canvas.autoPlay = false;
                    inputLocked = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        isDrawing = false;
    }
}
