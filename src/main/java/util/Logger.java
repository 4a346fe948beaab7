package util;

import android.util.Log;

/**
 * Debug logging switch and error logging used across the app.
 */
public class Logger {

    /**
     * When false (release), the guarded debug logs are skipped.
     */
    public static boolean DEBUG = false;

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (DEBUG) {
            Log.i("Logger", String.valueOf(message));
        }
    }
}
