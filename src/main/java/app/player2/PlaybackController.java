package app.player2;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts and pauses the engine through its Callback. With hold on, music fades in when it starts
 * and fades out before it pauses (no fade-in when gapless playback is on); video never fades.
 */
public class PlaybackController {

    public interface Callback {
        void play();

        void pause();

        /**
         * The volume multiplier, 0..1.
         */
        void setSpeed(float speed);
    }

    private static final int FADE_STEPS = 8;
    private static final long FADE_STEP_MS = 40;

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean holdEnabled;
    private boolean gapless;
    private Runnable fadeTask;

    public PlaybackController(Callback callback) {
        this.callback = callback;
    }

    public void setHoldEnabled(boolean holdEnabled) {
        this.holdEnabled = holdEnabled;
    }

    public void setGapless(boolean gapless) {
        this.gapless = gapless;
    }

    public void play() {
        cancelFade();
        if (!holdEnabled || gapless) {
            callback.setSpeed(1);
            callback.play();
            return;
        }
        callback.setSpeed(0);
        callback.play();
        fade(0, 1, false);
    }

    public void pause() {
        cancelFade();
        if (!holdEnabled) {
            callback.pause();
            callback.setSpeed(1);
            return;
        }
        fade(1, 0, true);
    }

    public void playVideo(boolean renew) {
        cancelFade();
        callback.setSpeed(1);
        callback.play();
    }

    public void pauseVideo() {
        cancelFade();
        callback.pause();
        callback.setSpeed(1);
    }

    private void cancelFade() {
        if (fadeTask != null) {
            handler.removeCallbacks(fadeTask);
            fadeTask = null;
        }
    }

    /**
     * Steps the multiplier from one value to the other; pauseAtEnd pauses the engine at the end
     * and puts the multiplier back to 1 for the next start.
     */
    private void fade(final float from, final float to, final boolean pauseAtEnd) {
        fadeTask = new Runnable() {
            private int step;

            @Override
            public void run() {
                step++;
                callback.setSpeed(from + (to - from) * step / FADE_STEPS);
                if (step < FADE_STEPS) {
                    handler.postDelayed(this, FADE_STEP_MS);
                    return;
                }
                fadeTask = null;
                if (pauseAtEnd) {
                    callback.pause();
                    callback.setSpeed(1);
                }
            }
        };
        handler.postDelayed(fadeTask, FADE_STEP_MS);
    }
}
