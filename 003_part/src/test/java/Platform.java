import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;

/** Starts the platform-game MIDlet in MicroEmulator's Headless mode and drives its canvas. */
class Platform
{
    static GameCanvas2 c;

    static GameCanvas2 start(String jad) throws Exception
    {
        // The system class loader makes GameCanvas2 and PlatformMIDlet the same classes as the
        // MIDlet's, so the canvas can be cast and its fields read directly.
        org.microemu.app.Headless.main(jad == null
                ? new String[] {"--usesystemclassloader", "--rms", "memory", "PlatformMIDlet"}
                : new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad, "PlatformMIDlet"});
        Field f = PlatformMIDlet.class.getDeclaredField("display");
        f.setAccessible(true);
        // Polls up to about 10 s for a GameCanvas2 to become current. c stays null if none does.
        for (int i = 0; i < 100 && c == null; i++)
        {
            Display d = (Display) f.get(null);
            if (d != null && d.getCurrent() instanceof GameCanvas2)
            {
                c = (GameCanvas2) d.getCurrent();
            }
            Thread.sleep(100);
        }
        return c;
    }

    static Object get(String name) throws Exception
    {
        // Reads declared fields of GameCanvas2 only, on the canvas that start found.
        Field f = GameCanvas2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    static int num(String name) throws Exception
    {
        return ((Number) get(name)).intValue();
    }

    /** Presses and releases a key, each held for two game ticks. */
    static void key(int code) throws Exception
    {
        hold(code, 120);
    }

    static void hold(int code, int ms) throws Exception
    {
        c.keyPressed(code);
        Thread.sleep(ms);
        c.keyReleased(code);
        // The 120 ms after release keeps the next key on a later tick.
        Thread.sleep(120);
    }

    /** Runs right and jumps (held 400 ms), then lets go for rest ms. */
    static void jumpRight(int rest) throws Exception
    {
        // Right (-4) and up (-1) are pressed together and held for the same 400 ms.
        c.keyPressed(-4);
        c.keyPressed(-1);
        Thread.sleep(400);
        c.keyReleased(-1);
        c.keyReleased(-4);
        Thread.sleep(rest);
    }

    /** Whether the emulator's screen shows the colour rgb (0xRRGGBB) in the rectangle x, y, w, h. */
    static boolean shows(int rgb, int x, int y, int w, int h)
    {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // The rectangle is clipped to the screen first. For example, x = -5 and w = 20 give left 0
        // and w 15; fully off screen returns false.
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        w = Math.min(x + w, screen.getWidth()) - left;
        h = Math.min(y + h, screen.getHeight()) - top;
        if (w <= 0 || h <= 0)
        {
            return false;
        }
        int[] pixels = new int[w * h];
        screen.getRGB(pixels, 0, w, left, top, w, h);
        for (int i = 0; i < pixels.length; i++)
        {
            // Alpha is masked off, so only the colour counts.
            if ((pixels[i] & 0xFFFFFF) == rgb)
            {
                return true;
            }
        }
        return false;
    }

    interface Cond
    {
        boolean ok() throws Exception;
    }

    static boolean waitFor(Cond cond, int ms) throws Exception
    {
        // Checks every 50 ms, then once more after the time is up, so a condition met at the end
        // still counts.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
        {
            if (cond.ok())
            {
                return true;
            }
        }
        return cond.ok();
    }

    /** From the start, through the splash screens and the title, to the main menu. */
    static void toMenu() throws Exception
    {
        toMenu(null);
    }

    static void toMenu(String jad) throws Exception
    {
        start(jad);
        // The title takes a key only at screen 3 once animFrame3 reaches 12.
        waitFor(() -> c.screenState == 3 && num("animFrame3") >= 12, 30000);
        key('5');
        waitFor(() -> c.screenState == 4, 2000);
    }

    /** Main menu entry n (0 = the first), chosen with FIRE. */
    static void choose(int n) throws Exception
    {
        // The main menu moves with the right key (-4).
        for (int i = 0; i < n; i++)
        {
            key(-4);
        }
        key(-5);
    }

    /** From the main menu: Play, the confirmation, the title card, into act 1. */
    static void toLevel() throws Exception
    {
        toMenu();
        play(1);
    }

    /** Main menu entry n, Play, then the confirmation and the title card; true once both came and play runs. */
    static boolean play(int n) throws Exception
    {
        choose(n);
        // 28 is the confirmation screen, accepted with the left soft key (-6). The result is true
        // only if it appeared and play then ran.
        boolean asked = waitFor(() -> c.screenState == 28, 2000);
        key(-6);
        return waitFor(() -> c.state == 2 && num("panelCounter") >= 30, 10000) && asked;
    }
}
