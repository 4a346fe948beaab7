package app.player2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer: after a number of minutes, or at the end of the current item, playback
 * pauses. Registered listeners hear each second of the count and its end.
 */
public class EventBusHelper {

    public interface OnEventListener {
        /**
         * what: 0 counting (millisLeft to go), 1 turned off, 2 the time has come.
         */
        void onPlaybackChanged(int what, long millisLeft);
    }

    private static final EventBusHelper instance = new EventBusHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnEventListener> listeners = new ArrayList<>();
    private int sleepMinutes;
    private long endTime;
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                stop();
                return;
            }
            notifyListeners(0, left);
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    public static EventBusHelper getInstance() {
        return instance;
    }

    public void register(OnEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(OnEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The minutes of the running timer, 0 when none runs.
     */
    public int getSleepMinutes() {
        return sleepMinutes;
    }

    /**
     * Replaces any running timer; 0 or fewer minutes just turns it off.
     */
    public void startSleepTimer(Context context, int minutes) {
        cancel();
        if (minutes > 0) {
            sleepMinutes = minutes;
            endTime = SystemClock.elapsedRealtime() + minutes * 60000L;
            handler.post(tickTask);
        }
    }

    /**
     * Playback pauses when the current item ends instead of at a set time.
     */
    public void enableSleepAfterList() {
        AudioController.getInstance().setSleepPending(false);
        cancel();
    }

    /**
     * The sleep time has come: the timer ends and playback pauses.
     */
    public void stop() {
        handler.removeCallbacks(tickTask);
        sleepMinutes = 0;
        AudioController.getInstance().pause();
        notifyListeners(2, 0);
    }

    /**
     * Turns the timer off without touching playback; listeners hear it unless the end-of-item
     * timer stays on.
     */
    public void cancel() {
        handler.removeCallbacks(tickTask);
        if (sleepMinutes > 0 || !AudioController.getInstance().isSleepEnabled(1)) {
            sleepMinutes = 0;
            notifyListeners(1, 0);
        }
    }

    private void notifyListeners(int what, long millisLeft) {
        for (OnEventListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackChanged(what, millisLeft);
        }
    }
}
