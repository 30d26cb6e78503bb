import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗画面。
 * The turn-based battle of screen 46. GameCanvas.buildBattle creates it with the party (role ids in
 * formation order) and the enemy rows {type, level}, then calls initBattle, loadBackground,
 * loadSprites, buildHeroReadyFlags and buildEnemyReadyFlags. The run loop calls update() while the
 * mode is 11 (mode 19 is the purchase flow) and paint calls render(g) on every frame of screen 46.
 * The battle ends by setting GameCanvas.currentScreen to 47, whose onBattleClosed reads battleLost
 * and then calls releaseBackground and releaseSprites.
 *
 * <p>A round: every living member picks a command (攻击 attack, 技能 skill, 物品 item, 逃跑 flee in
 * random battles, or the paid 太平要术); then the members act in formation order and the living
 * enemies in row order. There is no speed stat, so this order never changes. Keys as elsewhere:
 * up/down/left/right move, 5 (keyOk) or the left soft key (keyFire) confirms, the right soft key
 * (keyCancel) steps back.
 *
 * <p>The hero stats are PartyManager's, read the way CharacterScreen labels them: HP is
 * getHp/calcMaxHp, MP getMp/calcMaxMp, attack calcAttack, defence calcDefense, crit %
 * calcCritRate and evasion % calcEvasionRate.
 *
 * <p>battleLost is true only when the battle is lost and the loss stands: onBattleClosed then goes
 * to the title (or, in the scripted fights of chapters 10 and 36, on with the story). A win, a
 * flight, and any end of the chapter-2 prologue fight leave it false.
 */
public final class BattleCanvas {
    /** Frames an action's message stays up (the run loop runs about 20 frames a second). */
    private static final int ACTION_FRAMES = 15;
    /** Chance in percent that 逃跑 succeeds. */
    static final int FLEE_CHANCE = 50;
    /** Purchase numbers of the paid help, handled by GameCanvas.updateSubScreen in mode 19. */
    static final int OFFER_KILL = 10;
    static final int OFFER_REVIVE = 11;

    static final int PHASE_COMMAND = 0;
    static final int PHASE_ACTION = 1;
    static final int PHASE_WON = 2;
    static final int PHASE_REVIVE = 3;
    static final int PHASE_ENDING = 4;
    static final int PHASE_PAYING = 5;

    static final int CMD_NONE = 0;
    static final int CMD_ATTACK = 1;
    static final int CMD_SKILL = 2;
    static final int CMD_ITEM = 3;
    static final int CMD_FLEE = 4;
    static final int CMD_KILL = 5;

    private static final int MENU_COMMAND = 0;
    private static final int MENU_SKILL = 1;
    private static final int MENU_ITEM = 2;
    private static final int MENU_ENEMY = 3;
    private static final int MENU_ALLY = 4;

    /** Rows shown at once in the command box. */
    private static final int MENU_ROWS = 6;

    /** Battle sprite per role id 0..3, the sheets CharacterScreen shows the heroes with. */
    private static final int[] heroSpriteIds = {31, 32, 26, 25};

    /**
     * One row per enemy type 0..32 that buildBattle can ask for: {profile, stars}. profile is the
     * GameTables.getEnemyProfile id that names the type, and stars its 实力 rating there.
     * Types 8, 9, 13, 21 and 23 have no profile of their own and use the one of the type whose
     * sprite they share. Types 19 and up are the story opponents, fought alone.
     */
    private static final int[][] enemyTable = {
        {0, 1},   // 0 豺狼
        {1, 1},   // 1 官兵
        {2, 2},   // 2 强盗
        {3, 2},   // 3 飞贼
        {4, 2},   // 4 刽子手
        {5, 3},   // 5 老虎
        {6, 3},   // 6 犯戒僧
        {7, 3},   // 7 捕头
        {2, 2},   // 8 强盗
        {5, 3},   // 9 老虎
        {8, 4},   // 10 赤发鬼
        {9, 4},   // 11 赤炎狼
        {10, 4},  // 12 饿鬼
        {4, 2},   // 13 刽子手
        {11, 4},  // 14 家兵
        {12, 5},  // 15 少林僧
        {13, 5},  // 16 官匪
        {14, 5},  // 17 野猪
        {15, 5},  // 18 倭寇
        {16, 5},  // 19 刀疤男
        {17, 2},  // 20 学生甲
        {16, 5},  // 21 刀疤男
        {18, 3},  // 22 牛二
        {16, 5},  // 23 刀疤男
        {19, 3},  // 24 赵媛媛
        {20, 5},  // 25 林冲
        {21, 4},  // 26 客人甲
        {22, 5},  // 27 仙人
        {23, 5},  // 28 邪神
        {24, 5},  // 29 保镖
        {25, 5},  // 30 董超
        {26, 5},  // 31 薛霸
        {27, 5}   // 32 大内高手
    };

    /** True once the battle is lost for good; read by onBattleClosed (see the class comment). */
    boolean battleLost;

    /** Rolls for hits, crits, evasion, flight and enemy targets; a test may replace it. */
    Random random = new Random();

    private final GameCanvas game;
    /** Role ids in formation order. */
    private final int[] party;
    /** Enemy rows {type, level}. */
    private final int[][] groups;
    /** True in random encounters: 逃跑 is offered. */
    private final boolean canFlee;
    /** False in the scripted losses of chapters 10 and 36: a wipe ends at once, lost. */
    private final boolean reviveOffered;
    /** False only in the chapter-2 prologue, where onBattleClosed goes on only when not lost. */
    private final boolean lossConfirms;

    PartyManager pm;
    int enemyCount;
    int[] enemyType;
    int[] enemyLevel;
    String[] enemyName;
    int[] enemyHp;
    int[] enemyMaxHp;
    int[] enemyAttack;
    int[] enemyDefense;
    int[] enemyCrit;
    int[] enemyEvasion;

