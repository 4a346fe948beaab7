package com.prisario.music.activity.base;

import android.app.Activity;

import app.base.DismissablePopup;

/**
 * Cleanup shared by the screens.
 */
public class BaseActivityUtil {

    private BaseActivityUtil() {
    }

    /**
     * Dismisses the popups the activity still shows, so none outlives its window.
     */
    public static void release(Activity activity) {
        DismissablePopup.dismissPopupsFor(activity);
    }
}
