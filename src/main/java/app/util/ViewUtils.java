/*
 * Looks up views by id and, when the root view implements ViewBinder, binds each one wrapped in a
 * BoundView; otherwise the lookups happen but nothing is bound.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import app.widget.BoundView;
import app.widget.ViewBinder;

public class ViewUtils {
    public static void findViewsById(View rootView, int... ids) {
        View[] result = new View[ids.length];
        // With an Activity context, ids are resolved across the whole activity window, not only
        // under rootView. Ids that are not found give null entries, which are still wrapped and
        // bound.
        if (rootView.getContext() instanceof Activity) {
            Activity context = (Activity) rootView.getContext();
            for (int i = 0; i < ids.length; i++) {
                result[i] = context.findViewById(ids[i]);
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                result[i] = rootView.findViewById(ids[i]);
            }
        }
        bindViews(rootView, result);
    }


    public static void bindViews(View rootView, View... views) {
        if (rootView instanceof ViewBinder) {
            ViewBinder binder = (ViewBinder) rootView;
            for (View v : views) {
                binder.bind(new BoundView(v));
            }
        }
    }
}
