package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;
import util.Logger;

/**
 * Checks and asks for the permission to draw over other apps, which the floating video window
 * needs. The system screen is started for result 10119; the requesting flag tells the screen that
 * asked, when it comes back, that the answer is still to be read.
 */
public class OverlayPermissionHelper {
    public static final int REQUEST_CODE = 10119;
    private static boolean requesting;

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * With showTip a toast first says why the permission is needed.
     */
    public static void requestPermission(Activity activity, boolean showTip) {
        if (showTip) {
            ToastUtil.show(activity, R.string.float_window_permission_tip);
        }
        requesting = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            requesting = false;
            Logger.error("OverlayPermissionHelper", e);
        }
    }

    public static boolean isRequesting() {
        return requesting;
    }

    public static void setRequesting(boolean requesting) {
        OverlayPermissionHelper.requesting = requesting;
    }
}
