/*
 * Sets the shared idleExpired flag when the app state goes from 1 to 0 and then back to 1 after
 * longer than a timeout.
 */
package app.playback;

import android.os.SystemClock;

import util.AppContext;
import sort.SortOrder;
import app.settings.VideoSettings;

public class PlaybackIdleMonitor implements AppContext.StateListener {

    public static boolean idleExpired = true;

    private int lastState = 1;
    private long lastChangeTime;

    /**
     * 100 ms when either lock-immediately setting applies, else 60000 ms; for example, returning
     * after 30 s with the default timeout leaves the flag unchanged.
     */
    private long getIdleTimeout() {
        if (VideoSettings.getInstance().isLockImmediately()
                || VideoSettings.getInstance().getNewLockImmediately() == SortOrder.TYPE_LEAVE.getValue()
                || VideoSettings.getInstance().getNewLockImmediately() == SortOrder.TYPE_IMMEDIATELY.getValue()) {
            return 100L;
        }
        return 60000L;
    }

    @Override
    public void onStateChanged(int newState) {
        // Timing starts on a change from 1 to 0; other transitions only update lastState.
        if (lastState == 1 && newState == 0) {
            lastChangeTime = SystemClock.elapsedRealtime();
        } else if (lastState == 0 && newState == 1) {
            long awayTime = SystemClock.elapsedRealtime() - lastChangeTime;
            if (awayTime > getIdleTimeout()) {
                idleExpired = true;
            }
        }

        lastState = newState;
    }
}
