import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemies and items in act 1: the crab takes the rings and leaves the life; the box near x 1560 holds a life. */
public class PlatformItemsTest
{
    @Test
    public void enemyTakesRingsBoxGivesALife() throws Exception
    {
        Platform.toLevel();
        GameCanvas2.state2[0] = 600 << 8; // the crab near x 1100 comes into view on the way right
        Platform.c.countdown = 10;
        // Runs right until the crab's hit has scattered every ring, or 20 s pass.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && Platform.c.countdown > 0; )
        {
            Platform.hold(-4, 150);
        }
        assertEquals("the rings scatter", 0, Platform.c.countdown);
        // A hit with rings held costs the rings, not a life.
        assertEquals("no life lost", 3, Platform.c.attemptsLeft);
        Thread.sleep(3000); // the blinking after a hit
        // From x 1300, the loop jumps right until the box near x 1560 gives its life, or 20 s
        // pass.
        GameCanvas2.state2[0] = 1300 << 8;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && Platform.c.attemptsLeft == 3; )
        {
            Platform.jumpRight(300);
        }
        assertEquals("jumping into the box gives a life", 4, Platform.c.attemptsLeft);
        assertTrue("and play goes on", Platform.c.state == 2);
    }
}
