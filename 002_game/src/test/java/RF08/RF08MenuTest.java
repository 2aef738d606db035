package RF08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08MenuTest {
    @Test
    public void menuRowsOpenHelpAndOptionsAndTheBuyRowOpensTheFullVersionUrlThroughTheLauncher() throws Exception {
        RF08Run.toMenu(true);
        RF08Run.menuRow(5); // help
        RF08Run.waitFor("screenId", 119, 3000);
        // the page's lines as the help box wraps them: a '-' title first, and a last '-' line that gets the JAD's version
        String help = (String) RF08Run.call("game.GameCanvas", "fitText", new Class<?>[] { String.class, int.class, int.class },
                ((String[]) RF08Run.get("texts"))[252], 17, 223);
        assertTrue(help, help.startsWith("-Help^") && help.endsWith("^-Version"));
        RF08Run.key(RF08Run.RIGHT_SOFT);
        RF08Run.waitFor("screenId", 101, 3000);
        RF08Run.menuRow(4); // options
        RF08Run.waitFor("screenId", 120, 3000);
        RF08Run.key(RF08Run.RIGHT_SOFT);
        RF08Run.waitFor("screenId", 101, 3000);
        assertEquals(4, RF08Run.num("cursor")); // back on the options row
        RF08Run.menuRow(6); // exit asks first
        RF08Run.waitFor("screenId", 124, 3000);
        assertEquals(1, RF08Run.num("cursor")); // on "no"
        RF08Run.key(RF08Run.FIRE);
        RF08Run.waitFor("screenId", 101, 3000);
        RF08Run.set("scrollOffset", 1); // as the match menu leaves it, left from its last row
        RF08Run.key(RF08Run.UP);
        assertEquals(5, RF08Run.num("cursor")); // the list, scrolled to its end, still draws: keys go on
        RF08Run.key(RF08Run.UP);
        RF08Run.key(RF08Run.UP);
        RF08Run.key(RF08Run.FIRE); // a full-version row (locked) does nothing in the trial
        Thread.sleep(300);
        assertEquals(101, RF08Run.num("screenId"));
        assertEquals(3, RF08Run.num("cursor"));

        RF08Run.menuRow(0); // buy
        // It polls up to 150 times at 20 ms, about 3 s, while the module closes.
        for (int i = 0; i < 150 && LauncherRun.get("RF08.OptionStore", "canvas") != null; i++) {
            Thread.sleep(20); // the module's loop ends and closes through OptionStore
        }
        assertEquals("http://www.example.com/buy/rf08", LauncherRun.get("jukebox.Game", "platformUrl"));
        assertEquals(true, LauncherRun.get("jukebox.Game", "urlOpened"));
        // The plays count stays at 3, so opening the buy page uses no play.
        assertEquals(3, RF08Run.plays()); // no play used
        assertNull(LauncherRun.get("RF08.OptionStore", "canvas"));
    }
}
