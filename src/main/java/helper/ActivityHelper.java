/*
 * On the launcher's first creation, finds which media read permissions are not yet granted and
 * requests only those in one system dialog. The fixed request code lets the activity match the
 * result.
 */
package helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up of the launcher: on its first creation it asks for the media read permissions the
 * library scan needs and that are not granted yet.
 */
public class ActivityHelper {

    public static final int REQUEST_MEDIA_PERMISSIONS = 110;

    private static final ActivityHelper INSTANCE = new ActivityHelper();

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Bundle savedInstanceState) {
        // A saved state means the activity is being recreated, so only the first creation asks.
        // Below Android 6.0, permissions are granted at install.
        if (savedInstanceState != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // From API 33, storage reading is split into per-media permissions, so video and audio are
        // requested there instead of external storage.
        String[] wanted = Build.VERSION.SDK_INT >= 33
                ? new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"}
                : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_MEDIA_PERMISSIONS);
        }
    }
}
