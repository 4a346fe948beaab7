package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread: a call off the main thread is posted to the main looper.
 * A new toast replaces the one still showing.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, text);
                }
            });
        }
    }

    private static void showNow(Context context, CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        current.show();
    }
}
