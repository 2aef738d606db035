import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The act 3 boss: once its hits are used up it is defeated for good, and the capsule past it ends the act. */
public class PlatformBossTest
{
    @Test
    public void bossDefeatedThenCapsule() throws Exception
    {
        Platform.toLevel();
        // resetEntities ends an act as the goal sign does; each pass waits for the next act to
        // play past its 30-frame title card, so two passes reach act 3, levelIndex 2.
        for (int act = 1; act <= 2; act++)
        {
            final int a = act;
            Platform.c.resetEntities();
            assertTrue(Platform.waitFor(() -> Platform.c.levelIndex == a && Platform.c.state == 2 && Platform.num("panelCounter") >= 30, 30000));
        }
        GameCanvas2.state2[0] = 10700 << 8; // the player placed at the boss arena at x 10752
        GameCanvas2.state2[1] = 900 << 8;
        Platform.hold(-4, 1500);
        assertTrue("the boss comes", Platform.waitFor(() -> Platform.c.bossEntering, 5000));
        Platform.c.attackPhase = 100; // what its last hit sets
        assertTrue("defeated", Platform.waitFor(() -> Platform.c.attackPhase == 107, 20000));
        // Jumps right toward the capsule; all the while the boss must stay defeated and not enter
        // again.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !Platform.c.goalReached;)
        {
            Platform.jumpRight(600);
        }
        assertTrue("not started over", Platform.c.attackPhase == 107 && !Platform.c.bossEntering);
        assertTrue("the capsule ends the act", Platform.waitFor(() -> Platform.c.tallying, 15000));
    }
}
