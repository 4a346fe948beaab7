package app.base;

import android.app.Application;

import app.playback.PlaybackIdleMonitor;
import util.AppContext;

/**
 * The app's Application: makes the app context available and lets the privacy idle monitor
 * follow the app going to the background and back.
 */
public class PlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        AppContext.getInstance().addStateListener(new PlaybackIdleMonitor());
    }
}
