package app.item;

/**
 * An item a file operation (delete, rename...) works on: a file at a path.
 */
public interface OperationItem {
    String getPath();
}
