import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Game over with the MIDlet paused during its music: resume opens the continue screen. A key there starts
 * a new game with three lives; letting its count run out with a high score asks for a name, kept in "highscore".
 */
public class PlatformContinueTest
{
    /**
     * With one life left the death is game over; the MIDlet is paused while track 14 plays, then
     * fire (-5) resumes onto the continue screen, state 6.
     */
    private static void gameOverPausedThenResumed() throws Exception
    {
        Platform.c.attemptsLeft = 1;
        Platform.c.die();
        assertTrue("game-over music", Platform.waitFor(() -> Platform.c.attemptsLeft == 0
                && ((MidiPlayer) Platform.get("sceneController")).currentTrack == 14, 5000));
        ((PlatformMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertEquals("paused", 10, Platform.c.state);
        Platform.key(-5);
        assertTrue("the continue screen", Platform.waitFor(() -> Platform.c.state == 6, 2000));
    }

    /** Holds a key until the name entry, which reads the keys held at most every 250 ms, has taken it. */
    private static void press(int code, Platform.Cond taken) throws Exception
    {
        Platform.c.keyPressed(code);
        assertTrue(Platform.waitFor(taken, 3000));
        Platform.c.keyReleased(code);
        Thread.sleep(100);
    }

    /** The first place's score in the "highscore" record, three bytes low first. */
    private static int score(byte[] kept)
    {
        // For example, 20000 is 0x4E20, kept as 0x20, 0x4E, 0 in bytes 7 to 9.
        return (kept[7] & 0xFF) | (kept[8] & 0xFF) << 8 | (kept[9] & 0xFF) << 16;
    }

    @Test
    public void continueOrEnterANameForTheHighScore() throws Exception
    {
        Platform.toLevel();
        gameOverPausedThenResumed();
        Thread.sleep(1500);
        Platform.key(-5);
        // Continuing restores three lives and play goes on.
        assertTrue("continued", Platform.waitFor(() -> Platform.c.attemptsLeft == 3 && Platform.c.state == 2, 15000));

        // A score of 20000 enters the table, so the count running out leads to name entry, state
        // 9, and not the end screen.
        Platform.c.elapsed = 20000;
        gameOverPausedThenResumed();
        assertTrue("name entry once the count runs out", Platform.waitFor(() -> Platform.c.state == 9, 15000));
        int[] letters = (int[]) Platform.get("enteredLetters");
        // Down steps a letter on from A (0): one press gives 1 (B), two on the second letter give
        // 2 (C).
        press(-2, () -> letters[0] == 1); // B
        // Right moves the cursor to the next letter.
        press(-4, () -> Platform.num("letterCursor") == 1); // the next letter
        press(-2, () -> letters[1] == 1);
        press(-2, () -> letters[1] == 2); // C
        // Fire ends the entry.
        press(-5, () -> Platform.c.state != 9);
        assertTrue("the high scores", Platform.waitFor(() -> Platform.c.screenState == 5, 2000));
        assertTrue("the table shows its first row", Platform.waitFor(
                () -> Platform.shows(0xFFFFFF, 0, GameCanvas2.offsetY + 44, GameCanvas2.screenWidth, 8), 2000));
        Method load = GameCanvas2.class.getDeclaredMethod("loadRecord", new Class[] {String.class});
        load.setAccessible(true);
        byte[] kept = (byte[]) load.invoke(null, new Object[] {"highscore"});
        // Each char is two bytes, low first; these letters fit in one byte, so no & 0xFF is
        // needed.
        assertEquals("first place", 'B', (char) (kept[1] | kept[2] << 8));
        assertEquals('C', (char) (kept[3] | kept[4] << 8));
        assertEquals(20000, score(kept));

        // Once more from the menu; this time the name is kept with the right soft key, labelled OK.
        Platform.key(-7);
        assertTrue("the menu", Platform.waitFor(() -> Platform.c.screenState == 4, 2000));
        assertTrue("the confirmation, then play", Platform.play(0));
        // 30000 beats the 20000 kept before, so this name takes first place.
        Platform.c.elapsed = 30000;
        gameOverPausedThenResumed();
        assertTrue(Platform.waitFor(() -> Platform.c.state == 9, 15000));
        // messages[1] is the right soft key's label.
        assertEquals("OK", Platform.c.messages[1]);
        press(-7, () -> Platform.c.state != 9);
        kept = (byte[]) load.invoke(null, new Object[] {"highscore"});
        assertEquals("kept in first place", 30000, score(kept));
    }
}
