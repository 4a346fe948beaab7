/*
 * Turns a held button into repeated actions. ACTION_DOWN reports the press and schedules repeat,
 * which reports ACTION_MOVE every REPEAT_INTERVAL ms for the held view. ACTION_UP or ACTION_CANCEL
 * clears heldView and removes the task. heldView is the state both sides share, and repeat stops
 * itself once it is null.
 */
package audioclip;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats an action while a button is held: once on the press, then every REPEAT_INTERVAL ms
 * until it is let go.
 */
public class ClipTouchListener implements View.OnTouchListener {

    public interface OnTouchActionListener {
        void onTouchAction(View view, int action);
    }

    private static final int REPEAT_INTERVAL = 200;

    private final OnTouchActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View heldView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (heldView != null && !heldView.isEnabled()) {
                // A disabled view gets no touch events, so its release never reaches onTouch.
                heldView.setPressed(false);
                heldView = null;
            } else if (heldView != null) {
                // Repeats are reported as ACTION_MOVE, so the listener tells them from the first
                // press by the action.
                listener.onTouchAction(heldView, MotionEvent.ACTION_MOVE);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public ClipTouchListener(OnTouchActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A disabled view is left to its default handling and starts no repeat.
        if (!v.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                heldView = v;
                listener.onTouchAction(v, MotionEvent.ACTION_DOWN);
                handler.postDelayed(repeat, REPEAT_INTERVAL);
                // Returning true claims the gesture so the later up or cancel arrives here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                heldView = null;
                handler.removeCallbacks(repeat);
                return true;
            default:
                return true;
        }
    }
}
