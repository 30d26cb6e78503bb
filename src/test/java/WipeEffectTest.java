import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wipe of cartoon effects 17/18 must end, or the cartoon stalls, and the next one restarts. */
public class WipeEffectTest {
    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
    }

    @Test
    public void wipeEndsAndCoversTheScreenThenStartsAgain() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        int calls = 1;
        while (WipeEffect.draw(g, true, false, 3, 0, 0, 240, 320, 0x000000, 3, 20)) {
            calls++;
            assertTrue(calls < 1000);
        }
        // 16 bands, 3 frames apart, each 20 px at 3 px a frame: 15 * 3 + 7 frames + the last.
        assertEquals(53, calls);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 239, 319, 1, 1);
        assertEquals(0x000000, pixel[0] & 0xFFFFFF);
        assertTrue(WipeEffect.draw(g, true, true, 3, 0, 0, 240, 320, 0, 3, 20));
    }
}
