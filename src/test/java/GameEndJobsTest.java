/*
 * Plays one hard-mode game from the end of stage 2 through the end of stage 3, the ending and back
 * to the title. It then plays a second game that is lost at once, checking the tally, the saved
 * records, the high scores and the soft-key labels. Every step runs on the same started canvas and
 * relies on the state the step before left.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 8 (the end of stage 3 with the ending, and game over), played in Schwieriger Modus, whose
 * results save to the slot + 4 and raise settings[3] (job 7).
 */
public class GameEndJobsTest {

    @Test
    public void stageThreeEndsTheGameAndDeathShowsGameOver() throws Exception {
        GameCanvas c = EmulatorSupport.start();
        Play.newGame(c, 1);
        // nextPhase is called from stage 1 while the loop is held, so play jumps straight to stage
        // 2.
        Play.held(c, () -> { c.currentStage = 1; Play.call(c, "nextPhase"); });
        // Entry 139 is stage 2's final boss. One kill out of 2 gives the 50 % below, and health 4
        // gives the (4 + 1).
        Play.endStage(c, 139, 1, 2, 4, 2000);
        // stage 2's tally counts double: 50 % * 100 * 2, (4 + 1) * 200 * 2
        assertArrayEquals(new int[] {50, 10000, 2000, 14000},
                new int[] {c.killPercent, c.killBonus, c.lifeBonus, c.player.score});
        // hard mode: stage 3's start goes to slot 3 + 4 = 7 (record 8), and settings[3] rises
        assertEquals(3, c.currentStage);
        assertArrayEquals(new byte[] {1, 2}, new byte[] {c.settings[0], c.settings[3]});
        assertEquals(4, Play.recordInt(8, 36));
        // The left soft key is held until more than 10 result lines are out, then again until
        // stage 3 plays.
        Play.press(-6, "all lines", () -> c.resultLines > 10);
        Play.press(-6, "stage 3", () -> c.screenState == 3);
        EmulatorSupport.waitFor("its play", () -> c.levelClock > 3);
        // Entry 144 is stage 3's boss, with no kills out of 1, health 1 and score 5000.
        Play.endStage(c, 144, 0, 1, 0, 5000);
        // the last total (5000 + 0 + 1 * 200 * 3) goes into the high-score table, which is saved
        assertEquals(5600, c.highScores[0]);
        assertEquals(5600, Play.recordInt(2, 0));
        Play.press(-6, "all lines", () -> c.resultLines > 10);
        // A short wait before the label is read, once the last result line is out.
        Thread.sleep(150);
        assertEquals("Epilog", c.leftLabel);
        Play.press(-6, "FORTSETZUNG FOLGT", () -> c.screenState == 3 && c.showEnding);
        // 42 is the * key code. It leaves the ending, and the title starts again from stage 1.
        Play.press(42, "the title", () -> c.screenState == 2 && !c.showEnding && c.currentStage == 1);

        // game over: the score goes into the table, "SPIEL VORBEI", the right soft key opens the menu
        Play.newGame(c, 0);
        // Health below zero, with damagePlayer called directly, ends the game at once with score
        // 700.
        Play.held(c, () -> { c.player.score = 700; c.player.health = -1; Play.call(c, "damagePlayer"); });
        EmulatorSupport.waitFor("SPIEL VORBEI", () -> c.gameOverShown && "Men\u00fc".equals(c.rightLabel));
        assertArrayEquals(new int[] {5600, 700, 0, 0, 0}, c.highScores);
        // Record 2 holds the table as big-endian ints, so the second score, 700, sits at offset 4
        // after 5600 at offset 0.
        assertEquals(700, Play.recordInt(2, 4));
        EmulatorSupport.key(-7);
        assertTrue(c.gameMenuOpen);
    }
}
