/**
 * 支线任务。
 * One side quest as it stands now. GameCanvas.rebuildQuests makes the three of them again from
 * questStates after every change, as new Npc(q, questStates[q][0], questStates[q][2]): the quest
 * number, its state and its saved counter. All data of the three quests is in the tables below.
 *
 * The state is the quest's step: 0 not taken, 1 taken, 2 condition met, and a quest is done
 * from DONE_STATE[q] on. Talking to the giver in free play runs script, the cartoon rows of the
 * current state (GameCanvas.applyScript); before that GameCanvas re-checks a taken quest 0
 * (progress against keyArg) and quest 2 (talking to kind keyArg in scene targetId). Every script ends
 * with opcode 10: endScript(4) with {10, 4, q, change} moves the state (change 0 adds one,
 * 1 keeps it, 2 sets it back to resetState) and endScript(5) only ends the script. GameCanvas
 * starts a quest battle on {10, 4, 1, 0} (quest 1) and {10, 4, 2, 1} (quest 2); when it closes,
 * onBattleClosed sets that quest to state 2 and runs its state-2 script.
 *
 * The quests:
 * 0 大娘 (kind 6, scene 1 定远镇东) wants three 金创药 (item 0): kind 2, counted from the bag.
 * 1 先生 (kind 14, scene 8 学堂) sends the hero against the 豺狼 (enemy type 0): kind 1; taking
 *   it starts the battle, and it is done when the battle ends (state 2).
 * 2 学生乙 (kind 8, scene 1 定远镇东) wants 牛二 taught a lesson: kind 6; once taken, talking to
 *   him again starts the battle, and its state-2 script pays and closes it.
 */
public final class Npc {

    /** Quest names, shown in the character screen's task list. */
    private static final String[] NAMES = {"大娘的药", "驱赶豺狼", "教训牛二"};
    /**
     * Per quest: kind (getQuestStatus: 0 money, 1 kills, 2 own item, 3 own equipment, 5 find
     * someone, 6 other), giver scene (giverScene), giver actor kind (giverKind), targetId (item id
     * for kind 2, enemy type for kind 1, -1 when none), keyArg (count needed, or -1 when none),
     * resetState (the state {10, 4, q, 2} returns to).
     */
    private static final int[][] DATA = {
        {2, 1, 6, 0, 3, 0},
        {1, 8, 14, 0, 3, 0},
        {6, 1, 8, -1, -1, 0}
    };
    /** The first state in which each quest counts as done. */
    private static final int[] DONE_STATE = {3, 2, 3};
    /**
     * Rewards paid by cartoon rows {6, -2, q, row}: rows {kind, id, amount} with kind 0 money,
     * 1 experience (message only), 2 item, 3 equipment, 4 nothing, 5 "找到" + speaker amount.
     */
    private static final int[][][] REWARDS = {
        {{0, 0, 300}},
        {{0, 0, 500}, {2, 1, 2}},
        {{2, 2, 1}, {3, 1, 1}}
    };
    /**
     * The script of each state, rows {opcode, a1, a2, a3}. Opcode 0 is a dialogue line
     * {0, speaker, line of /say/<speaker>.say, portrait}.
     */
    private static final int[][][][] SCRIPTS = {
        {
            // 0: asks for the medicine and takes the quest.
            {{0, 6, 0, 0}, {10, 4, 0, 0}},
            // 1: not enough yet.
            {{0, 6, 1, 0}, {10, 5, 0, 0}},
            // 2: thanks, pays and closes the quest.
            {{0, 6, 2, 0}, {6, -2, 0, 0}, {10, 4, 0, 0}}
        },
        {
            // 0: sends the hero off; taking the quest starts the battle.
            {{0, 14, 0, 0}, {10, 4, 1, 0}},
            // 1: the battle went the other way; back to state 0 to be offered again.
            {{0, 14, 1, 0}, {10, 4, 1, 2}},
            // 2: run after the battle: thanks and pays.
            {{0, 14, 2, 0}, {6, -2, 1, 0}, {6, -2, 1, 1}, {10, 5, 0, 0}}
        },
        {
            // 0: asks for help and takes the quest.
            {{0, 8, 0, 0}, {10, 4, 2, 0}},
            // 1: 牛二 turns up; the battle starts and the state stays 1.
            {{0, 8, 1, 0}, {10, 4, 2, 1}},
            // 2: run after the battle: thanks, pays and closes the quest.
            {{0, 8, 2, 0}, {6, -2, 2, 0}, {6, -2, 2, 1}, {10, 4, 2, 0}}
        }
    };

    /** True once the quest is finished: no balloon, no more giver scripts, "已完成". */
    public boolean done;
    /** True once the quest is taken (state 1 on); the giver's balloon is icon 9, not 8. */
    public boolean accepted;
    /** The quest kind, see DATA. */
    public int kind;
    /**
     * The quest's counter: kills for kind 1, the owned count for kind 2 and 3 (getQuestStatus
     * refreshes it). rebuildQuests saves it into questStates[q][2].
     */
    public int progress;
    /** The state {10, 4, q, 2} sets the quest back to. */
    public int resetState;
    /** The giver's scene. */
    public int giverScene;
    /** The giver's actor kind. */
    public int giverKind;
    /** What the quest is about: item id (kind 2), enemy type (kind 1), -1 when nothing. */
    public int targetId;
    /** The count needed (quest 0 is met when progress reaches it), -1 when none. */
    public int keyArg;
    /**
     * False only for a taken "find someone" quest (kind 5, state 1), whose target rather than its
     * giver then answers; none of the three quests is of that kind.
     */
    public boolean giverAnswers;
    /**
     * The entry of TextTable.questTexts[questIndex] that describes the quest now: 0 (the offer) while it is
     * open, 1 (done) once it is done. findQuestIndex only answers for a stage inside the row.
     */
    public int stage;
    /** The quest's row of TextTable.questTexts: the quest number. */
    public int questIndex;
    /** This quest's reward rows, see REWARDS. */
    public int[][] rewards;
    /** The cartoon rows of the current state, run when the giver is talked to. */
    public int[][] script;
    /** The quest's name in the task list. */
    public String name;
    /** The quest's text in the task page's ticker: TextTable.questTexts[questIndex][stage]. */
    public String tickerText;

    /**
     * Builds quest questIndex (0..2) in state state with the saved counter savedValue. A state
     * past the last script keeps the last script.
     */
    Npc(int questIndex, int state, int savedValue) {
        int[] data = DATA[questIndex];
        kind = data[0];
        giverScene = data[1];
        giverKind = data[2];
        targetId = data[3];
        keyArg = data[4];
        resetState = data[5];
        progress = savedValue;
        this.questIndex = questIndex;
        accepted = state >= 1;
        done = state >= DONE_STATE[questIndex];
        stage = done ? 1 : 0;
        giverAnswers = !(kind == 5 && state == 1);
        rewards = REWARDS[questIndex];
        int[][][] scripts = SCRIPTS[questIndex];
        script = scripts[state < scripts.length ? state : scripts.length - 1];
        name = NAMES[questIndex];
        tickerText = TextTable.questTexts[this.questIndex][stage];
    }
}
