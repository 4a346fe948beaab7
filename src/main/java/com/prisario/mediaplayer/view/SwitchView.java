/*
 * Draws an on/off switch as a rounded track with a round thumb, both read from the selected state
 * at each draw, and setSelected and setColors each request a redraw. The view is made clickable
 * but never toggles itself, so whatever handles its click must call setSelected.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn in code; on is the selected state, which its screen sets on click.
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int trackOnColor = 0xFF1FC46F;
    private int thumbOnColor = 0xFF1FC46F;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Colors of the track (drawn half transparent) and of the thumb while on.
     */
    public void setColors(int trackOnColor, int thumbOnColor) {
        this.trackOnColor = trackOnColor;
        this.thumbOnColor = thumbOnColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = height / 2f;
        float inset = height / 6f;
        // The track is inset by a sixth of the height at top and bottom: 48 px of content height
        // gives radius 24 and inset 8, so the track is 32 px tall and thinner than the 48 px
        // thumb.
        track.set(getPaddingLeft(), getPaddingTop() + inset, getPaddingLeft() + width, getPaddingTop() + height - inset);
        boolean on = isSelected();
        // The mask keeps the on color's RGB and replaces its alpha with 0x80, about half opacity.
        paint.setColor(on ? (trackOnColor & 0x00FFFFFF) | 0x80000000 : 0x66888888);
        // A corner radius of radius - inset (16 in the example) is half the track's height, so its
        // ends are fully round.
        canvas.drawRoundRect(track, radius - inset, radius - inset, paint);
        paint.setColor(on ? thumbOnColor : (isEnabled() ? 0xFFF1F1F1 : 0xFFBDBDBD));
        // The thumb centre is one radius in from the padded edge, so the circle touches the right
        // edge when on and the left edge when off.
        float cx = on ? getPaddingLeft() + width - radius : getPaddingLeft() + radius;
        canvas.drawCircle(cx, getPaddingTop() + radius, radius, paint);
    }
}
