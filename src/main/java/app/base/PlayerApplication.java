package app.base;

import android.app.Application;

import app.playback.PlaybackIdleMonitor;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.thread.ThreadPool;
import util.AppContext;

/**
 * The app's Application: makes the app context available, lets the privacy idle monitor follow
 * the app going to the background and back, and loads the restored theme's picture.
 */
public class PlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        AppContext.getInstance().addStateListener(new PlaybackIdleMonitor());
        // A picture skin restored from the settings has only its path: its picture is loaded off
        // the main thread, as ThemeActivity does for a chosen skin, and the theme applied again.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Theme theme = ThemeManager.getInstance().getTheme();
                if (theme.loadBitmap(PlayerApplication.this)) {
                    ThemeManager.getInstance().setTheme(theme);
                }
            }
        });
    }
}
