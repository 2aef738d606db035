/*
 * Fire opens the first game's pages, and LEFT brings stateStep to 2. Fire on that page stores the
 * more link in Game.platformUrl and sets urlOpened.
 */
package jukebox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherMoreLinkTest {
    @Test
    public void fireOnTheMorePageOpensTheUrlNamedByText63() throws Exception {
        LauncherRun.toList(false);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.LEFT);
        assertEquals(2, LauncherRun.num("stateStep"));
        LauncherRun.press(LauncherRun.FIRE);
        assertEquals("http://www.example.com/more", LauncherRun.get("jukebox.Game", "platformUrl"));
        assertEquals(true, LauncherRun.get("jukebox.Game", "urlOpened"));
    }
}
