import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing act 1: run with the keys, jump, and land on the ground again. */
public class PlatformLevelTest
{
    @Test
    public void runAndJump() throws Exception
    {
        Platform.toLevel();
        assertEquals(0, Platform.c.moveMode);
        int x = GameCanvas2.getPlayerX();
        Platform.hold(-4, 800);
        assertTrue("runs right", GameCanvas2.getPlayerX() > x + 20);
        Thread.sleep(500);
        int ground = GameCanvas2.getPlayerY();
        Platform.c.keyPressed(-1);
        Thread.sleep(150);
        int top = GameCanvas2.getPlayerY();
        Platform.c.keyReleased(-1);
        assertTrue("jumps", top < ground - 8);
        Platform.waitFor(() -> Math.abs(GameCanvas2.getPlayerY() - ground) <= 2, 3000);
        assertEquals("lands", ground, GameCanvas2.getPlayerY(), 2);
    }
}
