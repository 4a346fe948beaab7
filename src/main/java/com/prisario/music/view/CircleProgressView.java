/*
 * Draws a ring progress indicator: a faint full circle is the track, and an arc in progressColor
 * is drawn over it from twelve o'clock, sweeping clockwise in proportion to progress/max. Each
 * setter stores its value (max and progress bounded) and calls invalidate so onDraw repaints from
 * the new state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * A ring that fills clockwise from the top as the progress grows.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;
    private int max = 100;
    private int progress;
    private int progressColor = 0xFF1FC46F;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = DensityUtil.dp2px(context, 3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        // max is kept at 1 or more so the division in onDraw can never be by zero; progress
        // already stored is not re-clamped here, so set max before progress.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Holds progress within 0..max, e.g. with max 100 a value of 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps the whole
        // ring inside the padding instead of clipping at the edges.
        float half = stroke / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // -90 degrees is the top; with progress 25 of max 100 the sweep is 360*25/100 = 90
        // degrees, a quarter ring ending at three o'clock; multiplying by 360f first keeps the
        // division in float.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
