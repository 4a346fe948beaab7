/*
 * Draws a handle at the right edge whose height follows the scroll offset, and turns a drag that
 * starts on that handle into jumps to an adapter position. draw places the handle through barTop.
 * onInterceptTouchEvent claims a down on the handle and sets dragging. onTouchEvent then maps each
 * move to a fraction for scrollToFraction until up or cancel clears the flag. The handle is drawn
 * and takes touches only while barVisible is set and the content is more than twice the view's
 * height.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

/**
 * A RecyclerView with a fast-scroll handle at its right edge: the handle sits at the scroll
 * position and dragging it moves the list there. The listener hears when a drag starts and ends
 * (e.g. to keep a pull-to-refresh parent from taking the gesture).
 */
public class FastBarRecyclerView extends RecyclerView {

    /**
     * Told when the user starts and stops dragging the handle.
     */
    public interface OnFastTouchListener {
        void onFastTouchStart();

        void onFastTouchEnd();
    }

    private Drawable barIcon;
    private boolean barVisible;
    /**
     * Set only by a down inside the handle; while it is true, onTouchEvent consumes every event
     * instead of passing it to the RecyclerView.
     */
    private boolean dragging;
    private OnFastTouchListener fastTouchListener;
    private final int barWidth;
    private final int barHeight;

    public FastBarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastBarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handle is 24dp wide and 40dp tall, converted to pixels once; the same rectangle is
        // both what is drawn and what accepts touches.
        barWidth = DensityUtil.dp2px(context, 24);
        barHeight = DensityUtil.dp2px(context, 40);
        // A plain colour fill, used until setScrollBarIcon supplies a drawable.
        barIcon = new ColorDrawable(0x99888888);
    }

    public void setScrollBarVisibility(boolean visible) {
        this.barVisible = visible;
        invalidate();
    }

    public void setScrollBarIcon(int resId) {
        Drawable icon = AppCompatResources.getDrawable(getContext(), resId);
        // A failed lookup keeps the previous icon, so draw always has a drawable.
        if (icon != null) {
            barIcon = icon;
            invalidate();
        }
    }

    public void setOnFastTouchListener(OnFastTouchListener listener) {
        this.fastTouchListener = listener;
    }

    private boolean canFastScroll() {
        // Short lists get neither the handle nor handle touches; for example, with a view height
        // of 1000px the scroll range must exceed 2000px.
        return barVisible && computeVerticalScrollRange() > getHeight() * 2;
    }

    private int barTop() {
        // range is how far the list can scroll, and the offset's share of it is mapped onto the
        // handle's travel (height minus barHeight) so the handle stays inside the view. For
        // example, range 3000, offset 1500, height 1000 and barHeight 120 give fraction 0.5 and
        // top 440. A range of zero or less yields top 0 instead of dividing by zero.
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0 : computeVerticalScrollOffset() / (float) range;
        return (int) (fraction * (getHeight() - barHeight));
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw so the handle sits over the items.
        super.draw(canvas);
        if (canFastScroll()) {
            int top = barTop();
            barIcon.setBounds(getWidth() - barWidth, top, getWidth(), top + barHeight);
            barIcon.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only a down inside the handle's current rectangle is intercepted; returning true sends
        // the rest of the gesture to onTouchEvent instead of the children.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canFastScroll()
                && e.getX() >= getWidth() - barWidth && e.getY() >= barTop() && e.getY() <= barTop() + barHeight) {
            dragging = true;
            if (fastTouchListener != null) {
                fastTouchListener.onFastTouchStart();
            }
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Subtracting half the handle height keeps the finger at the handle's centre, and
                // dividing by the same travel as barTop keeps the drag and the drawing in step;
                // for example, y 500 with height 1000 and barHeight 120 gives (500-60)/880 = 0.5.
                scrollToFraction((e.getY() - barHeight / 2f) / (getHeight() - barHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (fastTouchListener != null) {
                    fastTouchListener.onFastTouchEnd();
                }
                return true;
            // Other actions during a drag are swallowed so the RecyclerView's own scrolling does
            // not also run.
            default:
                return true;
        }
    }

    private void scrollToFraction(float fraction) {
        Adapter<?> adapter = getAdapter();
        // With no items, itemCount-1 would be -1, so nothing is scrolled.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Fingers past either end are clamped to 0..1, then mapped onto an index; for example, 0.5
        // with 101 items gives round(50) = 50.
        fraction = Math.max(0f, Math.min(1f, fraction));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        LayoutManager manager = getLayoutManager();
        // A LinearLayoutManager, including grid subclasses, puts the target at the top with offset
        // 0; other managers fall back to scrollToPosition, which only brings the item into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