    /** Party members that still act this round (living ones, set by buildHeroReadyFlags). */
    boolean[] heroReady;
    /** Enemies that still act this round (living ones, set by buildEnemyReadyFlags). */
    boolean[] enemyReady;
    /** The command each member picked this round, with its target and skill or item. */
    int[] command;
    int[] commandTarget;
    Skill[] commandSkill;
    int[] commandItem;

    int phase;
    /** Party index of the member choosing a command. */
    int choosingMember;
    private int menu;
    private int menuCursor;
    private int listCursor;
    private int targetCursor;
    private int pendingCommand;
    private Skill pendingSkill;
    private int pendingItem;
    private Skill[] skillList;
    private String[] commandNames;
    private int[] commandIds;

    /** Next turn of the action phase: party indexes first, then party.length + enemy index. */
    private int turn;
    private int timer;
    private int round;
    /** The purchase asked for while the phase is PHASE_PAYING. */
    private int pendingOffer;
    /** Whether the message shown in PHASE_ENDING ends the battle lost. */
    private boolean endLost;
    private int reviveChoice;

    /** The line at the top of the screen: the last action, or a hint while choosing. */
    String message;
    private String[] resultLines;
    boolean lastCrit;
    boolean lastMiss;

    private int imageSet;
    private Image background;
    private AnimatedSprite[] enemySprites;
    private AnimatedSprite[] heroSprites;
    private AnimatedSprite pointer;

    /**
     * Keeps the arguments only: groups may be null here (buildBattle then fails at groups.length
     * right after), so nothing is read from it before initBattle.
     *
     * @param canFlee       buildBattle's canFlee: true in random encounters
     * @param reviveOffered buildBattle's reviveOffered: false when scriptedBattleId is 10 or 36
     * @param lossConfirms  buildBattle's lossConfirms: false only in the chapter-2 story battle
     */
    BattleCanvas(GameCanvas game, int[] party, int[][] groups, boolean canFlee,
            boolean reviveOffered, boolean lossConfirms) {
        this.game = game;
        this.party = party;
        this.groups = groups;
        this.canFlee = canFlee;
        this.reviveOffered = reviveOffered;
        this.lossConfirms = lossConfirms;
    }

    // ---------------------------------------------------------------- enemy table

    /** The 实力 stars of enemy type, 1..5. */
    static int enemyStars(int type) {
        return enemyTable[type][1];
    }

    /** 3 for the story opponents (types 19 and up), who fight alone; 1 for the others. */
    static int bossFactor(int type) {
        return type >= 19 ? 3 : 1;
    }

    /** The name from GameTables.getEnemyProfile. */
    static String enemyNameOf(int type) {
        return GameTables.getEnemyProfile(enemyTable[type][0])[0];
    }

    /** HP: (stars + 1) * (4 * level + 10), times bossFactor. Type 4 at level 12: 3 * 58 = 174. */
    static int enemyMaxHpOf(int type, int level) {
        return (enemyStars(type) + 1) * (4 * level + 10) * bossFactor(type);
    }

    /** Attack: 10 + level * (3 + stars). Type 4 at level 12: 10 + 12 * 5 = 70. */
    static int enemyAttackOf(int type, int level) {
        return 10 + level * (3 + enemyStars(type));
    }

    /** Defence: 5 + 2 * level, whatever the type. */
    static int enemyDefenseOf(int level) {
        return 5 + 2 * level;
    }

    /** Crit %: 5 + stars. */
    static int enemyCritOf(int type) {
        return 5 + enemyStars(type);
    }

    /** Evasion %: 3 + stars. */
    static int enemyEvasionOf(int type) {
        return 3 + enemyStars(type);
    }

    /** EXP: 2 + 2 * level + stars * level / 2, times bossFactor. Type 4 at level 12: 38. */
    static int enemyExpOf(int type, int level) {
        return (2 + 2 * level + enemyStars(type) * level / 2) * bossFactor(type);
    }

    /** Money: 5 + 3 * level + 5 * stars, times bossFactor. Type 4 at level 12: 51. */
    static int enemyMoneyOf(int type, int level) {
        return (5 + 3 * level + 5 * enemyStars(type)) * bossFactor(type);
    }

    // ---------------------------------------------------------------- set-up (buildBattle)

    /**
     * Keeps pm and fills the enemy rows from groups and the enemy table. A level below 1 counts as
     * 1. Clears bonus1Claimed and bonus2Claimed, which only this battle's purchases may set.
     */
    void initBattle(PartyManager pm, int partyCount, int enemyCount) {
        this.pm = pm;
        this.enemyCount = enemyCount;
        enemyType = new int[enemyCount];
        enemyLevel = new int[enemyCount];
        enemyName = new String[enemyCount];
        enemyHp = new int[enemyCount];
        enemyMaxHp = new int[enemyCount];
        enemyAttack = new int[enemyCount];
        enemyDefense = new int[enemyCount];
        enemyCrit = new int[enemyCount];
        enemyEvasion = new int[enemyCount];
        for (int e = 0; e < enemyCount; e++) {
            int type = groups[e][0];
            int level = groups[e][1] < 1 ? 1 : groups[e][1];
            enemyType[e] = type;
            enemyLevel[e] = level;
            enemyName[e] = enemyNameOf(type);
            enemyMaxHp[e] = enemyMaxHpOf(type, level);
            enemyHp[e] = enemyMaxHp[e];
            enemyAttack[e] = enemyAttackOf(type, level);
            enemyDefense[e] = enemyDefenseOf(level);
            enemyCrit[e] = enemyCritOf(type);
            enemyEvasion[e] = enemyEvasionOf(type);
        }

        heroReady = new boolean[partyCount];
        enemyReady = new boolean[enemyCount];
        command = new int[partyCount];
        commandTarget = new int[partyCount];
        commandSkill = new Skill[partyCount];
        commandItem = new int[partyCount];

        if (canFlee) {
            commandNames = new String[] {"攻击", "技能", "物品", "逃跑", "太平要术"};
            commandIds = new int[] {CMD_ATTACK, CMD_SKILL, CMD_ITEM, CMD_FLEE, CMD_KILL};
        } else {
            commandNames = new String[] {"攻击", "技能", "物品", "太平要术"};
            commandIds = new int[] {CMD_ATTACK, CMD_SKILL, CMD_ITEM, CMD_KILL};
        }

        GameCanvas.bonus1Claimed = false;
        GameCanvas.bonus2Claimed = false;
        round = 1;
        phase = PHASE_COMMAND;
        menu = MENU_COMMAND;
    }

