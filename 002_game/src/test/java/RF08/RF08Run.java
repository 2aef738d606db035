package RF08;

import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import jukebox.LauncherRun;

/**
 * Drives the launcher's second game (slot 1, the RF08 module: RF08.OptionStore and package game)
 * in MicroEmulator's Headless mode through LauncherRun: Try on game 2, then keys to its canvas.
 */
public final class RF08Run {
    /**
     * Key codes as the canvas receives them. They match LauncherRun's.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** From the launcher start to Try on the second game; returns once the module's canvas runs. */
    public static Object tryGame(boolean sound) throws Exception {
        // Down to the second game, open it, down to Try and fire. State 16 is the launcher handing
        // over to the module.
        LauncherRun.toList(sound);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.FIRE);
        LauncherRun.press(LauncherRun.DOWN);
        LauncherRun.press(LauncherRun.FIRE); // try
        LauncherRun.waitState(16, 15000);
        Object canvas = null;
        // Polls up to about 5 s for the module's canvas. Returns null if it never appears.
        for (int i = 0; i < 500 && canvas == null; i++) {
            Thread.sleep(10);
            canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        }
        return canvas;
    }

    /** Try on the second game, then past its splash and title screen (fire) to its main menu. */
    public static void toMenu(boolean sound) throws Exception {
        tryGame(sound);
        // Mode 8 is the title. The pause before fire lets the title take keys.
        waitFor("mode", 8, 30000);
        Thread.sleep(500);
        key(FIRE);
        // Screen 101 with mode 2 is the main menu.
        waitFor("screenId", 101, 5000);
        waitFor("mode", 2, 5000);
        Thread.sleep(300);
    }

    /** Main menu row (0 buy, 1 start, 4 options, 5 help, 6 exit; 2 and 3 are full-version rows), then fire. */
    public static void menuRow(int row) throws Exception {
        // At most 8 downs. If the row is never reached, the assert reports it rather than the loop
        // spinning.
        for (int i = 0; i < 8 && num("cursor") != row; i++) {
            key(DOWN);
        }
        assertEquals(row, num("cursor"));
        key(FIRE);
    }

    /** From the main menu: start a game, fire past its loading screen, then kick off. */
    public static void toPlay() throws Exception {
        menuRow(1);
        // Mode 10 is the loading screen and mode 4 the match.
        waitFor("mode", 10, 15000);
        key(FIRE);
        waitFor("mode", 4, 3000);
        kickOff();
    }

    /** From a match's walk-on, fire past it and the line-ups into play. */
    public static void kickOff() throws Exception {
        Thread.sleep(500); // keys count from the match's fourth frame
        key(FIRE); // past the walk-on
        // State 12 is the line-ups and state 0 play.
        waitFor("game.GameState", "state", 12, 2000);
        key(FIRE); // past the line-ups
        waitFor("game.GameState", "state", 0, 5000);
    }

    /** Calls a static method of the game's class cls (method handles, see LauncherRun.call). */
    public static Object call(String cls, String method, Class<?>[] types, Object... args) throws Exception {
        // A static method, so the handle is not bound. The class comes from the MIDlet's loader,
        // as its statics do.
        Method m = LauncherRun.midlet.getClass().getClassLoader().loadClass(cls).getDeclaredMethod(method, types);
        m.setAccessible(true);
        try {
            return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public static Object call(String method) throws Exception {
        return call("game.GameCanvas", method, new Class<?>[0]);
    }

    /** The second game's free plays as the launcher counts them. */
    public static int plays() throws Exception {
        // Index 1 of the launcher's counts is the second game's slot.
        return ((byte[]) LauncherRun.get("jukebox.Game", "saveData"))[1];
    }

    public static Object get(String name) throws Exception {
        return LauncherRun.get("game.GameCanvas", name);
    }

    public static void set(String name, Object value) throws Exception {
        LauncherRun.set("game.GameCanvas", name, value);
    }

    /** An int, byte, short or boolean (1/0) static of game.GameCanvas. */
    public static int num(String name) throws Exception {
        return num("game.GameCanvas", name);
    }

    public static int num(String cls, String name) throws Exception {
        Object v = LauncherRun.get(cls, name);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    /** One key press and release on the game's canvas, each held over a few of its 90 ms frames. */
    public static void key(int code) throws Exception {
        Object canvas = LauncherRun.get("RF08.OptionStore", "canvas");
        LauncherRun.call(canvas, "keyPressed", new Class<?>[]{int.class}, code);
        Thread.sleep(150);
        LauncherRun.call(canvas, "keyReleased", new Class<?>[]{int.class}, code);
        Thread.sleep(150);
    }

    public static void waitFor(String name, int value, long ms) throws Exception {
        waitFor("game.GameCanvas", name, value, ms);
    }

    /**
     * Polls every 10 ms, then asserts with the field's name as the message, so a timeout names the
     * field that failed.
     */
    public static void waitFor(String cls, String name, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (num(cls, name) != value && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(name, value, num(cls, name));
    }
}
