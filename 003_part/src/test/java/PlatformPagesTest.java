import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help pages, high scores, the about pages with the version; the right soft key goes back to the menu. */
public class PlatformPagesTest
{
    @Test
    public void helpScoresAbout() throws Exception
    {
        Platform.toMenu("003_part/src/test/resources/demo.jad");
        Platform.choose(4);
        assertTrue("help", Platform.waitFor(() -> Platform.c.screenState == 10, 2000));
        Platform.key(-4);
        assertEquals("next help page", 1, Platform.num("bgGreen"));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        Platform.choose(1);
        assertTrue("high scores", Platform.waitFor(() -> Platform.c.screenState == 5, 2000));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        Platform.choose(2);
        assertTrue("about", Platform.waitFor(() -> Platform.c.screenState == 12, 2000));
        assertTrue("the JAD's MIDlet-Version",
                Platform.waitFor(() -> ((String[]) Platform.get("altTexts"))[55].endsWith(" 1.0.0"), 2000));
        Platform.key(-4);
        assertEquals("next about page", 1, Platform.num("bgGreen"));
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
    }
}
