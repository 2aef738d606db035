/*
 * Steps through the front screens by screenState: splash (0), title (3), then main menu (4).
 * Moving with -4 and -3 changes currentText, and the soft-key labels are read from messages. -5 on
 * Play opens the question at screen 28, and -7 backs out one screen at a time: from the question
 * to the menu, and from the menu to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Splash and licence screens, the title, the main menu with its keys and soft keys, the question before play. */
public class PlatformMenuTest
{
    @Test
    public void splashTitleMenu() throws Exception
    {
        Platform.start(null);
        assertTrue("splash", Platform.waitFor(() -> Platform.c.screenState == 0, 3000));
        assertTrue("licence screens then title", Platform.waitFor(() -> Platform.c.screenState == 3, 30000));
        Platform.waitFor(() -> Platform.num("animFrame3") >= 12, 3000);
        Platform.key('5');
        assertTrue("main menu", Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        assertEquals("Get the full game", Platform.c.currentText);
        Platform.key(-4);
        assertEquals("Play", Platform.c.currentText);
        Platform.key(-5);
        assertTrue("play asks first", Platform.waitFor(() -> Platform.c.screenState == 28, 2000));
        // Looks for the question's text in white across the full width, from the top down to delay
        // + 40 pixels.
        assertTrue("its text shows", Platform.waitFor(() -> Platform.shows(0xFFFFFF, 0, 0, GameCanvas2.screenWidth, Platform.c.delay + 40), 2000));
        assertEquals("F1 starts play", "Start", Platform.c.messages[0]);
        assertEquals("F2 goes back", "Return", Platform.c.messages[1]);
        Platform.key(-7);
        assertTrue("back to the menu", Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        // Back on the menu, the colour 0x02025C must no longer appear anywhere on the canvas.
        assertTrue("which covers it", Platform.waitFor(
                () -> !Platform.shows(0x02025C, 0, 0, GameCanvas2.screenWidth, GameCanvas2.canvasHeight), 2000));
        assertEquals("Play", Platform.c.currentText);
        // Two presses of -3 move from Play to About.
        Platform.key(-3);
        Platform.key(-3);
        assertEquals("About", Platform.c.currentText);
        assertEquals("F2 goes back", "Return", Platform.c.messages[1]);
        Platform.key(-7);
        assertTrue("back to the title", Platform.waitFor(() -> Platform.c.screenState == 3, 2000));
    }
}
