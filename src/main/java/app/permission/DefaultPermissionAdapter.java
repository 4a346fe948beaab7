package app.permission;

/**
 * Devices without a ROM-specific permission screen: the base checks and the system settings.
 */
public class DefaultPermissionAdapter extends PermissionAdapter {
}
