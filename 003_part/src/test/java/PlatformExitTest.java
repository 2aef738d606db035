/*
 * Runs the title's exit confirmation twice. The first time, -5 takes the answer already selected,
 * No, and returns to the title. The second time, -1 moves to Yes before -5, and the test expects
 * the emulator's current MIDlet to stop being a PlatformMIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit from the title with its confirmation: No goes back, Yes ends the MIDlet. */
public class PlatformExitTest
{
    @Test
    public void exitWithConfirmation() throws Exception
    {
        Platform.start(null);
        Platform.waitFor(() -> Platform.c.screenState == 3 && Platform.num("animFrame3") >= 12, 30000);
        Platform.key(-7);
        assertTrue("confirmation", Platform.waitFor(() -> Platform.c.screenState == 14, 2000));
        assertEquals("its question", "Quit?", Platform.c.texts[87]);
        assertTrue("F2 goes back", Platform.waitFor(() -> "Return".equals(Platform.c.messages[1]), 2000));
        Platform.key(-5);
        assertTrue("No goes back to the title", Platform.waitFor(() -> Platform.c.screenState == 3, 2000));
        Platform.key(-7);
        // Moves the choice from No to Yes, so the same -5 now ends the MIDlet.
        Platform.key(-1);
        Platform.key(-5);
        assertTrue("Yes ends the MIDlet",
                Platform.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof PlatformMIDlet), 2000));
    }
}
