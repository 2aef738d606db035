/*
 * pauseApp sets Game.paused. After startApp, the launcher shows the menu for the screen it was on:
 * state 6 over the game list and state 7 over a game's pages. Fire there resumes to the screen
 * underneath.
 */
package jukebox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherPauseTest {
    /** pauseApp, then startApp, as the emulator pauses and resumes the MIDlet. */
    private static void pauseAndComeBack() throws Exception {
        LauncherRun.call(LauncherRun.midlet, "pauseApp");
        assertEquals(true, LauncherRun.get("jukebox.Game", "paused"));
        LauncherRun.call(LauncherRun.midlet, "startApp");
    }

    @Test
    public void pausingOpensTheMenuOfTheScreen() throws Exception {
        LauncherRun.toList(false);
        Thread.sleep(300);
        pauseAndComeBack();
        assertEquals(6, LauncherRun.num("screenState"));
        LauncherRun.press(LauncherRun.FIRE); // resume
        assertEquals(4, LauncherRun.num("screenState"));

        // Fire on the list opens the selected game's pages, state 5, so the second pause happens
        // on that screen.
        LauncherRun.press(LauncherRun.FIRE);
        assertEquals(5, LauncherRun.num("screenState"));
        pauseAndComeBack();
        assertEquals(7, LauncherRun.num("screenState"));
        LauncherRun.press(LauncherRun.FIRE); // resume
        assertEquals(5, LauncherRun.num("screenState"));
    }
}
