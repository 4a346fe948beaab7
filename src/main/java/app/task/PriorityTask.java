package app.task;

/**
 * A task for {@link TaskExecutor}: higher priorities run first.
 */
public abstract class PriorityTask implements Runnable {

    private final int priority;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract void runTask();

    @Override
    public void run() {
        runTask();
    }
}
