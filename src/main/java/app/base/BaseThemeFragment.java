/*
 * Dialog fragment base that themes its content through ThemeManager. After the superclass creates
 * the view it applies the current theme and joins AudioController's listeners, and onDestroyView
 * removes that listener again. The dialog background is a shape with 20 dp top corners filled with
 * the current theme's cached color. Subclasses cannot turn theming off.
 */
package app.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

import app.player2.AudioController;

import util.DensityUtil;

public abstract class BaseThemeFragment extends com.prisario.base.activity.BaseDialogFragment<BaseActivity> implements ThemeListener, Themeable {
    @Override
    protected float getCornerRatio() {
        return 0.5f;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        int radius = DensityUtil.dp2px(context, 20.0f);
        GradientDrawable drawable = new GradientDrawable();
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top corners are rounded.
        drawable.setCornerRadii(new float[]{(float) radius, (float) radius, (float) radius, (float) radius, 0.0f, 0.0f, 0.0f, 0.0f});
        drawable.setColor(ThemeManager.getInstance().getTheme().getCachedColorOrDefault());
        return drawable;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Applied after super so the view and target already exist.
        applyTheme(ThemeManager.getInstance().getTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removed before the superclass teardown, matching the addListener in onViewCreated.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void applyTheme(Theme theme) {
        if (this.target != null) {
            ThemeManager.getInstance().applyTo(this.target, theme, this);
        }
    }

    @Override
    public final boolean isThemeAllowed() {
        return true;
    }

    @Override
    public boolean isThemeDark() {
        return ThemeManager.getInstance().getTheme().isLightMode();
    }

    @Override
    public void onThemeChanged(Object value) {
    }
}
