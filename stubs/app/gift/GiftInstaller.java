/*
 * Stand-in for the maker's gift installer: the promotion's install dialogs are not part of the
 * stand-in, so the follow-up action runs at once.
 */
package app.gift;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

public class GiftInstaller {

    private GiftInstaller() {
    }

    public static void install(Activity activity, GiftEntity gift, Runnable postCallback) {
        if (postCallback != null) {
            postCallback.run();
        }
    }

    public static void showInstallDialog(Activity activity, GiftEntity gift, Runnable postCallback) {
        if (postCallback != null) {
            postCallback.run();
        }
    }
}
