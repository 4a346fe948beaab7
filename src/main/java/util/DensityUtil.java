package util;

import android.content.Context;

/**
 * Converts dp and sp values to pixels for the screen density of a context.
 */
public class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel; e.g. 4dp is 8px at density 2.0.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * sp to pixels, following the user's font scale.
     */
    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
