/**
 * Fixed texts the screens read by index. Strings go through ImageLoader.wrapText, so '\n' starts a
 * new line and long lines wrap by themselves.
 */
public final class TextTable {
    /** Loading-screen tips ("游戏秘籍："), one picked at random; must not be empty. */
    public static final String[] tips = {
            "按9键可以飞行，再按一次落地。",
            "按左软键打开人物界面，右软键打开系统菜单。",
            "旅店可以恢复全队的状态。",
            "打开宝箱可以得到金钱和物品。",
            "记得经常存档。"
    };

    /** The three new-game story pages, by creditStage 0..2 (shown under /cg/1..3.png). */
    public static final String[] introTexts = {
            "天下大乱，盗贼四起。\n小村里的少年梦天涯，一心想闯荡江湖。",
            "一天夜里，村子遭到强盗袭击，\n天涯的师父下落不明。",
            "为了找回师父，天涯踏上了旅途……"
    };

    /**
     * Dialogue greetings by speaker key: [0] 武器商 (49), [1] 装备商 (50), [2] 药品商 (51); the inn
     * (52) in choice mode: [3] the offer before the 住店 choice, [4] after paying, before resting.
     */
    public static final String[] eventTexts = {
            "客官，来看看上好的兵器吧！",
            "客官，来看看结实的装备吧！",
            "客官，需要些药品吗？",
            "客官要住店吗？住一晚一千钱。",
            "客官好好休息吧。"
    };

    /** The title-menu items 0..6, by cursor (GameCanvas.updateTitleMenu cases 0..6). */
    public static final String[] menuLabels = {
            "开始游戏", "继续游戏", "更多游戏", "游戏帮助", "关于", "设置", "退出游戏"
    };

    /** What each title-menu item does, by cursor; [0] is wrapped into the help lines at start. */
    public static final String[] menuTexts = {
            "开始新的冒险。", "从存档继续游戏。", "更多精彩游戏。", "查看按键和游戏说明。", "关于本游戏。",
            "设置背景音乐。", "退出游戏。"
    };

    /** Help page titles; pageTexts holds the page texts at the same index. */
    public static final String[] pageTitles = {
            "按键说明", "游戏说明"
    };

    /** Help page texts, wrapped and shown 11 lines a page; same length as pageTitles. */
    public static final String[] pageTexts = {
            "2/4/6/8键：移动\n5键：确定、对话、开宝箱\n左软键：人物界面\n右软键：系统菜单\n9键：飞行/落地\n0键：跳过剧情",
            "与村民对话推动剧情。\n在商店购买装备和药品。\n在旅店休息恢复状态。\n完成支线任务可以得到奖励。"
    };

    /** Title settings page: [0] the music line label, followed by 开 or 关. */
    public static final String[] settingLabels = {
            "背景音乐："
    };

    /** Side-quest texts by quest, one entry per quest stage: {offer, done}. */
    public static final String[][] questTexts = {
            {"大娘想要三瓶金创药", "金创药送到了，大娘很高兴"},
            {"先生让你赶走郊外的豺狼", "豺狼赶走了，先生送了谢礼"},
            {"学生乙请你教训泼皮牛二", "牛二被教训了，学生乙很感激"}
    };

    private TextTable() {
    }
}
