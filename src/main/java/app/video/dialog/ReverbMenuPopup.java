/*
 * Popup that lists the reverb presets from a string array, checks the current one, and applies the
 * tapped one through AudioSessionManager before telling the listener. Each item's title id is its
 * index in the array, and bindText uses that index to style the first and last rows. The popup
 * opens with immersive system UI flags, and dismiss hides the system UI again when it is shown
 * over the video player.
 */
package app.video.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.popup.MenuItem2;
import popup.BaseAnchoredPopup;
import dialog.DialogBuilder;
import app.theme.Theme;

import app.settings.PanelUtils;

import audio.AudioSessionManager;

import app.util.ScreenUtil;
import util.DensityUtil;

public class ReverbMenuPopup extends BaseAnchoredPopup<BaseActivity> {
    private DialogBuilder.ReverbListener listener;

    public ReverbMenuPopup(BaseActivity activity, DialogBuilder.ReverbListener reverbListener) {
        super(activity, false);
        this.listener = reverbListener;
        init();
    }

    @Override
    protected int getPopupWidth(Context context) {
        // On tablets the width is a fixed 40dp. bindText also uses this value as the height of the
        // middle rows.
        if (ScreenUtil.isTablet(activity)) {
            return DensityUtil.dp2px(activity, 40);
        }
        return super.getPopupWidth(context);
    }

    @Override
    protected int measureWidth(List<MenuItem2> items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.sp2px(activity, 14));
        boolean hasCheck = false;
        boolean hasIcon = false;
        float width = 0;
        for (MenuItem2 menuItem2 : items) {
            if (!hasCheck && menuItem2.isChecked()) {
                hasCheck = true;
            }
            if (!hasIcon && menuItem2.isEnabled()) {
                hasIcon = true;
            }
            width = Math.max(width, paint.measureText(menuItem2.getTitle(activity)));
        }
        // Width is the widest title plus 48dp, with a minimum of 152dp. For example, at 3x density
        // a 300px title gives 300+144=444px, so the 456px minimum wins.
        width += DensityUtil.dp2px(activity, 48);
        return Math.max(DensityUtil.dp2px(activity, 152), (int) width);
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        dismiss();
        // The title id is the preset index from createItems, so it is passed straight to the
        // session manager and to the listener.
        AudioSessionManager.getInstance().setReverbPreset(item.getTitleId(), true);
        if (listener != null) {
            listener.onReverbSelected(item.getTitleId());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the video player screen has its system UI hidden again after the popup closes.
        if (activity instanceof VideoPlayActivity) {
            PanelUtils.setSystemUiHidden(activity, true);
        }
    }

    @Override
    protected Drawable createBackground() {
        return activity.getResources().getDrawable(R.drawable.equalizer_reverb_dialog_bg);
    }

    @Override
    protected void showPopup(View anchor) {
        int[] location = getLocation(anchor);
        // Set on the content view before showing, so the popup's own window also requests hidden
        // navigation and status bars.
        popupWindow.getContentView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        int dp32 = DensityUtil.dp2px(activity, 32);
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Shifted 32dp left of the computed location. It is also shifted 32dp up in portrait only;
        // landscape keeps the original vertical position.
        popupWindow.showAtLocation(anchor, getGravity(), location[0] - dp32, land ? location[1] : location[1] - dp32);
    }

    @Override
    protected void onItemStyle(ImageView icon, MenuItem2 menuItem, Theme theme) {
        icon.setVisibility(View.GONE);
    }

    @Override
    protected void bindText(TextView textView, MenuItem2 menuItem, Theme theme) {
        super.bindText(textView, menuItem, theme);
        textView.setTextColor(menuItem.isChecked() ? theme.getThemeColor() : Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        LinearLayout viewParent = (LinearLayout) textView.getParent();

        int padding = DensityUtil.dp2px(activity, 16);
        int v = DensityUtil.dp2px(activity, 6);
        // Title ids are indices. Id 0 is the top row, with 6dp top padding, and id size-1 is the
        // bottom row, with 6dp bottom padding; both are 46dp tall. With five presets, ids 1 to 3
        // are middle rows with no vertical padding.
        if (menuItem.getTitleId() == 0) {
            viewParent.setPadding(padding, v, padding, 0);
            ViewGroup.LayoutParams layoutParams = viewParent.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(activity, 46);
        } else if (menuItem.getTitleId() == createItems().size() - 1) {
            viewParent.setPadding(padding, 0, padding, v);
            ViewGroup.LayoutParams layoutParams = viewParent.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(activity, 46);
        } else {
            viewParent.setPadding(padding, 0, padding, 0);
            ViewGroup.LayoutParams layoutParams = viewParent.getLayoutParams();
            layoutParams.height = getPopupWidth(activity);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.leftMargin = DensityUtil.dp2px(activity, 10);
        textView.setLayoutParams(params);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<String> presets = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        // Items are checkable, and only the index equal to the stored preset starts checked.
        int preset = AudioSessionManager.getInstance().getReverbPreset();
        List<MenuItem2> items = new ArrayList<>();
        for (int i = 0; i < presets.size(); i++) {
            MenuItem2 item = MenuItem2.createCheckable(i, i == preset);
            item.setTitle(presets.get(i));
            items.add(item);
        }
        return items;
    }

}
