package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tagged tasks on the main thread after a delay. Scheduling a tag again replaces the task
 * still waiting under it, so bursts of calls collapse into one run.
 */
public class DelayedTask {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public static void schedule(final String tag, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    if (PENDING.get(tag) == this) {
                        PENDING.remove(tag);
                    }
                }
                task.run();
            }
        };
        synchronized (PENDING) {
            Runnable old = PENDING.put(tag, wrapper);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    /**
     * Drops the task waiting under tag, if any.
     */
    public static void cancel(String tag) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(tag);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
    }
}
