package app.operation;

import app.item.OperationItem;

/**
 * The outcome of a file operation (delete, rename...) on one item.
 */
public class OperationResult<T extends OperationItem> {
    private final T item;
    private final boolean success;

    public OperationResult(T item, boolean success) {
        this.item = item;
        this.success = success;
    }

    public T getItem() {
        return item;
    }

    public boolean isSuccess() {
        return success;
    }
}
