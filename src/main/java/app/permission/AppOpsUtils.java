/*
 * Checks whether an app-op is allowed for this app by calling AppOpsManager through reflection.
 * The op code is read from a named static field when it exists, or else the given number is used.
 * That code is then passed to checkOpNoThrow, or to checkOp if that method is not found, together
 * with the calling uid and the package name. Any failure is logged and the op is reported as
 * allowed.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.Logger;

/**
 * AppOps system-service query helpers.
 */
public class AppOpsUtils {
    @SuppressLint("DiscouragedPrivateApi")
    private static boolean checkAppOp(Context context, String op, int opValue) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int value = getOpValue(manager, op, opValue);
            Method m = null;
            try {
                // checkOpNoThrow is tried first, as checkOp throws for an errored (denied) op.
                // checkOp is looked up only if checkOpNoThrow is missing, and a failure there
                // jumps to the catch.
                m = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            } catch (Exception ignored) {
            }
            if (m == null) {
                m = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            }
            if (m != null) {
                m.setAccessible(true);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                Integer result = (Integer) m.invoke(manager, value, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as granted; every other mode, or a null result, gives
                // false.
                return result != null && result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            Logger.error("AppOpsUtil", e);
        }
        // Reached when an exception was caught, so a failed reflective lookup or call reports the
        // op as allowed.
        return true;
    }

    private static int getOpValue(AppOpsManager ops, String op, int defaultValue) {
        Integer result = null;
        try {
            if (op != null) {
                // getField finds public fields only. A name that doesn't exist throws, is logged,
                // and the caller's number is used. For example, "OP_SYSTEM_ALERT_WINDOW" falls
                // back to 24.
                Field field = AppOpsManager.class.getField(op);
                field.setAccessible(true);
                result = (Integer) field.get(ops);
            }
        } catch (Exception e) {
            Logger.error("XiaomiAdapter", e);
        }
        if (result != null) {
            return result;
        }
        return defaultValue;
    }

    public static boolean canBackgroundStart(Context context) {
        return checkAppOp(context, "OP_BACKGROUND_START_ACTIVITY", 10021);
    }


    public static boolean canShowSystemAlert(Context context) {
        return checkAppOp(context, "OP_SYSTEM_ALERT_WINDOW", 24);
    }

    public static boolean canInstallShortcut(Context context) {
        return checkAppOp(context, "OP_INSTALL_SHORTCUT", 10017);
    }
}
