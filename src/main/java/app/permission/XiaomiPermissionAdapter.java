package app.permission;

import android.content.Context;
import android.content.Intent;

/**
 * MIUI: background start and home-screen shortcuts are app ops of their own, and the app's
 * permission editor is the MIUI security centre.
 */
public class XiaomiPermissionAdapter extends PermissionAdapter {

    @Override
    protected PermissionResult checkBackgroundStart(Context context) {
        return AppOpsUtils.canBackgroundStart(context) ? PermissionResult.granted(8)
                : PermissionResult.create(1, PermissionAdapter.getPermissionDescription(context, 8), 8);
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        return AppOpsUtils.canInstallShortcut(context) ? PermissionResult.granted(16)
                : PermissionResult.create(1, PermissionAdapter.getPermissionDescription(context, 16), 16);
    }

    @Override
    protected boolean checkRomSpecial(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return PermissionIntents.startIntentSafely(context, intent);
    }

    @Override
    public boolean checkPermissionGranted(Context context, PermissionResult result) {
        // Background start and shortcuts are only found in MIUI's permission editor.
        if (result.getPermission() == 8 || result.getPermission() == 16) {
            return checkRomSpecial(context) || canOpenAppDetails(context);
        }
        return super.checkPermissionGranted(context, result);
    }
}
