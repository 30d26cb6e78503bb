/**
 * Stand-in for the game-portal SDK that the title menu opens (more games) and that runs on exit.
 * The portal can't be had here: this plain replacement records each call and returns at once, so
 * the game goes on as it does after the portal closes.
 */
public final class Launcher {
    /** 0 opens the portal from the menu, 1 is the call made on exit. */
    public static int launchMode;
    static byte platform;
    /** How many times the portal was launched. */
    static int launches;

    private Launcher() {
    }

    public static void setPlatform(byte id) {
        platform = id;
    }

    /** The menu entry: opens the portal page for the game's code. */
    public static void launch(iApp app, GameCanvas canvas, String gameId, String title, String code,
            int width, int height, int leftKey, int rightKey) {
        launches++;
    }

    /** The exit call: opens the portal with the given link. */
    public static void launch(iApp app, GameCanvas canvas, String gameId, int width, int height,
            int leftKey, int rightKey, String url) {
        launches++;
    }
}
