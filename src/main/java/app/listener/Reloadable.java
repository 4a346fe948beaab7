package app.listener;

/**
 * A screen that reloads its data when something outside changes (e.g. storage is mounted).
 */
public interface Reloadable {
    void refreshData();
}
