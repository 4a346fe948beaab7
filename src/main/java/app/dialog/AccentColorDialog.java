/*
 * Lets the user pick an accent color, either from a four-column grid of preset colors or from a
 * free color picker, both held in a ViewFlipper, and applies it only when OK is pressed. The
 * pending choice lives in selectedColor. onColorSelected, onColorChanged and the default row each
 * overwrite it, and the default row's selected state tracks whether that choice equals the theme's
 * effective color. OK dismisses and hands selectedColor to the theme factory; Cancel discards it.
 * After layout, on start and on each configuration change, the picker's height is matched to the
 * grid.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog2;
import app.color.ColorAdapter;
import app.theme.ColorThemeFactory;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.util.ColorUtil;
import util.DensityUtil;
import app.util.ScreenUtil;
import app.widget.GridSpaceDecoration;

import com.prisario.music.view.ColorPickerView;

import free.mediaplayer.hd.video.player.R;

public class AccentColorDialog extends BaseDialog2 implements ColorAdapter.OnColorClickListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {

    /**
     * Color committed on OK. It starts as the stored theme color and is replaced by each preset,
     * picker or default-row choice.
     */
    private int selectedColor;
    private View defaultSelect;
    private View defaultText;
    private View previousButton;
    private ViewFlipper flipper;
    private ColorPickerView colorPicker;
    private ColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private Theme theme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        theme = ThemeManager.getInstance().getTheme();
        flipper = view.findViewById(R.id.accent_color_flipper);
        // Both flipper transitions are 150 ms fades, so switching between the grid page and the
        // picker page cross-fades.
        AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(150);
        flipper.setInAnimation(in);
        AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(150);
        flipper.setOutAnimation(out);
        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);

        colorRecycler = view.findViewById(R.id.accent_color_recycler);
        colorRecycler.addItemDecoration(new GridSpaceDecoration(DensityUtil.dp2px(activity, 8.0f)));
        colorAdapter = new ColorAdapter(inflater, ColorThemeFactory.PRESET_COLORS);
        colorAdapter.setOnColorClickListener(this);
        // Four preset swatches per row, separated by the 8dp grid decoration added above.
        colorRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        colorRecycler.setAdapter(colorAdapter);
        defaultSelect = view.findViewById(R.id.accent_color_default_select);
        defaultText = view.findViewById(R.id.accent_color_default_text);
        defaultSelect.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        previousButton = view.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // The previous button is visible only while the picker page is shown: hidden here,
        // revealed by showPicker, hidden again when it is clicked.
        previousButton.setVisibility(View.GONE);
        selectedColor = theme.getThemeColor();
        // The default row starts selected only when the stored theme color already equals the
        // effective one.
        boolean selected = theme.getThemeColor() == theme.getEffectiveThemeColor();
        defaultSelect.setSelected(selected);
        defaultText.setSelected(selected);
        colorPicker.setColor(selectedColor);
        colorAdapter.setSelectedColor(theme.getThemeColor());
        return view;
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Narrow portrait screens (under 500dp wide) get 90% of the screen width, e.g. 1080 px
        // gives 972 px; every other case uses the base class width.
        if (ScreenUtil.isPortrait(newConfig) && ScreenUtil.getScreenWidthDp(activity) < 500) {
            return (int) (ScreenUtil.getScreenWidth(activity) * 0.9f);
        }
        return super.getDialogWidth(newConfig);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncPickerHeight();
    }

    @Override
    public void onStart() {
        super.onStart();
        syncPickerHeight();
    }

    /**
     * Posting to the recycler defers the measurement until after layout, when getHeight returns
     * real sizes. The picker is then capped to the smaller of the grid and flipper heights. Before
     * onCreateView has run, colorRecycler is null and nothing happens.
     */
    private void syncPickerHeight() {
        if (colorRecycler != null) {
            colorRecycler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = colorPicker.getLayoutParams();
                    if (lp != null) {
                        lp.height = Math.min(colorRecycler.getHeight(), flipper.getHeight());
                        colorPicker.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Picker changes update the pending color and the default row but leave the grid's
        // highlighted swatch unchanged.
        this.selectedColor = color;
        boolean selected = color == theme.getEffectiveThemeColor();
        defaultSelect.setSelected(selected);
        defaultText.setSelected(selected);
    }

    @Override
    public void showPicker() {
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onColorSelected(int color) {
        // Unlike onColorChanged, this also moves the picker to the chosen color, so opening the
        // picker page starts from it.
        selectedColor = color;
        boolean selected = color == theme.getEffectiveThemeColor();
        defaultSelect.setSelected(selected);
        defaultText.setSelected(selected);
        colorPicker.setColor(color);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // The cast requires the installed theme factory to be a ColorThemeFactory, or a
            // ClassCastException is thrown after the dialog is already dismissed.
            dismiss();
            ((ColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).setThemeColor(selectedColor);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelect.isSelected()) {
            selectedColor = theme.getEffectiveThemeColor();
            colorPicker.setColor(selectedColor);
            colorAdapter.setSelectedColor(selectedColor);
            defaultSelect.setSelected(true);
            defaultText.setSelected(true);
        }
    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // The neutral color is 40% black (0x66) on light themes or 50% white (0x80) on dark
            // ones, paired with the effective theme color. Returning true marks the tag as handled
            // here; other tags go to the base class.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.isLightTheme() ? 0x66000000 : 0x80FFFFFF, theme.getEffectiveThemeColor()));
            return true;
        }
        if ("dialogSelectMessage".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getEffectiveThemeColor()));
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }
}
