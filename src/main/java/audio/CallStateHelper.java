/*
 * Keeps one PhoneStateListener registered while playback runs and records in pausedByCall whether
 * a call paused it. setCallState starts listening when play starts. It stops listening when play
 * stops, unless a call caused the stop, so the listener stays to see that call end. onCallState
 * pauses on a ringing or active call if the setting allows, and on idle resumes only playback it
 * paused itself.
 */
package audio;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.player2.AudioController;
import app.settings.VideoSettings;
import util.AppContext;
import util.Logger;

/**
 * Watches phone calls while something plays: with the "pause on phone calls" setting on, a
 * ringing or active call pauses playback, and playback goes on once the call has ended.
 */
public class CallStateHelper {
    private static PhoneStateListener listener;
    /**
     * Set only in onCallState. It keeps the listener alive after a call pause and decides whether
     * idle resumes playback.
     */
    private static boolean pausedByCall;

    /**
     * Called on the main thread whenever playback starts or stops.
     */
    public static void setCallState(boolean playing) {
        if (playing) {
            listen(true);
        } else if (!pausedByCall) {
            listen(false);
        }
    }

    private static void listen(boolean on) {
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns when listening is already in the wanted state, so repeated calls never register
        // a second listener.
        if (telephonyManager == null || (on == (listener != null))) {
            return;
        }
        try {
            if (on) {
                listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        onCallState(state);
                    }
                };
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                listener = null;
            }
        } catch (SecurityException e) {
            // Registering can fail without phone permission; clearing the field lets a later call
            // try again.
            listener = null;
            Logger.error("CallStateHelper", e);
        }
    }

    private static void onCallState(int state) {
        AudioController controller = AudioController.getInstance();
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) {
                pausedByCall = false;
                controller.playOrStart();
            }
        } else if (controller.isPlaying() && VideoSettings.getInstance().isPhoneCall()) {
            pausedByCall = true;
            controller.pause();
        }
    }
}
