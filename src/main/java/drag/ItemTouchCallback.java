/*
 * Plugs into ItemTouchHelper so rows can be dragged up and down while swiping stays off.
 * getMovementFlags asks the filter whether the dragged row may move, and onMove asks it again
 * about the target row. If the adapter implements ItemMoveListener, onMove forwards the move to
 * it. onSelectedChanged and clearView tell the row when a drag starts and when it ends.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a vertical list: the adapter (an {@link ItemMoveListener}) moves its rows,
 * the rows (each an {@link ItemSelectionListener}) show the drag. A filter may keep rows in place.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Decides which rows may be dragged and dropped on.
     */
    public interface ItemMoveFilter {
        boolean canMove(int adapterPosition);
    }

    private final ItemMoveFilter filter;
    private boolean longPressDragEnabled = true;

    /**
     * @param filter null lets every row move
     */
    public ItemTouchCallback(ItemMoveFilter filter) {
        this.filter = filter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canMove(int position) {
        return filter == null || filter.canMove(position);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A row the filter rejects gets no drag directions, so it cannot be picked up; swipe
        // directions are always 0.
        int flags = canMove(viewHolder.getAdapterPosition()) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(flags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Checking the target keeps a fixed row from being pushed aside by another row; returning
        // false leaves both rows where they are.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !canMove(to)
                || !(recyclerView.getAdapter() instanceof ItemMoveListener)) {
            return false;
        }
        ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(from, to);
        // True tells ItemTouchHelper that the adapter has moved the row, so the drag goes on from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // swiping is off
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag is reported here; the end comes through clearView, which runs
        // when the row's interaction is over.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemClear();
        }
    }
}
