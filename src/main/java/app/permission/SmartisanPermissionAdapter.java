package app.permission;

import android.content.ComponentName;
import android.content.Context;

/**
 * Smartisan OS: the app permission screen of its security centre.
 */
public class SmartisanPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean checkRomSpecial(Context context) {
        return PermissionIntents.startComponent(context, new ComponentName("com.smartisanos.security", "com.smartisanos.security.SwitchedPermissions"));
    }
}
