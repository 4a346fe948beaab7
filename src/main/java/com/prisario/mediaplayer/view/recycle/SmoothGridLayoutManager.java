/*
 * Replaces the grid's smooth scroll with a LinearSmoothScroller that moves at a fixed time per
 * pixel scaled by screen density and stops with the target aligned to the start edge.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager whose smooth scroll to a position runs slowly enough to follow, with the
 * target row ending at the top.
 */
public class SmoothGridLayoutManager extends GridLayoutManager {

    public SmoothGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel are 100/densityDpi; at 160dpi that is 0.625ms per pixel,
                // four times the LinearSmoothScroller default of 25/densityDpi.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target child's top with the list's top, rather than with whichever
                // edge is nearer.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
