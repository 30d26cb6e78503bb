import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers the screens call: loading images, reading UTF-8 text resources, wrapping text to
 * a pixel width, small drawing helpers and random numbers. Nothing here throws on a missing
 * resource: a missing image gives a shared 16x16 fully transparent placeholder (and a line on
 * System.out), and a missing text file or line gives "".
 */
public final class ImageLoader {
    /**
     * Glyph order of the digit-font images (/ui/xz.png, hz.png, lanz.png, weiz.png): one strip of
     * 13 equal cells "0123456789/+-", cell width = image width / 13, cell height = image height.
     */
    static final String DIGITS = "0123456789/+-";

    /** The colour mark of the dialogue renderer: the character after it is drawn red. */
    static final char MARK = '@';

    private static final Random random = new Random();

    private static Image placeholder;

    private ImageLoader() {
    }

    // ---------------------------------------------------------------- images

    /**
     * Loads a PNG from the jar, for example "/ui/qdin.png". Never returns null: a missing or
     * unreadable file gives the shared transparent 16x16 placeholder.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("missing image: " + path);
            if (placeholder == null) {
                placeholder = Image.createRGBImage(new int[16 * 16], 16, 16, true);
            }
            return placeholder;
        }
    }

    // ---------------------------------------------------------------- text

    /**
     * Returns line n (0-based) of a UTF-8 text resource such as "/say/52.say", without its line
     * end. A missing file, a negative n or an n past the last line gives "".
     */
    public static String readText(String path, int n) {
        String[] lines = readLines(path);
        if (n < 0 || n >= lines.length) {
            return "";
        }
        return lines[n];
    }

    /**
     * All lines of a UTF-8 text resource, split at '\n' with a trailing '\r' removed and a leading
     * byte-order mark skipped. A missing or unreadable file gives an empty array.
     */
    static String[] readLines(String path) {
        String text;
        try {
            InputStream in = ImageLoader.class.getResourceAsStream(path);
            if (in == null) {
                return new String[0];
            }
            try {
                text = decodeUtf8(readAll(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new String[0];
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        byte[] data = new byte[1024];
        int size = 0;
        int read;
        while ((read = in.read(data, size, data.length - size)) > 0) {
            size += read;
            if (size == data.length) {
                byte[] bigger = new byte[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, size);
                data = bigger;
            }
        }
        byte[] result = new byte[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    /** Decodes 1- to 3-byte UTF-8 sequences; anything else becomes '?'. */
    private static String decodeUtf8(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            if (c < 0x80) {
                sb.append((char) c);
                i++;
            } else if ((c & 0xE0) == 0xC0 && i + 1 < b.length) {
                sb.append((char) (((c & 0x1F) << 6) | (b[i + 1] & 0x3F)));
                i += 2;
            } else if ((c & 0xF0) == 0xE0 && i + 2 < b.length) {
                sb.append((char) (((c & 0x0F) << 12) | ((b[i + 1] & 0x3F) << 6) | (b[i + 2] & 0x3F)));
                i += 3;
            } else {
                sb.append('?');
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Splits text at '\n' and wraps each part to at most width pixels of GameCanvas.font, breaking
     * between any two characters. '@' stays in the text, is not measured and is kept on the same
     * line as the character it marks. A character wider than width still gets a line of its own.
     * Never returns an empty array: "" (or null) gives {""}, and every '\n' starts a new line.
     */
    public static String[] wrapText(String text, int width) {
        Font font = GameCanvas.font != null ? GameCanvas.font : Font.getDefaultFont();
        if (text == null) {
            text = "";
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        boolean marked = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                if (marked) {
                    line.append(MARK);
                    marked = false;
                }
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            } else if (c == MARK) {
                marked = true;
            } else {
                int w = font.charWidth(c);
                if (line.length() > 0 && lineWidth + w > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                    lineWidth = 0;
                }
                if (marked) {
                    line.append(MARK);
                    marked = false;
                }
                line.append(c);
                lineWidth += w;
            }
        }
        if (marked) {
            line.append(MARK);
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- drawing

    /** Sets the clip back to the whole screen. */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws the whole image with a MIDP Sprite transform (0 none, 1 vertical flip, 2 mirror,
     * 3 rotate 180, 4..7 the other Sprite.TRANS_* values), its transformed top-left at (x, y).
     */
    public static void drawTransformed(Graphics g, Image img, byte transform, int x, int y) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the region (sx, sy, sw, sh) of img untransformed at (x, y) with the Graphics anchor.
     * The region is cut to the image, so a too small (placeholder) image draws less, not throws.
     */
    public static void drawFrame(Graphics g, Image img, int x, int y, int sx, int sy, int sw,
            int sh, int anchor) {
        if (sx + sw > img.getWidth()) {
            sw = img.getWidth() - sx;
        }
        if (sy + sh > img.getHeight()) {
            sh = img.getHeight() - sy;
        }
        if (sx < 0 || sy < 0 || sw <= 0 || sh <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, sw, sh, 0, x, y, anchor);
    }

    /**
     * A box filled with color and framed with the panel pieces {corner, horizontal edge, vertical
     * edge} (GameCanvas.drawFramedPanel). Leaves the clip reset to the whole screen.
     */
    public static void drawFilledPanel(Graphics g, Image[] pieces, int x, int y, int w, int h,
            int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        GameCanvas.drawFramedPanel(g, pieces, x, y, w, h);
    }

    /**
     * Draws a string with a 1-pixel outline: the text in outlineColor at the 8 neighbouring
     * positions, then in textColor at (x, y). The anchor is a Graphics anchor as for drawString.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor,
            int textColor, int anchor) {
        g.setColor(outlineColor);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(s, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws s with a digit-font image (see DIGITS), the first cell's top-left at (x, y). A
     * character that has no cell leaves an empty cell.
     */
    public static void drawDigits(Graphics g, String s, Image digits, int x, int y) {
        int cw = digits.getWidth() / DIGITS.length();
        int ch = digits.getHeight();
        if (cw <= 0) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            int cell = DIGITS.indexOf(s.charAt(i));
            if (cell >= 0) {
                g.drawRegion(digits, cell * cw, 0, cw, ch, 0, x + i * cw, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The selected-row box: filled with fillColor, a 1-pixel outer frame in outerColor, and inside
     * it a bevel whose top and left edges use lightColor and bottom and right edges shadowColor.
     */
    public static void drawHighlightBox(Graphics g, int x, int y, int w, int h, int lightColor,
            int shadowColor, int fillColor, int outerColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(outerColor);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(lightColor);
        g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
        g.setColor(shadowColor);
        g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
    }

    // ---------------------------------------------------------------- random

    /** A random int from min to max, both included; min when max is not above min. */
    public static int randomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }
}
