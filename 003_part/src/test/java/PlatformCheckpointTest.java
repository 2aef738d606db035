import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A checkpoint passed is where the player starts again after losing a life. */
public class PlatformCheckpointTest
{
    @Test
    public void respawnAtCheckpoint() throws Exception
    {
        Platform.toLevel();
        // Run and jump over what is in the way; walk onto the checkpoint near x 2000 (a slow machine takes longer).
        for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end && Platform.c.combo == 0;)
        {
            // Past 1850 it only walks, right up to 2050 and left beyond it, so it lands on the
            // checkpoint instead of jumping past.
            if (GameCanvas2.getPlayerX() > 1850)
            {
                Platform.hold(GameCanvas2.getPlayerX() > 2050 ? -3 : -4, 300);
                continue;
            }
            // Right held, a jump with -1 after 700 ms, both released 400 ms later.
            Platform.c.keyPressed(-4);
            Thread.sleep(700);
            Platform.c.keyPressed(-1);
            Thread.sleep(400);
            Platform.c.keyReleased(-1);
            Platform.c.keyReleased(-4);
        }
        int checkpointX = Platform.c.combo;
        assertTrue("checkpoint passed", checkpointX > 0);
        Platform.c.die();
        assertTrue(Platform.waitFor(() -> Platform.c.state == 4, 8000));
        assertTrue(Platform.waitFor(() -> Platform.c.state == 2, 8000));
        // The respawn x must equal exactly the checkpoint x kept in combo.
        assertEquals("starts at the checkpoint", checkpointX, GameCanvas2.getPlayerX());
    }
}
