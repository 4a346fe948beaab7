package task;

/**
 * A pending album-artwork job for {@link EventCenter}. The key names the job; ActivityAlbumGetter
 * drops the pending ones of its own by key prefix when it closes.
 */
public class AlbumEvent implements Runnable {
    private final String key;
    private final Runnable job;

    public AlbumEvent(String key, Runnable job) {
        this.key = key;
        this.job = job;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void run() {
        job.run();
    }
}
