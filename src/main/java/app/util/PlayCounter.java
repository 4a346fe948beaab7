/*
 * Process-wide play counter kept in a lazily created singleton, using double-checked locking on a
 * volatile instance field.
 */
package app.util;

public class PlayCounter {
    private volatile int count = 0;
    private static volatile PlayCounter instance;

    private PlayCounter() {}

    public static PlayCounter getInstance() {
        if (instance == null) {
            synchronized (PlayCounter.class) {
                if (instance == null) {
                    instance = new PlayCounter();
                }
            }
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    /**
     * Synchronized because count++ is a read, an add and a write, which volatile alone does not
     * make atomic.
     */
    public synchronized void increment() {
        count++;
    }

    public void reset() {
        count = 0;
    }

}
