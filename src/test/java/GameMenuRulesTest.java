/*
 * Calls keyPressed and paint directly on a canvas with no game thread, so each key's effect can be
 * read at once, without waiting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules under job 9 and 10: when the results screen opens the menu, and the Laden list. */
public class GameMenuRulesTest {

    @Test
    public void theResultsScreenOpensTheMenuOnlyAfterTheTally() {
        GameCanvas c = EmulatorSupport.canvas();
        c.screenState = 4;
        // levelClock 0 stands for a tally still running; the right soft key is ignored then, and
        // takes effect once the clock is 1.
        c.levelClock = 0;
        c.keyPressed(-7);
        assertFalse(c.gameMenuOpen);
        c.levelClock = 1;
        // A stale selection of 5 must be reset to Weiter (0) when the menu opens.
        c.menuSelection = 5;
        c.keyPressed(-7);
        assertTrue(c.gameMenuOpen);
        assertEquals(0, c.menuSelection);
    }

    @Test
    public void ladenListsMenuAndThePhasesReachedInTheChosenMode() {
        GameCanvas c = EmulatorSupport.canvas();
        c.loadProgress(1);
        // settings[0] 2 and settings[3] 3 set how many phases are reached in easy and hard mode,
        // which the wrap points in steps follow.
        c.settings[0] = 2;
        c.settings[3] = 3;
        c.screenState = 2;
        c.titleMenuOpen = true; // the title's menu, from which Laden came
        // each row: key, expected choice, ... (easy wraps after Phase 2, hard after Phase 3)
        int[][] steps = {{-2, 1, -2, 2, -2, 0, -1, 2}, {-2, 1, -1, 0, -1, 3, -2, 0}};
        for (int mode = 0; mode < 2; mode++) {
            // Laden asks the mode (down toggles it), then the list starts on "Men\u00fc"
            c.loadDifficultyDialogOpen = true;
            c.loadDifficultyIndex = 0;
            if (mode == 1) {
                c.keyPressed(-2);
            }
            c.keyPressed(53);
            // settings[2] keeps the mode chosen in the dialog: 0 in the first round, 1 after the
            // down key.
            assertEquals(mode, c.settings[2]);
            assertTrue(c.phaseListOpen);
            assertEquals(0, c.choiceIndex);
            // The keys go in pairs: the key, then the choiceIndex it must give. In easy mode that
            // is down to 1, down to 2, down wrapping to 0, and up wrapping back to 2.
            for (int i = 0; i < steps[mode].length; i += 2) {
                c.keyPressed(steps[mode][i]);
                assertEquals(steps[mode][i + 1], c.choiceIndex);
            }
            // the painted list: "Men\u00fc" and the phases, a row each; its frame starts at top
            Image screen = Image.createImage(128, 128);
            c.paint(screen.getGraphics());
            // The frame's top sits 7 pixels plus one small-font row per entry above baselineY:
            // Menü and 2 phases in easy mode, Menü and 3 in hard.
            int top = c.baselineY - 7 - (mode == 0 ? 3 : 4) * c.smallFont.getHeight();
            int[] rgb = new int[2];
            // Reads x 2 at rows top - 1 and top: the pixel at top must have the frame colour, and
            // the one just above must not.
            screen.getRGB(rgb, 0, 1, 2, top - 1, 1, 2);
            assertEquals(13565951, rgb[1] & 0xffffff);
            assertNotEquals(13565951, rgb[0] & 0xffffff);
            // The right soft key closes the list without loading.
            c.keyPressed(-7);
            assertFalse(c.phaseListOpen);
        }
    }
}
