import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation cut from one PNG, as used by the hero, NPCs, scene objects, portraits, screen
 * effects and battle actors.
 *
 * <p>The .sprite file is ASCII text, one entry per line, numbers separated by spaces:
 * <pre>
 * F x y w h dx dy      frame k = the k-th F line: the PNG region (x, y, w, h), drawn with its
 *                      top-left at (anchorX + dx, anchorY + dy)
 * A loop f0 f1 ...     action n = the n-th A line: frame indexes in play order; loop 1 repeats,
 *                      loop 0 plays once, holds the last frame and sets finished
 * B x y w h            hit box part n = the n-th B line, relative to the anchor (Actor and
 *                      Effect hit tests)
 * </pre>
 * Other lines (empty, or starting with '#') are ignored. Without F lines there is one frame: the
 * whole PNG centred on the anchor. Without A lines action n shows frame n alone, once. An action
 * or frame index out of range is clamped. So an empty or missing .sprite with any PNG works.
 */
public class AnimatedSprite {
    /** True once a non-looping action has shown its last frame and nextFrame was called again. */
    public boolean finished;

    private final Image image;
    /** Per frame {x, y, w, h, dx, dy}. */
    private final int[][] frames;
    /** Per action the frame list; actionLoops[n] tells whether it repeats. */
    private final int[][] actions;
    private final boolean[] actionLoops;
    /** Per hit box {dx, dy, w, h} relative to the anchor (B lines, in order). */
    private final int[][] boxes;

    private int action = -1;
    private int step;

    /** Reads the .sprite text at spritePath and the image at pngPath; neither may stop the game. */
    public AnimatedSprite(String spritePath, String pngPath) {
        image = ImageLoader.load(pngPath);
        Vector frameList = new Vector();
        Vector actionList = new Vector();
        Vector boxList = new Vector();
        String[] lines = ImageLoader.readLines(spritePath);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("F")) {
                int[] f = parseInts(line.substring(1));
                if (f.length >= 6) {
                    frameList.addElement(f);
                }
            } else if (line.startsWith("B")) {
                int[] b = parseInts(line.substring(1));
                if (b.length >= 4) {
                    boxList.addElement(b);
                }
            } else if (line.startsWith("A")) {
                int[] a = parseInts(line.substring(1));
                if (a.length >= 2) {
                    actionList.addElement(a);
                }
            }
        }
        if (frameList.size() == 0) {
            int w = image.getWidth();
            int h = image.getHeight();
            frameList.addElement(new int[] {0, 0, w, h, -w / 2, -h / 2});
        }
        boxes = new int[boxList.size()][];
        boxList.copyInto(boxes);
        frames = new int[frameList.size()][];
        frameList.copyInto(frames);
        if (actionList.size() == 0) {
            actions = new int[frames.length][];
            actionLoops = new boolean[frames.length];
            for (int n = 0; n < frames.length; n++) {
                actions[n] = new int[] {n};
            }
        } else {
            actions = new int[actionList.size()][];
            actionLoops = new boolean[actionList.size()];
            for (int n = 0; n < actions.length; n++) {
                int[] a = (int[]) actionList.elementAt(n);
                actionLoops[n] = a[0] != 0;
                actions[n] = new int[a.length - 1];
                System.arraycopy(a, 1, actions[n], 0, a.length - 1);
            }
        }
        setAction(0);
    }

    /**
     * Selects action n (clamped to the actions there are). Asking again for the action that is
     * playing and not finished keeps it running, so callers may select it every frame; otherwise
     * it starts at its first frame with finished cleared.
     */
    public void setAction(int n) {
        if (n < 0) {
            n = 0;
        } else if (n >= actions.length) {
            n = actions.length - 1;
        }
        if (n == action && !finished) {
            return;
        }
        action = n;
        step = 0;
        finished = false;
    }

    /**
     * Advances one frame. A looping action wraps to its first frame; a non-looping one stays on
     * its last frame and sets finished when asked to go past it.
     */
    public void nextFrame() {
        if (step < actions[action].length - 1) {
            step++;
        } else if (actionLoops[action]) {
            step = 0;
        } else {
            finished = true;
        }
    }

    /** Draws the current frame relative to the anchor point (x, y). */
    public void draw(Graphics g, int x, int y) {
        int k = actions[action][step];
        if (k < 0) {
            k = 0;
        } else if (k >= frames.length) {
            k = frames.length - 1;
        }
        int[] f = frames[k];
        ImageLoader.drawFrame(g, image, x + f[4], y + f[5], f[0], f[1], f[2], f[3],
                Graphics.TOP | Graphics.LEFT);
    }

    /** Width of frame 0. */
    public int getWidth() {
        return frames[0][2];
    }

    /** Height of frame 0. */
    public int getHeight() {
        return frames[0][3];
    }

    /** Hit box part {dx, dy, w, h} relative to the anchor (the part-th B line), or null. */
    public int[] getBox(int part) {
        return part >= 0 && part < boxes.length ? boxes[part] : null;
    }

    /** The signed decimal ints in s; any other character separates them. */
    private static int[] parseInts(String s) {
        int[] found = new int[s.length()];
        int count = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            boolean negative = c == '-' && i + 1 < s.length() && isDigit(s.charAt(i + 1));
            if (isDigit(c) || negative) {
                int start = i;
                i++;
                while (i < s.length() && isDigit(s.charAt(i))) {
                    i++;
                }
                found[count++] = Integer.parseInt(s.substring(start, i));
            } else {
                i++;
            }
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
