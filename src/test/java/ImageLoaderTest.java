/*
 * Tests ImageLoader's static helpers without starting the game. wrapText is checked against pixel
 * widths measured in GameCanvas.font. readText is checked picking one line of a UTF-8 resource by
 * index, and randomInRange is checked with both ends included. setUp fixes the medium system font
 * and checks that both CJK characters used have the same width, cw, so every width below can be
 * written in multiples of cw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Wrapping (measured with GameCanvas.font, so this class needs GameCanvas in the build), reading
 * lines of a UTF-8 text resource, and the inclusive random range.
 */
public class ImageLoaderTest {
    private static int cw;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
        GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        cw = GameCanvas.font.charWidth('字');
        assertEquals(cw, GameCanvas.font.charWidth('一'));
    }

    @Test
    public void wrapsAtThePixelWidth() {
        // A width of three and a half characters fits three characters per line, so seven
        // characters wrap as 3, 3 and 1.
        assertArrayEquals(new String[] {"字字字", "字字字", "字"},
                ImageLoader.wrapText("字字字字字字字", 3 * cw + cw / 2));
    }

    @Test
    public void everyLineBreakStartsALine() {
        assertArrayEquals(new String[] {"甲", "", "乙"}, ImageLoader.wrapText("甲\n\n乙", 1000));
    }

    @Test
    public void colourMarkIsNotMeasuredAndStaysWithItsCharacter() {
        // The @ mark is not measured and stays with the character after it. At two widths, the
        // break comes before @, so @ leads the second line. Alone, @一一 fits on one line.
        assertArrayEquals(new String[] {"一一", "@一一"},
                ImageLoader.wrapText("一一@一一", 2 * cw));
        assertArrayEquals(new String[] {"@一一"}, ImageLoader.wrapText("@一一", 2 * cw));
    }

    @Test
    public void emptyTextGivesOneEmptyLine() {
        assertArrayEquals(new String[] {""}, ImageLoader.wrapText("", 100));
    }

    @Test
    public void readsLineNAndEmptyPastTheEnd() {
        assertEquals("第一行", ImageLoader.readText("/testdata/lines.say", 0));
        assertEquals("第二行@红", ImageLoader.readText("/testdata/lines.say", 1));
        // A line past the end, a negative index and a missing file all give the empty string.
        assertEquals("", ImageLoader.readText("/testdata/lines.say", 5));
        assertEquals("", ImageLoader.readText("/testdata/lines.say", -1));
        assertEquals("", ImageLoader.readText("/testdata/missing.say", 0));
    }

    @Test
    public void randomRangeIncludesBothEnds() {
        boolean low = false;
        boolean high = false;
        // A thousand draws over three values make missing either end very unlikely.
        for (int i = 0; i < 1000; i++) {
            int r = ImageLoader.randomInRange(4, 6);
            assertTrue(r >= 4 && r <= 6);
            low |= r == 4;
            high |= r == 6;
        }
        assertTrue(low && high);
    }
}
