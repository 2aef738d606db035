package RF08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08PauseTest {
    @Test
    public void hidingTheMatchOpensTheMatchMenuWithTheClockHeldAndResumeGoesOn() throws Exception {
        RF08Run.toMenu(false);
        RF08Run.toPlay();
        Thread.sleep(500);

        Object canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        LauncherRun.call(canvas, "hideNotify"); // the MIDlet is paused or another screen comes up
        assertEquals(1, RF08Run.num("paused2"));
        assertEquals(2, RF08Run.num("mode"));
        assertEquals(3, RF08Run.num("screenId")); // the in-match menu
        // The clock is read right after hiding, as the menu holds it.
        long held = (Long) RF08Run.get("lastEventTime");
        Thread.sleep(500);
        LauncherRun.call(canvas, "showNotify");
        Thread.sleep(500);
        assertEquals(3, RF08Run.num("screenId"));
        // showNotify leaves the in-match menu up, and the clock stays held.
        assertEquals(held, RF08Run.get("lastEventTime")); // the clock is not updated in the menu
        RF08Run.key(RF08Run.DOWN);
        assertEquals(1, RF08Run.num("cursor"));
        RF08Run.key(RF08Run.FIRE); // resume
        RF08Run.waitFor("mode", 4, 2000);
        Thread.sleep(500);
        assertEquals(0, RF08Run.num("game.GameState", "state"));
        long now = (Long) RF08Run.get("lastEventTime");
        // Since the clock is real time, the half second spent in the menu is also taken off after
        // resume.
        assertTrue(now < held && now > 0); // the demo clock is real time: the time in the menu counts too
        Thread.sleep(500);
        assertTrue((Long) RF08Run.get("lastEventTime") < now); // and it goes on
    }
}
