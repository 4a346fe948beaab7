/*
 * Static helpers that read a system property and open settings screens. Each start method adds
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start the screen. Each one catches any
 * exception and returns false.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import util.IoUtils;
import util.Logger;

public class PermissionIntents {
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs the getprop command and returns its first output line. It returns null on an
            // IOException, or when readLine reaches the end of the stream at once. The reader is
            // closed and the process destroyed in every case.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            Logger.error("BaseFloatPermissionAdapter", ex);
            return null;
        } finally {
            IoUtils.closeQuietly(input);
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static boolean openAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI so the details page opens for this app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    public static boolean startComponent(Context context, ComponentName componentName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // True means only that startActivity didn't throw, not that any permission was
            // granted.
            return true;
        } catch (Exception ex) {
            Logger.error("BaseOpenPermissionActivityAdapter", ex);
            return false;
        }
    }

    public static boolean startIntentSafely(Context context, Intent intent) {
        try {
            // This flag is added to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            Logger.error("BaseOpenPermissionActivityAdapter", ex);
            return false;
        }
    }
}
