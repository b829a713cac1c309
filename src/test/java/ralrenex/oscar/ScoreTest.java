/*
 * Tests Serializer's high-score table using a temporary file set as HIGH_SCORE_FILE and filled
 * afresh by initHighScores. updateScores returns whether a time entered a level's five, and times
 * reads one level's row back in order.
 */
package ralrenex.oscar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import java.io.File;

/**
 * The high score table: the five best times of each level, fastest first.
 */
public class ScoreTest {

    @Test
    public void aTimeTakesItsRankAndPushesTheSlowestOutWhileASlowerOneChangesNothing()
            throws Exception {
        File file = File.createTempFile("scores", ".JSON");
        file.deleteOnExit();
        Serializer.HIGH_SCORE_FILE = new FileHandle(file);
        Serializer.initHighScores();
        // Five times given out of order fill all five places of level 2.
        for (double time : new double[] { 5000, 3000, 8000, 7000, 6000 }) {
            assertTrue(Serializer.updateScores(2, time));
        }
        // With 3000 to 8000 held, 9000 is slower than all; 4000 then goes in second and pushes out
        // 8000.
        assertFalse("slower than all five", Serializer.updateScores(2, 9000));
        assertTrue(Serializer.updateScores(2, 4000));
        // getNumLevels is one past the last index, so it is refused.
        assertFalse("no such level", Serializer.updateScores(MenuScreen.getNumLevels(), 1));

        assertArrayEquals(new double[] { 3000, 4000, 5000, 6000, 7000 }, times(2), 0);
        // Level 1 is untouched and keeps the 99999999 that initHighScores puts in each place.
        assertArrayEquals(new double[] { 99999999, 99999999, 99999999, 99999999, 99999999 }, times(1), 0);
    }

    private static double[] times(int level) {
        Serializer.Score[] scores = Serializer.scoreToArray()[level];
        double[] times = new double[scores.length];
        for (int i = 0; i < scores.length; i++) {
            times[i] = scores[i].time;
        }
        return times;
    }
}
