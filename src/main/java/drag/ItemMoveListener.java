package drag;

/**
 * An adapter whose rows can be dragged to another place.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
