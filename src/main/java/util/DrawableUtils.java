package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawable lookups and view state helpers.
 */
public class DrawableUtils {

    public static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};
    public static final int[] DISABLED_STATE = new int[]{-android.R.attr.state_enabled};

    /**
     * Loads a drawable, vectors included; null when the id is 0 or not found.
     */
    public static Drawable getDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the background while keeping the view's padding.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Selects the view; a view group passes the state on to its children.
     */
    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Enables or disables the view and, for a group, every view inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * A drawable that shows resIds[0] normally and resIds[1] when the view is selected.
     */
    public static Drawable createSelectorDrawable(Context context, int[] resIds) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, getDrawable(context, resIds[1]));
        drawable.addState(new int[0], getDrawable(context, resIds[0]));
        return drawable;
    }
}
