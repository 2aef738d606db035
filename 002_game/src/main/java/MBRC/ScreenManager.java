/*
 * Keeps the app's single Display and GameCanvas in static fields; show makes the canvas current,
 * creating it and starting its thread only on the first call.
 */
package MBRC;

import javax.microedition.lcdui.Display;

import jukebox.CMIDlet;
import jukebox.Game;

public final class ScreenManager
{
   public static Display display = null;
   public static CMIDlet midlet;
   public static GameCanvas canvas = null;

   /**
    * show needs midlet set here first, because Display.getDisplay uses it.
    */
   public ScreenManager()
   {
      System.gc();
      midlet = CMIDlet.instance;
   }

   public static void show()
   {
      if( display == null )
         display = Display.getDisplay( midlet );
      if( canvas == null )
         {
      	 canvas = new GameCanvas();
      	 display.setCurrent( canvas );
      	 ( new Thread( canvas ) ).start();
      	 return;
      	 }
      else
         display.setCurrent( canvas );
   }

   public static void shutdownJukebox()
   {
      Game.enterExitScreen();
   }
}
