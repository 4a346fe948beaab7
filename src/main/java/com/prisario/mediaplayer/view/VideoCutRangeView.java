/*
 * Shows a strip of frames with a chosen range and a play line, all held as fractions from 0 to 1
 * and mapped to pixels by toX and toFraction over the width minus one handle width at each side. A
 * touch down picks what the gesture drags, a handle or the play position, and each later move acts
 * on that choice until up or cancel. Handle drags go through setRange, which keeps minRange and
 * pulls the play position back inside; scrubbing goes through setCurrentProgress. The listener
 * hears range changes, each scrub step with scroll true, and the end of a scrub with scroll false.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of video frames with a selected range between two handles and a line at the play
 * position. Values are fractions of the video, 0 to 1. Dragging a handle changes the range;
 * dragging elsewhere inside the range scrubs the play position.
 */
public class VideoCutRangeView extends View {
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int SCROLL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> frames = new ArrayList<>();
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    /**
     * 12 dp in pixels, also left as a margin on each side of the strip so a handle at 0 or 1 still
     * fits.
     */
    private final float handleWidth;
    private OnRangeChangedListener listener;
    private float leftRange = 0f;
    private float rightRange = 1f;
    private float currentProgress;
    private float minRange;
    /**
     * Which part the current gesture grabbed; set on ACTION_DOWN and read by each ACTION_MOVE.
     */
    private int dragging = NONE;

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnViewRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The smallest range the handles can leave, as a fraction of the video.
     */
    public void setMinRange(float minRange) {
        this.minRange = Math.max(0f, Math.min(1f, minRange));
    }

    /**
     * Adds a frame to the strip; the frames are spread evenly over the width in the order given.
     */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            frames.add(bitmap);
            invalidate();
        }
    }

    public void setCurrentProgress(float progress, boolean fromUser) {
        currentProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (fromUser && listener != null) {
            listener.onRangeScroll(this, true, currentProgress);
        }
    }

    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    private float contentWidth() {
        // At least 1, so toFraction never divides by zero on a view narrower than two handles.
        return Math.max(1f, getWidth() - handleWidth * 2);
    }

    private float toX(float fraction) {
        // Example: a 1000 px view with handleWidth 24 has content 952, so fraction 0.5 maps to 24
        // + 476 = 500.
        return handleWidth + fraction * contentWidth();
    }

    private float toFraction(float x) {
        return Math.max(0f, Math.min(1f, (x - handleWidth) / contentWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = 0;
        float bottom = getHeight();
        paint.setAlpha(255);
        if (!frames.isEmpty()) {
            // Each frame is stretched over an equal slice whatever its aspect ratio: five frames
            // on 952 px get 190.4 px each.
            float frameWidth = contentWidth() / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                src.set(0, 0, frame.getWidth(), frame.getHeight());
                dst.set(handleWidth + i * frameWidth, top, handleWidth + (i + 1) * frameWidth, bottom);
                canvas.drawBitmap(frame, src, dst, paint);
            }
        } else {
            paint.setColor(0xFF333333);
            canvas.drawRect(handleWidth, top, getWidth() - handleWidth, bottom, paint);
        }
        // Outside the range the strip is darkened.
        paint.setColor(0xAA000000);
        canvas.drawRect(handleWidth, top, toX(leftRange), bottom, paint);
        canvas.drawRect(toX(rightRange), top, getWidth() - handleWidth, bottom, paint);
        paint.setColor(isEnabled() ? 0xFF1FC46F : 0xFF777777);
        // The handles sit outside the range: the left one ends at the range's left edge and the
        // right one starts at its right edge.
        canvas.drawRect(toX(leftRange) - handleWidth, top, toX(leftRange), bottom, paint);
        canvas.drawRect(toX(rightRange), top, toX(rightRange) + handleWidth, bottom, paint);
        paint.setColor(0xFFFFFFFF);
        float x = toX(currentProgress);
        canvas.drawRect(x - 1.5f, top, x + 1.5f, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's hit zone is its centre plus or minus 1.5 handle widths; the left
                // handle is tested first, so it wins where the zones overlap.
                if (Math.abs(x - (toX(leftRange) - handleWidth / 2)) <= handleWidth * 1.5f) {
                    dragging = LEFT;
                } else if (Math.abs(x - (toX(rightRange) + handleWidth / 2)) <= handleWidth * 1.5f) {
                    dragging = RIGHT;
                } else if (x > toX(leftRange) && x < toX(rightRange)) {
                    dragging = SCROLL;
                    setCurrentProgress(toFraction(x), true);
                } else {
                    // Returning false on a touch down means the rest of this gesture is not
                    // delivered here.
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag; released again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float fraction = toFraction(x);
                if (dragging == LEFT) {
                    // The left edge may not come closer than minRange to the right one: with right
                    // 0.8 and minRange 0.1, a finger at 0.85 stops the edge at 0.7.
                    setRange(Math.min(fraction, rightRange - minRange), rightRange);
                } else if (dragging == RIGHT) {
                    setRange(leftRange, Math.max(fraction, leftRange + minRange));
                } else if (dragging == SCROLL) {
                    setCurrentProgress(Math.max(leftRange, Math.min(rightRange, fraction)), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a scrub reports its end, with scroll false and the last position.
                if (dragging == SCROLL && listener != null) {
                    listener.onRangeScroll(this, false, currentProgress);
                }
                dragging = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    private void setRange(float left, float right) {
        left = Math.max(0f, left);
        right = Math.min(1f, right);
        // Unchanged values return early, so moves that clamp to the same edges do not repeat the
        // callback.
        if (left == leftRange && right == rightRange) {
            return;
        }
        leftRange = left;
        rightRange = right;
        // The play position is kept inside the range.
        currentProgress = Math.max(leftRange, Math.min(rightRange, currentProgress));
        invalidate();
        if (listener != null) {
            // fromUser is true because the only callers are the touch moves.
            listener.onRangeChanged(this, true, leftRange, rightRange);
        }
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(VideoCutRangeView view, boolean fromUser, float leftProgress, float rightProgress);

        void onRangeScroll(VideoCutRangeView view, boolean scroll, float currentProgress);
    }
}
