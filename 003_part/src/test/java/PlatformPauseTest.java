/*
 * Pauses a running act in three ways: hideNotify then showNotify, the MIDlet's pauseApp, and the
 * -7 soft key. The first two are each resumed with -5. While paused (state 10), holding -4 for 500
 * ms must leave the player's x unchanged; after resuming, the same hold must move it right.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pause and resume: the canvas hidden, the MIDlet paused or the Pause soft key pause the game; it goes on after. */
public class PlatformPauseTest
{
    @Test
    public void hiddenPausesAndResumeGoesOn() throws Exception
    {
        Platform.toLevel();
        assertEquals(2, Platform.c.state);
        // Showing the canvas again straight away does not resume play; state stays at 10 until -5
        // is pressed.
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
        ((PlatformMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertEquals("the MIDlet paused pauses the game", 10, Platform.c.state);
        Platform.key(-5);
        assertTrue(Platform.waitFor(() -> Platform.c.state == 2, 2000));
        Platform.key(-7);
        assertEquals("the Pause soft key", 10, Platform.c.state);
    }
}
