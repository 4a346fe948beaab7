package event;

/**
 * Posted when the media volume changes.
 */
public class VolumeChangedEvent {
    private final int volume;

    public VolumeChangedEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
