/*
 * Immutable bus message holding the new play speed. Instances come only from the of factory,
 * because the constructor is private.
 */
package event;

/**
 * Posted when the play speed changes.
 */
public class SpeedChangedEvent {
    private final float speed;

    private SpeedChangedEvent(float speed) {
        this.speed = speed;
    }

    public static SpeedChangedEvent of(float speed) {
        return new SpeedChangedEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
