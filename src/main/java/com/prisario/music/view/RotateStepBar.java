/*
 * Keeps an int progress clamped to 0..max and maps it linearly to an arc sweep. onDraw paints the
 * full 270° track, then the swept part, then the indicator drawable rotated to the arc's end.
 * updateFromTouch turns the finger's angle around the centre into a progress and calls
 * setProgress. The RotateListener is told of a new value only when it changes, and is also told
 * when a touch starts and ends.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round knob: turning it with a finger sets a progress from 0 to max over a 270 degree arc that
 * starts at the lower left. The arc up to the progress is drawn in the progress colour and the
 * indicator drawable is turned to point at it.
 */
public class RotateStepBar extends View {
    /**
     * Canvas angles grow clockwise from 3 o'clock, so 135° is the lower left and the arc ends at
     * 45°, the lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private Drawable indicatorDrawable;
    private RotateListener listener;
    private int max = 100;
    private int progress;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both arcs share a 4 dp stroke; onDraw insets the arc by this width so the stroke stays
        // inside the view.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFF1FC46F);
    }

    public void setOnRotateChangedListener(RotateListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // setProgress(150) with max 100 stores 100, and a negative value stores 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled knob is drawn at 40% opacity, and onTouchEvent ignores its touches.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // SWEEP_ANGLE is a float, so the product is not cut short by int division: progress 50 of
        // 100 gives a 135° sweep.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        if (indicatorDrawable != null) {
            // The indicator is a centred square four stroke widths smaller than the shorter side.
            int size = (int) (Math.min(getWidth(), getHeight()) - inset * 4);
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            indicatorDrawable.setBounds(left, top, left + size, top + size);
            indicatorDrawable.setState(getDrawableState());
            canvas.save();
            // The drawable points up at rest; progress 0 turns it to the start of the arc.
            canvas.rotate(START_ANGLE + sweep + 90f, getWidth() / 2f, getHeight() / 2f);
            indicatorDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scrolling containers from taking over the gesture while
                // the knob is turned.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onRotateTouchChanged(this, true);
                }
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onRotateTouchChanged(this, false);
                }
                return true;
        }
        return false;
    }

    private void updateFromTouch(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Angle along the arc, from its start; the gap at the bottom snaps to the nearer end.
        double along = (angle - START_ANGLE + 720) % 360;
        if (along > SWEEP_ANGLE) {
            // A finger straight below the centre gives angle 90 and along (90 - 135 + 720) % 360 =
            // 315. Then 315 - 270 = 45 is not below half the gap (45), so it snaps to 0, the
            // start. At along 300, 30 < 45 snaps to the end, 270.
            along = along - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // along 135 with max 100 gives progress 50.
        int newProgress = (int) Math.round(along / SWEEP_ANGLE * max);
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }

    public interface RotateListener {
        void onRotateChanged(RotateStepBar bar, int progress);

        void onRotateTouchChanged(RotateStepBar bar, boolean touch);
    }
}
