package com.prisario.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog base typed by its host activity. The content comes from onCreateContentView (or an
 * overridden onCreateView); the window takes its background, width, height and dim amount from
 * the overridable getters. Dialogs that follow the theme (isThemeAllowed) sit at the bottom of
 * the screen and colour the navigation bar with getThemeColor.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends BDialogFragment {

    public T activity;
    protected Context context;
    /** The content view, set once it is created. */
    protected View target;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (T) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        target = onCreateContentView(inflater, container, savedInstanceState);
        return target;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        target = view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindow(newConfig);
    }

    /**
     * Applies the window's background, size, position, dim and navigation bar colour.
     */
    protected void updateWindow(Configuration configuration) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(createBackgroundDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(configuration);
        params.height = getDialogHeight();
        params.gravity = isThemeAllowed() ? Gravity.BOTTOM : Gravity.CENTER;
        params.dimAmount = getCornerRatio();
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (isThemeAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.setNavigationBarColor(getThemeColor());
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = isThemeDark() ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Bottom dialogs span the screen; others take 85% of the narrower screen side.
     */
    protected int getDialogWidth(Configuration configuration) {
        if (isThemeAllowed()) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        float density = getResources().getDisplayMetrics().density;
        int side = (int) (Math.min(configuration.screenWidthDp, configuration.screenHeightDp) * density);
        return (int) (side * 0.85f);
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected Drawable createBackgroundDrawable() {
        return new ColorDrawable(0);
    }

    /**
     * How much the screen behind the dialog is dimmed, from 0 to 1.
     */
    protected float getCornerRatio() {
        return 0.6f;
    }

    /**
     * Whether the dialog's window follows the theme (bottom placement, navigation bar colour).
     */
    public boolean isThemeAllowed() {
        return false;
    }

    /**
     * Whether the theme wants dark system bar icons.
     */
    public boolean isThemeDark() {
        return false;
    }

    /**
     * The colour of the dialog's sheet, used for the navigation bar below it.
     */
    public int getThemeColor() {
        return 0xff000000;
    }
}
