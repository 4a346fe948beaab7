package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the maker's shared library (com.lb.library): starting and closing screens.
 */
public class AndroidUtil {

    /**
     * Starts the activity class; a non-activity context starts it in a new task.
     */
    public static void start(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes the activity unless it is already finishing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
