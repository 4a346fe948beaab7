package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import free.mediaplayer.hd.video.player.R;

/**
 * Keeps a ratio view's height tied to its width. A layout turns it on with
 * app:h2_keepRatio="true"; the view proposes the height for its width.
 */
public class AspectRatio {

    /**
     * The ratio for a view's layout attributes, or null when the layout does not ask for one.
     */
    public static AspectRatio obtain(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.H2AspectRatio);
        boolean keep = array.getBoolean(R.styleable.H2AspectRatio_h2_keepRatio, false);
        array.recycle();
        return keep ? new AspectRatio() : null;
    }

    /**
     * Exact specs for the width and the proposed height.
     */
    public int[] getMeasureSpecs(int width, int proposedHeight) {
        return new int[]{
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(proposedHeight, View.MeasureSpec.EXACTLY)};
    }
}
