/*
 * An image view that measures the way RatioFrameLayout does, but suggests a height of twenty
 * twenty-thirds of the width to AspectRatio.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RatioImageView extends AppCompatImageView {

    private AspectRatio ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = AspectRatio.obtain(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != null) {
            // Stores the spec sizes first so the width can be read back. getDefaultSize yields 0
            // for an unspecified spec.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            // A width of 230 suggests a height of 200. The returned specs then drive the normal
            // image view measurement.
            int[] size = ratio.getMeasureSpecs(getMeasuredWidth(), getMeasuredWidth() * 20 / 23);
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
