/*
 * Starts the MIDlet from a JAD that names a demo URL and checks that it was read. It then opens
 * the menu from the title, where the current entry is texts[2], and confirms it. The test passes
 * once the emulator's current MIDlet is no longer a PlatformMIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu entry that opens the JAD's ms-demoUrl, then exits. */
public class PlatformDemoUrlTest
{
    @Test
    public void demoEntryOpensTheJadUrlAndExits() throws Exception
    {
        Platform.start("003_part/src/test/resources/demo.jad");
        assertEquals("http://www.example.com/demo", PlatformMIDlet.linkUrl);
        // The title's animation must reach frame 12 before the '5' key is sent.
        Platform.waitFor(() -> Platform.c.screenState == 3 && Platform.num("animFrame3") >= 12, 30000);
        Platform.key('5');
        Platform.waitFor(() -> Platform.c.screenState == 4, 2000);
        assertEquals(Platform.c.texts[2], Platform.c.currentText);
        Platform.key(-5);
        assertTrue("the MIDlet ends after the request",
                Platform.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof PlatformMIDlet), 2000));
    }
}
