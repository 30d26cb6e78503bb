import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone (or MicroEmulator) starts. It shows the one GameCanvas, which runs the
 * whole game on its own thread.
 */
public final class iApp extends MIDlet {
    private GameCanvas canvas;

    /** Called at start and again after a pause; the canvas is made only once. */
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /** The game calls this on exit; it ends the MIDlet. */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
