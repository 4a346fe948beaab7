/*
 * Tells the user that USB storage needs access and, on confirm, opens the system folder picker for
 * a document tree, then closes. The picker is started from the host activity with request code 42,
 * so that activity's onActivityResult, not this dialog, receives the chosen tree. Theme hooks
 * color tagged views for dark or light themes, and the window background is a transparent shape
 * with rounded top corners.
 */
package app.video.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.appwall.view.SquareImageView;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.GradientColorTheme;
import util.DensityUtil;
import util.DrawableUtils;

public class UsbPermissionDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;

    public static UsbPermissionDialog newInstance() {
        return new UsbPermissionDialog();
    }

    @Override
   public boolean applyViewTheme(Theme theme, Object tag, View view) {

        if ("dialogSkinBackground".equals(tag)) {
            // Assumes the current theme is a GradientColorTheme; dark themes get the rounded-top
            // drawable and light ones the rounded light drawable.
            GradientColorTheme gradientTheme = (GradientColorTheme) theme;
            DrawableUtils.setBackground(view,
                    gradientTheme.isDarkTheme() ? gradientTheme.getRoundedTopDrawable(): 
                        gradientTheme.getRoundedLightDrawable());
            return true;
        }
        if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.isDarkTheme() ? Color.WHITE : Color.BLACK);
            }
            // Returns true even for views that are not TextViews, so base theming is skipped for
            // any view with this tag.
            return true;
        }
        if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.isDarkTheme() ? 0x80ffffff: 0xff8f8f8f);
            }
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }
    
    @Override
    protected Drawable createBackgroundDrawable() {
        int dp2px = DensityUtil.dp2px(activity, 20);
        GradientDrawable radiusDrawable = new GradientDrawable();
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded, by 20 dp each; at a density of 3 that is 60 px.
        radiusDrawable.setCornerRadii(new float[]{dp2px, dp2px, dp2px, dp2px, 0, 0, 0, 0});
        radiusDrawable.setColor(0x0);
        return radiusDrawable;
    }

    @Override
    public int getThemeColor() {
        return ThemeManager.getInstance().getTheme().isDarkTheme() ? 0xff212121: 0xfffafafa;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            Intent intent;
            intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            activity.startActivityForResult(intent, 42);
            dismiss();
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        contentView = activity.getLayoutInflater().inflate(R.layout.dialog_usb_permission_layout, null);
        SquareImageView imageView = (SquareImageView) contentView.findViewById(R.id.square_image);
        imageView.setRatio(0.53f);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(contentView);
        return contentView;
    }
}
