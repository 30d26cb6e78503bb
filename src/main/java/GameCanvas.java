import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The MIDP screen for the whole game. It implements Runnable so it can drive its own loop on the
 * Thread held in thread. Many flags below are static, so they outlive any one instance and keep
 * their values until something assigns them again.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static boolean started = false;
    /**
     * These defaults are static, so every instance and every other class reading them sees the
     * same size.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean touchMode = false;
    private String[] promptLines = null;
    private String[] optionLines = null;
    private int promptScroll = 0;
    private int optionIndex = 0;
    private boolean promptVisible;
    private int promptTimer;
    public int state;
    private int nextState;
    private static int loadProgress = 0;
    private int textScroll;
    private String[] textLines;
    private int textLineCount;
    /**
     * -1 is the starting value, kept apart from index 0. Both this and pendingAction begin at -1,
     * not at the int default.
     */
    static int pendingItem = -1;
    private static int pendingAction = -1;
    private static int frameCount = 0;
    private iApp app;
    private Thread thread;
    static boolean gameStarted = false;
    static boolean inBattle = false;
    static boolean inMenu = false;
    static boolean inShop = false;
    static boolean inDialog = false;
    static boolean inMap = false;
    static boolean inScript = false;
    private static boolean keyLocked = false;
    private static boolean repaintAll = false;
    static boolean showHelp = false;
    static boolean showHint = false;
    private static boolean exitRequested = false;
    private int menuIndex;
    private static int subMenuIndex;
    /**
     * Counts the used slots in imageCacheNames and imageCache. Those two arrays are parallel: slot
     * i of one names the image in slot i of the other. Both hold at most 100 entries, so this
     * count must stay in 0..100.
     */
    private static int imageCacheSize = 0;
    private static String[] imageCacheNames = new String[100];
    private static Image[] imageCache = new Image[100];
    private Sprite player;
    private Sprite[] partySprites;
    private Actor[] actors;
    private Effect[] effects;
    public static Font font;
    public static int charWidth = 0;
    static int difficultyIndex = 0;
    private Image[] buttonImages;
    private static Image[] uiImages = null;
    private static Image bgImage = null;
    private Image logoImage;
    private static Image[] menuImages = null;
    private Image footerImage;
    private Image bottomImage;
    private Image backBuffer2;
    private Image titleImage;
    private Image frameImage;
    private Image cursorImage;
    private Sprite cursorSprite;
    Image screenshot;
    private boolean menuOpen;
    private static int spriteCount;
    private int dialogType;
    private int blinkPhase;
    static int alpha = 0;
    private int scrollX;
    private String[] menuItems;
    private String[] subMenuItems;
    int selection;
    private int cursor;
    private int cursorCount;
    private Image[] cgImages;
    /**
     * Three entries, so any index into this array must stay in 0..2.
     */
    private static final String[] difficultyNames = {"\u7b80\u5355", "\u666e\u901a", "\u56f0\u96be"};
    private int difficulty;
    private String[] saveNames;
    private static boolean paused = false;
    private static boolean isIntro = false;
    private boolean dialogShown;
    private boolean carrying;
    private int saveSlot;
    private int loadSlot;
    private int dialogLine;
    private boolean groupFlag;
    private int textSpeed;
    private boolean textDone;
    private String mapName;
    private Vector eventQueue;
    private Vector messageQueue;
    private int itemsPerPage;
    private boolean hasNextPage;
    private int charIndex;
    private boolean hasMorePages;
    private int aboutPage;
    private int damageValue;
    private boolean bobbingUp;
    private byte bobOffset;
    private boolean showDamage;
    private int pathStep;
    private int targetTile;
    private boolean hasCommand;
    private int currentTile;
    private boolean collided;
    private int cameraX;
    private int cameraY;
    private Image mapImage;
    private int fadeLevel;
    private boolean isFading;
    private Image mapBuffer;
    private Image overlayBuffer;
    private Graphics mainGraphics;
    private Graphics bufferGraphics;
    private int mapCols;
    private int mapRows;
    private int tileWidth;
    private int tileHeight;
    private int layerCount;
    private byte[][][] mapLayers;
    private byte[][][] collisionLayers;
    private int[][] mapEvents;
    private int tileSize;
    private boolean isMoving;
    private int moveDir;
    private int moveSteps;
    private int lastTileX;
    private int lastTileY;
    private static Player bgMusic;
    private static int currentMusic;
    private int soundId;
    private boolean emptyArrayA;
    private boolean emptyArrayB;
    private boolean hasSave;
    private int[] keyBuffer;
    GameData gameData;
    private Dialog dialog;
    private boolean cutscene;
    private boolean isPointerDown;
    private boolean isSelecting;
    private boolean hasRows;
    int currentStep;
    private int cursorMax;
    private int[][] eventData;
    private boolean dataLoaded;
    static boolean busy;
    private int deathCount;
    private BattleMenu battleMenu;
    private Hud hud;
    public static int stageIndex;
    private Battle battle;
    public Image battleBackground;
    public Image battleFrame;
    public Image battlePanel;
    public Image battleCursor;
    public Image[] heroImages;
    public Image[] enemyImages;
    public Image[] effectImages;
    public Image[] iconImages;
    public SpriteSheet[] heroSheets;
    public Image[] skillImages;
    public Image[] itemImages;
    public Image hpBar;
    public Image mpBar;
    public Image expBar;
    public Image statusPanel;
    public Image menuPanel;
    public Image arrowImage;
    public Image numberImage;
    public Image shadowImage;
    public Image selectImage;
    public Image headImage;
    public Image[] faceImages;
    public Image[] portraitImages;
    public Image dialogBox;
    public Image nameBox;
    public Image[] tileImages;
    public Image[] objectImages;
    public Image[] npcImages;
    public Image[] doorImages;
    public Image[] weatherImages;
    public Image[] fireImages;
    public Image[] waterImages;
    public Image[] lightImages;
    public Image[] smokeImages;
    public Image worldMap;
    public Image[] worldIcons;
    public Image loadingImage;
    public Image splashImage;
    private Image pauseImage;
    boolean[] visited;
    public Image mapMarker;
    Image[] baosImages;
    private int pageIndex;
    int defaultState;
    boolean active2;
    private Script script;
    private int scriptStep;
    private int scriptWait;
    private boolean[][] switches;
    int questStage;
    private boolean[] chestOpened;
    private int[][] npcPositions;
    private int npcCount;
    private boolean showMap;
    private boolean showQuest;
    private boolean showStatus;
    private int statusPage;
    private int statusIndex;
    private boolean showItems;
    private int itemIndex;
    private boolean showSkills;
    private int skillIndex;
    private boolean showEquip;
    private boolean showSystem;
    private boolean showSave;
    private boolean showLoad;
    private int systemIndex;
    private boolean confirmOpen;
    private int confirmIndex;
    private int confirmAction;
    /**
     * A blank final instance field, so every constructor must assign it exactly once.
     */
    private final String[] confirmOptions;
    private String[] helpLines;
    private String tipText;
    private int tipTimer;
    private boolean tipVisible;
    public int partySize;
    private int[] partyMembers;
    private SpriteSheet selectedSheet;
    private int selectedMember;
    private boolean teamChanged;
    private SpriteSheet targetSheet;
    private int targetIndex;
    private int targetX;
    private int targetY;
    private String[] areaLines;
    private String areaName;
    /**
     * A blank static final, assigned only in the static block below.
     */
    private static final String[] placeNames;
    Hotspot[] hotspots;
    private int[][] hotspotData;
    public int[][] warpPoints;
    public static boolean smsSent;
    public static boolean smsPending;
    static int smsResult;
    public int smsIndex;
    public int smsRetry;
    /**
     * A blank static final, assigned once in the static block.
     */
    private static final String[] purchasePrompts;
    private static int[] purchaseCounts;
    /**
     * Blank static finals, assigned in the static block. The final applies to the array references
     * only, so the elements themselves can still be changed.
     */
    private static final int[] purchaseLimits;
    private static final int[][] purchasePrices;
    boolean purchaseDone;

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
        busy = false;
        stageIndex = 0;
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
        smsSent = false;
        smsPending = false;
        smsResult = 0;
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
}
