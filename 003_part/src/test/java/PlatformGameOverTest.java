/*
 * Uses direct calls and field writes to take a game through all three lives. die() costs one life,
 * a clock two seconds short of ten minutes costs another, and a last die() leaves none. Between
 * losses the test waits for the title card (state 4) and then for play (state 2) with panelCounter
 * at 30 or more, so each step starts from a running act.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Death and lives, time over, and game over leading to the end screen of this trial. */
public class PlatformGameOverTest
{
    @Test
    public void deathTimeOverGameOver() throws Exception
    {
        Platform.toLevel();
        Platform.c.die(); // what a hazard calls
        assertTrue("a life lost", Platform.waitFor(() -> Platform.c.attemptsLeft == 2, 5000));
        assertTrue("the title card again", Platform.waitFor(() -> Platform.c.state == 4, 10000));
        assertTrue("the act starts again", Platform.waitFor(() -> Platform.c.state == 2 && Platform.num("panelCounter") >= 30, 10000));
        // Setting 9:58 leaves two seconds to run before time runs out.
        Platform.c.clockMinutes = 9;
        Platform.c.clockSeconds = 58;
        assertTrue("time over", Platform.waitFor(() -> Platform.c.attemptsLeft == 1, 10000));
        assertEquals("the clock is held at 9:59", 59, Platform.c.clockSeconds);
        assertTrue(Platform.waitFor(() -> Platform.c.state == 4, 10000));
        assertTrue(Platform.waitFor(() -> Platform.c.state == 2 && Platform.num("panelCounter") >= 30, 10000));
        Platform.c.die();
        assertTrue("game over", Platform.waitFor(() -> Platform.c.attemptsLeft == 0, 5000));
        assertTrue("then the end screen", Platform.waitFor(() -> Platform.c.screenState == 15 && Platform.c.state == 1, 10000));
    }
}
