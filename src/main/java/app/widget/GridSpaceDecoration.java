/*
 * Gives each item its offsets when RecyclerView calls getItemOffsets for a child. With a
 * GridLayoutManager the space is split across columns and added per row. With any other manager
 * the space goes along the main axis, and a LinearLayoutManager's orientation picks that axis. The
 * edge flags are read on every call, so a change takes effect at the next layout.
 */
package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a grid or a list (in its direction), optionally also before
 * the first and after the last item.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean includeStartEdge = true;
    private boolean includeEndEdge = true;

    public GridSpaceDecoration(int space) {
        this.space = space;
    }

    public void setIncludeStartEdge(boolean include) {
        this.includeStartEdge = include;
    }

    public void setIncludeEndEdge(boolean include) {
        this.includeEndEdge = include;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed has no adapter position and keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // Column and row come from the position alone, as if every item takes one span.
            int column = position % spanCount;
            int row = position / spanCount;
            int lastRow = (count - 1) / spanCount;
            // Each column gives up the same share, so all cells keep the same width.
            if (includeStartEdge && includeEndEdge) {
                // With space 12 and 3 columns, left/right is 12/4, 8/8 and 4/12. Each cell loses
                // 16 and adjacent cells sum to 12.
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;
            } else {
                // If either flag is off, both outer side margins go. With space 12 and 3 columns
                // this gives 0/8, 4/4 and 8/0; the top and bottom below still follow each flag on
                // its own.
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
            }
            // Every row after the first gets the gap above it; the first row gets it only with the
            // start edge.
            outRect.top = row == 0 ? (includeStartEdge ? space : 0) : space;
            // With 7 items in 3 columns, lastRow is (7 - 1) / 3 = 2, so items 6 alone get the
            // bottom edge.
            outRect.bottom = row == lastRow && includeEndEdge ? space : 0;
            return;
        }
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        int before = position == 0 ? (includeStartEdge ? space : 0) : space;
        int after = position == count - 1 && includeEndEdge ? space : 0;
        if (horizontal) {
            outRect.left = before;
            outRect.right = after;
        } else {
            outRect.top = before;
            outRect.bottom = after;
        }
    }
}
