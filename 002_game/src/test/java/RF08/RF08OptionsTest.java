/*
 * Walks RF08's options screen. The sound row, row 3, switches the music flag hasItemX, and
 * playMusic leaves the current track at -1 while the flag is 0 but plays track 10 once it is 1.
 * The about page and the back row, row 5, return to the options screen and then to the main menu.
 */
package RF08;

import static org.junit.Assert.assertEquals;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08OptionsTest {
    @Test
    public void theSoundRowSwitchesTheMusicFlagPlayMusicReadsAndAboutAndBackReturn() throws Exception {
        RF08Run.toMenu(true);
        assertEquals(1, RF08Run.num("hasItemX"));
        RF08Run.menuRow(4);
        RF08Run.waitFor("screenId", 120, 3000);
        // Three presses move the cursor from row 0 to the sound row.
        for (int i = 0; i < 3; i++) {
            RF08Run.key(RF08Run.DOWN);
        }
        assertEquals(3, RF08Run.num("cursor"));
        RF08Run.key(RF08Run.LEFT); // off: the music is stopped
        assertEquals(0, RF08Run.num("hasItemX"));
        assertEquals(-1, RF08Run.num("currentTrack"));
        RF08Run.call("game.GameCanvas", "playMusic", new Class<?>[]{int.class}, 10);
        assertEquals(-1, RF08Run.num("currentTrack")); // stays silent while off
        RF08Run.key(RF08Run.RIGHT); // on again
        assertEquals(1, RF08Run.num("hasItemX"));
        RF08Run.call("game.GameCanvas", "playMusic", new Class<?>[]{int.class}, 10);
        assertEquals(10, RF08Run.num("currentTrack"));
        Object player = ((Object[]) RF08Run.get("players"))[10];
        // 400 is the MMAPI Player.STARTED state, so the menu player is running.
        assertEquals("the menu music plays again", 400, LauncherRun.call(player, "getState"));

        RF08Run.key(RF08Run.DOWN);
        RF08Run.key(RF08Run.FIRE); // about
        RF08Run.waitFor("screenId", 121, 3000);
        RF08Run.key(RF08Run.RIGHT_SOFT);
        RF08Run.waitFor("screenId", 120, 3000);
        for (int i = 0; i < 5; i++) {
            RF08Run.key(RF08Run.DOWN);
        }
        assertEquals(5, RF08Run.num("cursor"));
        RF08Run.key(RF08Run.FIRE); // back
        RF08Run.waitFor("screenId", 101, 3000);
    }
}
