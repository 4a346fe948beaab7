package event;

/**
 * Posted when the controller enters or leaves the buffering range mode.
 */
public class BufferingEvent {
    private final boolean buffering;

    private BufferingEvent(boolean buffering) {
        this.buffering = buffering;
    }

    public static BufferingEvent create(boolean buffering) {
        return new BufferingEvent(buffering);
    }

    public boolean isBuffering() {
        return buffering;
    }
}
