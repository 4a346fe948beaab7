package app.settings;

import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import util.StatusBarUtil;

/**
 * Lets a toolbar drawn under a transparent status bar keep its content below it.
 */
public class ToolbarUtil {

    /**
     * Adds the status bar height to the toolbar's top padding and, when the toolbar has a fixed
     * height, to that height.
     */
    public static void fitStatusBar(Toolbar toolbar) {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(toolbar.getContext());
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
    }
}
