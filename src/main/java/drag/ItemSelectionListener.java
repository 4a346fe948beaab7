package drag;

/**
 * A row that shows when it is picked up for dragging and when it is let go.
 */
public interface ItemSelectionListener {
    void onItemSelected();

    void onItemClear();
}
