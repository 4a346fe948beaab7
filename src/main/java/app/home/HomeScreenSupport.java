package app.home;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Tells whether the launcher accepts pinned shortcuts, so the "add to home screen" entries are
 * offered only where they can work.
 */
public class HomeScreenSupport {

    private HomeScreenSupport() {
    }

    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
