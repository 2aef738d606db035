/*
 * The record JB_RMS starts with three free plays for each of five games. With the second game's
 * count set to 0, Try leads to buy screen 12 for slot 1 and leaves the count at 0. The left soft
 * key there stores the shop link.
 */
package jukebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LauncherTrialTest {
    @Test
    public void threePlaysPerGameAndNoneLeftLeadsToTheBuyScreenWithItsShopLink() throws Exception {
        LauncherRun.toList(false);
        RecordStore rs = RecordStore.openRecordStore("JB_RMS", false);
        assertArrayEquals(new byte[]{3, 3, 3, 3, 3}, rs.getRecord(1));
        rs.closeRecordStore();
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.FIRE);
        // From the list, DOWN and two fire presses reach screen 10 on step 1, where DOWN moves the
        // cursor to the Try row.
        assertEquals(10, LauncherRun.num("screenState"));
        assertEquals(1, LauncherRun.num("stateStep"));
        LauncherRun.press(LauncherRun.DOWN);
        assertEquals(1, LauncherRun.num("cursor"));
        byte[] counts = (byte[]) LauncherRun.get("jukebox.Game", "saveData");
        // The array held in Game.saveData is changed directly, so the count Try reads for the
        // second game is 0.
        counts[1] = 0; // the second game's free plays are used up
        LauncherRun.press(LauncherRun.FIRE); // try
        assertEquals(12, LauncherRun.num("screenState"));
        assertEquals(1, LauncherRun.num("slot"));
        assertEquals(0, counts[1]);
        LauncherRun.press(LauncherRun.LEFT_SOFT); // shop
        assertEquals("http://www.example.com/shop", LauncherRun.get("jukebox.Game", "platformUrl"));
    }
}
