/*
 * Styles dialog views by string key: applyViewTheme matches the key against a fixed set and sets
 * text colors, tints, ripple backgrounds, dividers or rounded backgrounds from the given Theme. It
 * returns true when it counts the key as handled, so callers can fall back otherwise. Bottom-sheet
 * backgrounds come from the theme's own drawables or, for custom themes, from
 * createRoundedDrawable. Fragment setup is inherited from BaseThemeFragment, and getThemeColor
 * reads ThemeManager's current theme rather than a passed one.
 */
package app.base;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.theme.GradientColorTheme;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.util.ColorUtil;
import util.DensityUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import app.util.EditTextUtil;

public abstract class BaseDialog extends BaseThemeFragment {
    /**
     * Each dialog key below returns true even when the view is not the type it styles, so a
     * TextView-only key on a plain View is reported as handled with no change.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object target, View view) {
        Drawable drawable;
        if ("dialogTitle".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
                // Image views get the text color as a tint, and only clickable ones also get a
                // ripple background, so decorative icons keep theirs.
                if (view.hasOnClickListeners()) {
                    DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("dialogMessage".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
                if (view.hasOnClickListeners()) {
                    DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("dialogButton".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getButtonColor());
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(target)) {
            drawable = DrawableFactory.createItemBackground(0, theme.getRippleColor());
            DrawableUtils.setBackground(view, drawable);
            return true;
        } else if ("dividerLine".equals(target) || "dialogDividerColor".equals(target)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogItem".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(target)) {
            if (view instanceof ImageView) {
                // The select box tint is built by ColorUtil from the select-box color and the
                // button color.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getSelectBoxColor(), theme.getButtonColor()));
            }
            return true;
        } else if ("dialogDivider".equals(target)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(target)) {
            if (view instanceof EditText) {
                EditTextUtil.setColors((EditText) view, theme.getTextColor(), theme.getButtonColor());
            }
            return true;
        } else {
            // favorite is styled here but matches none of the later keys, so the chain below ends
            // in return false even after tinting.
            if ("favorite".equals(target) && (view instanceof ImageView)) {
                // The tint pairs the text color of ThemeManager's current theme, not the theme
                // argument, with a fixed color.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(ThemeManager.getInstance().getTheme().getTextColor(), -42406));
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
            }
            if ("bottomDialogBackground".equals(target)) {
                int radius = DensityUtil.dp2px(view.getContext(), 20.0f);
                // Custom themes get the flat rounded shape. Any other theme is cast to
                // GradientColorTheme, so a non-custom theme of another class would throw
                // ClassCastException here.
                if (theme.isCustomTheme()) {
                    drawable = createRoundedDrawable(radius);
                } else {
                    GradientColorTheme colorTheme = (GradientColorTheme) theme;
                    if (colorTheme.isBitmapType()) {
                        drawable = colorTheme.getTintedDrawable();
                    } else if (colorTheme.isBitmapPathType()) {
                        drawable = colorTheme.getBitmapDrawable();
                    } else {
                        // The background is applied, but the target is reported as not handled.
                        DrawableUtils.setBackground(view, theme.isDarkTheme() ? colorTheme.getRoundedTopDrawable() : colorTheme.getRoundedGradientDrawable(radius));
                        return false;
                    }
                }
                // Reached only by the custom, bitmap and bitmap-path cases, each of which has set
                // drawable.
                DrawableUtils.setBackground(view, drawable);
                return true;
            } else if ("bottomDialogTitleText".equals(target)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getTextColor());
                }
                return true;
            } else if ("bottomMenuImage".equals(target)) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? -8092540 : theme.isDarkTheme() ? 12500670 : -1275068417, 1));
                }
                return true;
            } else if ("bottomViewBackground".equals(target)) {
                // Type 2 themes are treated as GradientColorTheme and use the tinted drawable,
                // while custom themes return false and keep their current background.
                if (theme.getType() == 2) {
                    drawable = ((GradientColorTheme) theme).getTintedDrawable();
                } else if (theme.isCustomTheme()) {
                    return false;
                } else {
                    // Otherwise dark themes use the rounded-top drawable, light themes the rounded
                    // light one, and others a gradient whose 20 dp radius is converted with the
                    // fragment's context.
                    drawable = theme.isDarkTheme() ? ((GradientColorTheme) theme).getRoundedTopDrawable() : theme.isLightTheme() ? ((GradientColorTheme) theme).getRoundedLightDrawable() : ((GradientColorTheme) theme).getRoundedGradientDrawable(DensityUtil.dp2px(context, 20.0f));
                }
                DrawableUtils.setBackground(view, drawable);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Builds a top-rounded shape with a single flat color: start and end colors are equal, so the
     * gradient shows no change. The radii array holds x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, so with r = 60 the top corners are 60 px and the bottom
     * corners are square.
     */
    public Drawable createRoundedDrawable(int r) {
        int startColor = -14211289;
        int endColor = -14211289;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        drawable.setColors(new int[]{startColor, endColor});
        float radius = (float) r;
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        return drawable;
    }

    @Override
    public int getThemeColor() {
        // Uses ThemeManager's current theme even when applyViewTheme is working with a different
        // Theme argument.
        return ThemeManager.getInstance().getTheme().getCachedColorOrDefault();
    }
}
