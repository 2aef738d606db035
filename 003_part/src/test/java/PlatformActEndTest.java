import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end of an act: the result panels and the tally, then the next act's title card and play. */
public class PlatformActEndTest
{
    @Test
    public void tallyThenNextAct() throws Exception
    {
        Platform.toLevel();
        Platform.c.resetEntities(); // what the goal sign and the boss capsule call
        assertTrue("tally", Platform.waitFor(() -> Platform.c.tallying, 5000));
        assertTrue("next act", Platform.waitFor(() -> Platform.c.state == 4, 15000));
        assertEquals("act 2", 1, Platform.c.difficulty);
        assertEquals(1, Platform.c.levelIndex);
        assertTrue("time bonus counted into the score", Platform.num("elapsed") >= 1000);
        assertTrue("plays on", Platform.waitFor(() -> Platform.c.state == 2, 8000));
    }
}
