/*
 * Starts the emulated game and checks that loading filled sprite images 0 and 76, altImage, the
 * level data and sound 7. It then polls until the title shows its soft-key labels, Menü and
 * Spielen, and the attract game has an active enemy. The last check reads the screen image, 128
 * pixels wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 1: the start, through the splash and the loading, to the title. */
public class StartTest {

    @Test
    public void loadingEndsOnTheTitleWithImagesAndLabels() throws Exception {
        final GameCanvas c = EmulatorSupport.start();
        assertNotNull(c.spriteImages[0]);
        assertNotNull(c.spriteImages[76]);
        assertNotNull(c.altImage);
        assertNotNull(GameCanvas.levelData);
        assertNotNull(c.sounds[7]);
        EmulatorSupport.waitFor("the soft-key labels", new Callable<Boolean>() {
            public Boolean call() { return "Men\u00fc".equals(c.leftLabel) && "Spielen".equals(c.rightLabel); }
        });
        // the attract game runs behind the title: enemies come and the clock moves
        EmulatorSupport.waitFor("an enemy", new Callable<Boolean>() {
            public Boolean call() {
                // Only the first 25 enemy slots are searched.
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
}
