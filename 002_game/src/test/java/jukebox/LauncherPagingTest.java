/*
 * The game list cursor stops at its last row: three DOWN presses leave it at 2. A game's pages
 * wrap both ways. RIGHT goes from step 2 to 0, and LEFT goes from 0 back to 2, with screenState
 * staying 5.
 */
package jukebox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherPagingTest {
    @Test
    public void listMovesWithoutWrapAndPagesWrap() throws Exception {
        LauncherRun.toList(false);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.DOWN);
        assertEquals(2, LauncherRun.num("cursor"));
        LauncherRun.press(LauncherRun.UP);
        assertEquals(1, LauncherRun.num("cursor"));
        LauncherRun.press(LauncherRun.FIRE);
        assertEquals(5, LauncherRun.num("screenState"));
        assertEquals(1, LauncherRun.num("stateStep"));
        LauncherRun.press(LauncherRun.RIGHT);
        assertEquals(2, LauncherRun.num("stateStep"));
        LauncherRun.press(LauncherRun.RIGHT);
        assertEquals(0, LauncherRun.num("stateStep"));
        LauncherRun.press(LauncherRun.LEFT);
        assertEquals(2, LauncherRun.num("stateStep"));
        assertEquals(5, LauncherRun.num("screenState"));
    }
}
