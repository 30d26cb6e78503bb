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
        Headless.main(new String[]{"--appclassloader", "system", "iApp"});
        long end = System.currentTimeMillis() + 20000;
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

    /** Presses and releases a key, then lets the game run a few frames. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(60);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    static void press(int keyCode, int times) throws InterruptedException {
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
        waitFor("the title menu", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 3 && mode() == 4;
            }
        });
    }
}
