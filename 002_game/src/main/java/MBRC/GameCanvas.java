package MBRC;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jukebox.CMIDlet;
import jukebox.Game;

/**
 * Canvas of the launcher's slot-0 module. The module's own game is not part of this program: the
 * canvas loads the module's sounds, uses up one trial play, shows a plain screen and hands the
 * display back to the launcher on a key.
 */
public final class GameCanvas extends Canvas implements Runnable
   {
   static int soundCount;
   static Object[] sampleBytes;
   static int[] priorities;
   static boolean soundsEnabled;

   static int playsLeft;
   static int exitAction;
   static boolean running;

   public GameCanvas()
      {
      setFullScreenMode( true );
      }

   /**
    * Sound pack /MBRC/snd, big-endian as ResourceReader reads it: a 16-bit sample count, one
    * 16-bit priority per sample, count + 1 32-bit offsets from the start of the pack, then the
    * samples.
    */
   private static void loadSounds()
      {
      try
         {
         soundCount = ResourceReader.readShorts( "/MBRC/snd", 0, 1 )[ 0 ];
         short[] prio = ResourceReader.readShorts( "/MBRC/snd", 2, soundCount );
         AssetCache.soundOffsets = ResourceReader.readInts( "/MBRC/snd", 2 + soundCount * 2, soundCount + 1 );
         priorities = new int[ soundCount ];
         sampleBytes = new Object[ soundCount ];
         for( int i = 0; i < soundCount; ++i )
            {
            priorities[ i ] = prio[ i ];
            sampleBytes[ i ] = ResourceReader.readBytes( "/MBRC/snd", AssetCache.soundOffsets[ i ], AssetCache.soundOffsets[ i + 1 ] - AssetCache.soundOffsets[ i ] );
            }
         }
      catch( Exception e )
         {
         soundCount = 0;
         }
      }

   private static void request( int op )
      {
      synchronized( SoundPlayer.requests )
         {
         SoundPlayer.requests.addElement( new Integer( op ) );
         SoundPlayer.requests.notify();
         }
      }

   public void run()
      {
      loadSounds();
      soundsEnabled = Game.soundEnabled;
      if( soundsEnabled )
         {
         new SoundPlayer();
         request( SoundPlayer.LOAD_SAMPLES );
         SoundPlayer.pendingIndex = 0;
         request( SoundPlayer.PLAY_SOUND );
         }

      // a play is used up as it starts, as the slot-1 module does
      if( Game.getCount() > 0 )
         Game.useItem();
      playsLeft = Game.getCount();

      running = true;
      while( running )
         {
         repaint();
         serviceRepaints();
         try
            {
            Thread.sleep( 100 );
            }
         catch( Exception e )
            {}
         }

      if( soundsEnabled )
         {
         request( SoundPlayer.RELEASE_PLAYERS );
         // the release is taken from the queue before the midlet is cleared, so it is carried out
         while( !SoundPlayer.requests.isEmpty() )
            try
               {
               Thread.sleep( 10 );
               }
            catch( Exception e )
               {}
         }
      CMIDlet midlet = ScreenManager.midlet;
      // a cleared midlet ends SoundPlayer's thread at its next request
      ScreenManager.midlet = null;
      if( soundsEnabled )
         request( SoundPlayer.STOP_ALL_SOUNDS );
      if( exitAction == 2 )
         ScreenManager.shutdownJukebox();
      else
         midlet.destroyApp( true );
      }

   protected void paint( Graphics g )
      {
      g.setColor( 0x000000 );
      g.fillRect( 0, 0, getWidth(), getHeight() );
      g.setColor( 0xFFFFFF );
      g.setFont( Font.getDefaultFont() );
      int h = Font.getDefaultFont().getHeight() + 4;
      int x = getWidth() / 2;
      g.drawString( "MBRC", x, 20, Graphics.TOP | Graphics.HCENTER );
      g.drawString( "Free plays left: " + playsLeft, x, 20 + h * 2, Graphics.TOP | Graphics.HCENTER );
      g.drawString( "Fire: back", x, 20 + h * 4, Graphics.TOP | Graphics.HCENTER );
      g.drawString( "Left soft key: buy", x, 20 + h * 5, Graphics.TOP | Graphics.HCENTER );
      }

   protected void keyPressed( int keyCode )
      {
      if( !running )
         return;
      if( keyCode == -6 )
         exitAction = 2;
      else if( getGameAction( keyCode ) == FIRE || keyCode == KEY_NUM5 )
         exitAction = 1;
      else
         return;
      running = false;
      }
   }
