/*
 * Draws list dividers in two steps. getItemOffsets reserves the divider's height above or below a
 * row, and onDraw paints filled rectangles into exactly that reserved space. Both steps must agree
 * on which rows get a line, so both use hasBottomLine and the same first-row test.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given height and colour between list rows. Optional lines go above the
 * first row and below the last row; the left and right margins inset every line.
 */
public class FolderItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int marginLeft;
    private final int marginRight;
    private boolean drawFirstDivider;
    private boolean drawLastDivider;

    public FolderItemDecoration(int height, int color) {
        this(height, color, 0, 0, false, false);
    }

    public FolderItemDecoration(int height, int color, boolean drawFirstDivider) {
        this(height, color, 0, 0, drawFirstDivider, false);
    }

    public FolderItemDecoration(int height, int color, int marginLeft, int marginRight,
                                boolean drawFirstDivider, boolean drawLastDivider) {
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.drawFirstDivider = drawFirstDivider;
        this.drawLastDivider = drawLastDivider;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDrawFirstDivider(boolean drawFirstDivider) {
        this.drawFirstDivider = drawFirstDivider;
    }

    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    /**
     * A row has a line below it unless it is the last row and drawLastDivider is off. With 5
     * items, positions 0 to 3 always get one and position 4 gets one only with drawLastDivider. A
     * view at NO_POSITION, such as one being removed, gets none.
     */
    private boolean hasBottomLine(int position, int count) {
        return position != RecyclerView.NO_POSITION && (position < count - 1 || drawLastDivider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Only position 0 gets space on top, and only when drawFirstDivider is set.
        outRect.set(0, position == 0 && drawFirstDivider ? height : 0, 0,
                hasBottomLine(position, count) ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Lines run between the list's padding, narrowed further by the margins.
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Adding the translation keeps the lines attached to rows that are being animated.
            int top = child.getTop() + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            if (position == 0 && drawFirstDivider) {
                // The first line fills the top offset that getItemOffsets reserved, just above the
                // row.
                canvas.drawRect(left, top - height, right, top, paint);
            }
            if (hasBottomLine(position, count)) {
                canvas.drawRect(left, bottom, right, bottom + height, paint);
            }
        }
    }
}
