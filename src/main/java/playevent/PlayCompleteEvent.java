package playevent;

/**
 * Posted when a video ends and playback does not move on by itself. completed is true when the
 * item failed and nothing else can play, so its saved position is reset.
 */
public class PlayCompleteEvent {
    private final boolean completed;

    public PlayCompleteEvent(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }
}
