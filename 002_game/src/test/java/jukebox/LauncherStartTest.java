/*
 * Records the launcher's states from start up to the sound question, and by then sprite 27 is
 * loaded. After the left soft key (sound on), the launcher goes through state 3 to the list. At
 * that point soundEnabled is set, and sprites 0 and 1 and the first MIDI data are loaded.
 */
package jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

public class LauncherStartTest {
    @Test
    public void splashIntroSoundQuestionLoadingThenGameList() throws Exception {
        LauncherRun.start();
        assertEquals(Arrays.asList(-1, 0, 2), LauncherRun.statesUntil(2, 20000));
        Object[] sprites = (Object[]) LauncherRun.get("jukebox.Game", "sprites");
        assertNotNull(sprites[27]);
        LauncherRun.press(LauncherRun.LEFT_SOFT);
        assertEquals(Arrays.asList(3, 4), LauncherRun.statesUntil(4, 10000));
        assertEquals(true, LauncherRun.get("jukebox.Game", "soundEnabled"));
        assertNotNull(sprites[0]);
        assertNotNull(sprites[1]);
        assertNotNull(((Object[]) LauncherRun.get("jukebox.Game", "midiData"))[0]);
    }
}
