package app.permission;

import android.content.ComponentName;
import android.content.Context;

/**
 * Xperia: the float window setting sits in the Sony CTA app.
 */
public class SonyPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean checkRomSpecial(Context context) {
        return PermissionIntents.startComponent(context, new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
    }
}