    /** Background of image set 1 (outdoors), 2 (caves) or 3 (towns and rooms): /battle/bg1..3.png. */
    void loadBackground(int set) {
        imageSet = set;
        background = ImageLoader.load("/battle/bg" + set + ".png");
    }

    /**
     * Enemy sprites from GameCanvas.getSpritePaths(type), action 0 for the /battle/act sheets and
     * 3 (facing right) for the map sheets that types 2, 8 and 24 borrow; hero sprites
     * /spr/31, 32, 26, 25 for roles 0..3 with action 2 (facing left); the target pointer
     * /battle/shouzhi.
     */
    void loadSprites() {
        enemySprites = new AnimatedSprite[enemyCount];
        for (int e = 0; e < enemyCount; e++) {
            String[] paths = GameCanvas.getSpritePaths(enemyType[e]);
            enemySprites[e] = new AnimatedSprite(paths[0], paths[1]);
            enemySprites[e].setAction(paths[0].startsWith("/battle/") ? 0 : Actor.WALK_RIGHT);
        }
        heroSprites = new AnimatedSprite[party.length];
        for (int i = 0; i < party.length; i++) {
            String stem = "/spr/" + heroSpriteIds[party[i]];
            heroSprites[i] = new AnimatedSprite(stem + ".sprite", stem + ".png");
            heroSprites[i].setAction(Actor.WALK_LEFT);
        }
        pointer = new AnimatedSprite("/battle/shouzhi.sprite", "/battle/shouzhi.png");
    }

    /**
     * Starts a round for the party: every living member is ready and has no command yet, and the
     * first of them chooses.
     */
    void buildHeroReadyFlags() {
        choosingMember = -1;
        for (int i = 0; i < party.length; i++) {
            heroReady[i] = heroAlive(i);
            command[i] = CMD_NONE;
            commandSkill[i] = null;
            if (heroReady[i] && choosingMember < 0) {
                choosingMember = i;
            }
        }
        menu = MENU_COMMAND;
        menuCursor = 0;
    }

    /** Starts a round for the enemies: every living enemy is ready to act. */
    void buildEnemyReadyFlags() {
        for (int e = 0; e < enemyCount; e++) {
            enemyReady[e] = enemyHp[e] > 0;
        }
    }

    /** Drops the background (onBattleClosed). */
    void releaseBackground() {
        background = null;
        System.gc();
    }

    /** Drops the sprites (onBattleClosed). */
    void releaseSprites() {
        enemySprites = null;
        heroSprites = null;
        pointer = null;
        System.gc();
    }

    // ---------------------------------------------------------------- rules

    /**
     * Damage of one hit before crit and evasion: attack * power / 100 minus half of the defence
     * that is not ignored, at least 1, then scaled by variance percent (90..110 in play). Example:
     * attack 72, defence 29, power 100, ignore 0, variance 100 gives 72 - 14 = 58.
     */
    static int calcDamage(int attack, int defense, int power, int ignoreDefense, int variance) {
        int damage = attack * power / 100 - defense * (100 - ignoreDefense) / 100 / 2;
        if (damage < 1) {
            damage = 1;
        }
        damage = damage * variance / 100;
        return damage < 1 ? 1 : damage;
    }

    /**
     * One hit with its rolls: evasion percent of the target makes it miss (0, lastMiss); otherwise
     * calcDamage with a variance of 90..110, doubled when the crit percent of the attacker comes
     * up (lastCrit).
     */
    int rollHit(int attack, int crit, int defense, int evasion, int power, int ignoreDefense) {
        lastCrit = false;
        lastMiss = random.nextInt(100) < evasion;
        if (lastMiss) {
            return 0;
        }
        int damage = calcDamage(attack, defense, power, ignoreDefense, 90 + random.nextInt(21));
        if (random.nextInt(100) < crit) {
            lastCrit = true;
            damage *= 2;
        }
        return damage;
    }

    /**
     * Gives exp to role id. The EXP counter (getExpLeft) holds the EXP still needed for the next
     * level, as applyLevel leaves it (expLeft = getExpNeeded) and CharacterScreen shows it
     * (expLeft/needed). While it is 0 or below, the level goes up by one, the new level's need is
     * added, the hero gains a potential point (getSkillPoints, spent on skills) and is healed in
     * full. Returns the levels gained. Example: level 3 with 10 still needed and 45 EXP gives
     * level 4 (need 50) with 10 - 45 + 50 = 15 still needed.
     */
    static int gainExp(PartyManager pm, int id, int exp) {
        int levels = 0;
        int left = pm.getExpLeft(id) - exp;
        while (left <= 0) {
            pm.setLevel(id, pm.getLevel(id) + 1);
            left += pm.getExpNeeded(id);
            pm.setSkillPoints(id, pm.getSkillPoints(id) + 1);
            levels++;
        }
        pm.setExpLeft(id, left);
        if (levels > 0) {
            pm.healFully(id);
            pm.refreshSlots(id);
        }
        return levels;
    }

