package event;

/**
 * Posted on the bus with the play position (ms) of the current item, about once a second while
 * playing and after each seek or item change.
 */
public class MusicProgressEvent {
    private final int progress;

    private MusicProgressEvent(int progress) {
        this.progress = progress;
    }

    public static MusicProgressEvent of(int progress) {
        return new MusicProgressEvent(progress);
    }

    public int getProgress() {
        return progress;
    }
}
