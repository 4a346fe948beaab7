package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Holds the subtitle view at the bottom of the player and lets the user drag it up and down.
 * Only a touch that starts on the subtitle is taken; all others pass to the views below. A
 * disabled layout takes no touch at all.
 */
public class SubtitleDragLayout extends FrameLayout {
    private MediaItem mediaItem;
    private float lastY;
    private boolean dragging;
    private final Rect hitRect = new Rect();

    public SubtitleDragLayout(Context context) {
        this(context, null);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new video puts the subtitle back at its place at the bottom.
     */
    public void setMediaItem(MediaItem mediaItem) {
        if (this.mediaItem == null || mediaItem == null || !mediaItem.equals(this.mediaItem)) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationY(0);
            }
        }
        this.mediaItem = mediaItem;
    }

    /**
     * 0 puts the subtitle at the left, 2 at the right, anything else in the centre.
     */
    public void setAlignment(int alignment) {
        int horizontal = alignment == 0 ? Gravity.LEFT : alignment == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | horizontal;
            child.setLayoutParams(lp);
            if (child instanceof SubtitleView) {
                ((SubtitleView) child).setAlignment(alignment);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                child.getHitRect(hitRect);
                if (child.getVisibility() != VISIBLE || !hitRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                dragging = true;
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float translation = child.getTranslationY() + event.getY() - lastY;
                    // The subtitle stays inside the layout: from its bottom place up to the top.
                    float min = -(child.getTop() - getPaddingTop());
                    child.setTranslationY(Math.max(min, Math.min(0, translation)));
                    lastY = event.getY();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragging;
                dragging = false;
                return handled;
        }
        return dragging;
    }
}
