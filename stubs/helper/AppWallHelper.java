/*
 * Stand-in for the maker's app-wall helper: the app wall keeps no state here, so its lifecycle
 * hooks do nothing.
 */
package helper;

import android.app.Activity;

public class AppWallHelper {

    private AppWallHelper() {
    }

    public static void onDialogClosed(Activity activity) {
    }

    public static void release() {
    }

    public static void refresh() {
    }

    public static void hideProgress() {
    }

    public static void reset() {
    }

    public static void trackClick() {
    }
}
