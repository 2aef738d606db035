import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end of an act: the result panels and the tally, the progress kept in "savedGameD", then the next act. */
public class PlatformActEndTest
{
    @Test
    public void tallyThenNextAct() throws Exception
    {
        Platform.toLevel();
        // Running right for two seconds picks up rings, so the ring bonus checked below is not
        // zero.
        Platform.hold(-4, 2000);
        Thread.sleep(1000);
        assertTrue(Platform.c.countdown > 0);
        Platform.c.clockMinutes = 1; // the act's clock at 1:10
        Platform.c.clockSeconds = 10;
        Platform.c.resetEntities(); // what the goal sign and the boss capsule call
        assertTrue("tally", Platform.waitFor(() -> Platform.c.tallying, 5000));
        // Read once the tally has begun, so this is the count the ring bonus pays 100 for.
        int rings = Platform.c.countdown;
        // The tally's values end at the middle + 55, the time bonus's row at the band + 72, the ring bonus's at + 108;
        // 4000 and rings * 100 reach further left than two digits would.
        int left = GameCanvas2.screenWidth / 2 + 55 - 2 * javax.microedition.lcdui.Font.getDefaultFont().charWidth('0');
        // Each probe sits two pixels into its row, at band + 72 and band + 108, and white there
        // means the value is drawn.
        assertTrue("the time bonus shows", Platform.waitFor(() -> Platform.shows(0xFFFFFF, 0, GameCanvas2.bandHeight + 74, left, 10), 3000));
        assertTrue("the ring bonus shows", Platform.shows(0xFFFFFF, 0, GameCanvas2.bandHeight + 110, left, 10));
        assertTrue("next act", Platform.waitFor(() -> Platform.c.state == 4, 15000));
        assertEquals("act 2", 1, Platform.c.difficulty);
        assertEquals(1, Platform.c.levelIndex);
        // The score before the tally is taken as 0, so what is left after 100 a ring is the time
        // bonus; for example, 12 rings and a score of 5200 leave 4000.
        int timeBonus = Platform.num("elapsed") - rings * 100;
        assertEquals("100 a ring plus the time bonus for under 1:30", 4000, timeBonus);
        assertTrue("plays on", Platform.waitFor(() -> Platform.c.state == 2, 8000));
        java.lang.reflect.Method load = GameCanvas2.class.getDeclaredMethod("loadRecord", new Class[] {String.class});
        load.setAccessible(true);
        // loadRecord is private and static, hence the reflection and the null receiver.
        byte[] saved = (byte[]) load.invoke(null, new Object[] {"savedGameD"});
        assertEquals("progress kept: the act reached", 1, saved[0]);
        // The score is kept in bytes 3 to 6, low byte first; the & 255 undoes each byte's sign
        // extension.
        assertEquals("and the score", Platform.num("elapsed"),
                (saved[3] & 255) | (saved[4] & 255) << 8 | (saved[5] & 255) << 16 | (saved[6] & 255) << 24);
    }
}
