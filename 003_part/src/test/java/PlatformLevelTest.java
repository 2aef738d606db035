import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing act 1: the rings, score and time above the view; run with the keys, jump, and land on the ground again. */
public class PlatformLevelTest
{
    @Test
    public void runAndJump() throws Exception
    {
        Platform.toLevel();
        // counter2 at 20 or more shows frames of play have passed since the card began to slide.
        assertTrue("the act's title card slides away over 30 frames of play", Platform.num("counter2") >= 20);
        assertEquals(0, Platform.c.moveMode);
        int band = (GameCanvas2.canvasHeight - GameCanvas2.viewHeight) / 2; // the band above the view holds the HUD
        int w = GameCanvas2.screenWidth;
        // The icon's colour must appear in the band's left 32 pixels.
        assertTrue("the rings' icon", Platform.waitFor(() -> Platform.shows(0xFAD200, 0, 0, 32, band), 2000));
        assertTrue("the rings and the score", Platform.shows(0xFFFFFF, 32, 0, 64, band));
        assertTrue("the time", Platform.shows(0xFFFFFF, w - 48, 0, 48, band));
        int x = GameCanvas2.getPlayerX();
        Platform.hold(-4, 800);
        assertTrue("runs right", GameCanvas2.getPlayerX() > x + 20);
        // Waits for the player to stand still on the ground before y is read.
        Thread.sleep(500);
        int ground = GameCanvas2.getPlayerY();
        Platform.c.keyPressed(-1);
        // y grows downward, so 150 ms into the jump it must be more than 8 pixels less.
        Thread.sleep(150);
        int top = GameCanvas2.getPlayerY();
        Platform.c.keyReleased(-1);
        assertTrue("jumps", top < ground - 8);
        // Within 2 pixels of the old y counts as landed.
        Platform.waitFor(() -> Math.abs(GameCanvas2.getPlayerY() - ground) <= 2, 3000);
        assertEquals("lands", ground, GameCanvas2.getPlayerY(), 2);
    }
}
