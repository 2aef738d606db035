/*
 * Starts the emulator headless on PlatformMIDlet, then checks that the canvas's frameIndex keeps
 * rising over a second and that state is 1 after that time.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The suite's platform-game MIDlet starts and its canvas thread runs the game loop. */
public class PlatformStartTest
{
    /**
     * Polls the MIDlet's private static display field every 100 ms, up to 100 times (about ten
     * seconds), until the current displayable is a GameCanvas2; otherwise it fails with "no
     * canvas".
     */
    static GameCanvas2 startCanvas() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "PlatformMIDlet"});
        Field f = PlatformMIDlet.class.getDeclaredField("display");
        f.setAccessible(true);
        for (int i = 0; i < 100; i++)
        {
            Display d = (Display) f.get(null);
            if (d != null && d.getCurrent() instanceof GameCanvas2)
            {
                return (GameCanvas2) d.getCurrent();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no canvas");
    }

    @Test
    public void canvasRuns() throws Exception
    {
        GameCanvas2 canvas = startCanvas();
        Thread.sleep(1500);
        int frames = canvas.frameIndex;
        Thread.sleep(1000);
        assertTrue("game loop stopped at frame " + frames, canvas.frameIndex > frames);
        assertTrue("state " + canvas.state, canvas.state == 1);
    }
}
