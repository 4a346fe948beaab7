package app.permission;

/**
 * The outcome of one permission check: state 0 granted, 1 denied; the permission flag it is about
 * (2 float window, 4 lock screen, 8 background start, 16 shortcut, 32 notification), the flags the
 * user must grant for it, and the text that tells the user what to allow.
 */
public class PermissionResult {

    private final int state;
    private final String description;
    private final int permission;
    private final int[] requiredPermissions;

    private PermissionResult(int state, String description, int permission, int[] requiredPermissions) {
        this.state = state;
        this.description = description;
        this.permission = permission;
        this.requiredPermissions = requiredPermissions;
    }

    public static PermissionResult granted(int permission) {
        return new PermissionResult(0, null, permission, new int[0]);
    }

    /**
     * @param requiredPermissions the flags that must be granted first; none means the permission
     *                            itself
     */
    public static PermissionResult create(int state, String description, int permission, int... requiredPermissions) {
        return new PermissionResult(state, description, permission, requiredPermissions);
    }

    public boolean isGranted() {
        return state == 0;
    }

    public String getDescription() {
        return description;
    }

    public int getPermission() {
        return permission;
    }

    public int[] getRequiredPermissions() {
        return requiredPermissions;
    }
}
