import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: the host pauses and resumes the MIDlet. */
public class PauseTest {

    @Test
    public void pauseShowsScreenNineAndResumeOpensTheMenu() throws Exception {
        final GameCanvas c = EmulatorSupport.start();
        assertFalse(c.gameOver2);
        MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).pauseApp();
        assertEquals(9, c.screenState);
        MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).startApp();
        Thread.sleep(300); // the emulator's queued show and hide events
        assertEquals(2, c.screenState);
        assertTrue(c.gameOver2);
        assertEquals(1, c.menuSelection);
    }
}
