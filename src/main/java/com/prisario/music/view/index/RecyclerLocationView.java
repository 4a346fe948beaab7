/*
 * Tracks one RecyclerView through a scroll listener. Each vertical scroll made outside a drag
 * recomputes fraction, the scroll offset over the scrollable range, and shows the thumb; hideTask
 * hides it again HIDE_DELAY ms later. Dragging works the other way, turning the finger's y into
 * fraction and jumping the list to the matching adapter position. The thumb shows only while
 * allowShown is set and the content is more than twice the list's height.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

/**
 * A fast-scroll thumb at the side of a long list: it appears while the list scrolls, sits at the
 * list's scroll position and, when dragged, moves the list to the same place. A page allows it
 * only while it shows a list.
 */
public class RecyclerLocationView extends View {

    private static final long HIDE_DELAY = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final int thumbHeight;
    private RecyclerView recyclerView;
    private boolean allowShown;
    private boolean dragging;
    /**
     * Thumb position from 0 (top) to 1 (bottom), shared by scroll updates and drags.
     */
    private float fraction;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // A drag in progress keeps the thumb visible; the delayed hide is posted again on
            // ACTION_UP.
            if (!dragging) {
                setVisibility(GONE);
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // While dragging, the list scrolls because of the thumb, so fraction keeps the value
            // the drag set.
            if (!dragging && dy != 0) {
                updateFraction();
                appear();
            }
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99888888);
        thumbHeight = DensityUtil.dp2px(context, 48);
        setVisibility(GONE);
    }

    public void setRecyclerView(RecyclerView list) {
        // Setting the same list again returns early, so the listener is not added twice.
        if (recyclerView == list) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Whether the thumb may appear; false hides it at once.
     */
    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) {
            removeCallbacks(hideTask);
            setVisibility(GONE);
        }
    }

    private void appear() {
        if (!allowShown || recyclerView == null
                || recyclerView.computeVerticalScrollRange() <= recyclerView.getHeight() * 2) {
            return;
        }
        setVisibility(VISIBLE);
        invalidate();
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY);
    }

    private void updateFraction() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Range 3000 - 1000 extent with offset 1000 gives fraction 0.5.
        fraction = range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb travels within height minus thumbHeight, so at fraction 1 its bottom meets the
        // view's bottom.
        float top = fraction * (getHeight() - thumbHeight);
        thumb.set(0, top, getWidth(), top + thumbHeight);
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(thumb, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || getVisibility() != VISIBLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Centres the thumb on the finger: height 600, thumb 48 and y 324 give (324 - 24)
                // / 552 ≈ 0.54.
                fraction = Math.max(0f, Math.min(1f, (event.getY() - thumbHeight / 2f) / (getHeight() - thumbHeight)));
                scrollListTo(fraction);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                removeCallbacks(hideTask);
                postDelayed(hideTask, HIDE_DELAY);
                return true;
            default:
                return false;
        }
    }

    private void scrollListTo(float fraction) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Fraction maps onto positions 0..count-1: 0.5 of 101 items gives position 50.
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An offset of 0 puts the target row at the top of the list.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
