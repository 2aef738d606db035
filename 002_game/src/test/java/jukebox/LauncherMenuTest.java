/*
 * Walks the menu that the left soft key opens from the game list: resume, help and back, return to
 * the list from a game's pages, then exit with its no/yes question. screenState is checked after
 * each step. The exit must also stop the launcher's game thread, which is joined for up to 2
 * seconds.
 */
package jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherMenuTest {
    @Test
    public void resumeHelpBackToListAndExitWithConfirmation() throws Exception {
        LauncherRun.toList(false);
        LauncherRun.press(LauncherRun.LEFT_SOFT);
        assertEquals(6, LauncherRun.num("screenState"));
        LauncherRun.press(LauncherRun.FIRE); // resume
        assertEquals(4, LauncherRun.num("screenState"));

        LauncherRun.press(LauncherRun.LEFT_SOFT);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE); // help/about
        assertEquals(9, LauncherRun.num("screenState"));
        LauncherRun.press(LauncherRun.RIGHT_SOFT);
        assertEquals(4, LauncherRun.num("screenState"));

        // Fire opens the selected game's pages, where the left soft key gives menu state 7; two
        // DOWN presses then reach its back-to-list row.
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.LEFT_SOFT);
        assertEquals(7, LauncherRun.num("screenState"));
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE); // back to the game list
        assertEquals(4, LauncherRun.num("screenState"));

        LauncherRun.press(LauncherRun.LEFT_SOFT);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE); // exit
        assertEquals(13, LauncherRun.num("screenState"));
        // The exit question opens with its cursor on row 2, so fire without moving answers no and
        // returns to menu state 6.
        assertEquals(2, LauncherRun.num("cursor"));
        LauncherRun.press(LauncherRun.FIRE); // "no"
        assertEquals(6, LauncherRun.num("screenState"));
        // Fire and then UP, as the comments mark it, put the cursor on the yes answer.
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.UP);
        LauncherRun.press(LauncherRun.FIRE); // "yes"
        assertEquals(true, LauncherRun.get("jukebox.Game", "exitRequested"));
        Thread thread = (Thread) LauncherRun.get("jukebox.Game", "gameThread");
        thread.join(2000);
        assertTrue(!thread.isAlive());
    }
}
