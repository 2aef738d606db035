/*
 * Plays sounds on its own background thread in response to queued requests. Requests are Integer
 * codes in the shared requests vector; run takes them one at a time and loads, plays, stops or
 * releases sounds. A play uses whatever index is in pendingIndex when the request is handled.
 * Samples starting with a RIFF header play as WAV effects and the rest as MIDI tunes; currentSfx
 * and currentMusic track one of each. Plays do nothing until LOAD_SAMPLES has been handled,
 * because players stays null until then.
 */
package MBRC;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer implements Runnable
   {
   /**
    * One slot per sound index, created on first play and set back to null by closePlayer; the
    * whole array is null before loading and after release.
    */
   static public Player[] players;
   static public boolean[] isWav;
   static public byte[][] sampleData;

   /**
    * Index of the effect or tune last started, or -1 for none; the next of the same kind closes it
    * before starting.
    */
   static public int currentSfx = -1;
   static public int currentMusic = -1;

   static public Vector requests;
   /**
    * Read only when a play request is handled, so two plays queued before the thread gets to them
    * both use the last value stored.
    */
   static public int pendingIndex = -1;

   /**
    * Closes any existing players first, then rebuilds the arrays from GameCanvas.sampleBytes. An
    * exception, such as a sample shorter than four bytes, ends the loop; later entries keep null
    * data and isWav false.
    */
   private static void loadSamples()
      {
      releasePlayers();

      players = new Player[ GameCanvas.soundCount ];
      isWav = new boolean[ GameCanvas.soundCount ];
      sampleData = new byte[ GameCanvas.soundCount ][];
      try
         {
         for( int i = 0; i < GameCanvas.soundCount; ++i )
            {
            sampleData[ i ] = (byte[])GameCanvas.sampleBytes[ i ];

            // a "RIFF" header marks a WAV sample, anything else is MIDI
            if( sampleData[ i ][ 0 ] == 'R' && sampleData[ i ][ 1 ] == 'I' && sampleData[ i ][ 2 ] == 'F' && sampleData[ i ][ 3 ] == 'F' )
               isWav[ i ] = true;
            else
               isWav[ i ] = false;
            }
         }
      catch( Exception ex )
         {}
      }

   private static void play( final int index )
      {
      if( index < 0 || !GameCanvas.soundsEnabled || players == null || index >= players.length )
         return;

      // Effect branch: with priority 5 playing and a new effect of priority 3, the request is
      // dropped; a new effect of priority 5 or more closes the old player and starts.
      if( isWav[ index ] )
         {
         // a playing effect is only interrupted by one of at least equal priority
         if( currentSfx >= 0 &&
             players[ currentSfx ] != null && players[ currentSfx ].getState() == Player.STARTED &&
             GameCanvas.priorities[ index ] < GameCanvas.priorities[ currentSfx ] )
            return;

         // Asking again for an effect that is already playing leaves it running rather than
         // restarting it.
         if( players[ index ] != null && players[ index ].getState() == Player.STARTED )
            return;

         if( currentSfx >= 0 )
            closePlayer( currentSfx );

         currentSfx = index;
            try
               {
               // A player is built from the stored bytes only when its slot is empty, so replaying
               // reuses it unless closePlayer cleared the slot.
               if( players[ index ] == null )
                  players[ index ] = Manager.createPlayer( new ByteArrayInputStream( sampleData[ index ] ), "audio/x-wav" );
               players[ index ].start();
               }
            catch( Exception e )
               {
               return;
               }

         return;
         }

      // For any tune but index 3, a repeat request while it plays is ignored; index 3 falls
      // through, is closed below and starts again from the beginning.
      if( index != 3 && players[ index ] != null && players[ index ].getState() == Player.STARTED )
         return;

      // tunes 0 and 1 keep playing unless replaced by themselves, 0 or 2
      if( ( currentMusic == 0 || currentMusic == 1 ) && currentMusic != index && index != 2 && index != 0 && players[ currentMusic ] != null && players[ currentMusic ].getState() == Player.STARTED )
         return;

      // Only one tune is kept open: the previous one is closed, even when it has the same index.
      if( currentMusic >= 0 )
         closePlayer( currentMusic );

         currentMusic = index;
         try
            {
            if( players[ index ] == null )
               players[ index ] = Manager.createPlayer( new ByteArrayInputStream( sampleData[ index ] ), "audio/midi" );
            // Index 14 is set to play 30 times and waits 50 ms before starting.
            if( index == 14 )
               {
               players[ index ].setLoopCount( 30 );
               Thread.sleep( 50 );
               }
            players[ index ].start();
            }
         catch( Exception e )
            {
            return;
            }
      }

   private static void stopAll()
      {
      closePlayer( currentSfx );
      currentSfx = -1;

      closePlayer( currentMusic );
      currentMusic = -1;
      }

   /**
    * Deallocates and closes the player, then clears its slot so the next play creates a fresh one
    * from sampleData.
    */
   private static void closePlayer( final int i )
      {
      try
         {
         if( players[ i ] == null || i < 0 )
            return;

         players[ i ].deallocate();
         players[ i ].close();
         players[ i ] = null;
         }
      catch( Exception e )
         {
         return;
         }
      }

   /**
    * Drops both arrays, so play returns at once until samples are loaded again, and has AssetCache
    * release its data.
    */
   private static void releasePlayers()
      {
      currentSfx = -1;

      if( players == null )
         return;

      for( int i = 0; i < players.length; ++i )
         if( players[ i ] != null )
            closePlayer( i );

      players = null;
      sampleData = null;

      AssetCache.releaseAll();

      try
         {
         Thread.sleep( 50 );
         }
      catch( Exception e )
         {
         return;
         }
      }


   static void clearPlayers(){ players = null; }
   
   /**
    * Each construction starts another worker thread and replaces the shared requests vector.
    */
   public SoundPlayer()
      {
      Thread thread = new Thread( this );
      requests = new Vector();
      thread.start();
      }

   /**
    * Request codes handled by run; any other code is taken from the queue and ignored.
    */
   public static final int PLAY_SOUND = 0;
   public static final int STOP_ALL_SOUNDS = 1;
   public static final int STOP_ALL_SOUNDS_AND_DELETE_PLAYERS = 2;
   public static final int FORCE_PLAY = 3;
   public static final int LOAD_SAMPLES = 4;
   public static final int RELEASE_PLAYERS = 5;

   // blocks until a request is queued, then removes and returns it
   private static int takeRequest()
      {
      synchronized( requests )
         {
         while( requests.isEmpty() )
            try
               {
               requests.wait();
               }
            catch( final Throwable e ) {}

         // The oldest entry is removed first, so requests are handled in the order queued. A
         // producer must call notify on requests after adding, or the wait above does not wake.
         final int n = ( (Integer)requests.elementAt( 0 ) ).intValue();
         requests.removeElementAt( 0 );
         return n;
         }
      }

   public final void run()
      {
      // The loop ends once ScreenManager.midlet is null, but only after one more request arrives,
      // because takeRequest blocks.
      while( ScreenManager.midlet != null )
         {
         // Both play codes call play the same way, and both stop codes close only the current
         // effect and tune.
         switch( takeRequest() )
            {
            case PLAY_SOUND:
               play( pendingIndex );
               break;
            case STOP_ALL_SOUNDS:
               stopAll();
               break;
            case STOP_ALL_SOUNDS_AND_DELETE_PLAYERS:
               stopAll();
               break;
            case FORCE_PLAY:
               play( pendingIndex );
               break;
            case LOAD_SAMPLES:
               loadSamples();
               break;
            case RELEASE_PLAYERS:
               releasePlayers();
               break;
            }

         Thread.yield();
         }
      }
   }
