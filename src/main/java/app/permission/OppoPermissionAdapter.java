package app.permission;

import android.content.ComponentName;
import android.content.Context;

/**
 * Oppo: the float window list of the safe centre.
 */
public class OppoPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean checkRomSpecial(Context context) {
        return PermissionIntents.startComponent(context, new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
    }
}
