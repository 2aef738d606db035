package RF08;

import javax.microedition.lcdui.Display;

import game.GameCanvas;
import jukebox.CMIDlet;
import jukebox.Game;

/**
 * Entry of the launcher's slot-1 module: it shows the module's canvas (package game) and hands its
 * buy request and its end back to the launcher, as MBRC.ScreenManager does for slot 0.
 */
public final class OptionStore
{
   public static Display display = null;
   public static CMIDlet midlet;
   public static GameCanvas canvas = null;

   public OptionStore()
   {
      System.gc();
      midlet = CMIDlet.instance;
   }

   public static void show()
   {
      // The display is fetched once and reused by later shows.
      if( display == null )
         display = Display.getDisplay( midlet );
      // Each show builds a new canvas with its own thread; canvas keeps only the latest.
      canvas = new GameCanvas();
      display.setCurrent( canvas );
      ( new Thread( canvas ) ).start();
   }

   /** Hands the buy request to the launcher, which opens the module's full-version URL. */
   public static void flush()
   {
      Game.enterExitScreen();
   }

   /** Frees the module's canvas; its images are released by the canvas before this. */
   public static void close()
   {
      // Dropping the reference lets the collector take the canvas once nothing else holds it.
      canvas = null;
      System.gc();
   }
}
