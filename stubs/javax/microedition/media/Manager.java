/*
 * Stand-in for the phone's media Manager (stubs/, see README). It is put ahead of MicroEmulator's
 * jar on the class path. MicroEmulator has no AMR player, so AMR gets a silent player that keeps the
 * Player states; MIDI is handed on to MicroEmulator's own player.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager
{

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if("audio/midi".equals(type))
        {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if("audio/amr".equals(type))
            return new SilentPlayer();
        throw new MediaException("Unsupported content type: " + type);
    }

    /**
     * Plays nothing: start() reaches the end of its media at once, so the player is back in
     * PREFETCHED as a player is after its sound has played.
     */
    private static class SilentPlayer implements Player
    {
        private int state = UNREALIZED;

        public void realize()
        {
            if(state == UNREALIZED)
                state = REALIZED;
        }

        public void prefetch()
        {
            realize();
            state = PREFETCHED;
        }

        public void start()
        {
            prefetch();
        }

        public int getState()
        {
            return state;
        }

        public void stop() { }
        public void deallocate() { }
        /**
         * Here close() leaves the state as it is, unlike MMAPI, where a closed player reports
         * CLOSED.
         */
        public void close() { }

        public long setMediaTime(long time) { return 0; }
        public long getMediaTime() { return 0; }
        public long getDuration() { return 0; }
        public String getContentType() { return "audio/amr"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return new Control[0]; }
        public Control getControl(String type) { return null; }
    }
}