    /** EXP of all enemies times game.expMultiplier (1, or 2 and 4 once bought). */
    int victoryExp() {
        int exp = 0;
        for (int e = 0; e < enemyCount; e++) {
            exp += enemyExpOf(enemyType[e], enemyLevel[e]);
        }
        return exp * game.expMultiplier;
    }

    /** Money of all enemies times game.moneyMultiplier (1, or 2 once bought). */
    int victoryMoney() {
        int money = 0;
        for (int e = 0; e < enemyCount; e++) {
            money += enemyMoneyOf(enemyType[e], enemyLevel[e]);
        }
        return money * game.moneyMultiplier;
    }

    /**
     * Pays a win: each living member gets victoryExp() (gainExp), the money goes to pm.money,
     * every enemy counts as a kill in game.killCount (the achievements count it), and every accepted,
     * unfinished kill quest (Npc kind 1) whose targetId is an enemy's type counts that enemy in
     * its value. Fills the result panel.
     */
    void awardVictory() {
        Vector lines = new Vector();
        lines.addElement("战斗胜利");
        int exp = victoryExp();
        int money = victoryMoney();
        lines.addElement("获得经验 " + exp);
        lines.addElement("获得金钱 " + money);
        for (int i = 0; i < party.length; i++) {
            if (heroAlive(i) && gainExp(pm, party[i], exp) > 0) {
                lines.addElement(GameTables.heroNames[party[i]] + " 升到" + pm.getLevel(party[i]) + "级");
            }
        }
        pm.money += money;
        game.killCount += enemyCount;
        if (game.quests != null) {
            for (int q = 0; q < game.quests.length; q++) {
                Npc npc = game.quests[q];
                if (npc == null || npc.kind != 1 || npc.done || !npc.accepted) {
                    continue;
                }
                for (int e = 0; e < enemyCount; e++) {
                    if (npc.targetId == enemyType[e]) {
                        npc.progress++;
                    }
                }
            }
        }
        lines.addElement("按5键继续");
        resultLines = new String[lines.size()];
        lines.copyInto(resultLines);
    }

    /** Every enemy is down: pays the win and shows the result panel. */
    void onEnemiesDefeated() {
        awardVictory();
        phase = PHASE_WON;
    }

    /**
     * Every member is down. In the chapter-2 prologue (lossConfirms false) the battle ends not
     * lost, so the story goes on; in the scripted losses of chapters 10 and 36
     * (reviveOffered false) it ends lost; otherwise the paid revive is offered first.
     */
    void onPartyDefeated() {
        message = "全军覆没";
        if (!lossConfirms) {
            endLost = false;
            phase = PHASE_ENDING;
        } else if (!reviveOffered) {
            endLost = true;
            phase = PHASE_ENDING;
        } else {
            reviveChoice = 0;
            phase = PHASE_REVIVE;
        }
    }

    /** Ends the battle: battleLost = lost, and screen 47 runs onBattleClosed. */
    void endBattle(boolean lost) {
        battleLost = lost;
        GameCanvas.resetKeys();
        GameCanvas.currentScreen = 47;
    }

    // ---------------------------------------------------------------- helpers

    boolean heroAlive(int i) {
        return pm.getHp(party[i]) > 0;
    }

