/*
 * Adds Huawei-specific behaviour to PermissionAdapter. The shortcut check asks a vendor permission
 * manager through reflection. The settings screen is chosen by the parsed EMUI version, with fixed
 * fallback screens tried in order.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import util.Logger;

public class HuaweiPermissionAdapter extends PermissionAdapter {
    /**
     * Takes the text after the first underscore and, if it has more than one dot, keeps one
     * character after the first dot. For example, "EmotionUI_3.1.2" becomes "3.1.2", then "3.1",
     * which parses to 3.1. A missing property or a parse error is logged and gives 4.0.
     */
    private double getEmuiVersion() {
        try {
            String emuiVersion = PermissionIntents.getSystemProperty("ro.build.version.emui");
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            int firstIndex = version.indexOf(".");
            int lastIndex = version.lastIndexOf(".");
            if (firstIndex != lastIndex) {
                version = version.substring(0, version.indexOf(".") + 2);
            }
            return Double.parseDouble(version);
        } catch (Exception e) {
            Logger.error("HuaweiAdapter", e);
        }
        return 4.0;
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        boolean icon = false;
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class<?> cls = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method m = cls.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // The flag is true when the vendor manager says the install-shortcut broadcast cannot
            // be sent. A reflection failure leaves it false.
            icon = !(boolean) m.invoke(cls, context, shortcutIntent);
        } catch (Exception ignored) {
        }
        // When blocked, returns a result for flag 16 with the shortcut description. Otherwise,
        // including when reflection failed, it defers to the base check, which reports granted.
        return icon ? PermissionResult.create(icon ? 1 : 0, PermissionAdapter.getPermissionDescription(context, 16), 16) : super.checkShortcut(context);
    }

    @Override
    public boolean checkRomSpecial(Context context) {
        ComponentName comp = null;
        double version = getEmuiVersion();
        // Versions from 3.1 up to, but not including, 3.2 open a different vendor screen. Three
        // components are then tried in order, and the method returns true at the first one that
        // starts.
        if (version >= 3.1 && version < 3.2) {
            comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else {
            comp = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        if (PermissionIntents.startComponent(context, comp)) {
            return true;
        }
        comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        if (PermissionIntents.startComponent(context, comp)) {
            return true;
        }
        comp = new ComponentName("com.android.settings", "com.android.settings.permission.TabItem");
        if (PermissionIntents.startComponent(context, comp)) {
            return true;
        }
        return false;
    }
}
