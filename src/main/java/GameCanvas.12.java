import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that holds the map scroller, key state, background music and the save record. The key
 * flags are static. keyPressed latches them, and keyReleased or resetKeys clears them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static boolean globalFlag = false;
    public static int screenWidth = 240, screenHeight = 320;
    public static boolean inputLocked = false;
    private boolean musicOn;
    public int sceneId;
    private static int currentMode = -1;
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
    private static boolean isTalking = false;
    public static Font font;
    static int difficultyIndex = 0;
    private String[] creditLines;
    int cursor;
    private int difficulty;
    private static boolean paused = false;
    private static boolean isIntro = false;
    private boolean groupFlag;
    /**
     * Horizontal map offset in pixels, kept between screenWidth - mapCols*tileWidth and 0 by
     * scrollMap.
     */
    private int cameraX;
    /**
     * Vertical map offset in pixels, kept between screenHeight - mapRows*tileHeight and 0 by
     * scrollMap.
     */
    private int animFrame2;
    private Image mapImage;
    private int fadeLevel;
    private Image background2;
    private Image backgroundTile;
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
    private boolean isMoving;
    private int moveDir;
    private int moveSteps;
    private static Player bgMusic;
    private static int currentMusic;
    private boolean emptyArrayA;
    private boolean emptyArrayB;
    private boolean hasSave;
    PartyManager gameData;
    int currentStep;
    static boolean sharedFlag;
    public Image backgroundImage;
    boolean[] visitedFlags;
    private boolean[][] blockedTiles;
    int lastIndex;
    private boolean blockedA;
    private boolean blockedB;
    private boolean autoPlay;
    public int chapter;
    private int battleId;
    private int[][] choiceTable;

    //按方向滚动地图，已到边界时返回 false
    private boolean scrollMap(int dir, int stepX, int stepY) {
        switch (dir) {
            case 0: {
                if (animFrame2 < 0) {
                    animFrame2 += stepY;
                    if (animFrame2 > 0) {
                        animFrame2 = 0;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                // The lowest offset shows the bottom row at the screen bottom. For example, 320 -
                // 30*16 = -160. A map shorter than the screen makes this bound positive.
                if (animFrame2 > screenHeight - mapRows * tileHeight) {
                    animFrame2 -= stepY;
                    if (animFrame2 < screenHeight - mapRows * tileHeight) {
                        animFrame2 = screenHeight - mapRows * tileHeight;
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
    private void loadMap(String path) {
        isMoving = true;
        layerCount = 0;
        try {
            StringBuffer buffer = new StringBuffer();
            byte[] oneByte = new byte[1];
            String[] parts = new String[6];
            int section = 0;
            InputStream stream;
            //返回可从此输入流读取（或跳过）的估计剩余字节数。
            int total = (stream = this.getClass().getResourceAsStream(path)).available() / 2;
            int counter = 0;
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
            byte[][] eventData = new byte[layerCount - 1][mapCols * mapRows];
            for (int idx = 0; idx < eventData.length; idx++) {
                stream.read(eventData[idx]);
            }
            stream.close();

            // Layers are transposed to [col][row]. The last tile layer is not kept here; it goes
            // to mapEvents below.
            mapLayers = new byte[layerCount - 1][mapCols][mapRows];
            collisionLayers = new byte[layerCount - 1][mapCols][mapRows];
            mapEvents = new int[mapCols][mapRows];
            for (int idx = 0; idx < mapLayers.length; idx++) {
                int src = 0;
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        mapLayers[idx][col][row] = layerData[idx][src++];
                    }
                }
            }
            for (int idx = 0; idx < collisionLayers.length; idx++) {
                int src = 0;
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        collisionLayers[idx][col][row] = eventData[idx][src++];
                    }
                }
            }
            int idx = 0;
            for (int src = 0; src < mapRows; src++) {
                for (int row = 0; row < mapCols; row++) {
                    mapEvents[row][src] = layerData[layerCount - 1][idx++];
                }
            }
            cameraX = 0;
            animFrame2 = 0;
            // Tile counts to cover the screen, plus one for a partly visible tile. For example,
            // 240/16 = 15 gives 16. A screen narrower than one tile gives 0.
            if (screenWidth / tileWidth == 0) {
                moveDir = screenWidth / tileWidth;
            } else {
                moveDir = screenWidth / tileWidth + 1;
            }
            if (screenHeight / tileHeight == 0) {
                moveSteps = screenHeight / tileHeight;
            } else {
                moveSteps = screenHeight / tileHeight+1;
            }
            if (background2 == null) {
                // Shift binds looser than +, so this is (moveDir+1)*16 pixels. With 16 that gives
                // 272. The buffers are made only once, so later maps reuse the first map's size.
                background2 = Image.createImage(moveDir + 1 << 4, moveSteps + 1 << 4);
            }
            if (backgroundTile == null) {
                backgroundTile = Image.createImage(moveDir + 1 << 4, tileHeight);
            }
            mainGraphics = background2.getGraphics();
            bufferGraphics = backgroundTile.getGraphics();
            String[] sceneNames = names;
            GameCanvas uncle = this;
            // Drops the previous map image before loading the next one, so both are not held at
            // once. fadeLevel is then set to the name count.
            uncle.unloadMap();
            uncle.fadeLevel = sceneNames.length;
            uncle.mapImage = ImageLoader.loadCachedImage(new StringBuffer("/map/").append(sceneNames[0]).append(".png").toString());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    private void unloadMap() {
        mapImage = null;
        fadeLevel = 0;
        System.gc();
    }

    
    /**
     * While paused, only key 5 or -5 is handled. Leaving pause turns music on only if the pause
     * was the intro one. Otherwise input is ignored while inputLocked is set.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            //5 键或确定键
            if (keyCode == 53 || keyCode == -5) {
                paused = false;
                if (isIntro) {
                    musicOn = true;
                    isIntro = false;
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
                case 49: //key[1]
                {
                    key1Pressed = true;
                    return;
                }
                case 51: //key[3]
                {
                    key3Pressed = true;
                    return;
                }
                // Key 9 does not return, so it also runs through the second switch, where it
                // matches nothing.
                case 57: //key[9]
                {
                    isTalking = true;
                }
            }

            switch (keyCode) {
                case -5:
                case 53: //key[5]
                {
                    keyOk = true;
                    return;
                }
                case 48: //key[0]
                {
                    key0Pressed = true;
                    return;
                }
                //右
                case -4:
                case 54: //key[6]
                {
                    // Direction keys are latched only when no auto play and no block is active.
                    // Mode 17 bypasses that check.
                    if (!autoPlay && !blockedB && !blockedA || currentMode == 17) {
                        keyRight = true;
                        return;
                    }
                }
                break;

                //左
                case -3:
                case 52: //key[4]
                {
                    if (!autoPlay && !blockedB && !blockedA || currentMode == 17) {
                        keyLeft = true;
                        return;
                    }
                }
                break;

                //下
                case -2:
                case 56: //key[8]
                {
                    if (!autoPlay && !blockedB && !blockedA || currentMode == 17) {
                        keyDown = true;
                        return;
                    }
                }
                break;

                //上
                case -1:
                case 50: //key[2]
                {
                    if (!autoPlay && !blockedB && !blockedA || currentMode == 17) {
                        keyUp = true;
                        return;
                    }
                }
                break;

                case 42: //key[*]
                {
                    return;
                }

                case 35: //key[#]
                {
                    return;
                }

                case 55: //key[7]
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

            case 49: //key[1]
            {
                {
                    key1Pressed = false;
                    return;
                }
            }

            case 51: //key[3]
            {
                key3Pressed = false;
                return;
            }

            case -5:
            case 53: //key[5]
            {
                keyOk = false;
                return;
            }

            case 48: //key[0]
            {
                key0Pressed = false;
                return;
            }

            //右
            case -4:
            case 54: //key[6]
            {
                keyRight = false;
                return;
            }

            //左
            case -3:
            case 52: //key[4]
            {
                keyLeft = false;
                return;
            }

            //下
            case -2:
            case 56: //key[8]
            {
                keyDown = false;
                return;
            }

            //上
            case -1:
            case 50: //key[2]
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
                isTalking = false;
            }
        }

    }

    /**
     * Leaves no key latched, including anyKeyPressed and isTalking.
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
        isTalking = false;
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
                DataInputStream stream1 = new DataInputStream(stream);
                //读取partyMembers
                gameData.partyMembers = new int[stream1.readInt()];
                for (int index = 0; index < gameData.partyMembers.length; index++) {
                    gameData.partyMembers[index] = stream1.readInt();
                }

                //读取partyIds
                gameData.partyIds = new int[stream1.readInt()];
                for (int index = 0; index < gameData.partyIds.length; index++) {
                    gameData.partyIds[index] = stream1.readInt();
                }

                PartyManager.defaultSet = new int[3];
                for (int index = 0; index < PartyManager.defaultSet.length; index++) {
                    PartyManager.defaultSet[index] = stream1.readInt();
                }

                //读取baseSlots
                gameData.baseSlots = new int[stream1.readInt()][];
                for (int index = 0; index < gameData.baseSlots.length; index++) {
                    gameData.baseSlots[index] = new int[stream1.readInt()];
                    for (int sub = 0; sub < gameData.baseSlots[index].length; sub++) {
                        gameData.baseSlots[index][sub] = stream1.readInt();
                    }
                }

                //读取records
                gameData.records = new int[stream1.readInt()][];
                for (int index = 0; index < gameData.records.length; index++) {
                    gameData.records[index] = new int[stream1.readInt()];
                    for (int sub = 0; sub < gameData.records[index].length; sub++) {
                        gameData.records[index][sub] = stream1.readInt();
                    }
                }
                //是否为空
                emptyArrayA = stream1.readBoolean();
                emptyArrayB = stream1.readBoolean();

                // When the flag says the group was null at save time, nothing is read and the
                // current value stays untouched. It is not set to null.
                if (!emptyArrayA) {
                    gameData.battle.firstGroups = new int[stream1.readInt()][];
                    for (int index = 0; index < gameData.battle.firstGroups.length; index++) {
                        gameData.battle.firstGroups[index] = new int[stream1.readInt()];
                        for (int sub = 0; sub < gameData.battle.firstGroups[index].length; sub++) {
                            gameData.battle.firstGroups[index][sub] = stream1.readInt();
                        }
                    }
                }

                if (!emptyArrayB) {
                    gameData.battle.secondGroups = new int[stream1.readInt()][];
                    for (int index = 0; index < gameData.battle.secondGroups.length; index++) {
                        gameData.battle.secondGroups[index] = new int[stream1.readInt()];
                        for (int sub = 0; sub < gameData.battle.secondGroups[index].length; sub++) {
                            gameData.battle.secondGroups[index][sub] = stream1.readInt();
                        }
                    }
                }

                blockedTiles = new boolean[58][5];
                for (int index = 0; index < blockedTiles.length; index++) {
                    for (int sub = 0; sub < blockedTiles[index].length; sub++) {
                        blockedTiles[index][sub] = stream1.readBoolean();
                    }
                }

                sceneId = stream1.readInt();
                gameData.attackBonus = stream1.readInt();
                gameData.defenseBonus = stream1.readInt();
                gameData.speedBonus = stream1.readInt();
                gameData.magicBonus = stream1.readInt();
                gameData.hpBonus = stream1.readInt();
                gameData.mpBonus = stream1.readInt();
                chapter = stream1.readInt();
                groupFlag = stream1.readBoolean();
                // Fills choiceTable in place, so it must already be allocated with the saved
                // shape.
                for (int index = 0; index < choiceTable.length; index++) {
                    for (int sub = 0; sub < choiceTable[index].length; sub++) {
                        choiceTable[index][sub] = stream1.readInt();
                    }
                }

                gameData.atkPercent = stream1.readInt();
                difficultyIndex = stream1.readInt();
                for (int index = 0; index < 4; index++) {
                    gameData.battle.counters[index] = stream1.readInt();
                    visitedFlags[index] = stream1.readBoolean();
                }

                gameData.battle.counterIndex = stream1.readInt();
                gameData.battle.active = stream1.readBoolean();
                cursor = stream1.readInt();
                lastIndex = stream1.readInt();

                //关闭输入
                stream1.close();
                stream.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }

    }
    /**
     * The 58 by 5 blockedTiles shape must match the save format.
     */
    private void resetGame() {
        difficulty = 1;
        chapter = 0;
        battleId = 0;
        sceneId = 0;
        blockedTiles = new boolean[58][5];

        for (int index = 0; index < blockedTiles.length; index++) {
            for (int sub = 0; sub < blockedTiles[index].length; sub++) {
                blockedTiles[index][sub] = false;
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
            if (gameData.battle.firstGroups == null) {
                emptyArrayA = true;
            } else {
                emptyArrayA = false;
            }

            if (gameData.battle.secondGroups == null) {
                emptyArrayB = true;
            } else {
                emptyArrayB = false;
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

            // defaultSet is written without a length prefix. loadGame always reads back exactly 3
            // ints, so this array must hold 3 entries.
            for (int i = 0; i < PartyManager.defaultSet.length; i++) {
                output.writeInt(PartyManager.defaultSet[i]);
            }

            // write baseSlots
            output.writeInt(gameData.baseSlots.length);
            for (int i = 0; i < gameData.baseSlots.length; i++) {
                output.writeInt(gameData.baseSlots[i].length);
                for (int j = 0; j < gameData.baseSlots[i].length; j++) {
                    output.writeInt(gameData.baseSlots[i][j]);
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
            output.writeBoolean(emptyArrayA);
            output.writeBoolean(emptyArrayB);
            if (!emptyArrayA) {
                output.writeInt(gameData.battle.firstGroups.length);
                for (int i = 0; i < gameData.battle.firstGroups.length; i++) {
                    output.writeInt(gameData.battle.firstGroups[i].length);
                    for (int j = 0; j < gameData.battle.firstGroups[i].length; j++) {
                        output.writeInt(gameData.battle.firstGroups[i][j]);
                    }
                }
            }

            if (!emptyArrayB) {
                output.writeInt(gameData.battle.secondGroups.length);
                for (int i = 0; i < gameData.battle.secondGroups.length; i++) {
                    output.writeInt(gameData.battle.secondGroups[i].length);
                    for (int j = 0; j < gameData.battle.secondGroups[i].length; j++) {
                        output.writeInt(gameData.battle.secondGroups[i][j]);
                    }
                }
            }

            // The blockedTiles shape is not stored. loadGame assumes 58 by 5, the size resetGame
            // and loadGame allocate.
            for (int i = 0; i < blockedTiles.length; i++) {
                for (int j = 0; j < blockedTiles[i].length; j++) {
                    output.writeBoolean(blockedTiles[i][j]);
                }
            }

            output.writeInt(sceneId);
            output.writeInt(gameData.attackBonus);
            output.writeInt(gameData.defenseBonus);
            output.writeInt(gameData.speedBonus);
            output.writeInt(gameData.magicBonus);
            output.writeInt(gameData.hpBonus);
            output.writeInt(gameData.mpBonus);
            output.writeInt(chapter);
            output.writeBoolean(groupFlag);
            // The choiceTable dimensions are not stored either. loadGame refills the existing
            // array, so its shape at load time must equal its shape at save time.
            for (int i = 0; i < choiceTable.length; i++) {
                for (int j = 0; j < choiceTable[i].length; j++) {
                    output.writeInt(choiceTable[i][j]);
                }
            }

            output.writeInt(gameData.atkPercent);
            output.writeInt(difficultyIndex);
            // counters and visitedFlags are interleaved, four int/boolean pairs, and read back in
            // the same order.
            for (int i = 0; i < 4; i++) {
                output.writeInt(gameData.battle.counters[i]);
                output.writeBoolean(visitedFlags[i]);
            }

            output.writeInt(gameData.battle.counterIndex);
            output.writeBoolean(gameData.battle.active);
            output.writeInt(cursor);
            output.writeInt(lastIndex);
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
    private void hasSavedGame() {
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
                drawn = new StringBuffer(String.valueOf(drawn)).append(ch).toString();
            }
        }

        // Restores the caller's color. The font stays changed.
        graphics.setColor(oldColor);
    }

}
