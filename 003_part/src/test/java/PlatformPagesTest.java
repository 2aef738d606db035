/*
 * Visits three menu pages in turn: help (choose(4), screen 10), high scores (choose(1), screen 5)
 * and about (choose(2), screen 12), checking that each draws white text from its first row. On a
 * page, -4 turns to the next page, as menuCursor shows, and -7 returns to the menu (screen 4). The
 * high-score page also runs the clear question: '#' opens screen 6, -1 moves to Yes, -5 clears to
 * screen 7, and a second -5 returns to the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help pages, high scores (and clearing them), the about pages with the version, each from its first row; the right soft key goes back to the menu. */
public class PlatformPagesTest
{
    @Test
    public void helpScoresAbout() throws Exception
    {
        Platform.toMenu("003_part/src/test/resources/demo.jad");
        Platform.choose(4);
        assertTrue("help", Platform.waitFor(() -> Platform.c.screenState == 10, 2000));
        int top = GameCanvas2.offsetY + 42; // where the help text and the table's rows start
        int w = GameCanvas2.screenWidth;
        assertTrue("help page 1's text", Platform.waitFor(() -> Platform.shows(0xFFFFFF, 0, top + 2, w, 8), 2000));
        Platform.key(-4);
        assertEquals("next help page", 1, Platform.num("menuCursor"));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        Platform.choose(1);
        assertTrue("high scores", Platform.waitFor(() -> Platform.c.screenState == 5, 2000));
        // The fifth row sits four default-font heights below the first, so white text there shows
        // that five rows are drawn from rank 1.
        int row5 = top + 4 * javax.microedition.lcdui.Font.getDefaultFont().getHeight();
        assertTrue("from rank 1, five rows", Platform.waitFor(() -> Platform.shows(0xFFFFFF, 0, row5 + 2, w, 8), 2000));
        Platform.key(35); // '#' asks whether to clear the table
        assertTrue("reset question", Platform.waitFor(() -> Platform.c.screenState == 6, 2000));
        assertEquals("its title", "Clear the high scores?", Platform.c.texts[23]);
        Platform.key(-1); // from No to Yes
        Platform.key(-5);
        assertTrue("cleared", Platform.waitFor(() -> Platform.c.screenState == 7, 2000));
        assertEquals("Scores cleared", Platform.c.texts[28]);
        assertEquals("the best score", 0, ((int[]) Platform.get("scoreValues"))[0]);
        Platform.key(-5);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 5, 2000));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        Platform.choose(2);
        assertTrue("about", Platform.waitFor(() -> Platform.c.screenState == 12, 2000));
        int line5 = GameCanvas2.bandHeight + 5 + 4 * (GameCanvas2.fontHeight + 2);
        assertTrue("from its first line, five lines", Platform.waitFor(() -> Platform.shows(0xFFFFFF, 0, line5 + 2, w, 8), 2000));
        // altTexts[55] holds the version text built from the JAD passed to toMenu, so it ends with
        // that JAD's MIDlet-Version.
        assertTrue("the JAD's MIDlet-Version",
                Platform.waitFor(() -> ((String[]) Platform.get("altTexts"))[55].endsWith(" 1.0.0"), 2000));
        Platform.key(-4);
        assertEquals("next about page", 1, Platform.num("menuCursor"));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
    }
}
