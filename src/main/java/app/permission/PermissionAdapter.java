/*
 * Base class for per-ROM permission handling, using the flags 2, 4, 8, 16 and 32. create picks a
 * subclass from the device's ROM. checkPermission sends one exact flag to its check method, and
 * subclasses may override every check except the float-window one. checkPermissionGranted opens a
 * settings screen suited to a result and falls back to the app-details page. Results that are not
 * granted are built with a description of the missing permission.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import free.mediaplayer.hd.video.player.R;

import util.BitUtils;
import util.Logger;
import util.RomChecker;

public abstract class PermissionAdapter {
    public static PermissionAdapter create() {
        // The checks run in order and the first match wins. A device for which both isOppo and
        // isColorOs hold gets OppoPermissionAdapter.
        if (RomChecker.isXiaomi()) {
            return new XiaomiPermissionAdapter();
        } else if (RomChecker.isHuawei()) {
            return new HuaweiPermissionAdapter();
        } else if (RomChecker.isSony()) {
            return new SonyPermissionAdapter();
        } else if (RomChecker.isOppo()) {
            return new OppoPermissionAdapter();
        } else if (RomChecker.isColorOs()) {
            return new ColorOsPermissionAdapter();
        } else if (RomChecker.isSmartisan()) {
            return new SmartisanPermissionAdapter();
        } else if (RomChecker.isMeizu()) {
            return new MeizuPermissionAdapter();
        } else {
            return new DefaultPermissionAdapter();
        }
    }

    // Flags: 2 float window, 4 lock screen, 8 background activity, 16 shortcut, 32 notification
    public static String getPermissionDescription(Context context, int permission) {
        // Joins the texts of all set flags with single spaces, in a fixed order. For example, 6
        // gives the float-window text, a space, then the lock-screen text, and 0 gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (BitUtils.hasFlag(permission, 2)) {
            sb.append(context.getString(R.string.permission_des_float_window));
        }
        if (BitUtils.hasFlag(permission, 4)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(R.string.permission_des_lock_screen));
        }
        if (BitUtils.hasFlag(permission, 8)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(R.string.permission_des_background_activity));
        }
        if (BitUtils.hasFlag(permission, 16)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(R.string.permission_des_shortcut));
        }
        if (BitUtils.hasFlag(permission, 32)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(context.getString(R.string.permission_des_notification));
        }
        return sb.toString();
    }

    private boolean checkOverlayPermission(Context context) {
        // On API 23 and above, the overlay settings for this package are tried first. Older
        // versions try the ROM-specific screen first. Both fall back to the app-details page.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent myIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            myIntent.setData(Uri.parse("package:" + context.getPackageName()));
            if (PermissionIntents.startIntentSafely(context, myIntent)) {
                return true;
            }
            return canOpenAppDetails(context);
        } else {
            return checkRomSpecial(context) || canOpenAppDetails(context);
        }
    }

    @SuppressLint("InlinedApi")
    private boolean checkNotificationSettings(Context context) {
        Intent intent = null;
        try {
            intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            }
            // These extras are added on every version, on top of the API 26+ extras above.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            // If the notification settings screen can't start, the app-details page is tried
            // instead.
            return PermissionIntents.startIntentSafely(context, intent) || canOpenAppDetails(context);
        } catch (Exception e) {
            Logger.error("BasePermissionAdapter", e);
            return canOpenAppDetails(context);
        }
    }

    protected PermissionResult checkBackgroundStart(Context context) {
        // The default reports granted; ROM subclasses may override it.
        return PermissionResult.granted(8);
    }

    protected final PermissionResult checkFloatWindow(Context context) {
        // Below API 19 the permission is assumed granted. From API 19 to 22 the AppOps check is
        // used.
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(context) :
                (Build.VERSION.SDK_INT >= 19 ? AppOpsUtils.canShowSystemAlert(context) : true);
        return granted ? PermissionResult.granted(2) :
                PermissionResult.create(1, PermissionAdapter.getPermissionDescription(context, 2), 2);
    }

    protected PermissionResult checkLockScreen(Context context) {
        if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context)) {
            // From API 29, the lock-screen feature depends on the overlay permission. The result
            // therefore uses the float-window description and passes both 4 and 2.
            return PermissionResult.create(1, PermissionAdapter.getPermissionDescription(context, 2), 4, 2);
        } else {
            return PermissionResult.granted(4);
        }
    }

    protected PermissionResult checkNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? PermissionResult.granted(32) : PermissionResult.create(1,
                PermissionAdapter.getPermissionDescription(context, 32), 32);
    }

    /**
     * Only an exact single flag is dispatched. A combined value such as 6 matches none of the
     * branches and returns granted(6).
     */
    public final PermissionResult checkPermission(Context context, int permission) {
        if (permission == 2) {
            return checkFloatWindow(context);
        } else if (permission == 4) {
            return checkLockScreen(context);
        } else if (permission == 8) {
            return checkBackgroundStart(context);
        } else if (permission == 16) {
            return checkShortcut(context);
        } else if (permission == 32) {
            return checkNotificationEnabled(context);
        }
        return PermissionResult.granted(permission);
    }

    protected PermissionResult checkShortcut(Context context) {
        return PermissionResult.granted(16);
    }

    protected boolean checkRomSpecial(Context context) {
        return false;
    }

    protected boolean canOpenAppDetails(Context context) {
        return PermissionIntents.openAppDetailsSettings(context);
    }

    public boolean checkPermissionGranted(Context context, PermissionResult result) {
        // Any result that includes flag 2 goes to the overlay screen, while the notification
        // screen needs exactly 32.
        if (BitUtils.hasFlag(result.getPermission(), 2)) {
            return checkOverlayPermission(context);
        }
        if (result.getPermission() == 32) {
            return checkNotificationSettings(context);
        }
        return canOpenAppDetails(context);
    }
}
