package playevent;

/**
 * Posted when the fast-forward/rewind step setting changes; carries the chosen step index.
 */
public class FastForwardEvent {
    private final int index;

    public FastForwardEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
