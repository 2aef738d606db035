/*
 * Opens the options screen with choose(6) and checks the settings byte array from the canvas after
 * each key, since the keys change that same array in place. -4 steps the difficulty byte through 0
 * to 2 and toggles the sound byte; -2 and -3 move between the two rows. Leaving with -7 must store
 * both bytes in the "config" record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;

/** Options: difficulty and sound on and off (the music player stops and starts), kept in RMS store "config". */
public class PlatformOptionsTest
{
    /**
     * Reads MidiPlayer's private player field from the sceneController object, so the test can
     * check the underlying Player's state.
     */
    private static Player player() throws Exception
    {
        Field f = MidiPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return (Player) f.get(Platform.get("sceneController"));
    }

    @Test
    public void soundOffAndOnIsKept() throws Exception
    {
        Platform.toMenu();
        Platform.choose(6);
        assertTrue("options", Platform.waitFor(() -> Platform.c.screenState == 8, 2000));
        byte[] settings = (byte[]) Platform.get("settings");
        int difficulty = settings[0];
        Platform.key(-4);
        assertEquals((difficulty + 1) % 3, settings[0]);
        Platform.key(-2);
        Platform.key(-4);
        assertEquals("sound off", 0, settings[1]);
        assertFalse(MidiPlayer.isActive());
        assertEquals("the music stops", Player.CLOSED, player().getState());
        Platform.key(-4);
        assertEquals("sound on", 1, settings[1]);
        assertTrue(MidiPlayer.isActive());
        assertEquals("and plays again", Player.STARTED, player().getState());
        Platform.key(-3);
        Platform.key(-7);
        assertTrue(Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        // loadRecord is private and static, so the test calls it by reflection with a null
        // receiver.
        Method load = GameCanvas2.class.getDeclaredMethod("loadRecord", new Class[] {String.class});
        load.setAccessible(true);
        byte[] kept = (byte[]) load.invoke(null, new Object[] {"config"});
        assertEquals((difficulty + 1) % 3, kept[0]);
        assertEquals("sound off is kept", 0, kept[1]);
    }
}
