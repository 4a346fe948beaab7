package task;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

/**
 * Runs album-artwork jobs one after another on a single background thread. Jobs wait in a queue
 * until the worker takes them, and queued ones can be dropped with {@link #removeIf}.
 */
public class EventCenter {
    private static volatile EventCenter instance;

    private final List<AlbumEvent> pending = new ArrayList<>();
    private boolean running;

    public static EventCenter getInstance() {
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) {
                    instance = new EventCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the job; a worker thread is started when none is running.
     */
    public void post(AlbumEvent event) {
        synchronized (pending) {
            pending.add(event);
            if (running) {
                return;
            }
            running = true;
        }
        new Thread("EventCenter") {
            @Override
            public void run() {
                while (true) {
                    AlbumEvent next;
                    synchronized (pending) {
                        if (pending.isEmpty()) {
                            running = false;
                            return;
                        }
                        next = pending.remove(0);
                    }
                    next.run();
                }
            }
        }.start();
    }

    /**
     * Drops the queued jobs that the filter accepts; a job already running is not stopped.
     */
    public void removeIf(ListUtils.EventFilter<AlbumEvent> filter) {
        synchronized (pending) {
            ListUtils.removeIf(pending, filter);
        }
    }
}
