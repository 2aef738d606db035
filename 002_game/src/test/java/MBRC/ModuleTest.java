/*
 * Drives the launcher and the MBRC module end to end through LauncherRun. Key presses step the
 * launcher through its states to the second row of the list, and "try" starts the module. The test
 * then checks that the module's canvas holds the display, that record 1 of store JB_RMS starts
 * with 2 and that a WAV sample played. A confirm on the canvas hands control back to the launcher,
 * whose game holds the display again while the module's sound tables are cleared.
 */
package MBRC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import jukebox.LauncherRun;

import org.junit.Test;

public class ModuleTest {
    /**
     * Reads a static field of a class in package MBRC by name.
     */
    private static Object module(String cls, String field) throws Exception {
        return LauncherRun.get("MBRC." + cls, field);
    }

    /**
     * Polls every 10 ms, up to 500 times (about five seconds), so a value set on the module's own
     * thread has time to show up. The final assertEquals then reports the last value seen.
     */
    private static void waitFor(String cls, String field, Object value) throws Exception {
        for (int i = 0; i < 500 && !value.equals(module(cls, field)); i++) {
            Thread.sleep(10);
        }
        assertEquals(value, module(cls, field));
    }

    @Test
    public void tryOnTheFirstGameRunsTheModuleWhichUsesAPlayAndHandsBack() throws Exception {
        LauncherRun.toList(true);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.waitState(5, 5000);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.waitState(10, 5000);
        LauncherRun.press(LauncherRun.DOWN);
        for (int i = 0; i < 500 && LauncherRun.num("cursor") != 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, LauncherRun.num("cursor"));
        LauncherRun.press(LauncherRun.FIRE); // try
        LauncherRun.waitState(16, 15000);
        waitFor("GameCanvas", "running", true);
        Object canvas = module("ScreenManager", "canvas");
        assertSame(canvas, Display.getDisplay(LauncherRun.midlet).getCurrent());
        RecordStore rs = RecordStore.openRecordStore("JB_RMS", false);
        assertEquals(2, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        waitFor("SoundPlayer", "currentSfx", 0); // its WAV sample was loaded and played
        assertEquals(true, ((boolean[]) module("SoundPlayer", "isWav"))[0]);

        LauncherRun.keyPressed(canvas, LauncherRun.FIRE);
        LauncherRun.waitState(12, 5000);
        assertEquals(0, LauncherRun.num("slot"));
        assertEquals(2, ((byte[]) LauncherRun.get("jukebox.Game", "saveData"))[0]);
        assertSame(LauncherRun.get("jukebox.CMIDlet", "game"), Display.getDisplay(LauncherRun.midlet).getCurrent());
        assertNull(module("AssetCache", "soundOffsets"));
        assertNull(module("SoundPlayer", "players"));
    }
}
