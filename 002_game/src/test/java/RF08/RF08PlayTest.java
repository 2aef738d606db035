/*
 * Runs a match of the second game from its main menu and checks two things. First, holding the
 * right key on the canvas moves the controlled unit's posX. Second, once the ball is placed 512 to
 * the right of that unit through game.Sprite.placeAt, a fire press moves the ball. Every position
 * is read from public int fields by reflection, and the sleeps give the game loop time to run.
 */
package RF08;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jukebox.LauncherRun;

import org.junit.Test;

public class RF08PlayTest {
    /**
     * getField finds only public fields, so a field that is not public throws NoSuchFieldException
     * here.
     */
    private static int field(Object o, String name) throws Exception {
        return o.getClass().getField(name).getInt(o);
    }

    @Test
    public void aHeldDirectionKeyRunsTheControlledUnitAndFireNearTheBallKicksIt() throws Exception {
        RF08Run.toMenu(true);
        RF08Run.toPlay();
        Object unit = LauncherRun.get("game.Actor", "controlled");
        assertNotNull(unit);
        int x = field(unit, "posX");
        Object canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        // The key is held for 600 ms instead of RF08Run.key's 150 ms, so the game sees it over
        // more of its frames and the unit keeps running.
        LauncherRun.call(canvas, "keyPressed", new Class<?>[]{int.class}, RF08Run.RIGHT);
        Thread.sleep(600);
        LauncherRun.call(canvas, "keyReleased", new Class<?>[]{int.class}, RF08Run.RIGHT);
        Thread.sleep(150);
        assertTrue(field(unit, "posX") != x); // it ran with the held key

        Object ball = LauncherRun.get("game.Sprite", "pointer");
        // The unit is read again so that the ball is placed next to whichever unit is controlled
        // now.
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
