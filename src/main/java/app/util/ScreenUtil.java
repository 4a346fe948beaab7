/*
 * Reads screen size and orientation from the context's resources: pixel sizes come from the
 * display metrics, dp widths and orientation from the configuration. The navigation bar check
 * compares where the activity's content view ends with the real display size.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and orientation.
 */
public class ScreenUtil {

    /**
     * Pixel width from the resources' display metrics, which follows the current orientation, so
     * it swaps with the height on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return isPortrait(context.getResources().getConfiguration());
    }

    /**
     * Any orientation other than landscape counts as portrait, so this is always the opposite of
     * isLandscape.
     */
    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A tablet has a smallest width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the navigation bar takes room at the bottom or side of the window: the real
     * display is larger than the window's content area.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // A height of 0 means the content has not been laid out yet, so there is nothing to
        // compare and the answer is false.
        if (content == null || content.getHeight() == 0) {
            return false;
        }
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // Example: on a 1080x2400 display, content at y 0 with height 2274 ends at 2274, below
        // 2400, so a bar is shown. In landscape, the right edge is checked the same way.
        int bottom = location[1] + content.getHeight();
        int right = location[0] + content.getWidth();
        return bottom < real.heightPixels || right < real.widthPixels;
    }
}
