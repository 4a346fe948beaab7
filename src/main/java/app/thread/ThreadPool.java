/*
 * Each pool is created only on first request, with four worker threads or two network threads, and
 * is then reused by every later caller; isMainThread lets code check where it runs before it
 * touches views.
 */
package app.thread;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background executors: one for general work (library queries, file operations) and
 * one for network requests, both with daemon threads.
 */
public class ThreadPool {

    private static ExecutorService executor;
    private static ExecutorService networkExecutor;

    /**
     * Each call gets its own counter, so threads are numbered per pool, e.g. worker-1 to worker-4;
     * daemon threads do not keep the process alive.
     */
    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Synchronized so two first callers cannot both build a pool.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(4, factory("worker"));
        }
        return executor;
    }

    public static synchronized ExecutorService getNetworkExecutor() {
        if (networkExecutor == null) {
            networkExecutor = Executors.newFixedThreadPool(2, factory("network"));
        }
        return networkExecutor;
    }

    /**
     * A thread without a looper gets null, which does not match the main looper, so the result is
     * false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
