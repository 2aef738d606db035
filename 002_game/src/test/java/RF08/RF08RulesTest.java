package RF08;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import jukebox.LauncherRun;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the match and the cup rest on, called on the game's own code while its loop is held
 * (paused2) at the main menu.
 */
public class RF08RulesTest {
    /**
     * Class that holds the rule methods and the match statics.
     */
    private static final String GC = "game.GameCanvas";

    /**
     * paused2 holds the game loop, so the statics these tests write are not overwritten by the
     * game thread; the sleep lets a running frame end first.
     */
    @BeforeClass
    public static void atTheMenu() throws Exception {
        RF08Run.toMenu(false);
        RF08Run.set("paused2", true);
        Thread.sleep(200);
    }

    /**
     * Side 0 is the first team, side 1 the second.
     */
    private static Object team(int side) throws Exception {
        return ((Object[]) LauncherRun.get("game.GameState", "sides"))[side];
    }

    /**
     * Sets only the current match's score; the first leg's score is in startScoreA and
     * startScoreB.
     */
    private static void score(int a, int b) throws Exception {
        team(0).getClass().getField("score").setInt(team(0), a);
        team(1).getClass().getField("score").setInt(team(1), b);
    }

    private static boolean bool(String method) throws Exception {
        return (Boolean) RF08Run.call(GC, method, new Class<?>[0]);
    }

    @Test
    public void aSecondLegLevelOnAggregateGoesOnAndTheAggregateDecidesAfterPenalties() throws Exception {
        // Aggregate check: the first leg ended 1:0, so 0:1 now makes 1:1 and the round is not
        // finished; 1:1 now makes 2:1 and it is.
        RF08Run.set("counter", 2); // the second half is over
        RF08Run.set("skipAllowed", true);
        RF08Run.set("isTrial", true); // second leg; the first ended 1:0 for the first team
        RF08Run.set("startScoreA", 1);
        RF08Run.set("startScoreB", 0);
        score(0, 1);
        assertEquals(false, bool("isRoundFinished")); // 1:1 on aggregate: extra time
        score(1, 1);
        assertEquals(true, bool("isRoundFinished"));
        // Under penalties, isPlayerAhead follows the aggregate: 0:1 gives 1:1 (false), 1:1 gives
        // 2:1 (true).
        RF08Run.set("counter", 99); // penalties
        score(0, 1);
        assertEquals(false, bool("isPlayerAhead"));
        score(1, 1);
        assertEquals(true, bool("isPlayerAhead"));
    }

    @Test
    public void theFirstHalfsWhistleSwapsTheSidesAndStartsTheSecondHalfOnTheSameClock() throws Exception {
        // 90000 ms splits into cellCount minutes and secondsLeft: 1 and 30.
        RF08Run.set("defaultTimeLimit", 90000L);
        RF08Run.set("counter", 0);
        RF08Run.call("startPhase");
        assertEquals(1, RF08Run.num("counter"));
        assertEquals(1, RF08Run.num("cellCount")); // 1:30
        assertEquals(30, RF08Run.num("secondsLeft"));
        // At the whistle the second half keeps the time left: 40000 ms shows as 40 s. The active
        // side flips from 0 to 1.
        RF08Run.set("defaultTimeLimit", 40000L); // what the clock left at the whistle
        LauncherRun.set("game.GameState", "activeSide", 0);
        RF08Run.call("nextTurnCheck");
        assertEquals(2, RF08Run.num("counter"));
        assertEquals(1, RF08Run.num("game.GameState", "activeSide"));
        assertEquals(2, RF08Run.num("game.GameState", "state")); // kick-off
        assertEquals(40, RF08Run.num("secondsLeft"));
    }

    @Test
    public void aTwoLegCupPlaysItsGroupsHomeAndAwayAndEachKnockOutTieOverTwoLegs() throws Exception {
        // Each confirm is one fire on a screen's row. 129 is the game-type screen, 110 the
        // competition screen and 123 the draw.
        confirm(129, 2); // game type: two-leg cup
        assertEquals(110, RF08Run.num("screenId"));
        assertEquals(2, RF08Run.num("gameType"));
        assertEquals(1, RF08Run.num("gameKind"));
        confirm(110, 0); // new competition: the draw
        assertEquals(123, RF08Run.num("screenId"));
        assertEquals(32, RF08Run.num("boardSize2"));
        // Left at 2:0 for all eight matches, so each result screen records a win.
        score(2, 0);
        StringBuilder rounds = new StringBuilder();
        // Each pass records the round (difficulty3) and the leg: "a" is the first, "b" the second
        // (isTrial).
        for (int i = 0; i < 8; i++) {
            confirm(106, 0); // the result screen of each match
            assertEquals(115, RF08Run.num("screenId")); // the cup's table
            rounds.append(RF08Run.num("difficulty3")).append(RF08Run.num("isTrial") == 1 ? "b " : "a ");
        }
        // group rounds 0-2, their return matches, then the knock-out rounds in two legs (a, b)
        assertEquals("1a 2a 2b 1b 0b 3a 3b 4a ", rounds.toString());
        assertEquals(3, RF08Run.num("resultKind")); // each a win
    }

    /** Fire on a screen's row, as the screen's input step sees it. */
    private static void confirm(int screen, int row) throws Exception {
        RF08Run.set("screenId", screen);
        RF08Run.set("cursor", row);
        // Cleared after the dispatch so the next dispatch does not see the same fire again.
        RF08Run.set("flags", 256); // fire, newly pressed
        RF08Run.call("dispatchState");
        RF08Run.set("flags", 0);
    }

    @Test
    public void theCupIsSavedAsOneRecordOfItsGameTypesStoreAndLoadsBack() throws Exception {
        // The record's layout: byte 0 is difficulty3, byte 1 boardSize, byte 327 isTrial, bytes
        // 340-341 scoresA[0] low byte first (300 = 0x012C gives 0x2C, 0x01). 426 bytes in all.
        RF08Run.set("gameType", 2);
        RF08Run.set("difficulty3", 4);
        RF08Run.set("boardSize", 5);
        RF08Run.set("isTrial", true);
        RF08Run.set("startScoreA", 2);
        short[] best = (short[]) RF08Run.get("scoresA");
        best[0] = 300; // best scores are kept in the record
        RF08Run.call(GC, "syncRecord", new Class<?>[]{boolean.class, String.class}, true, "cl_sav2");
        RecordStore rs = RecordStore.openRecordStore("cl_sav2", false);
        assertEquals(1, rs.getNumRecords());
        byte[] rec = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(426, rec.length);
        assertArrayEquals(new byte[]{4, 5}, new byte[]{rec[0], rec[1]});
        assertEquals(1, rec[327]);
        assertArrayEquals(new byte[]{0x2C, 0x01}, new byte[]{rec[340], rec[341]});

        // The fields are changed before loading, so the asserts show that the values came from the
        // record.
        RF08Run.set("difficulty3", 0);
        RF08Run.set("isTrial", false);
        best[0] = 0;
        RF08Run.call(GC, "syncRecord", new Class<?>[]{boolean.class, String.class}, false, "cl_sav2");
        assertEquals(4, RF08Run.num("difficulty3"));
        assertEquals(5, RF08Run.num("boardSize"));
        assertEquals(1, RF08Run.num("isTrial"));
        assertEquals(2, RF08Run.num("startScoreA"));
        assertEquals(300, ((short[]) RF08Run.get("scoresA"))[0]);
        assertEquals(1, RF08Run.num("hasTarget")); // a competition to continue
    }
}
