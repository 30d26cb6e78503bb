import javax.microedition.lcdui.Graphics;

/**
 * The blinds wipe of cartoon screen effects 17 and 18: the area is cut into bands of bandSize
 * pixels, and each band fills with color (or empties, when revealing) by step pixels a frame,
 * each band starting delay frames after the one before it. One call draws one frame; the frame
 * count is kept here between calls and starts again after the last frame, so run one wipe at a
 * time and call it every frame until it returns false.
 */
public final class WipeEffect {
    private static int frame;

    private WipeEffect() {
    }

    /**
     * Draws the current frame of the wipe and advances it.
     *
     * @param horizontal true for bands across the area (stacked top to bottom), false for upright
     *                   bands (left to right)
     * @param reveal true to start covered and open up, false to start clear and cover
     * @param step pixels a band grows each frame
     * @param x the area's left edge
     * @param y the area's top edge
     * @param w the area's width
     * @param h the area's height
     * @param color the 0xRRGGBB fill
     * @param delay frames between the start of one band and the next
     * @param bandSize band thickness in pixels
     * @return false on the last frame (all bands done), true while the wipe is still running
     */
    public static boolean draw(Graphics g, boolean horizontal, boolean reveal, int step, int x,
            int y, int w, int h, int color, int delay, int bandSize) {
        int length = horizontal ? h : w;
        if (length < 1) {
            frame = 0;
            return false;
        }
        if (step < 1) {
            step = 1;
        }
        if (bandSize < 1 || bandSize > length) {
            bandSize = length;
        }
        int bands = (length + bandSize - 1) / bandSize;
        g.setColor(color);
        for (int i = 0; i < bands; i++) {
            int grown = (frame - i * delay) * step;
            if (grown < 0) {
                grown = 0;
            } else if (grown > bandSize) {
                grown = bandSize;
            }
            int covered = reveal ? bandSize - grown : grown;
            if (horizontal) {
                g.fillRect(x, y + i * bandSize, w, covered);
            } else {
                g.fillRect(x + i * bandSize, y, covered, h);
            }
        }
        boolean running = (frame - (bands - 1) * delay) * step < bandSize;
        frame = running ? frame + 1 : 0;
        return running;
    }
}
