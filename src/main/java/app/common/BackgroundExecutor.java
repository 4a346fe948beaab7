package app.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread through a Handler on the main Looper: results of background
 * queries, and player calls made off the main thread (the player may only be used there).
 */
public class BackgroundExecutor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on the main thread, after the messages already queued there.
     */
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Drops a posted task that has not run yet.
     */
    public void remove(Runnable task) {
        mainHandler.removeCallbacks(task);
    }
}
