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
        int[] found = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && found == null; )
        {
            Platform.jumpRight(0); // over the block near x 820
            for (int i = 0; i < Platform.c.objectMap.length; i++)
            {
                int[] o = Platform.c.objectMap[i];
                found = o[24] == 1 && o[1] == 41 ? o : found;
            }
        }
        final int[] crab = found;
        assertTrue(Platform.waitFor(() -> crab[2] - GameCanvas2.audioVolumes[0] < 150, 10000));
        // Its body, a 40 x 32 frame of set 41 centred on it in the view (centred on the canvas), shows ahead of
        // it, where its trail never reaches, and above the view's lower edge.
        int x = crab[2] - GameCanvas2.audioVolumes[0] + (GameCanvas2.canvasWidth - GameCanvas2.viewWidth) / 2;
        int y = crab[3] - GameCanvas2.audioVolumes[1] + GameCanvas2.bandHeight;
        assertTrue("the crab shows", Platform.shows(0xDC2828, crab[19] == 0 ? x - 14 : x + 10, y - 14, 4, 6));
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && Platform.c.countdown > 0; )
        {
            Platform.hold(-4, 150);
        }
        assertEquals("the rings scatter", 0, Platform.c.countdown);
        assertEquals("no life lost", 3, Platform.c.attemptsLeft);
        Thread.sleep(3000); // the blinking after a hit
        GameCanvas2.state2[0] = 1300 << 8;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && Platform.c.attemptsLeft == 3; )
        {
            Platform.jumpRight(300);
        }
        assertEquals("jumping into the box gives a life", 4, Platform.c.attemptsLeft);
        assertTrue("and play goes on", Platform.c.state == 2);
    }
}
