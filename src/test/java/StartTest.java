import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1 (start: splash, loading, title) and job 16 (pause and resume). */
public class StartTest {

    @Test
    public void loadingEndsOnTheTitleWithImagesAndLabels() throws Exception {
        final GameCanvas c = EmulatorSupport.start();
        assertNotNull(c.images2[0]);
        assertNotNull(c.images2[76]);
        assertNotNull(c.altImage);
        assertNotNull(GameCanvas.levelData);
        assertNotNull(c.sounds[7]);
        EmulatorSupport.waitFor("the soft-key labels", new Callable<Boolean>() {
            public Boolean call() { return "Men\u00fc".equals(c.playerName) && "Spielen".equals(c.bottomText); }
        });
        // the attract game runs behind the title: enemies come and the clock moves
        EmulatorSupport.waitFor("an enemy", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 25; i++) {
                    if (c.enemies[i].active) {
                        return true;
                    }
                }
                return false;
            }
        });
        BufferedImage screen = EmulatorSupport.screen();
        assertEquals(128, screen.getWidth());
    }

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
