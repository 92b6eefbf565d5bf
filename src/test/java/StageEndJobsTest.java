/*
 * Plays stage 1's end on the running game: after EmulatorSupport.start and Play.newGame, each
 * Play.held block sets the clock, the spawn index or the player, then waitFor polls until the game
 * thread shows the expected result. The steps run in order, because each relies on the state the
 * last one left: mid-boss, final boss intro and fight, flight out, results, save and stage 2 load,
 * then the soft keys into stage 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the bosses, the flight out, the results screen, the save and the next stage. */
public class StageEndJobsTest {

    @Test
    public void bossesEndStageOneAndTheResultsOpenStageTwo() throws Exception {
        GameCanvas c = EmulatorSupport.start();
        Play.newGame(c, 0);

        // the mid-boss comes at its time (entry 60, clock 670) with the boss bar at the top
        Play.held(c, () -> { c.spawnIndex = 60; c.levelClock = 669; });
        // The bar is read off the screen image as well as the flag: the pixel at (26, 14) must
        // have the bar's colour.
        EmulatorSupport.waitFor("the boss bar", () -> c.bossLoop && (EmulatorSupport.screen().getRGB(26, 14) & 0xffffff) == 0xfff000);
        assertEquals(5, c.enemies[c.bossIndex].type);
        // its death moves the level on
        Play.held(c, () -> Play.killBoss(c));
        assertFalse(c.bossLoop);
        // 80 lies past the mid-boss entry 60, so the level does not come back to it.
        assertEquals(80, c.spawnIndex);

        // the final boss: the intro steers the dragon to the middle, and it does not fire
        Play.held(c, () -> { c.spawnIndex = 139; c.levelClock = 1468; c.player.x = 20; c.player.y = 60; });
        // The held step left the clock one frame short of entry 139 and the dragon far from the
        // middle at (20, 60), so the steering shows.
        EmulatorSupport.waitFor("the intro without shots", () -> {
            for (int i = 0; i < 20; i++) {
                // Only the first 20 shot slots are checked.
                if (c.shots[i].active) {
                    return false;
                }
            }
            return c.bossIntro;
        });
        Play.held(c, () -> c.levelClock = 1568);
        EmulatorSupport.waitFor("the boss after the intro", () -> c.finalLoop && !c.bossIntro);
        assertEquals(6, c.enemies[c.bossIndex].type);
        // The steering must end within 4 pixels of (64, 106).
        assertTrue(Math.abs(c.player.x - 64) < 4 && Math.abs(c.player.y - 106) < 4);

        // its death: PHASE FERTIG, the dragon flies up and out, the results (screen 4)
        Play.held(c, () -> {
            Play.killBoss(c);
            c.killCount = 3;
            c.spawnedCount = 4;
            c.player.health = 9;
            c.player.score = 1000;
            c.player.kind = 4;
            c.exitTicks = 95;
        });
        assertTrue(c.levelCleared);
        EmulatorSupport.waitFor("the flight out", () -> c.flyingOut);
        int startY = c.player.y;
        EmulatorSupport.waitFor("the dragon gone up", () -> c.player.y < startY - 40);
        EmulatorSupport.waitFor("the tally", () -> c.screenState == 4 && c.levelClock > 0);
        // 3 of 4 killed: 75 %, 75 * 100 points, (9 + 1) * 200 for health, then the total
        assertArrayEquals(new int[] {75, 7500, 2000, 1000, 10500},
                new int[] {c.killPercent, c.killBonus, c.lifeBonus, c.baseScore, c.player.score});
        // saved to stage 2's easy slot 3 (record 4), and the phase count rises to 2
        assertEquals(2, c.settings[0]);
        assertEquals(4, Play.recordInt(4, 0));
        assertEquals(9, Play.recordInt(4, 36));
        // the next stage's images and move data are loaded
        assertEquals(2, c.currentStage);
        assertTrue(c.stage2Loaded);
        // 155 rows is the size of the stage 2 move data.
        assertEquals(155, GameCanvas.levelData.length);

        // the lines come one by one; the left soft key shows all, a second press goes on
        EmulatorSupport.waitFor("the second line", () -> c.resultLines == 2);
        // The left label reads Überspringen (skip) while the lines come. Key code -6 is
        // FullCanvas.KEY_SOFTKEY1.
        assertEquals("\u00dcberspringen", c.leftLabel);
        Play.press(-6, "all lines", () -> c.resultLines > 10);
        // Once every line shows, the label reads Nächste Phase (next phase) and the same key
        // starts stage 2.
        assertEquals("N\u00e4chste Phase", c.leftLabel);
        Play.press(-6, "stage 2", () -> c.screenState == 3);
        EmulatorSupport.waitFor("its play", () -> c.levelClock > 3);
        assertEquals(2, c.currentStage);
    }
}
