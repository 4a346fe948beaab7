package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import free.mediaplayer.hd.video.player.R;

/**
 * The float window permission (drawing over other apps), which the user grants in the settings:
 * a tip explains it and opens the right settings screen, and on the user's return the pending
 * request is answered.
 */
public class PermissionUtil {

    private static final int FLOAT_WINDOW = 2;

    // The request whose tip sent the user to the settings, or -1.
    private static int pendingRequestCode = -1;

    public static boolean hasPermission(Context context) {
        return PermissionAdapter.create().checkPermission(context, FLOAT_WINDOW).isGranted();
    }

    /**
     * Shows the tip; its OK opens the settings screen for the permission and marks the request
     * as waiting for the user's return.
     */
    public static void showPermissionTip(final Activity activity, String tip, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionAdapter adapter = PermissionAdapter.create();
                        PermissionResult result = adapter.checkPermission(activity, FLOAT_WINDOW);
                        if (!result.isGranted() && adapter.checkPermissionGranted(activity, result)) {
                            pendingRequestCode = requestCode;
                        }
                    }
                })
                .show();
    }

    /**
     * Answers the request when its tip sent the user to the settings (called as the screen comes
     * back); otherwise does nothing.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode != requestCode) {
            return;
        }
        pendingRequestCode = -1;
        callback.onResult(hasPermission(activity));
    }
}
