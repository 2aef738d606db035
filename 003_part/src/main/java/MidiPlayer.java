/*
 * Plays one music track at a time through a MIDP Player, loading the clip from a resource stream
 * named by a base name from tracks plus a file extension. A static flag set by setSoundFlags gates
 * playback for every instance; bit 1 must be set before playTrack will create a player. playTrack
 * closes any existing player before building a new one, and suspend and resume save and restore
 * the track and loop count around a pause. Every media exception is caught and ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer
{
    public String tracks[];
    private String soundNames[];
    /**
     * Static, so it is shared by all instances and readable through isActive without an instance;
     * 0 means sound is off.
     */
    private static int soundFlags = 0;
    public int currentTrack;
    private int pendingTrack;
    private int loopCount;
    private int pendingLoops;
    private boolean autoStart;
    private PlayerListener listener;
    private Player player;

    public MidiPlayer(PlayerListener pl)
    {
        // -1 means no track is playing; closePlayer sets it back to -1 when it closes the current
        // player.
        currentTrack = -1;
        pendingTrack = -1;
        autoStart = true;
        listener = pl;
    }

    /**
     * Treats flags as a bitmask: bit 1 needs tracks and bit 2 needs soundNames, so 3 needs both;
     * any value above 3 returns false.
     */
    private boolean canPlay(int flags)
    {
        switch(flags)
        {
            case 0:
                return true;

            case 1:
                return tracks != null;

            case 2:
                return soundNames != null;

            case 3:
                return soundNames != null && tracks != null;
        }
        return false;
    }

    public static boolean isActive()
    {
        if(soundFlags!=0){
        	return true;
        }else{
        	return false;
        }
    }
    public final void setSoundFlags(int flag)
    {
        soundFlags = flag;
        // An invalid value such as 5 or 3 with tracks null falls back to 0, which closes the
        // player.
        if(!canPlay(soundFlags))
            soundFlags = 0;
        if(soundFlags == 0)
            closePlayer(player);
    }

    public final void playTrack(int track, int loopCount, boolean forceStart)
    {
        try
        {
            // Stored before the restart test, so suspend can capture it even when the same track
            // keeps playing.
            this.loopCount = loopCount;
            // 400 is Player.STARTED
            if(track != currentTrack || forceStart || player != null && player.getState() != 400)
            {
                if(player != null)
                    closePlayer(player);
                if((soundFlags & 1) == 1)
                {
                    // If createPlayer fails it returns null, the next call throws, and the catch
                    // leaves currentTrack at -1.
                    player = createPlayer(tracks[track], "audio/midi");
                    player.setLoopCount(loopCount);
                    if(autoStart)
                        player.start();
                    currentTrack = track;
                }
            }
        }
        catch(Exception exception) { }
    }

    public final void suspend()
    {
        pendingTrack = currentTrack;
        pendingLoops = loopCount;
        // Track 20 is never saved, so resume will not replay it.
        if(currentTrack == 20)
        {
            pendingTrack = -1;
            pendingLoops = -1;
        }
        // Closing resets currentTrack to -1, which makes the next playTrack in resume always
        // rebuild the player.
        closePlayer(player);
    }

    public final void resume()
    {
        if(pendingTrack != -1)
        {
            playTrack(pendingTrack, pendingLoops, false);
            pendingTrack = -1;
            pendingLoops = -1;
        }
    }

    public final void stop()
    {
        closePlayer(player);
    }

    private void closePlayer(Player p)
    {
        try
        {
            p.stop();
            p.deallocate();
            p.close();
            // Closing any other player leaves currentTrack unchanged.
            if(p == player)
                currentTrack = -1;
        }
        catch(Exception exception) { }
    }

    private Player createPlayer(String resource, String mimeType)
    {
        String rs = null;
        // track 20 is an AMR clip, all others are MIDI
        if(resource == tracks[20])
        {	
            rs = (new StringBuffer(String.valueOf(resource))).append(".amr").toString();
            mimeType = "audio/amr";
        } else
        {
            rs = (new StringBuffer(String.valueOf(resource))).append(".mid").toString();
        }
        Player p = null;
        try
        {
            InputStream input = GameCanvas2.openStream(rs);
            p = Manager.createPlayer(input, mimeType);
            p.addPlayerListener(listener);
            p.realize();
            p.prefetch();
            input.close();
        }
        catch(Exception exception) { }
        return p;
    }
}
