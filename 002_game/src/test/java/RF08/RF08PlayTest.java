package RF08;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08PlayTest {
    private static int field(Object o, String name) throws Exception {
        return o.getClass().getField(name).getInt(o);
    }

    @Test
    public void aHeldDirectionKeyRunsTheControlledUnitAndFireNearTheBallKicksIt() throws Exception {
        RF08Run.toMenu(true);
        RF08Run.menuRow(1); // start game
        RF08Run.waitFor("mode", 10, 15000);
        RF08Run.key(RF08Run.FIRE);
        RF08Run.waitFor("mode", 4, 3000);
        Thread.sleep(500);
        RF08Run.key(RF08Run.FIRE); // past the walk-on
        RF08Run.waitFor("game.GameState", "state", 12, 2000);
        RF08Run.key(RF08Run.FIRE); // past the line-ups
        RF08Run.waitFor("game.GameState", "state", 0, 5000); // play
        Object unit = LauncherRun.get("game.Actor", "controlled");
        assertNotNull(unit);
        int x = field(unit, "posX");
        Object canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        LauncherRun.call(canvas, "keyPressed", new Class<?>[]{int.class}, RF08Run.RIGHT);
        Thread.sleep(600);
        LauncherRun.call(canvas, "keyReleased", new Class<?>[]{int.class}, RF08Run.RIGHT);
        Thread.sleep(150);
        assertTrue(field(unit, "posX") != x); // it ran with the held key

        Object ball = LauncherRun.get("game.Sprite", "pointer");
        unit = LauncherRun.get("game.Actor", "controlled");
        RF08Run.call("game.Sprite", "placeAt", new Class<?>[]{int.class, int.class},
                field(unit, "posX") + 512, field(unit, "posY"));
        int bx = field(ball, "posX");
        int by = field(ball, "posY");
        RF08Run.key(RF08Run.FIRE);
        Thread.sleep(300);
        assertTrue(field(ball, "posX") != bx || field(ball, "posY") != by); // kicked
    }
}
