import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** With 50 rings, the giant ring past the goal sign leads, after the tally, to the bonus round, then the next act. */
public class PlatformBonusTest
{
    @Test
    public void giantRingOpensTheBonusRound() throws Exception
    {
        Platform.toLevel();
        Field f = GameCanvas2.class.getDeclaredField("state2");
        f.setAccessible(true);
        ((int[]) f.get(null))[0] = 3700 << 8; // near the end of act 1
        Platform.c.countdown = 50; // the rings collected
        // Short runs right until the giant ring is entered; after 30 s the assert below reports
        // the failure.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !Platform.c.bonusRound;)
        {
            Platform.hold(-4, 150);
        }
        assertTrue("the giant ring", Platform.c.bonusRound);
        assertTrue("the bonus round after the tally", Platform.waitFor(() -> Platform.c.state == 7, 20000));
        assertEquals(1, Platform.c.collectCount);
        assertTrue("then act 2", Platform.waitFor(() -> Platform.c.state == 2 && Platform.c.levelIndex == 1, 25000));
    }
}
