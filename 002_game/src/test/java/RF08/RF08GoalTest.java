/*
 * Plays an RF08 trial match until a goal and checks what follows: the score, the side that kicks
 * off next, the replay and the restart from the centre. The controlled unit and the ball are moved
 * by reflection to just inside the right goal line, which the human home side attacks, so a single
 * kick scores.
 */
package RF08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08GoalTest {
    /**
     * Reads a public int field of any object by reflection.
     */
    private static int field(Object o, String name) throws Exception {
        return o.getClass().getField(name).getInt(o);
    }

    /**
     * Calls the static Sprite.placeAt, which puts the ball and its shadow on a field spot at rest
     * and clears the ball trail.
     */
    private static void place(int x, int y) throws Exception {
        RF08Run.call("game.Sprite", "placeAt", new Class<?>[]{int.class, int.class}, x, y);
    }

    @Test
    public void aKickIntoTheGoalScoresThenTheReplayRunsAndTheOtherTeamKicksOffFromTheCentre() throws Exception {
        RF08Run.toMenu(true);
        RF08Run.toPlay();
        RF08Run.key(RF08Run.RIGHT_SOFT); // the first match (no radar) gives way to a match with the radar
        RF08Run.waitFor("matchType", 0, 3000);
        RF08Run.waitFor("game.GameState", "state", 11, 5000);
        RF08Run.kickOff();
        Thread.sleep(3000); // past a lap of the replay ring

        Object home = LauncherRun.get("game.GameState", "sideA");
        assertTrue((Boolean) home.getClass().getField("human").get(home));
        assertTrue((Boolean) home.getClass().getField("attacksRight").get(home));
        Object unit = LauncherRun.get("game.Actor", "controlled");
        unit.getClass().getField("posX").setInt(unit, 108000); // the controlled unit before the goal
        unit.getClass().getField("posY").setInt(unit, 10000);
        place(107000, 10000);
        Object canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        // Key code 51 is the MIDP code for '3'. It is held for 200 ms so the unit turns, and
        // direction 2 is asserted after the release.
        LauncherRun.call(canvas, "keyPressed", new Class<?>[]{int.class}, 51); // 3: run up-right
        Thread.sleep(200);
        LauncherRun.call(canvas, "keyReleased", new Class<?>[]{int.class}, 51);
        unit = LauncherRun.get("game.Actor", "controlled");
        assertEquals(2, field(unit, "direction"));
        // The unit may have moved while running, so the ball is placed relative to where the unit
        // now stands: 1024 units along and 512 across.
        place(field(unit, "posX") + 1024, field(unit, "posY") - 512);
        RF08Run.key(RF08Run.FIRE); // kick

        RF08Run.waitFor("game.GameState", "state", 1, 3000); // goal
        assertEquals(1, field(home, "score"));
        assertEquals(1, RF08Run.num("game.GameState", "activeSide"));
        RF08Run.waitFor("game.GameState", "state", 16, 25000); // after the banner, the cheering
        RF08Run.waitFor("screenId", 50, 10000); // then the replay
        assertEquals(2, RF08Run.num("mode"));
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for the replay's read position to reach scrollY. The loop ends
        // on either condition, so the assertion below tells the two apart.
        while (RF08Run.num("replayReadPos") != RF08Run.num("scrollY") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(RF08Run.num("scrollY"), RF08Run.num("replayReadPos")); // played to its end
        RF08Run.key(RF08Run.FIRE); // leaves it
        RF08Run.waitFor("game.GameState", "state", 2, 3000); // kick-off
        Object ball = LauncherRun.get("game.Sprite", "pointer");
        // After the goal the ball is back on the centre spot, 0, 0.
        assertEquals(0, field(ball, "posX"));
        assertEquals(0, field(ball, "posY"));
        RF08Run.waitFor("game.GameState", "state", 0, 5000); // play again
        assertEquals(1, field(home, "score"));
    }
}
