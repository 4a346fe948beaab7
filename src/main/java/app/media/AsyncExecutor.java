package app.media;

import app.thread.ThreadPool;

/**
 * Runs media library work off the main thread.
 */
public class AsyncExecutor {

    public static void execute(Runnable task) {
        ThreadPool.getExecutor().execute(task);
    }
}
