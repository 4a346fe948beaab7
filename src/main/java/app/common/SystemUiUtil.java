package app.common;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window setup for full-screen screens (player, lock screen): the content may use the area
 * beside a display cutout.
 */
public class SystemUiUtil {

    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
