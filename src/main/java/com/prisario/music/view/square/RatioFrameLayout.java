/*
 * A frame layout that takes its width from the incoming spec and asks AspectRatio for measure
 * specs, suggesting a height of six fifths of that width.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {
    private AspectRatio ratio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = AspectRatio.obtain(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != null) {
            // The measured size is recorded first so that getMeasuredWidth returns the spec width,
            // or 0 when the width is unspecified.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            // A width of 500 suggests a height of 600. When obtain returned no ratio, the else
            // branch measures normally.
            int[] size = ratio.getMeasureSpecs(getMeasuredWidth(),getMeasuredWidth() * 6 / 5);
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
