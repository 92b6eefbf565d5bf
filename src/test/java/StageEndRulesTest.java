/*
 * Checks the stage end rules on a canvas with no running thread, calling advancePhase and
 * killEnemy by name and saveProgress and insertHighScore directly. The loop tests run the same
 * checks for stages 1 to 3. They read each stage's loop ends and restarts from the canvas arrays,
 * and its block of GameCanvas.spawnTable from Play.START, so the entry for an index is
 * spawnTable[START[s - 1] + spawnIndex].
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules under jobs 7 and 8: boss loops, boss deaths, the phase count, the high scores. */
public class StageEndRulesTest {

    /**
     * Spawn index of each stage's mid-boss, stage 1's 60 as in StageEndJobsTest; FINAL holds the
     * final bosses' indices.
     */
    private static final int[] MID = {60, 61, 59};
    private static final int[] FINAL = {139, 139, 144};

    @Test
    public void bossLoopsRewindTheClockAndTheSpawnIndexToJustAfterTheBoss() throws Exception {
        GameCanvas c = EmulatorSupport.canvas();
        for (int s = 1; s <= 3; s++) {
            int k = Play.START[s - 1];
            c.currentStage = s;
            c.bossLoop = true;
            // At the loop's end clock nothing changes; only one frame past it does the clock
            // rewind and the spawn index go to the entry just after the boss, for example 61 on
            // stage 1.
            c.levelClock = c.bossLoopEnd[s - 1];
            Play.call(c, "advancePhase");
            assertEquals(c.bossLoopEnd[s - 1], c.levelClock);
            c.levelClock++;
            Play.call(c, "advancePhase");
            assertEquals(c.bossLoopRestart[s - 1], c.levelClock);
            assertEquals(MID[s - 1] + 1, c.spawnIndex);
            // the next entry's time is one the rewound clock reaches again
            assertTrue(GameCanvas.spawnTable[k + c.spawnIndex] > c.levelClock);

            c.bossLoop = false;
            c.finalLoop = true;
            // The cast is needed because levelClock is a short; one past the end again triggers
            // the rewind.
            c.levelClock = (short) (c.finalLoopEnd[s - 1] + 1);
            Play.call(c, "advancePhase");
            assertEquals(c.finalLoopRestart[s - 1], c.levelClock);
            assertEquals(FINAL[s - 1] + 1, c.spawnIndex);
            assertTrue(GameCanvas.spawnTable[k + c.spawnIndex] > c.levelClock);
            c.finalLoop = false;
        }
    }

    @Test
    public void aMidBossDeathClearsTheFieldAndMovesTheLevelPastItsLoop() throws Exception {
        GameCanvas c = EmulatorSupport.canvas();
        c.loadSounds();
        // Mid-boss types of stages 1 to 3; 5 matches the type StageEndJobsTest sees at stage 1.
        int[] types = {5, 15, 26};
        for (int s = 1; s <= 3; s++) {
            c.currentStage = s;
            c.killCount = 0;
            c.bossLoop = true;
            // A boss with 0 hp in slot 0, one ordinary enemy in slot 1 and a live bullet in slot
            // 3.
            c.enemies[0].spawn(60, 20);
            c.enemies[0].type = types[s - 1];
            c.enemies[0].special = true;
            c.enemies[0].health = 0;
            c.enemies[1].spawn(30, 40);
            c.bullets[3].active = true;
            c.targetIndex = 0;
            Play.call(c, "killEnemy");
            // the other enemies die with it and count; the bullets go
            assertEquals(2, c.killCount);
            assertTrue(c.enemies[1].dying);
            assertFalse(c.bullets[3].active || c.bossLoop || c.levelCleared);
            // the spawn index jumps past the loop, to an entry the clock has yet to reach
            assertTrue(c.spawnIndex > MID[s - 1] + 1);
            assertTrue(GameCanvas.spawnTable[Play.START[s - 1] + c.spawnIndex] > c.levelClock);
        }
    }

    @Test
    public void eachSaveRaisesItsModesPhaseCountByOneUpToThree() {
        GameCanvas c = EmulatorSupport.canvas();
        c.loadProgress(1);
        // The three saves to record 4 take settings[0] from 1 to 2, then 3, then still 3. The
        // saves to 5 and 6 raise settings[3] from 1 to 2 between them.
        assertArrayEquals(new byte[] {1, 1, 0, 1}, c.settings);
        c.saveProgress(4);
        assertEquals(2, c.settings[0]);
        c.saveProgress(4);
        c.saveProgress(4);
        c.saveProgress(5);
        c.saveProgress(6);
        assertArrayEquals(new byte[] {3, 1, 0, 2}, c.settings);
    }

    @Test
    public void aHighScoreGoesBelowEqualScoresAndPushesOutTheLast() {
        GameCanvas c = EmulatorSupport.canvas();
        // Trace: 40 goes below the old 40, giving 50, 40, 40, 30, 20; 5 is below all and is
        // dropped; 60 goes on top, pushing out 20; 35 goes below the 40s, pushing out 30.
        c.highScores = new int[] {50, 40, 30, 20, 10};
        for (int score : new int[] {40, 5, 60, 35}) {
            c.player.score = score;
            c.insertHighScore();
        }
        assertArrayEquals(new int[] {60, 50, 40, 40, 35}, c.highScores);
    }
}
