package speed;

/**
 * The play speed last chosen for each media type (0 audio, 1 video) in this run.
 */
public class SpeedManager {
    private static final SpeedManager instance = new SpeedManager();
    private final float[] speeds = {1f, 1f};

    public static SpeedManager getInstance() {
        return instance;
    }

    public void setSpeed(int mediaType, float speed) {
        if (mediaType >= 0 && mediaType < speeds.length) {
            speeds[mediaType] = speed;
        }
    }
}
