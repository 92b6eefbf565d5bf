/*
 * Writes two phase starts through throwaway canvases, then loads each one with keys on the started
 * canvas and checks the player it restores. Slots follow the mode: easy phase 2 is slot 3 and hard
 * phase 1 is slot 5, that is phase + 1 in easy mode and phase + 4 in hard, as in the game-end
 * test's slot 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: Laden asks the mode, lists the reached phases and starts one from its slot. */
public class LoadGameJobsTest {

    /** Saves a phase start as the results screen does, through a second canvas. */
    private static void save(int slot, int power, int health) {
        GameCanvas w = EmulatorSupport.canvas();
        w.loadProgress(1);
        w.player.kind = power;
        w.player.score = 4321;
        w.player.health = health;
        // The slot number is stored as the first item, so the loaded items show which slot was
        // read.
        w.collectedItems[0] = slot;
        w.collectedCount = 2;
        w.selectedItem = 1;
        // The score of 4321 is written too, yet assertLoaded expects 0 after a load.
        w.saveProgress(slot);
    }

    private static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            EmulatorSupport.key(code);
        }
    }

    /** The stage that loaded, and its power, health, score 0, items (slot marker), count, selection. */
    private static void assertLoaded(GameCanvas c, int stage, int power, int health, int slot) throws Exception {
        // levelClock > 2 waits until play has really run after the load, not just until the state
        // switched.
        EmulatorSupport.waitFor("the loaded stage", () -> c.screenState == 3 && !c.loadRequested && c.levelClock > 2);
        assertArrayEquals(new int[] {stage, power, health, 0, slot, 2, 1}, new int[] {c.currentStage,
            c.player.kind, c.player.health, c.player.score, c.collectedItems[0], c.collectedCount, c.selectedItem});
    }

    @Test
    public void ladenStartsAReachedPhaseWithItsSavedPlayer() throws Exception {
        GameCanvas c = EmulatorSupport.start();
        save(3, 5, 11); // easy, phase 2
        save(5, 7, 13); // hard, phase 1
        c.settings[0] = 2; // reached: phases 1 and 2 in easy mode, phase 1 in hard mode

        // title menu, Laden, Einfacher Modus: the list starts on "Menü", which closes it
        keys(-6, -2, 53);
        assertTrue(c.loadDifficultyDialogOpen);
        keys(53);
        assertTrue(c.phaseListOpen);
        assertEquals(0, c.choiceIndex);
        keys(53);
        assertFalse(c.phaseListOpen || c.loadRequested);
        // again, down twice to Phase 2
        keys(53, 53, -2, -2, 53);
        assertLoaded(c, 2, 5, 11, 3);

        // in-game menu, Laden, Schwieriger Modus: up from "Menü" wraps to Phase 1
        keys(-7, -2, -2, 53, -2, 53, -1);
        assertEquals(1, c.choiceIndex);
        keys(53);
        assertLoaded(c, 1, 7, 13, 5);
    }
}
