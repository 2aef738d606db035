import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rings are counted once each, and a new game starts with three lives. */
public class PlatformRingsTest
{
    @Test
    public void eachRingCountsOnce() throws Exception
    {
        Platform.toLevel();
        assertEquals("lives", 3, Platform.c.attemptsLeft);
        // Stops past x 525, before reaching the box at 560.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && GameCanvas2.getPlayerX() < 525; )
        {
            Platform.hold(-4, 300); // along the row of rings at x 320-536, up to the box at 560
        }
        // Gives the last pickups time to be counted.
        Thread.sleep(1500);
        int rings = Platform.c.countdown;
        assertEquals("the first row of rings", 10, rings);
        // A second later the count must be unchanged, so no ring counts twice.
        Thread.sleep(1000);
        assertEquals("collected rings do not come back", rings, Platform.c.countdown);
        assertEquals(3, Platform.c.attemptsLeft);
    }
}
