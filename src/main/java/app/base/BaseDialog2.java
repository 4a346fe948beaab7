/*
 * Dialog base that hands its view to ThemeManager once it is created and styles dialog views by
 * string key in applyViewTheme. The keys it accepts match BaseDialog's plain dialog keys and use
 * the same colors. Bottom-sheet, favorite, "dividerLine" and "dialogDivider" keys are not handled
 * and return false. The window background is the theme's popup menu drawable rather than a rounded
 * shape.
 */
package app.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import app.theme.Theme;
import theme.ThemeListener;
import app.theme.ThemeManager;

import app.util.ColorUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import app.util.EditTextUtil;

public abstract class BaseDialog2 extends BaseDialogFragment<BaseActivity> implements ThemeListener {
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The superclass runs first, so its setup is done before ThemeManager gets the view along
        // with this fragment as the ThemeListener.
        super.onViewCreated(view, bundle);
        ThemeManager.getInstance().applyTheme(view, this);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getPopupMenuDrawable();
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object target, View view) {
        // Every matched key returns true even if the view type does not fit, in which case the
        // view stays unchanged.
        if ("dialogTitle".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
                // The ripple goes only on clickable images; plain icons keep their background.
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
            // Applies the ripple to any view type, unlike dialogItem, which requires a TextView.
            DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
            return true;
        } else if ("dialogItem".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                DrawableUtils.setBackground(view, DrawableFactory.createItemBackground(0, theme.getRippleColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(target)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getSelectBoxColor(), theme.getButtonColor()));
            }
            return true;
        } else if ("dialogDividerColor".equals(target)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(target)) {
            if (view instanceof EditText) {
                // EditTextUtil receives the text color and the button color.
                EditTextUtil.setColors((EditText) view, theme.getTextColor(), theme.getButtonColor());
            }
            return true;
        } else {
            return false;
        }
    }
}
