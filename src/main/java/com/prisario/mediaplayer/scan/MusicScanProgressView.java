/*
 * A custom view that draws a faint full circle with a quarter arc on top; while the animator runs,
 * the arc goes round once every 1.2 seconds. The animator's listener writes angle and invalidates,
 * and onDraw reads angle, so each frame draws the arc at the latest value. A start while already
 * running is ignored. Detaching from the window stops the animator, so it no longer redraws a view
 * that is not shown.
 */
package com.prisario.mediaplayer.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan screen's picture: a ring with an arc that turns while the storage is searched.
 */
public class MusicScanProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public MusicScanProgressView(Context context) {
        this(context, null);
    }

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, used as the width of both strokes and, in onDraw, as the inset.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(0xff2196f3);
    }

    /** The arc in the color, the ring in a faint tint of it. */
    public void setColor(int color) {
        arcPaint.setColor(color);
        // Keeps the RGB of color and replaces its alpha with 0x33: 0xff2196f3 becomes 0x332196f3,
        // a light tint of the same hue.
        ringPaint.setColor((color & 0x00ffffff) | 0x33000000);
        invalidate();
    }

    public void startScanAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // A new animator is built on each start, since stopScanAnimation drops the old one.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values run linearly from 0 to 360 and wrap back to 0 on each repeat.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Back to the still picture of a scan not yet started. */
    public void reset() {
        stopScanAnimation();
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // Side of the largest centred square, less one stroke width on each side so the stroke,
        // centred on the path, stays inside. A 200x300 px view with an 8 px stroke gives a 184 px
        // square at left 8, top 58.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        // Canvas arcs start at 3 o'clock, so subtracting 90 starts the arc at 12 o'clock; it
        // sweeps 90 degrees clockwise.
        canvas.drawArc(bounds, angle - 90, 90, false, arcPaint);
    }
}
