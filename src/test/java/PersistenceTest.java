/*
 * Inserts two scores into one canvas's table, saves it, and loads it into a second canvas. The
 * table comes back highest first, with zeros in the unused places.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 17: high scores saved to the record store "dragon1" are read back by a new canvas. */
public class PersistenceTest {

    @Test
    public void highScoresSurviveANewCanvas() {
        GameCanvas first = EmulatorSupport.canvas();
        first.loadProgress(1);
        first.player.score = 300;
        first.insertHighScore();
        first.player.score = 500;
        first.insertHighScore();
        first.saveProgress(1);

        GameCanvas second = EmulatorSupport.canvas();
        second.loadProgress(1);
        assertArrayEquals(new int[] {500, 300, 0, 0, 0}, second.highScores);
    }
}
