/*
 * Draws three bars rising from the bottom of the padded area, with heights that depend on
 * AudioController's playing state, read at every draw. While playing, each draw advances frame and
 * schedules another draw FRAME_MS later. The bars therefore animate by redrawing themselves until
 * playback stops or the view is hidden. Paused, the bars stand at 0.3, 0.5 and 0.7 of the height.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.player2.AudioController;

/**
 * The "now playing" mark of a list row: three bars that move while AudioController plays and
 * stand still while it is paused.
 */
public class PlayStateView extends View {
    private static final long FRAME_MS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2979FF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean playing = AudioController.getInstance().isPlaying();
        float barWidth = width / 5f;
        for (int i = 0; i < 3; i++) {
            // Each bar runs through its own phase of a 0.3..1.0 height cycle.
            float level = playing ? 0.3f + 0.7f * Math.abs((float) Math.sin((frame + i * 2) * 0.6)) : 0.3f + 0.2f * i;
            // Bars sit in slots 0, 2 and 4 of five. With width 50, barWidth is 10 and the bars
            // start 0, 20 and 40 px past the left padding.
            float left = getPaddingLeft() + i * 2 * barWidth;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
        if (playing && getVisibility() == VISIBLE) {
            frame++;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
