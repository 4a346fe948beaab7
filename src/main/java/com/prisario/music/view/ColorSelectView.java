/*
 * Shows a fixed palette of nine swatches as equal-width circular child views, with the chosen
 * colour held in the color field. refresh rebuilds every child's background from COLORS by
 * position and rings the one equal to color; both setColor and taps go through it. Child i stands
 * for COLORS[i], so the children must stay in the order the constructor adds them.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; one is selected (drawn with a ring) and a tap on another selects it
 * and tells the listener.
 */
public class ColorSelectView extends LinearLayout implements View.OnClickListener {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private static final int[] COLORS = {Color.WHITE, 0xffffeb3b, 0xffff9800, 0xfff44336,
            0xffe91e63, 0xff9c27b0, 0xff2196f3, 0xff00bcd4, 0xff4caf50};

    private OnColorChangedListener listener;
    /**
     * Starts on the first swatch; a colour set from outside that is not in COLORS leaves no swatch
     * ringed.
     */
    private int color = COLORS[0];

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Math.round(28 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            View view = new View(context);
            view.setOnClickListener(this);
            // Zero width with weight 1 splits the row width evenly among the swatches; each is
            // 28dp tall.
            LayoutParams lp = new LayoutParams(0, size, 1f);
            addView(view, lp);
        }
        refresh();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        refresh();
    }

    private void refresh() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int swatch = COLORS[i];
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(swatch);
            // Compared as full ARGB ints, so a colour differing only in alpha does not match.
            if (swatch == color) {
                circle.setStroke(Math.round(3 * density), 0xff888888);
            }
            view.setBackground(circle);
            // Keeps the view's selected state in step with the ring for anything that reads that
            // state.
            view.setSelected(swatch == color);
        }
    }

    @Override
    public void onClick(View v) {
        // indexOfChild maps the tapped child back to its palette colour.
        int swatch = COLORS[indexOfChild(v)];
        // Tapping the already chosen swatch changes nothing and does not call the listener.
        if (swatch != color) {
            setColor(swatch);
            if (listener != null) {
                listener.onColorChanged(swatch);
            }
        }
    }
}
