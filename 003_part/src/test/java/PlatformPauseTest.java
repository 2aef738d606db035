import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pause and resume: the canvas hidden pauses the game, and it goes on from the same place after. */
public class PlatformPauseTest
{
    @Test
    public void hiddenPausesAndResumeGoesOn() throws Exception
    {
        Platform.toLevel();
        assertEquals(2, Platform.c.state);
        Platform.c.hideNotify();
        Platform.c.showNotify();
        int x = GameCanvas2.getPlayerX();
        Platform.hold(-4, 500);
        assertEquals("paused", 10, Platform.c.state);
        assertEquals("no move while paused", x, GameCanvas2.getPlayerX());
        Platform.key(-5);
        assertTrue("resumed", Platform.waitFor(() -> Platform.c.state == 2, 2000));
        Platform.hold(-4, 500);
        assertTrue("moves again", GameCanvas2.getPlayerX() > x);
    }
}
