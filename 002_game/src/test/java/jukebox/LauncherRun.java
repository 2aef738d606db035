package jukebox;

import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts jukebox.CMIDlet in MicroEmulator in-process (suite/suite.jad as its properties) and drives
 * it by keys. The MIDlet runs in MicroEmulator's own class loader, which serves its
 * "".getClass().getResourceAsStream calls from the suite's resources as on a phone; so its classes
 * and statics are reached by name through that loader.
 */
public final class LauncherRun {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static MIDlet midlet;

    public static void start() throws Exception {
        // The record stores are kept in memory, so every run starts with fresh stores. The JAD
        // supplies the MIDlet's properties.
        Headless.main(new String[]{"--rms", "memory", "--propertiesjad", "suite/suite.jad", "jukebox.CMIDlet"});
        // Polls up to about 5 s for the launcher MIDlet. midlet stays null if it never starts.
        for (int i = 0; i < 500 && midlet == null; i++) {
            Thread.sleep(10);
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals("jukebox.CMIDlet")) {
                midlet = m;
            }
        }
    }

    /** Started and past the sound question (left soft key = on), at the game list. */
    public static void toList(boolean sound) throws Exception {
        start();
        // State 2 is the sound question and 4 the game list.
        waitState(2, 20000);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitState(4, 10000);
    }

    private static Field field(String cls, String name) throws Exception {
        // Declared fields only, loaded through the MIDlet's loader; inherited fields are not
        // found.
        Field f = midlet.getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of the running MIDlet's class cls (e.g. "jukebox.Game"). */
    public static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** An int (or byte) static field of jukebox.Game. */
    public static int num(String name) throws Exception {
        return ((Number) get("jukebox.Game", name)).intValue();
    }

    /** Calls a method of the MIDlet's code (through a method handle: Method.invoke would define its accessor classes in MicroEmulator's loader). */
    public static Object call(Object target, String method, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        try {
            // Bound to target, so only instance methods can be called here.
            return MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public static Object call(Object target, String method) throws Exception {
        return call(target, method, new Class<?>[0]);
    }

    public static void keyPressed(Object canvas, int key) throws Exception {
        call(canvas, "keyPressed", new Class<?>[]{int.class}, key);
    }

    /** One key press to the launcher, on a frame of its own (it latches presses once per 83 ms frame). */
    public static void press(int key) throws Exception {
        Thread.sleep(300);
        keyPressed(get("jukebox.CMIDlet", "game"), key);
        Thread.sleep(300);
        // A cross-fade between pages shows as stateStep -1. Waiting for it keeps the next press
        // from being lost.
        while (num("screenState") == 5 && num("stateStep") == -1) {
            Thread.sleep(20); // a page cross-fade runs
        }
    }

    public static void waitState(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (num("screenState") != state && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Asserts at the end, so a timeout fails here.
        assertEquals(state, num("screenState"));
    }

    /** The launcher's states in the order seen until state is reached. */
    public static List<Integer> statesUntil(int state, long ms) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            int s = num("screenState");
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            if (s == state) {
                break;
            }
            Thread.sleep(5);
        }
        return seen;
    }
}
