/*
 * Gives MicroEmulator a device with a J2SE display and font manager but no display component or
 * input method, so Image and Font calls work in tests without a window. init builds the device on
 * the first call only. The ready flag, read and written under the class lock, turns every later
 * call into a return.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * Installs a headless MicroEmulator device once, so tests can create Images and measure Fonts
 * (run with -Djava.awt.headless=true, as the pom does).
 */
final class TestDevice {
    private static boolean ready;

    private TestDevice() {
    }

    /**
     * ready is set only after setDevice succeeds, so a call whose setup throws leaves it false and
     * the next call tries again.
     */
    static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        // Resources are looked up on the test class path, and platformRequest turns down every
        // URL.
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return null;
            }

            public InputMethod getDeviceInputMethod() {
                return null;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        // DeviceImpl.create builds a J2SEDevice from the description at DEFAULT_LOCATION, found
        // through this class loader, and setDevice makes it the current device.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        ready = true;
    }
}
