package playevent;

/**
 * Posted when the user starts (true) or pauses (false) playback.
 */
public class PlayStateEvent {
    private final boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
