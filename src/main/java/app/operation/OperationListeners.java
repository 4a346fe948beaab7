package app.operation;

import java.util.List;

import app.item.OperationItem;

/**
 * The listeners of file operations.
 */
public class OperationListeners {

    /** Told once when an operation on a list of items has finished. */
    public abstract static class OperationCallback {

        /**
         * @param result       one result per item, in the order of the items
         * @param succeedCount how many items succeeded
         */
        public abstract void onResult(List<OperationResult<? extends OperationItem>> result, int succeedCount);
    }
}
