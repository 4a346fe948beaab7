package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.DialogManager;

/**
 * Stands in for the maker's runtime permission helper (com.lb.library.permission): checks
 * permissions, asks the system for the missing ones (after a rationale dialog when the system
 * says one is due) and hands the answer to the activity's PermissionCallbacks.
 */
public class PermissionHelper {

    /**
     * Told which of the asked permissions were granted and which denied.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Granted at once when every permission is held; otherwise the system is asked, and its answer
     * arrives through onRequestPermissionsResult.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        if (hasPermissions(activity, request.getPerms())) {
            if (activity instanceof PermissionCallbacks) {
                ((PermissionCallbacks) activity).onPermissionsGranted(request.getRequestCode(),
                        new ArrayList<>(Arrays.asList(request.getPerms())));
            }
            return;
        }
        if (request.getParams() != null && shouldShowRationale(activity, request.getPerms())) {
            request.getParams().positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, request.getPerms(), request.getRequestCode());
                }
            };
            request.getParams().negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) activity).onPermissionsDenied(request.getRequestCode(),
                                new ArrayList<>(Arrays.asList(request.getPerms())));
                    }
                }
            };
            if (request.getParams().positiveText == null) {
                request.getParams().positiveText = activity.getString(android.R.string.ok);
            }
            if (request.getParams().negativeText == null) {
                request.getParams().negativeText = activity.getString(android.R.string.cancel);
            }
            DialogManager.show(activity, request.getParams());
            return;
        }
        ActivityCompat.requestPermissions(activity, request.getPerms(), request.getRequestCode());
    }

    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the system's answer into granted and denied permissions and tells the receiver, if
     * it is a PermissionCallbacks.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!(receiver instanceof PermissionCallbacks)) {
            return;
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
