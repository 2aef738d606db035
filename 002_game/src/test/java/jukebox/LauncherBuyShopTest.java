/*
 * From the game list, two fire presses reach screen 10 with its cursor on row 0. Fire there stores
 * the buy link in Game.platformUrl and sets urlOpened.
 */
package jukebox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherBuyShopTest {
    @Test
    public void buyOpensTheGamesFullVersionUrl() throws Exception {
        LauncherRun.toList(false);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.FIRE);
        assertEquals(10, LauncherRun.num("screenState"));
        assertEquals(0, LauncherRun.num("cursor"));
        LauncherRun.press(LauncherRun.FIRE); // buy
        assertEquals("http://www.example.com/buy/mbrc", LauncherRun.get("jukebox.Game", "platformUrl"));
        assertEquals(true, LauncherRun.get("jukebox.Game", "urlOpened"));
    }
}
