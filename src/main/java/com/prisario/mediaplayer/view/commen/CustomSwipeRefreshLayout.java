package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout whose "at the top" check follows a chosen list (which may sit deeper
 * than its direct child), and which leaves the gesture alone while a list's fast-scroll thumb is
 * held.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollTarget;
    private boolean pressRecyclerThumb;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollTarget(View target) {
        this.scrollTarget = target;
    }

    public void setIsPressRecyclerThumb(boolean pressed) {
        this.pressRecyclerThumb = pressed;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollTarget != null) {
            return scrollTarget.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !pressRecyclerThumb && super.onInterceptTouchEvent(event);
    }
}
