package q3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the maker's permission requester (q3.PermissionRequester): asks for "all files
 * access" (Android 11+) by opening the system screen for this app, falling back to the general
 * list. The answer comes back to the activity's onActivityResult with the given request code,
 * where Environment.isExternalStorageManager() tells whether it was granted.
 */
public class PermissionRequester {

    public static void requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }
}
