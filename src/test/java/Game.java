import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as its host starts it: iApp in MicroEmulator without a window, driven with key
 * presses on the canvas, its state read back by name. Each test class runs in a JVM of its own
 * (see the pom), because the emulator and GameCanvas's statics live once per JVM.
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameCanvas canvas;

    private Game() {
    }

    /** Starts iApp and waits for its canvas to be shown. */
    static void start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "iApp"});
        long end = System.currentTimeMillis() + 60000;
        while (canvas == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("iApp showed no canvas");
            }
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                if (current instanceof GameCanvas) {
                    canvas = (GameCanvas) current;
                }
            }
        }
    }

    /**
     * Presses a key and holds it until the game has taken it (its handler clears the latch) or
     * until three ticks of the game loop's clock have passed, so a frame has begun after the press
     * however slow the frames are. After the release, one more tick lets the frame that took the key
     * end.
     */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        ticks(3, latch(keyCode));
        canvas.keyReleased(keyCode);
        ticks(1, null);
    }

    /**
     * Waits for the given number of ticks of the game loop's 0.1 s clock, tenthsCounter, or until
     * the named latch reads false. The clock moves only at the top of the loop, between frames.
     */
    private static void ticks(int count, String latch) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        int last = getInt("tenthsCounter");
        while (count > 0 && System.currentTimeMillis() < end
                && (latch == null || flag(latch))) {
            Thread.sleep(10);
            int now = getInt("tenthsCounter");
            if (now != last) {
                last = now;
                count--;
            }
        }
    }

    /** The GameCanvas flag that keyPressed latches for a key code. */
    private static String latch(int keyCode) {
        switch (keyCode) {
            case LEFT_SOFT: return "keyFire";
            case RIGHT_SOFT: return "keyCancel";
            case FIRE: case '5': return "keyOk";
            case UP: case '2': return "keyUp";
            case DOWN: case '8': return "keyDown";
            case LEFT: case '4': return "keyLeft";
            case RIGHT: case '6': return "keyRight";
            case '0': return "key0Pressed";
            case '1': return "key1Pressed";
            case '3': return "key3Pressed";
            case '9': return "key9Pressed";
            default: return null;
        }
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Holds a key down for the given time. */
    static void hold(int keyCode, long millis) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(millis);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen()
                        + ", mode " + mode() + ")");
            }
            Thread.sleep(50);
        }
    }

    /** A field of GameCanvas (static or of the canvas), or a field of an object, by name. */
    static Object get(String name) throws Exception {
        return get(canvas, name);
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = field(owner instanceof Class ? (Class) owner : owner.getClass(), name);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void set(String name, Object value) throws Exception {
        field(GameCanvas.class, name).set(canvas, value);
    }

    static int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    static int screen() throws Exception {
        return getInt("currentScreen");
    }

    static int mode() throws Exception {
        return getInt("currentMode");
    }

    /** Calls a private method of GameCanvas by name with int arguments. */
    static Object call(String name, int[] args) throws Exception {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = new Integer(args[i]);
        }
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas, values);
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** From the start-up screens to the title menu, with the music left off. */
    static void toTitle() throws Exception {
        start();
        waitFor("the music prompt", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 1;
            }
        });
        press(RIGHT_SOFT);
        waitForTitle();
    }

    static void waitForTitle() throws Exception {
        waitFor("the title menu", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 3 && mode() == 4;
            }
        });
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    /** True while the map screen waits for the player: no script, no box, no loading. */
    static boolean freePlay() throws Exception {
        return screen() == 8 && mode() == 11 && !flag("autoPlay") && !flag("battlePending") && !flag("screenEffectOn")
                && !((Boolean) get(GameCanvas.class, "inputLocked")).booleanValue();
    }

    /**
     * Free play that still holds, in the same scene, three ticks later: between two cartoons of a
     * chain the map reads as free play while the next one loads.
     */
    static boolean settledFreePlay() throws Exception {
        if (!freePlay()) {
            return false;
        }
        int scene = getInt("sceneId");
        ticks(3, null);
        return freePlay() && getInt("sceneId") == scene;
    }

    /**
     * Plays the running script out: every dialogue box and message is closed with OK, until the
     * map waits for the player again.
     */
    static void playScript() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!settledFreePlay()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the script did not end (screen " + screen() + ", mode " + mode() + ")");
            }
            if (screen() == 8 && (mode() == 10 || mode() == 14)) {
                press(FIRE);
            } else {
                Thread.sleep(100);
            }
        }
    }

    /** From the title: a new game, its intro pages skipped with key 0, up to the first free play. */
    static void newGame() throws Exception {
        toTitle();
        press(FIRE);
        waitFor("the intro pages", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 44;
            }
        });
        while (screen() == 44) {
            press('0');
        }
        playScript();
    }

    /**
     * Takes the hero to a tile of a scene the way an exit does, and waits for the map. The game
     * loop is held (as a pause holds it) while the scene changes, so it can't load the map
     * halfway through.
     */
    static void enter(int scene, int tileX, int tileY) throws Exception {
        holdLoop();
        call("enterScene", new int[]{scene, tileX, tileY});
        releaseLoop();
        waitForFreePlay();
    }

    /** Holds the game loop as a pause holds it, once the frame under way has had time to end. */
    static void holdLoop() throws Exception {
        set("paused", Boolean.TRUE);
        Thread.sleep(100);
    }

    static void releaseLoop() throws Exception {
        set("paused", Boolean.FALSE);
    }

    static void waitForFreePlay() throws Exception {
        waitFor("free play", new Condition() {
            public boolean holds() throws Exception {
                return settledFreePlay();
            }
        });
    }

    static Actor hero() throws Exception {
        return (Actor) get("hero");
    }

    static PartyManager party() throws Exception {
        return (PartyManager) get("gameData");
    }

    /** The first actor of the scene with the given kind, or null. */
    static Actor actor(int kind) throws Exception {
        Actor[] actors = (Actor[]) get("actors");
        for (int i = 0; i < getInt("actorCount"); i++) {
            if (actors[i] != null && actors[i].kind == kind) {
                return actors[i];
            }
        }
        return null;
    }

    /**
     * Walks the hero up to the actor of the given kind, which must stand clear above its tile
     * (tileX, tileY) in the current scene, until the hero faces it, then presses 5.
     */
    static void talkTo(final int kind, int tileX, int tileY) throws Exception {
        enter(getInt("sceneId"), tileX, tileY + 2);
        long end = System.currentTimeMillis() + 10000;
        while (!(hero().engaged && hero().engagedKind == kind)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the hero never faced kind " + kind);
            }
            hold(UP, 60);
        }
        press(FIRE);
        waitForMode(10);
    }

    /** Reads a dialogue box to its end with 5: every page, then the box closes. */
    static void closeBox() throws Exception {
        while (mode() == 10) {
            press(FIRE);
        }
    }

    static void waitForMode(final int mode) throws Exception {
        waitFor("mode " + mode, new Condition() {
            public boolean holds() throws Exception {
                return mode() == mode;
            }
        });
    }

    /** The text of the one-line message panel (mode 14), its wrapped lines joined again. */
    static String message() throws Exception {
        String[] lines = (String[]) get("stageLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }
}
