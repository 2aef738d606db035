package RF08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08MatchTest {
    private static int state() throws Exception {
        return RF08Run.num("game.GameState", "state");
    }

    @Test
    public void aMatchUsesAPlayOnItsFirstClockTickCountsGoalsAndEndsInTheLauncherWhenItsNinetySecondsRunOut() throws Exception {
        RF08Run.toMenu(true);
        RF08Run.menuRow(1); // start game
        RF08Run.waitFor("mode", 10, 15000); // the match is set up
        RF08Run.key(RF08Run.FIRE);
        RF08Run.waitFor("mode", 4, 3000);
        Thread.sleep(500); // keys count from the match's fourth frame
        assertEquals(90000L, RF08Run.get("lastEventTime")); // the demo clock shows 1:30
        assertEquals(1, RF08Run.num("cellCount"));
        assertEquals(30, RF08Run.num("secondsLeft"));
        assertEquals(11, state()); // walk-on
        assertNotNull(RF08Run.get("currentName")); // its banner line (drawn from step 90)
        Thread.sleep(500);
        assertTrue("coloured flakes fall over the walk-on", colours() > 8);
        RF08Run.key(RF08Run.FIRE);
        RF08Run.waitFor("game.GameState", "state", 12, 2000); // line-ups
        assertEquals(3, RF08Run.plays());
        RF08Run.key(RF08Run.FIRE);
        RF08Run.waitFor("game.GameState", "state", 0, 5000); // kick-off, then play
        Thread.sleep(500);
        assertEquals(2, RF08Run.plays()); // used on the first clock tick
        long left = (Long) RF08Run.get("lastEventTime");
        assertTrue(left < 90000L && left > 80000L);
        assertEquals(6, RF08Run.num("matchType")); // the first match
        RF08Run.key(RF08Run.LEFT_SOFT); // no message is set: nothing opens, play goes on
        assertEquals(0, RF08Run.num("game.GameState", "showingMessage"));
        Thread.sleep(500);
        assertTrue((Long) RF08Run.get("lastEventTime") < left);
        assertEquals(2, RF08Run.plays()); // and only then

        Object ball = LauncherRun.get("game.Sprite", "pointer");
        java.lang.reflect.Field x = ball.getClass().getField("posX");
        x.setAccessible(true);
        x.set(ball, 140000); // past the right goal line, which the first team attacks
        RF08Run.waitFor("game.GameState", "state", 1, 2000);
        assertEquals(1, RF08Run.num("game.GameState", "activeSide")); // the other team kicks off next
        assertEquals(1, teamScore(0));
        assertEquals(0, teamScore(1));

        RF08Run.set("lastEventTime", 500L); // the rest of the demo clock
        LauncherRun.waitState(12, 5000); // back in the launcher, on its buy screen
        assertEquals(0, RF08Run.num("active"));
        assertNull(LauncherRun.get("RF08.OptionStore", "canvas"));
        assertEquals(2, RF08Run.plays());
    }

    private static int colours() {
        javax.microedition.lcdui.Image screen = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int p : pixels) {
            seen.add(p & 0xFFFFFF);
        }
        return seen.size();
    }

    private static int teamScore(int side) throws Exception {
        Object team = ((Object[]) LauncherRun.get("game.GameState", "sides"))[side];
        return team.getClass().getField("score").getInt(team);
    }
}
