package app.permission;

/**
 * Told whether a permission asked for through PermissionUtil is granted on the user's return.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}
