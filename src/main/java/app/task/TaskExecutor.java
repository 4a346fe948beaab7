package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.PriorityQueue;

/**
 * Runs tasks one after another on the main thread (the player may only be used there). Waiting
 * {@link PriorityTask}s run by priority, higher first; equal ones and plain Runnables
 * (priority 0) in the order given.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PriorityQueue<Entry> queue = new PriorityQueue<>();
    private long sequence;

    private final Runnable runNext = new Runnable() {
        @Override
        public void run() {
            Entry entry;
            synchronized (queue) {
                entry = queue.poll();
            }
            if (entry != null) {
                entry.task.run();
            }
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    handler.post(this);
                }
            }
        }
    };

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        int priority = task instanceof PriorityTask ? ((PriorityTask) task).getPriority() : 0;
        synchronized (queue) {
            queue.add(new Entry(task, priority, sequence++));
            handler.removeCallbacks(runNext);
            handler.post(runNext);
        }
    }

    /**
     * True while tasks wait to run.
     */
    public boolean isBusy() {
        synchronized (queue) {
            return !queue.isEmpty();
        }
    }

    /**
     * Drops every task that has not run yet.
     */
    public void cancelAll() {
        synchronized (queue) {
            queue.clear();
            handler.removeCallbacks(runNext);
        }
    }

    private static final class Entry implements Comparable<Entry> {
        final Runnable task;
        final int priority;
        final long order;

        Entry(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
