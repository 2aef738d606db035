/*
 * Starts the application: it shows a GameCanvas, runs the canvas on its own thread, and reads the
 * demo link from the application property into a static field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PlatformMIDlet
    extends MIDlet
{

    private static Display  display;
    private GameCanvas2 canvas;
    public static String linkUrl;

    public PlatformMIDlet()
    {
        System.out.println("sonic");
        System.out.println("Version 1.0.2");
        System.out.println("Build 391");
        display = Display.getDisplay( this );
        canvas = new GameCanvas(this, -1);
        display.setCurrent(canvas);
        new Thread( canvas ).start();
        linkUrl = getAppProperty("ms-demoUrl");
        // Falls back to a fixed address when the application property is absent.
        if(linkUrl == null)
        {
        	linkUrl = "http://www.games.example";
        }
        System.out.println("LINK_URL="+linkUrl);
    }

    public void startApp()
    {
    }

    public void pauseApp()
    {
        // Pausing the MIDlet calls the canvas's resumeGame.
        canvas.resumeGame();
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