    private boolean partyDown() {
        for (int i = 0; i < party.length; i++) {
            if (heroAlive(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean enemiesDown() {
        for (int e = 0; e < enemyCount; e++) {
            if (enemyHp[e] > 0) {
                return false;
            }
        }
        return true;
    }

    /** start if that enemy still stands, else the first one standing. */
    private int aliveEnemyFrom(int start) {
        if (start >= 0 && start < enemyCount && enemyHp[start] > 0) {
            return start;
        }
        for (int e = 0; e < enemyCount; e++) {
            if (enemyHp[e] > 0) {
                return e;
            }
        }
        return 0;
    }

    /** The next standing enemy after from in direction step (1 or -1), wrapping around. */
    private int nextAliveEnemy(int from, int step) {
        int e = from;
        for (int n = 0; n < enemyCount; n++) {
            e = (e + step + enemyCount) % enemyCount;
            if (enemyHp[e] > 0) {
                return e;
            }
        }
        return from;
    }

    /** The partyMembers position of role id, which useItem takes. */
    private int memberIndex(int id) {
        for (int k = 0; k < pm.partyMembers.length; k++) {
            if (pm.partyMembers[k] == id) {
                return k;
            }
        }
        return -1;
    }

    private String heroName(int i) {
        return GameTables.heroNames[party[i]];
    }

    /** MP cost of a skill: column 6 of its GameTables.skillStats row. */
    static int skillCost(Skill s) {
        return GameTables.skillStats[s.id][6];
    }

    /** Column 0 == 1 marks the healing skill (月移花影: "对我方一人使用，加血"). */
    static boolean isHealSkill(Skill s) {
        return GameTables.skillStats[s.id][0] == 1;
    }

    /** Enemies struck: column 3 (1 one, 2 two, 3 all). */
    private int skillTargets(Skill s) {
        int n = GameTables.skillStats[s.id][3];
        return n >= 3 ? enemyCount : n;
    }

    /** Hits on each enemy struck: column 13 (二段 = 2), at least 1. */
    private static int skillHits(Skill s) {
        int n = GameTables.skillStats[s.id][13];
        return n < 1 ? 1 : n;
    }

    /**
     * The skills role id can use in battle: learned (level 0 or more), not passive (column 0 is
     * not 6) and with an MP cost (the 附神 skills, which cost nothing, are left out).
     */
    Skill[] battleSkills(int id) {
        Vector list = new Vector();
        if (pm.skills != null && pm.skills[id] != null) {
            for (int k = 0; k < pm.skills[id].length; k++) {
                Skill s = pm.skills[id][k];
                if (s != null && s.level >= 0 && GameTables.skillStats[s.id][0] != 6
                        && skillCost(s) > 0) {
                    list.addElement(s);
                }
            }
        }
        Skill[] skills = new Skill[list.size()];
        list.copyInto(skills);
        return skills;
    }

    private BattleState2 findConsumable(int itemId) {
        BattleState2[] bag = pm.inventory.consumables;
        for (int k = 0; bag != null && k < bag.length; k++) {
            if (bag[k].itemId == itemId) {
                return bag[k];
            }
        }
        return null;
    }

    /** Takes damage off enemy e; returns ", X倒下了" when it falls. */
    private String damageEnemy(int e, int damage) {
        enemyHp[e] -= damage;
        if (enemyHp[e] <= 0) {
            enemyHp[e] = 0;
            return "，" + enemyName[e] + "倒下了";
        }
        return "";
    }

    private String hitText(int damage) {
        if (lastMiss) {
            return "，被闪开了";
        }
        return (lastCrit ? "，暴击！造成" : "，造成") + damage + "点伤害";
    }

    private static boolean okPressed() {
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- update (mode 11)

    /** One frame of the battle. */
    void update() {
        switch (phase) {
            case PHASE_PAYING:
                returnFromPurchase();
                break;
            case PHASE_COMMAND:
                if (choosingMember < 0) {
                    onPartyDefeated();
                } else {
                    updateCommand();
                }
                break;
            case PHASE_ACTION:
                updateAction();
                break;
            case PHASE_WON:
                if (okPressed()) {
                    endBattle(false);
                }
                break;
            case PHASE_ENDING:
                if (okPressed()) {
                    endBattle(endLost);
                }
                break;
            case PHASE_REVIVE:
                updateRevive();
                break;
            default:
                break;
        }
    }

    /**
     * Back in mode 11 after the purchase flow. 太平要术 paid or owned (bonus1Claimed): every enemy
     * falls and the battle is won; otherwise the member chooses again. The revive paid or owned
     * (bonus2Claimed): every party member is healed in full and a new round starts; otherwise the
     * battle is lost (an unpaid revive normally never comes back here: the flow goes to the title).
     */
    private void returnFromPurchase() {
        if (pendingOffer == OFFER_KILL) {
            if (GameCanvas.bonus1Claimed) {
                GameCanvas.bonus1Claimed = false;
                for (int e = 0; e < enemyCount; e++) {
                    enemyHp[e] = 0;
                }
                message = "太平要术！敌人全部倒下";
                onEnemiesDefeated();
            } else {
                message = "未能使用太平要术";
                phase = PHASE_COMMAND;
            }
        } else if (GameCanvas.bonus2Claimed) {
            GameCanvas.bonus2Claimed = false;
            for (int k = 0; k < pm.partyMembers.length; k++) {
                pm.healFully(pm.partyMembers[k]);
            }
            startRound();
            message = "全员复活，再次挑战";
        } else {
            endBattle(true);
        }
    }

    private void offer(int item) {
        pendingOffer = item;
        phase = PHASE_PAYING;
        GameCanvas.resetKeys();
        GameCanvas.lastSaveTick = item;
        game.changeState(19);
    }

    private void startRound() {
        message = null;
        round++;
        buildHeroReadyFlags();
        buildEnemyReadyFlags();
        phase = PHASE_COMMAND;
    }

    private void updateCommand() {
        switch (menu) {
            case MENU_COMMAND:
                updateCommandMenu();
                break;
            case MENU_SKILL:
                updateSkillMenu();
                break;
            case MENU_ITEM:
                updateItemMenu();
                break;
            case MENU_ENEMY:
                updateEnemyTarget();
                break;
            case MENU_ALLY:
                updateAllyTarget();
                break;
            default:
                break;
        }
    }

    private void updateCommandMenu() {
        int n = commandNames.length;
        if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            menuCursor = (menuCursor + n - 1) % n;
        } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            menuCursor = (menuCursor + 1) % n;
        } else if (okPressed()) {
            chooseCommand(commandIds[menuCursor]);
        } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            // back to the previous member who chooses, whose command is dropped
            for (int j = choosingMember - 1; j >= 0; j--) {
                if (heroReady[j]) {
                    choosingMember = j;
                    command[j] = CMD_NONE;
                    menuCursor = 0;
                    message = null;
                    break;
                }
            }
        }
    }

    private void chooseCommand(int cmd) {
        message = null;
        pendingCommand = cmd;
        pendingSkill = null;
        pendingItem = -1;
        if (cmd == CMD_ATTACK) {
            openEnemyTarget();
        } else if (cmd == CMD_SKILL) {
            skillList = battleSkills(party[choosingMember]);
            if (skillList.length == 0) {
                message = "没有可用的技能";
            } else {
                listCursor = 0;
                menu = MENU_SKILL;
            }
        } else if (cmd == CMD_ITEM) {
            if (pm.inventory.consumables == null) {
                message = "没有物品";
            } else {
                listCursor = 0;
                menu = MENU_ITEM;
            }
        } else if (cmd == CMD_FLEE) {
            // the party tries to flee when this member's turn comes; the others wait
            command[choosingMember] = CMD_FLEE;
            for (int j = choosingMember + 1; j < party.length; j++) {
                command[j] = CMD_NONE;
            }
            beginActions();
        } else if (cmd == CMD_KILL) {
            offer(OFFER_KILL);
        }
    }

    private void updateSkillMenu() {
        int n = skillList.length;
        if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            listCursor = (listCursor + n - 1) % n;
        } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            listCursor = (listCursor + 1) % n;
        } else if (okPressed()) {
            Skill s = skillList[listCursor];
            if (pm.getMp(party[choosingMember]) < skillCost(s)) {
                message = "法术不足";
                return;
            }
            message = null;
            pendingSkill = s;
            if (isHealSkill(s)) {
                openAllyTarget();
            } else if (skillTargets(s) >= enemyCount) {
                commit(aliveEnemyFrom(0));
            } else {
                openEnemyTarget();
            }
        } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            message = null;
            menu = MENU_COMMAND;
        }
    }

    private void updateItemMenu() {
        BattleState2[] bag = pm.inventory.consumables;
        if (bag == null) {
            menu = MENU_COMMAND;
            return;
        }
        int n = bag.length;
        if (listCursor >= n) {
            listCursor = n - 1;
        }
        if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            listCursor = (listCursor + n - 1) % n;
        } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            listCursor = (listCursor + 1) % n;
        } else if (okPressed()) {
            BattleState2 item = bag[listCursor];
            if (item.kind > 3) {
                message = "不能使用";
                return;
            }
            message = null;
            pendingItem = item.itemId;
            if (item.target == 0) {
                openAllyTarget();
            } else {
                commit(-1);
            }
        } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            message = null;
            menu = MENU_COMMAND;
        }
    }

    private void openEnemyTarget() {
        targetCursor = aliveEnemyFrom(0);
        menu = MENU_ENEMY;
    }

    private void openAllyTarget() {
        targetCursor = choosingMember;
        menu = MENU_ALLY;
    }

    private void updateEnemyTarget() {
        if (GameCanvas.keyUp || GameCanvas.keyLeft) {
            GameCanvas.resetKeys();
            targetCursor = nextAliveEnemy(targetCursor, -1);
        } else if (GameCanvas.keyDown || GameCanvas.keyRight) {
            GameCanvas.resetKeys();
            targetCursor = nextAliveEnemy(targetCursor, 1);
        } else if (okPressed()) {
            commit(targetCursor);
        } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            menu = pendingCommand == CMD_SKILL ? MENU_SKILL : MENU_COMMAND;
        }
    }

    /**
     * Picks the member an item or the healing skill is for. As in CharacterScreen's item tab, HP
     * and MP items (kinds 0 and 1) need a living member, revive and gauge items (2 and 3) do not;
     * the healing skill needs a living member too.
     */
    private void updateAllyTarget() {
        int n = party.length;
        if (GameCanvas.keyUp || GameCanvas.keyLeft) {
            GameCanvas.resetKeys();
            targetCursor = (targetCursor + n - 1) % n;
        } else if (GameCanvas.keyDown || GameCanvas.keyRight) {
            GameCanvas.resetKeys();
            targetCursor = (targetCursor + 1) % n;
        } else if (okPressed()) {
            boolean needsLife = pendingCommand == CMD_SKILL;
            if (pendingCommand == CMD_ITEM) {
                BattleState2 item = findConsumable(pendingItem);
                needsLife = item == null || item.kind == 0 || item.kind == 1;
            }
            if (needsLife && !heroAlive(targetCursor)) {
                message = "不能使用";
                return;
            }
            message = null;
            commit(targetCursor);
        } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            message = null;
            menu = pendingCommand == CMD_SKILL ? MENU_SKILL : MENU_ITEM;
        }
    }

    /** Stores the pending command for the member choosing and moves on to the next one. */
    private void commit(int target) {
        command[choosingMember] = pendingCommand;
        commandTarget[choosingMember] = target;
        commandSkill[choosingMember] = pendingSkill;
        commandItem[choosingMember] = pendingItem;
        for (int j = choosingMember + 1; j < party.length; j++) {
            if (heroReady[j]) {
                choosingMember = j;
                menu = MENU_COMMAND;
                menuCursor = 0;
                return;
            }
        }
        beginActions();
    }

    private void beginActions() {
        message = null;
        phase = PHASE_ACTION;
        turn = 0;
        timer = 0;
    }

    /**
     * Runs the round one action at a time, each message shown ACTION_FRAMES frames (5 skips).
     * Before each action: all enemies down is a win, all members down a loss. After the last
     * action a new round starts.
     */
    private void updateAction() {
        if (timer > 0) {
            timer--;
            if (okPressed()) {
                timer = 0;
            }
            if (timer > 0) {
                return;
            }
        }
        if (enemiesDown()) {
            onEnemiesDefeated();
            return;
        }
        if (partyDown()) {
            onPartyDefeated();
            return;
        }
        while (turn < party.length + enemyCount) {
            int t = turn++;
            if (t < party.length) {
                if (heroReady[t] && heroAlive(t) && command[t] != CMD_NONE) {
                    heroReady[t] = false;
                    heroAct(t);
                    timer = ACTION_FRAMES;
                    return;
                }
            } else {
                int e = t - party.length;
                if (enemyReady[e] && enemyHp[e] > 0) {
                    enemyReady[e] = false;
                    enemyAct(e);
                    timer = ACTION_FRAMES;
                    return;
                }
            }
        }
        startRound();
    }

    /** Carries out member i's command. */
    private void heroAct(int i) {
        int id = party[i];
        switch (command[i]) {
            case CMD_ATTACK: {
                int e = aliveEnemyFrom(commandTarget[i]);
                int damage = rollHit(pm.calcAttack(id), pm.calcCritRate(id), enemyDefense[e],
                        enemyEvasion[e], 100, 0);
                message = heroName(i) + "攻击" + enemyName[e] + hitText(damage) + damageEnemy(e, damage);
                break;
            }
            case CMD_SKILL:
                useSkill(i);
                break;
            case CMD_ITEM:
                useItem(i);
                break;
            case CMD_FLEE:
                if (random.nextInt(100) < FLEE_CHANCE) {
                    message = "逃跑成功";
                    endLost = false;
                    phase = PHASE_ENDING;
                } else {
                    message = "逃跑失败";
                }
                break;
            default:
                break;
        }
    }

    /**
     * A skill costs its MP (skillCost) when used. The healing skill restores power percent of the
     * target's max HP. Any other skill strikes the chosen enemy and, for two-target and all-target
     * skills, the next standing ones; each struck enemy takes skillHits hits of rollHit with the
     * skill's power and ignoreDefense.
     */
    private void useSkill(int i) {
        int id = party[i];
        Skill s = commandSkill[i];
        int cost = skillCost(s);
        if (pm.getMp(id) < cost) {
            message = heroName(i) + "法术不足";
            return;
        }
        pm.setMp(id, pm.getMp(id) - cost);
        if (isHealSkill(s)) {
            int t = commandTarget[i];
            int tid = party[t];
            if (!heroAlive(t)) {
                message = heroName(i) + "使出" + s.name + "，但" + heroName(t) + "已倒下";
                return;
            }
            int max = pm.calcMaxHp(tid);
            int amount = max * s.power / 100;
            int hp = pm.getHp(tid) + amount;
            pm.setHp(tid, hp > max ? max : hp);
            message = heroName(i) + "使出" + s.name + "，" + heroName(t) + "恢复" + amount + "点生命";
            return;
        }
        int total = 0;
        int falls = 0;
        int e = aliveEnemyFrom(commandTarget[i]);
        int targets = skillTargets(s);
        int standing = 0;
        for (int k = 0; k < enemyCount; k++) {
            if (enemyHp[k] > 0) {
                standing++;
            }
        }
        if (targets > standing) {
            targets = standing;
        }
        for (int struck = 0; struck < targets; struck++) {
            for (int h = 0; h < skillHits(s) && enemyHp[e] > 0; h++) {
                int damage = rollHit(pm.calcAttack(id), pm.calcCritRate(id), enemyDefense[e],
                        enemyEvasion[e], s.power, s.ignoreDefense);
                total += damage;
                if (damageEnemy(e, damage).length() > 0) {
                    falls++;
                }
            }
            if (enemiesDown()) {
                break;
            }
            e = nextAliveEnemy(e, 1);
        }
        message = heroName(i) + "使出" + s.name + "，共造成" + total + "点伤害"
                + (falls > 0 ? "，击倒" + falls + "个敌人" : "");
    }

    /**
     * Uses the item the way CharacterScreen's item tab does: a one-member item (target 0) through
     * PartyManager.useItem on the chosen member, an all-member item on every living member,
     * then one is taken from the bag. An item another member used up this round does nothing.
     */
    private void useItem(int i) {
        BattleState2 item = findConsumable(commandItem[i]);
        if (item == null) {
            message = heroName(i) + "要用的物品已经用完了";
            return;
        }
        if (item.target == 0) {
            int t = commandTarget[i];
            if ((item.kind == 0 || item.kind == 1) && !heroAlive(t)) {
                message = heroName(t) + "已倒下，不能使用" + item.name;
                return;
            }
            pm.useItem(item, memberIndex(party[t]));
            message = heroName(i) + "对" + heroName(t) + "使用了" + item.name;
        } else {
            for (int t = 0; t < party.length; t++) {
                if (heroAlive(t)) {
                    pm.useItem(item, memberIndex(party[t]));
                }
            }
            message = heroName(i) + "使用了" + item.name;
        }
        pm.inventory.removeItem(item.itemId, 1);
    }

    /** Enemy e attacks a random standing member. */
    private void enemyAct(int e) {
        int standing = 0;
        for (int i = 0; i < party.length; i++) {
            if (heroAlive(i)) {
                standing++;
            }
        }
        int pick = random.nextInt(standing);
        int i = 0;
        for (; i < party.length; i++) {
            if (heroAlive(i) && pick-- == 0) {
                break;
            }
        }
        int id = party[i];
        int damage = rollHit(enemyAttack[e], enemyCrit[e], pm.calcDefense(id), pm.calcEvasionRate(id), 100, 0);
        int hp = pm.getHp(id) - damage;
        pm.setHp(id, hp < 0 ? 0 : hp);
        message = enemyName[e] + "攻击" + heroName(i) + hitText(damage)
                + (hp <= 0 ? "，" + heroName(i) + "倒下了" : "");
    }

    private void updateRevive() {
        if (GameCanvas.keyUp || GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            reviveChoice = 1 - reviveChoice;
        } else if (okPressed()) {
            if (reviveChoice == 0) {
                offer(OFFER_REVIVE);
            } else {
                endBattle(true);
            }
        }
    }

    // ---------------------------------------------------------------- render

    /** Draws the whole battle (the only drawing on screen 46, also during the purchase flow). */
    void render(Graphics g) {
        if (GameCanvas.font != null) {
            g.setFont(GameCanvas.font);
        }
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setColor(imageSet == 2 ? 0x302828 : imageSet == 3 ? 0x5a4030 : 0x3c6e3c);
        g.fillRect(0, 0, w, h);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (int e = 0; e < enemyCount; e++) {
            drawEnemy(g, e);
        }
        for (int i = 0; i < party.length; i++) {
            drawHero(g, i);
        }
        if (phase == PHASE_COMMAND && (menu == MENU_ENEMY || menu == MENU_ALLY)) {
            boolean enemy = menu == MENU_ENEMY;
            drawPointer(g, enemy ? 36 : w - 36, rowY(targetCursor) - 30);
        }

        drawPanel(g, 0, h - 120, 92, 120);
        drawPanel(g, 92, h - 120, w - 92, 120);
        drawMenu(g, 6, h - 114);
        drawStatus(g, 100, h - 116);

        String top = message;
        if (top == null && phase == PHASE_COMMAND && choosingMember >= 0) {
            if (menu == MENU_ENEMY) {
                top = "目标：" + enemyName[targetCursor];
            } else if (menu == MENU_ALLY) {
                top = "对象：" + heroName(targetCursor);
            } else {
                top = "第" + round + "回合  " + heroName(choosingMember) + "的行动";
            }
        }
        if (top != null) {
            String[] lines = ImageLoader.wrapText(top, w - 8);
            g.setColor(0x000000);
            g.fillRect(0, 0, w, 6 + lines.length * 14);
            g.setColor(0xffffff);
            for (int k = 0; k < lines.length; k++) {
                g.drawString(lines[k], w / 2, 3 + k * 14, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (phase == PHASE_WON) {
            drawLines(g, resultLines);
        } else if (phase == PHASE_ENDING) {
            drawLines(g, new String[] {message, "按5键继续"});
        } else if (phase == PHASE_REVIVE) {
            drawLines(g, new String[] {"全军覆没", "复活所有队员再次挑战？",
                    (reviveChoice == 0 ? ">" : " ") + "复活再战",
                    (reviveChoice == 1 ? ">" : " ") + "放弃战斗"});
        }
    }

    private static int rowY(int i) {
        return 60 + i * 52;
    }

    private void drawEnemy(Graphics g, int e) {
        int y = rowY(e);
        boolean up = enemyHp[e] > 0;
        if (up && enemySprites != null) {
            enemySprites[e].draw(g, 36, y);
            enemySprites[e].nextFrame();
        }
        g.setColor(up ? 0xffffff : 0x808080);
        g.drawString(enemyName[e] + " " + enemyLevel[e] + "级", 56, y - 20, Graphics.TOP | Graphics.LEFT);
        drawBar(g, 56, y - 4, 50, enemyHp[e], enemyMaxHp[e], 0xd03020);
    }

    private void drawHero(Graphics g, int i) {
        int y = rowY(i);
        int w = GameCanvas.screenWidth;
        boolean up = heroAlive(i);
        if (up && heroSprites != null) {
            heroSprites[i].draw(g, w - 36, y);
            heroSprites[i].nextFrame();
        }
        boolean choosing = phase == PHASE_COMMAND && i == choosingMember;
        g.setColor(!up ? 0x808080 : choosing ? 0xffe060 : 0xffffff);
        g.drawString(heroName(i), w - 60, y - 20, Graphics.TOP | Graphics.RIGHT);
        drawBar(g, w - 110, y - 4, 50, pm.getHp(party[i]), pm.calcMaxHp(party[i]), 0x30c030);
    }

    private static void drawBar(Graphics g, int x, int y, int width, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, width, 5);
        if (max > 0 && value > 0) {
            g.setColor(color);
            g.fillRect(x, y, width * (value > max ? max : value) / max, 5);
        }
    }

    private void drawPointer(Graphics g, int x, int y) {
        if (pointer != null) {
            pointer.draw(g, x, y);
            pointer.nextFrame();
        }
        g.setColor(0xffe060);
        g.fillTriangle(x - 6, y - 6, x + 6, y - 6, x, y + 2);
    }

    private void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x2a1c10);
        g.fillRect(x, y, w, h);
        if (game.panelImages != null) {
            GameCanvas.drawFramedPanel(g, game.panelImages, x, y, w, h);
        }
    }

    /** The command box: the command list, or the skill or item list while one is open. */
    private void drawMenu(Graphics g, int x, int y) {
        if (phase != PHASE_COMMAND || choosingMember < 0) {
            return;
        }
        String[] rows;
        int cursor;
        if (menu == MENU_SKILL || (menu == MENU_ENEMY || menu == MENU_ALLY)
                && pendingCommand == CMD_SKILL) {
            rows = new String[skillList.length];
            for (int k = 0; k < rows.length; k++) {
                rows[k] = skillList[k].name + " " + skillCost(skillList[k]);
            }
            cursor = listCursor;
        } else if (menu == MENU_ITEM || menu == MENU_ALLY && pendingCommand == CMD_ITEM) {
            BattleState2[] bag = pm.inventory.consumables;
            rows = new String[bag == null ? 0 : bag.length];
            for (int k = 0; k < rows.length; k++) {
                rows[k] = bag[k].name + "x" + bag[k].count;
            }
            cursor = listCursor;
        } else {
            rows = commandNames;
            cursor = menuCursor;
        }
        int first = cursor < MENU_ROWS ? 0 : cursor - MENU_ROWS + 1;
        for (int k = first; k < rows.length && k < first + MENU_ROWS; k++) {
            g.setColor(k == cursor ? 0xffe060 : 0xffffff);
            g.drawString((k == cursor ? ">" : " ") + rows[k], x, y + (k - first) * 18,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Name and level, HP and MP of each member. */
    private void drawStatus(Graphics g, int x, int y) {
        for (int i = 0; i < party.length; i++) {
            int id = party[i];
            int top = y + i * 38;
            g.setColor(heroAlive(i) ? 0xffffff : 0x808080);
            g.drawString(heroName(i) + " " + pm.getLevel(id) + "级", x, top, Graphics.TOP | Graphics.LEFT);
            g.drawString("生命 " + pm.getHp(id) + "/" + pm.calcMaxHp(id), x, top + 12,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("法术 " + pm.getMp(id) + "/" + pm.calcMaxMp(id), x, top + 24,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A centred panel with one line of text per entry. */
    private void drawLines(Graphics g, String[] lines) {
        int w = 200;
        int h = 24 + lines.length * 18;
        int x = (GameCanvas.screenWidth - w) / 2;
        int y = 40;
        drawPanel(g, x, y, w, h);
        g.setColor(0xffffff);
        for (int k = 0; k < lines.length; k++) {
            g.drawString(lines[k], x + w / 2, y + 12 + k * 18, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
