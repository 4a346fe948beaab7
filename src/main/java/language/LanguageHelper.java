package language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.settings.VideoSettings;

/**
 * The app's language: English when the "use English" setting is on, else the device's.
 */
public class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * A context whose resources use the app's language; screens are attached to it.
     */
    public static Context wrap(Context base) {
        if (!VideoSettings.getInstance().isUseEnglish()) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Shows the screen again in the language just chosen.
     */
    public static void apply(Activity activity) {
        activity.recreate();
    }
}
