package events;

/**
 * Posted when the player starts or stops playing.
 */
public class VideoStateEvent {
    private final boolean playing;

    private VideoStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static VideoStateEvent of(boolean playing) {
        return new VideoStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
