/*
 * Works through the in-game menu on a single started game. Opening it must freeze levelClock and
 * the sound, and closing it must let the clock run again. Neu starten goes through the mode dialog
 * to a fresh stage 1, and Beenden goes back to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the menu that the right soft key opens while playing. */
public class GameMenuJobsTest {

    @Test
    public void theRightSoftKeyHoldsPlayAndTheMenuGoesOnRestartsOrQuits() throws Exception {
        GameCanvas c = EmulatorSupport.start();
        Play.newGame(c, 0);
        c.player.score = 999;
        // The score and the playing sound are set now, so that the restart's zero score and the
        // menu's stop can be seen later.
        c.currentSound.play(1);

        // the menu opens on Weiter; the play stands still and the sound stops
        EmulatorSupport.key(-7);
        assertTrue(c.gameMenuOpen);
        assertEquals(0, c.menuSelection);
        assertEquals("Neu starten", GameCanvas.menuItems[1]);
        assertEquals("Zur\u00fcck", c.rightLabel);
        short clock = c.levelClock;
        Thread.sleep(300);
        assertEquals(clock, c.levelClock);
        // The tests read state 1 as silent and 0 as playing; play(1) above started the sound, so 1
        // here means the menu stopped it.
        assertEquals(1, c.currentSound.getState());

        // Weiter, or the right soft key, closes it and play goes on
        EmulatorSupport.key(53);
        assertFalse(c.gameMenuOpen);
        // The wait is for clock + 2, not for any change, so that several ticks have really run.
        EmulatorSupport.waitFor("the clock", () -> c.levelClock > clock + 2);
        EmulatorSupport.key(-7);
        // The same soft key opens the menu and then closes it.
        EmulatorSupport.key(-7);
        short moved = c.levelClock;
        EmulatorSupport.waitFor("play again", () -> c.levelClock > moved + 2);

        // Neu starten asks the mode and starts stage 1 again
        EmulatorSupport.key(-7);
        // Down moves to entry 1, Neu starten; 53 chooses it and opens the mode dialog.
        EmulatorSupport.key(-2);
        EmulatorSupport.key(53);
        assertTrue(c.difficultyDialogOpen);
        EmulatorSupport.key(53);
        EmulatorSupport.waitFor("the new game", () -> c.screenState == 3 && !c.newGameRequested && c.player.score == 0);
        assertEquals(1, c.currentStage);

        // Beenden (up from Weiter wraps to it) returns to the title
        EmulatorSupport.key(-7);
        EmulatorSupport.key(-1);
        assertEquals(7, c.menuSelection);
        EmulatorSupport.key(53);
        EmulatorSupport.waitFor("the title", () -> c.screenState == 2 && !c.titleRequested && !c.titleMenuOpen);
    }
}
