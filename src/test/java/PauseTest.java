/*
 * Pauses the Midlet twice through the emulator bridge: once while it loads (screenState 1), and
 * once on the title. Each resume must land on the title with its menu open on Spielen. The first
 * part needs the Midlet not yet started, so it calls init and startApp itself and watches for the
 * loading screen, not the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 16: the host pauses and resumes the MIDlet. */
public class PauseTest {

    @Test
    public void pauseShowsScreenNineAndResumeOpensTheMenu() throws Exception {
        // paused while loading: after the load, the resume shows the title with its menu open
        EmulatorSupport.init();
        MIDletAccess access = MIDletBridge.getMIDletAccess(EmulatorSupport.midlet);
        access.startApp();
        Display display = Display.getDisplay(EmulatorSupport.midlet);
        EmulatorSupport.waitFor("the loading", () -> display.getCurrent() instanceof GameCanvas && ((GameCanvas) display.getCurrent()).screenState == 1);
        GameCanvas loading = (GameCanvas) display.getCurrent();
        access.pauseApp();
        // A pause during the load can leave the title held in previousState rather than shown, so
        // either one ends the wait.
        EmulatorSupport.waitFor("the end of the load", () -> loading.screenState == 2 || loading.previousState == 2);
        access.startApp();
        Thread.sleep(300);
        assertEquals(2, loading.screenState);
        assertTrue(loading.titleMenuOpen);
        // Closes the menu, so that start() below finds the plain title on the same canvas.
        EmulatorSupport.key(-7);

        final GameCanvas c = EmulatorSupport.start();
        assertFalse(c.titleMenuOpen);
        MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).pauseApp();
        // The switch to screen 9 happens within pauseApp, so it is checked without waiting.
        assertEquals(9, c.screenState);
        MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).startApp();
        Thread.sleep(300); // the emulator's queued show and hide events
        assertEquals(2, c.screenState);
        assertTrue(c.titleMenuOpen);
        assertEquals(1, c.menuSelection);
    }
}
