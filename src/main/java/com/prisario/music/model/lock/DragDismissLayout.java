/*
 * Lets the user drag the child views to the right, then either slides them off-screen or snaps
 * them back. onInterceptTouchEvent watches touches on their way to the children and claims the
 * gesture only once the finger has moved far enough sideways to the right. After that,
 * onTouchEvent moves every child with the finger. On release, settle animates the children out or
 * back, and after a slide-out it posts the listener call for when the animation ends. Both
 * handlers share downX, so the offset is measured from where the finger first came down.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout the user slides to the right to leave the lock screen: its content follows the finger,
 * and let go past a third of the width it slides out and the listener is told; otherwise it
 * slides back.
 */
public class DragDismissLayout extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideCompleted(View v);
    }

    /**
     * Used both as the animation length and as the delay before the listener is called, so the
     * call lands about when the slide-out ends.
     */
    private static final long SETTLE_DURATION = 200;

    /**
     * The system's distance in pixels a finger may move before the move counts as a drag.
     */
    private final int touchSlop;
    private OnSlideCompleteListener listener;
    private float downX;
    private float downY;
    /**
     * Set once the gesture is claimed; cleared on every down and on up or cancel.
     */
    private boolean dragging;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Cleared so a claim from the previous gesture does not steal the next one.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Only a mostly sideways move to the right starts a slide, so the buttons and the
                // seek bar inside keep their touches.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY) * 2) {
                    // Example with a slop of 16: dx 30 and dy 10 claims the gesture (30 > 16 and
                    // 30 > 20), while dx 30 and dy 20 does not (30 is not above 40).
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child
        // that had it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging back to the left stops at the resting place and never
                // moves the content left.
                setContentOffset(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always snaps back. An up slides out only past a third of the width:
                // with a width of 900 the limit is 300, so a release at dx 320 dismisses.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() - downX > getWidth() / 3f;
                settle(dismiss);
                return true;
            default:
                return true;
        }
    }

    /**
     * Only the children move, not this layout, so event.getX keeps measuring from the same origin
     * while dragging.
     */
    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }

    private void settle(final boolean dismiss) {
        for (int i = 0; i < getChildCount(); i++) {
            // Translating by the full width puts each child's left edge at this layout's right
            // edge, off-screen.
            getChildAt(i).animate().translationX(dismiss ? getWidth() : 0).setDuration(SETTLE_DURATION);
        }
        if (dismiss) {
            // Posted on the view with the same delay rather than tied to the animation's end.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSlideCompleted(DragDismissLayout.this);
                    }
                }
            }, SETTLE_DURATION);
        }
    }
}
