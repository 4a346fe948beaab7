package com.prisario.music.view.square;

import android.view.View;

/**
 * Sizes for {@link SquareFrameLayout}.
 */
public class SquareHelper {

    /**
     * Turns the available width and height (sizes in pixels) into the two measure specs.
     */
    public interface SquareMeasurer {
        int[] measure(int width, int height);
    }

    /**
     * Type 0: the full width, and a height of width x ratio (e.g. 0.5625 for 16:9). Any other
     * type: the full height, and a width of height x ratio.
     */
    public static SquareMeasurer create(final int type, final float ratio) {
        return new SquareMeasurer() {
            @Override
            public int[] measure(int width, int height) {
                int w = type == 0 ? width : (int) (height * ratio);
                int h = type == 0 ? (int) (width * ratio) : height;
                return new int[]{
                        View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
            }
        };
    }
}
