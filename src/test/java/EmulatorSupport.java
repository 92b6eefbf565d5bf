/*
 * init sets the emulator up once per JVM and registers one Midlet as current, so Display, fonts
 * and the record store work inside tests. canvas() and start() both call init first, then give
 * either an unstarted GameCanvas or the one the real lifecycle shows. Tests then drive that canvas
 * with key(), poll it with waitFor and read its pixels with screen(). The static context and
 * midlet are shared by every test class run in the same JVM.
 */
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * MicroEmulator in the test JVM, with no window: a 128 x 128 device and an in-memory record
 * store. start() runs the game's Midlet as the emulator does; key() sends a key through the
 * emulator's event queue.
 */
public final class EmulatorSupport {
    private static EmulatorContext context;
    public static Midlet midlet;

    private EmulatorSupport() {
    }

    /**
     * Synchronized together with the null check on context, so repeated or concurrent calls set
     * the emulator up once and later calls return at once.
     */
    public static synchronized void init() {
        if (context != null) {
            return;
        }
        context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Resources are looked up through this class, so the game's images and sounds come
            // from the test classpath.
            public InputStream getResourceAsStream(String name) {
                return EmulatorSupport.class.getResourceAsStream(name);
            }
            // Any platformRequest the game makes is refused by returning false.
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "128", "128"}));
        common.initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The Midlet is registered as current without being started. Tests that need the game
        // thread call start(); the others build their own canvases on it.
        midlet = new Midlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.setThreadMIDletContext(null);
    }

    /** A canvas of the Midlet that is not started: no game thread runs. */
    public static GameCanvas canvas() {
        // Each call makes a fresh GameCanvas that is not shown, so tests call its methods and set
        // its fields directly, and they paint it into an image of their own.
        init();
        return new GameCanvas(midlet);
    }

    /** Starts the Midlet and waits until its canvas has loaded and shows the title (screen 2). */
    public static GameCanvas start() throws Exception {
        init();
        // The start goes through the bridge, as the emulator runs it, so Midlet creates and shows
        // its canvas itself.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor("the canvas", new Callable<Boolean>() {
            public Boolean call() { return Display.getDisplay(midlet).getCurrent() instanceof GameCanvas; }
        });
        // The first wait ensures that the current displayable is a GameCanvas before this cast.
        final GameCanvas c = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor("the title", new Callable<Boolean>() {
            // The game thread sets screenState; this thread polls it until the title (2) is up.
            public Boolean call() { return c.screenState == 2; }
        });
        return c;
    }

    /**
     * Each code is pressed, then released, with 150 ms after each step, so the game thread sees
     * the press on some frame before the release. The codes are sent in order, so key(-7, -2, 53)
     * takes about 900 ms.
     */
    public static void key(int... codes) throws InterruptedException {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int code : codes) {
            da.keyPressed(code);
            Thread.sleep(150);
            da.keyReleased(code);
            Thread.sleep(150);
        }
    }

    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // Polls every 20 ms for up to 20 seconds. An exception from cond propagates as it is, and
        // the timeout is an AssertionError naming what, so JUnit reports it as a failure.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static BufferedImage screen() {
        NoUiDisplayComponent dc = (NoUiDisplayComponent) context.getDisplayComponent();
        // The casts hold because init installs the no-UI display component on the J2SE device.
        return (BufferedImage) ((J2SEMutableImage) dc.getDisplayImage()).getImage();
    }
}
