/*
 * Tells whether a package is installed: the package manager lookup either succeeds or throws
 * NameNotFoundException, which means absent.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package queries.
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
