/*
 * Adjusts lyric display: a seek bar sets the font size, a color picker sets the color, and a
 * toggle shows or hides the floating desktop lyric window. Size and color changes are written to
 * PlaybackSettings at once and announced with a ThemeChangedEvent through AudioController. The
 * dialog registers with FloatWindowManager when its view is created and unregisters in onDestroy.
 * While registered, the toggle follows the window's shown state through updateDeskSelect.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseDialog;
import app.floating.FloatWindowManager;
import app.model.ThemeChangedEvent;
import app.permission.PermissionCallback;
import app.permission.PermissionUtil;
import app.player2.AudioController;
import app.settings.PlaybackSettings;
import app.theme.Theme;
import app.util.ColorUtil;
import util.DrawableFactory;
import util.DrawableUtils;

public class LyricSettingDialog extends BaseDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, FloatWindowManager.FloatWindowListener {
    /**
     * Desk lyric toggle; its selected state mirrors whether the float window is shown.
     */
    private View deskSelectView;

    public static LyricSettingDialog newInstance() {
        return new LyricSettingDialog();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Once dragging ends, the window is set up again for the current configuration.
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dimming is turned off while dragging, so the content behind the dialog stays undimmed.
        getDialog().getWindow().setDimAmount(0f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress 0..8 maps to sizes 14..22; progress 3, for example, gives 17. Only user
            // drags count, and an unchanged size sends no event.
            progress += 14;
            if (progress != PlaybackSettings.getInstance().getLyricSize()) {
                PlaybackSettings.getInstance().setLyricSize(progress);
                AudioController.getInstance().notifyListeners(new ThemeChangedEvent());
            }
        }
    }

    @Override
    public void updateDeskSelect(boolean isSelected) {
        if (deskSelectView != null) {
            DrawableUtils.setSelected(deskSelectView, isSelected);
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(theme.getItemBackgroundColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        }
        if ("lyricToggleBackground".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createColorStateList(theme.isLightTheme() ? 0x66000000 : 0x80ffffff, theme.getThemeColor()));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onColorChanged(int newColor) {
        PlaybackSettings.getInstance().setLyricColor(newColor);
        AudioController.getInstance().notifyListeners(new ThemeChangedEvent());
    }

    @Override
    public void onClick(View view) {
        // Turning the window on needs the permission PermissionUtil checks; without it, a tip is
        // shown with request code 15 and nothing changes. Turning it off needs no check.
        if (!view.isSelected()) {
            if (!PermissionUtil.hasPermission(getContext())) {
                PermissionUtil.showPermissionTip(activity, activity.getString(R.string.float_window_permission_tip), 15);
                return;
            }
            FloatWindowManager.getInstance().setShown(true);
        } else {
            FloatWindowManager.getInstance().setShown(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreateContentView, so the manager keeps no reference
        // to this destroyed dialog.
        FloatWindowManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks again with the same request code 15 on every resume; if the callback reports a
        // grant, the float window is shown.
        PermissionUtil.requestPermission(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) FloatWindowManager.getInstance().setShown(true);
            }
        });
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return super.getDialogWidth(configuration);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_setting, null);

        // font
        SeekBar seekBar = view.findViewById(R.id.lyric_seek_bar);
        int lyricFont = PlaybackSettings.getInstance().getLyricSize();
        seekBar.setMax(8);
        // The stored size minus 14 gives the bar position; a size of 22 sits at the maximum of 8.
        seekBar.setProgress(lyricFont - 14);
        seekBar.setOnSeekBarChangeListener(this);
        // color
        ColorSelectView colorSelectView = view.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(PlaybackSettings.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        // desk lyric
        deskSelectView = view.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);
        // The toggle's initial state comes from the saved desk lyric setting.
        DrawableUtils.setSelected(deskSelectView, PlaybackSettings.getInstance().isDeskLyric());
        FloatWindowManager.getInstance().addListener(this);
        return view;
    }

}
