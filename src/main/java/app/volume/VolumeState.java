package app.volume;

/**
 * A music stream volume (the system's index) to show on a volume bar.
 */
public class VolumeState {
    private final int value;

    private VolumeState(int value) {
        this.value = value;
    }

    public static VolumeState of(int value) {
        return new VolumeState(value);
    }

    public int getValue() {
        return value;
    }
}
