package RF08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RF08StartTest {
    @Test
    public void tryShowsLoadingSplashAndTitleThenTheMainMenuWhoseStartNeedsAPlayLeft() throws Exception {
        RF08Run.tryGame(false); // sound off at the launcher's question
        List<Integer> modes = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 30000;
        // Polled every 2 ms so short modes are not missed. Only changes are recorded, and it stops
        // at the title (8).
        while (System.currentTimeMillis() < end) {
            int m = RF08Run.num("mode");
            if (modes.isEmpty() || modes.get(modes.size() - 1) != m) {
                modes.add(m);
            }
            if (m == 8) {
                break;
            }
            Thread.sleep(2);
        }
        // loading with its progress bar (1), the start screen's loader (5), splash (11), music (9), title (8)
        assertEquals("[1, 5, 11, 9, 8]", modes.toString());
        assertEquals(0, RF08Run.num("hasItemX")); // the music flag follows the launcher's "off"
        Thread.sleep(500);
        RF08Run.key(RF08Run.FIRE); // any key on the title
        RF08Run.waitFor("screenId", 101, 5000);
        assertEquals(2, RF08Run.num("mode"));
        // The game's texts are loaded by the time the menu shows.
        assertTrue(((String[]) RF08Run.get("texts")).length > 400);
        assertEquals(3, RF08Run.num("bonusCount")); // the launcher's plays, read at start

        // Only the module's copy is cleared; the launcher's count must still read 3 afterwards.
        RF08Run.set("bonusCount", 0); // as if none were left
        RF08Run.menuRow(1); // start game: with no plays the module ends
        jukebox.LauncherRun.waitState(12, 5000); // in the launcher's buy screen
        // The module has stopped once the launcher shows its buy screen (12).
        assertEquals(0, RF08Run.num("active"));
        assertEquals(3, RF08Run.plays());
    }
}
