/*
 * Builds the security centre's show-app intent with the default category and this app's package
 * name, and returns what PermissionIntents.startIntentSafely reports on starting it.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Flyme: the app's page in the Meizu security centre.
 */
public class MeizuPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean checkRomSpecial(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        return PermissionIntents.startIntentSafely(context, intent);
    }
}
