package app.permission;

import android.content.ComponentName;
import android.content.Context;

/**
 * ColorOS: the float window list of the older OPPO safe centre.
 */
public class ColorOsPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean checkRomSpecial(Context context) {
        return PermissionIntents.startComponent(context, new ComponentName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity"));
    }
}
