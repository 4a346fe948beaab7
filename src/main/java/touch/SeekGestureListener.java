package touch;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the rewind and fast-forward buttons. Each tap calls back with the number of
 * taps in the current burst: a tap within 800 ms of the previous one continues the burst, a later
 * tap starts a new one at 1.
 */
public class SeekGestureListener implements View.OnTouchListener {
    private static final long BURST_TIMEOUT = 800;

    private final Callback callback;
    private int repeat;
    private long lastTapTime;

    public SeekGestureListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                long now = SystemClock.uptimeMillis();
                repeat = now - lastTapTime <= BURST_TIMEOUT ? repeat + 1 : 1;
                lastTapTime = now;
                callback.onSeekRepeat(v, repeat);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
        }
        return true;
    }

    public interface Callback {
        void onSeekRepeat(View view, int repeat);
    }
}
