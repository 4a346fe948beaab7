package app.video.ui;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import app.settings.VideoSettings;

/**
 * Brightness of the player window, 0 to 1. Until the window sets its own, the system brightness
 * is reported. A change is kept in the settings when "remember brightness" is on.
 */
public class BrightnessUtil {

    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            try {
                brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                brightness = 0.5f;
            }
        }
        return brightness;
    }

    /**
     * The value is kept at 0.01 or above, since 0 would turn some screens off.
     */
    public static void setBrightness(Activity activity, float brightness) {
        brightness = Math.max(0.01f, Math.min(1f, brightness));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        if (VideoSettings.getInstance().isRememberBrightness()) {
            VideoSettings.getInstance().setBrightness(brightness);
        }
    }
}
