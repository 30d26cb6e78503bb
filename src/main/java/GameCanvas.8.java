import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static boolean initialized = false;

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static boolean paused2 = false;

    private String[] menuItems = null;

    public int sceneId;

    private static int currentMode = -1;

    private static int frameCounter = 0;

    static boolean keyFire = false;

    static boolean keyCancel = false;

    static boolean keyOk = false;

    static boolean keyUp = false;

    static boolean keyDown = false;

    static boolean keyLeft = false;

    static boolean keyRight = false;

    static boolean audioOn = false;

    static boolean active2 = false;

    private static boolean isTalking = false;

    private int actorCount;

    private static int effectCount;

    private Actor hero;

    private Actor[] actors;

    private Effect[] effects;

    static int difficultyIndex = 0;

    Image backBuffer2;

    private boolean dimScreen;

    static int alpha = 0;

    int cursor;

    private int cursorCol;

    private int difficulty;

    private boolean dragActive;

    private int dragX;

    private int dragY;

    private int dragDist;

    private boolean altAnimation;

    private int saveSlot;

    private boolean carrying;

    private int pathStep;

    private int targetTile;

    private boolean hasCommand;

    private int currentTile;

    private int mapCols;

    private int tileWidth;

    private int tileHeight;

    PartyManager gameData;

    private boolean cutscene;

    private int[][] eventData;

    public Image backBuffer;

    public Image cursorImage;

    public Image[] heroFrames;

    public Image[] monsterSprites;

    public Image[] panelImages;

    public Image[] effectFrames;

    public AnimatedSprite[] effectSprites;

    public Image[] characterImages;

    public Image[] armorIcons;

    public Image arrowImage;

    public Image coinIcon;

    public Image footerImage;

    public Image background;

    public Image hzImage;

    public Image bannerImage;

    public Image backgroundImage2;

    public Image frameImage;

    public Image dialogIcon;

    public Image overlayImage;

    public Image[] tileSprites;

    public Image[] doorSprites;

    public Image cursorImage2;

    public Image markerImage;

    public Image[] buttonFrames;

    public Image[] iconFrames;

    public Image badgeImage;

    public Image[] bridgeSprites;

    public Image[] arrowFrames;

    public Image[] effectImages;

    public Image[] drugImages;

    public Image highlightImage;

    public Image compassImage;

    boolean[] visitedFlags;

    public Image biaoImage;

    Image[] baosImages;

    boolean active;

    private int[][] eventTable;

    private int secondCounter;

    private boolean isTransition;

    private boolean animating;

    private boolean fadeOut;

    private int eventX;

    private int eventY;

    private boolean isDirty;

    private int timerLimit;

    private boolean actorsActivated;

    private int activeType;

    private boolean autoPlay;

    private int eventIndex;

    private boolean isScrolling;

    private int moveTargetX;

    private int moveTargetY;

    private final String[] messages;

    private boolean flagB;

    public int chapter;

    private int[] effectParams;

    private boolean flagDz;

    private int battleId;

    Npc[] npcs;

    private int[][] choiceTable;

    public int[][] progressMap;

    public static boolean bonus1Claimed;

    public static boolean bonus2Claimed;

    static int lastSaveTick;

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
                            actors[index].update();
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
                                        // paused2 is one shared static flag, so whichever actor
                                        // finishes first releases it, even if another actor is
                                        // still moving.
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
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
                                        paused2 = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    }
                                }
                            }
                        }
                    }
                    // 类型63的NPC：靠近时追逐主角，碰到主角后消失，计时结束后回到原位
                    if (actors[index].typeId == 63 && !cutscene && !autoPlay) {
                        Actor chaser = actors[index];
                        // 计算NPC到主角的距离平方
                        int distanceSq = (chaser.x - hero.x) * (chaser.x - hero.x) + (chaser.y - hero.y) * (chaser.y - hero.y);
                        if (chaser.typeId == 63) {
                            if (chaser.active) {
                                // The hero is tested by its position shifted back by half its
                                // width and height. While carrying, the hero can be neither caught
                                // nor chased.
                                if (chaser.collides(hero.x - (hero.width >> 1), hero.y - (hero.height >> 1), hero, 0) && !carrying) {
                                    int chaserId = chaser.id;
                                    int timer = chaser.timer;
                                    // 追加一条 [NPC编号, 计时] 记录
                                    if (eventData != null) {
                                        int oldLength = eventData.length;
                                        int[][] copy = new int[oldLength][2];
                                        for (int k = 0; k < copy.length; k++) {
                                            System.arraycopy(eventData[k], 0, copy[k], 0, 2);
                                        }
                                        eventData = null;
                                        eventData = new int[oldLength + 1][2];
                                        for (int k = 0; k < copy.length; k++) {
                                            System.arraycopy(copy[k], 0, eventData[k], 0, 2);
                                        }
                                        eventData[oldLength][0] = chaserId;
                                        eventData[oldLength][1] = timer;
                                    } else {
                                        eventData = new int[1][2];
                                        eventData[0][0] = chaserId;
                                        eventData[0][1] = timer;
                                    }
                                    // The row is written before the chaser is deactivated, so the
                                    // respawn countdown below finds it. The catch also starts a
                                    // cutscene and stores the hero's position.
                                    chaser.active = false;
                                    cutscene = true;
                                    saveHeroPosition();
                                }
                                // Inside 30 pixels the chaser homes in at speed 5. canActorMove
                                // gates the step, so walls still stop it.
                                if (distanceSq < 900 && !carrying) {
                                    chaser.speedX = 5;
                                    chaser.speedY = 5;
                                    chaser.chase(hero);
                                    if (canActorMove(chaser)) {
                                        chaser.step();
                                    }
                                } else {
                                    // Outside the radius the chaser patrols at speed 2. Axis 1
                                    // bounces left/right and axis 2 bounces up/down, reversing
                                    // whenever canActorMove refuses the step. On frame 1 the
                                    // patrol direction is reset to left or up.
                                    chaser.speedX = 2;
                                    chaser.speedY = 2;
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
                                // count into its eventData row. It respawns at home once the count
                                // passes 300, which is on the 301st frame.
                                chaser.timer += 1;
                                int chaserId = chaser.id;
                                int timer = chaser.timer;
                                if (eventData != null) {
                                    for (int k = 0; k < eventData.length; k++) {
                                        if (eventData[k][0] == chaserId) {
                                            eventData[k][1] = timer;
                                            break;
                                        }
                                    }
                                }
                                if (chaser.timer > 300) {
                                    chaser.timer = 0;
                                    chaser.active = true;
                                    chaser.x = chaser.homeX;
                                    chaser.y = chaser.homeY;
                                    int resetId = chaser.id;
                                    // 删除该NPC的记录
                                    if (eventData != null) {
                                        // The row is removed by copying all other rows into an
                                        // array one shorter. For example, length 3 with foundIndex
                                        // 1 gives [old0, old2]. Removing the last row sets
                                        // eventData back to null.
                                        int foundIndex = -1;
                                        boolean found = false;
                                        for (int k = 0; k < eventData.length; k++) {
                                            if (eventData[k][0] == resetId) {
                                                found = true;
                                                foundIndex = k;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            if (eventData.length == 1) {
                                                eventData = null;
                                            } else {
                                                int[][] remaining = new int[eventData.length - 1][2];
                                                for (int k = 0; k < remaining.length; k++) {
                                                    if (k < foundIndex) {
                                                        System.arraycopy(eventData[k], 0, remaining[k], 0, 2);
                                                    } else if (k >= foundIndex) {
                                                        System.arraycopy(eventData[k + 1], 0, remaining[k], 0, 2);
                                                    }
                                                }
                                                eventData = null;
                                                eventData = new int[remaining.length][2];
                                                for (int k = 0; k < eventData.length; k++) {
                                                    System.arraycopy(remaining[k], 0, eventData[k], 0, 2);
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
                    goToMap(value / 100, value % 100);
                    hasCommand = false;
                }
                if (command.equals("to")) {
                    teleport(value / 10000, value % 10000 / 100, value % 100);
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
                // flagB suspends all event processing. Events 12 and 15 set it, and nothing in
                // this method clears it.
                if (!flagB) {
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
                                        if (actors[k] != null && actors[k].typeId == typeId) {
                                            actors[k].eventLocked = true;
                                            actors[k].setState(3);
                                        }
                                    }
                                    startDialogue(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                }
                                case 1:
                                    toggleActor(eventTable[row][1], eventTable[row][2], true);
                                    break;
                                case 2: {
                                    int targetX = eventTable[row][1];
                                    int targetY = eventTable[row][2];
                                    if (!isScrolling) {
                                        isScrolling = true;
                                        // Auto-walk target pixels become tile units by dividing by
                                        // 16; for example, 200 becomes tile 12. The isScrolling
                                        // guard makes later frames on the same row leave the
                                        // target alone.
                                        moveTargetX = targetX / 16;
                                        moveTargetY = targetY / 16;
                                        hero.speedX = 4;
                                        hero.speedY = 4;
                                        paused2 = true;
                                    }
                                    break;
                                }
                                case 3: {
                                    int limit = eventTable[row][1];
                                    // The timer starts only once per row. It finishes in the check
                                    // at the end of this method, when secondCounter passes
                                    // timerLimit.
                                    if (!isDirty) {
                                        isDirty = true;
                                        timerLimit = limit;
                                        secondCounter = 0;
                                    }
                                    break;
                                }
                                case 4:
                                    goToMap(eventTable[row][1], eventTable[row][2]);
                                    break;
                                case 5: {
                                    int typeId = eventTable[row][1];
                                    int animation = eventTable[row][2];
                                    for (int k = 0; k < actorCount; k++) {
                                        if (actors[k] != null && actors[k].typeId == typeId) {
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
                                    isTransition = false;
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
                                            gameData.inventory.addSpecialItem(50, 1);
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
                                    // equipment, and 4 does nothing. Kind 5 names messages[amount
                                    // - 1], so an amount of 1 shows messages[0].
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 0) {
                                        gameData.money += npcs[eventTable[row][2]].rewards[eventTable[row][3]][2];
                                        showMessage(new StringBuffer("得到").append(npcs[eventTable[row][2]].rewards[eventTable[row][3]][2]).append("钱").toString());
                                        break;
                                    }
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 1) {
                                        showMessage(new StringBuffer("得到").append(npcs[eventTable[row][2]].rewards[eventTable[row][3]][2]).append("经验").toString());
                                        break;
                                    }
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 2) {
                                        BattleState2 battleState2 = new BattleState2(npcs[eventTable[row][2]].rewards[eventTable[row][3]][1], npcs[eventTable[row][2]].rewards[eventTable[row][3]][2]);
                                        gameData.inventory.addItem(battleState2.itemId, battleState2.count);
                                        showMessage(new StringBuffer("得到").append(battleState2.count).append("个").append(battleState2.name).toString());
                                        break;
                                    }
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 3) {
                                        Armor armor = new Armor(npcs[eventTable[row][2]].rewards[eventTable[row][3]][1], npcs[eventTable[row][2]].rewards[eventTable[row][3]][2]);
                                        gameData.inventory.addEquipment(armor.equipId, 0, armor.count);
                                        showMessage(new StringBuffer("得到").append(armor.count).append("个").append(armor.name).toString());
                                        break;
                                    }
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 4) {
                                        break;
                                    }
                                    if (npcs[eventTable[row][2]].rewards[eventTable[row][3]][0] == 5) {
                                        showMessage(new StringBuffer("找到").append(messages[npcs[eventTable[row][2]].rewards[eventTable[row][3]][2] - 1]).toString());
                                        break;
                                    }
                                    break;
                                case 7:
                                    placeActor(eventTable[row][1], eventTable[row][2], eventTable[row][3], true);
                                    break;
                                case 8:
                                    moveActor(eventTable[row][1], eventTable[row][2]);
                                    break;
                                case 9:
                                    setSceneFlag(eventTable[row][1]);
                                    break;
                                case 10:
                                    loadScene(eventTable[row][1]);
                                    break;
                                case 11:
                                    spawnActor(eventTable[row][1], eventTable[row][2], eventTable[row][3]);
                                    break;
                                case 12: {
                                    int effectType = eventTable[row][1];
                                    int effectArg1 = eventTable[row][2];
                                    int effectArg2 = eventTable[row][3];
                                    if (!flagDz) {
                                        flagDz = true;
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
                                    // flagB halts the event table until it is cleared elsewhere.
                                    flagB = true;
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
                                    animating = false;
                                    dimScreen = false;
                                    // The battle id is kept, then state 16 opens with event
                                    // processing suspended through flagB.
                                    battleId = id;
                                    cursorCol = 0;
                                    flagB = true;
                                    effectParams[0] = effectType;
                                    effectParams[1] = 0;
                                    effectParams[2] = 0;
                                    changeState(16);
                                    break;
                                }
                                case 16:
                                    animating = true;
                                    if (autoPlay) {
                                        eventIndex++;
                                        frameCounter = 0;
                                    }
                                    break;
                                case 17:
                                    resetFlagA();
                                    break;
                                case 18:
                                    centerOnSprite(1);
                                    isTransition = true;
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
                                    // Only chapters 1, 4 and 17 reset cursorCol. Every other
                                    // chapter keeps its column.
                                    if (chapter == 1) {
                                        cursorCol = 0;
                                    } else if (chapter == 4) {
                                        cursorCol = 0;
                                    } else if (chapter == 17) {
                                        cursorCol = 0;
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
                                    placeActor(eventTable[row][1], eventTable[row][2], eventTable[row][3], false);
                                    break;
                                case 31:
                                    toggleActor(eventTable[row][1], eventTable[row][2], false);
                                    break;
                                case 32: {
                                    int x = eventTable[row][1];
                                    int y = eventTable[row][2];
                                    animating = true;
                                    eventX = x;
                                    eventY = y;
                                    if (autoPlay) {
                                        eventIndex++;
                                        frameCounter = 0;
                                    }
                                    break;
                                }
                                case 33:
                                    resetFlagA();
                                    break;
                                case 34:
                                    isTransition = true;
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
                            if (actor.script != null && actor.script.finished) {
                                actor.scripted = false;
                                actorsActivated = false;
                                activeType = 0;
                                if (actor.advancesEvent && autoPlay) {
                                    eventIndex++;
                                }
                                actor.script = null;
                            }
                        }
                        actors[index].update();
                    }
                }
            } else {
                handleZoneEntry();
                if (hero != null && !cutscene) {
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
                                paused2 = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 1 && Math.abs(hero.y - dragY) >= dragDist * 5) {
                                dragActive = false;
                                paused2 = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 2 && Math.abs(hero.x - dragX) >= dragDist * 5) {
                                dragActive = false;
                                paused2 = false;
                                dragX = 0;
                                dragY = 0;
                                dragDist = 0;
                                resetKeys();
                            }
                            if (hero.direction == 3 && Math.abs(hero.x - dragX) >= dragDist * 5) {
                                dragActive = false;
                                paused2 = false;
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
                        difficulty = hero.direction;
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
                        } else if (isTalking) {
                            resetKeys();
                            // Talking while carrying puts the load down only if canMove allows it;
                            // otherwise nothing else happens. Talking while not carrying opens
                            // state 19 with tick 0.
                            if (carrying && canMove()) {
                                // Direction plus 4 selects the animation used when no direction
                                // key is held. The carrying variant uses direction plus 8.
                                actors[0].setAnimation(hero.direction + 4);
                                carrying = false;
                            } else {
                                if (!carrying) {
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
                                // saveSlot counts each allowed step. Carrying uses speed 8, is
                                // gated by checkTriggers2 instead, and is not counted.
                                if (!carrying) {
                                    actors[0].setAnimation(0);
                                    if (canMove()) {
                                        hero.speedX = 5;
                                        hero.speedY = 5;
                                        stepHero(0);
                                        saveSlot += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_UP);
                                    if (checkTriggers2()) {
                                        hero.speedX = 8;
                                        hero.speedY = 8;
                                        stepHero(0);
                                    }
                                }
                            } else if (keyDown) {
                                hero.setDirection((byte)1);
                                if (!carrying) {
                                    actors[0].setAnimation(Actor.WALK_DOWN);
                                    if (canMove()) {
                                        hero.speedX = 5;
                                        hero.speedY = 5;
                                        stepHero(1);
                                        saveSlot += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_DOWN);
                                    if (checkTriggers2()) {
                                        hero.speedX = 8;
                                        hero.speedY = 8;
                                        stepHero(1);
                                    }
                                }
                            } else if (keyLeft) {
                                hero.setDirection((byte)2);
                                if (!carrying) {
                                    actors[0].setAnimation(Actor.WALK_LEFT);
                                    if (canMove()) {
                                        hero.speedX = 5;
                                        hero.speedY = 5;
                                        stepHero(2);
                                        saveSlot += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_LEFT);
                                    if (checkTriggers2()) {
                                        hero.speedX = 8;
                                        hero.speedY = 8;
                                        stepHero(2);
                                    }
                                }
                            } else if (keyRight) {
                                hero.setDirection((byte)3);
                                if (!carrying) {
                                    actors[0].setAnimation(Actor.WALK_RIGHT);
                                    if (canMove()) {
                                        hero.speedX = 5;
                                        hero.speedY = 5;
                                        stepHero(3);
                                        saveSlot += 1;
                                    }
                                } else {
                                    actors[0].setAnimation(Actor.ALT_RIGHT);
                                    if (checkTriggers2()) {
                                        hero.speedX = 8;
                                        hero.speedY = 8;
                                        stepHero(3);
                                    }
                                }
                            } else if (keyOk) {
                                resetKeys();
                                // OK acts only on the actor the hero is facing. Type 65 is a
                                // chest: animation 1 marks it opened, so it opens only once. Types
                                // 63, 64, 56, 1, 2, 3 and 4 do nothing.
                                if (hero.hasTarget) {
                                    if (hero.targetType == 65) {
                                        if (actors[hero.targetIndex].animation != 1) {
                                            actors[hero.targetIndex].setAnimation(1);
                                            openChest(sceneId, hero.targetIndex);
                                            changeState(15);
                                        }
                                    } else if (hero.targetType != 63 && hero.targetType != 64 && hero.targetType != 56 && hero.targetType != 1 && hero.targetType != 3 && hero.targetType != 4) {
                                        if (hero.targetType != 2) {
                                            // Types 1–56 that are not excluded talk. Types that
                                            // belong to a quest go through the quest state; all
                                            // others get plain dialogue with arguments 0, 0.
                                            if (hero.targetType > 0 && hero.targetType <= 56) {
                                                int questIndex;
                                                if ((questIndex = findQuestIndex(hero.targetType)) != -1) {
                                                    // Quests are rebuilt both before and after the
                                                    // choice state changes, so the dialogue that opens
                                                    // sees the updated state.
                                                    rebuildQuests();
                                                    if (!npcs[questIndex].completed) {
                                                        // A nonzero choice state means the quest was already
                                                        // taken. Only quests 0 and 2 re-check it here: quest
                                                        // 0 passes when progress reaches target, and quest 2
                                                        // passes when talking to the target type inside the
                                                        // quest's scene. 2 means met and 1 means not yet.
                                                        if (choiceTable[questIndex][0] != 0) {
                                                            switch (questIndex) {
                                                                case 0:
                                                                    if (npcs[questIndex].progress >= npcs[questIndex].target) {
                                                                        choiceTable[questIndex][0] = 2;
                                                                    } else {
                                                                        choiceTable[questIndex][0] = 1;
                                                                    }
                                                                    break;
                                                                case 2:
                                                                    if (npcs[questIndex].sceneId == sceneId && npcs[questIndex].target == hero.targetType) {
                                                                        choiceTable[questIndex][0] = 2;
                                                                    } else {
                                                                        choiceTable[questIndex][0] = 1;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        rebuildQuests();
                                                        startQuestDialogue(npcs[questIndex].dialogueId);
                                                    }
                                                } else {
                                                    startDialogue(hero.targetType, 0, 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (!carrying) {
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
                    checkItemPickup();
                    checkNpcCollision();
                }
            }
            // 自动行走：逐格朝目标移动，到达后推进事件
            if (isScrolling) {
                int targetX = moveTargetX;
                int targetY = moveTargetY;
                if (targetX > hero.x / tileWidth) {
                    keyRight = true;
                } else if (targetX < hero.x / tileWidth) {
                    keyLeft = true;
                } else {
                    keyRight = false;
                    keyLeft = false;
                    if (targetY > hero.y / tileWidth) {
                        keyDown = true;
                    } else if (targetY < hero.y / tileWidth) {
                        keyUp = true;
                    } else {
                        resetKeys();
                        clearSelection();
                        if (autoPlay) {
                            eventIndex += 1;
                        }
                    }
                }
            }
            // The timed event ends when secondCounter passes the limit. Clearing isDirty lets the
            // next timer row start fresh.
            if (isDirty && secondCounter > timerLimit) {
                if (autoPlay) {
                    eventIndex += 1;
                }
                secondCounter = 0;
                isDirty = false;
                timerLimit = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
