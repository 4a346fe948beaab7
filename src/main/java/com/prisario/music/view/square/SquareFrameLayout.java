/*
 * Lets a measurer swap the parent's measure specs for exact ones of its own; without a measurer
 * the layout measures as a plain FrameLayout.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose size a {@link SquareHelper.SquareMeasurer} decides from the room it gets.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareHelper.SquareMeasurer measurer;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareHelper.SquareMeasurer measurer) {
        this.measurer = measurer;
        // Measures again at once so the new sizing takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer != null) {
            // Only the sizes of the parent's specs reach the measurer, and their modes are
            // dropped. With SquareHelper.create(0, 0.5625f) and 1080 pixels of width, the frame
            // becomes exactly 1080 by 607.
            int[] specs = measurer.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            super.onMeasure(specs[0], specs[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
