/*
 * Shows and edits the audio effect state held by AudioSessionManager: equalizer switch and preset,
 * per-band levels, bass and virtualizer strength, reverb preset, volume boost and left/right
 * balance, plus the system volume through VolumeHelper. initView copies each stored value into its
 * control by scaling a 0..1 fraction by the control's max. User changes go the other way, dividing
 * progress by max before writing back. The @Subscribe handler onEqualizerChanged, also called once
 * directly at startup, refreshes the preset label, enabled state and band list. Touch-tracking
 * callbacks stop the scroll view and recycler from taking over drags, and the VolumeHelper
 * listener added in initView is removed in onDestroy.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.player2.VolumeHelper;

import task.DelayedTask;

import equalizer.EqualizerAdapter;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import free.mediaplayer.hd.video.player.R;

import popup.BaseAnchoredPopup;

import dialog.DialogBuilder;
import dialog.EqualizerPopup;

import app.theme.Theme;
import app.theme.ThemeManager;

import audio.AudioSessionManager;
import app.util.EqualizerHelper;
import audio.Equalizer;

import org.greenrobot.eventbus.Subscribe;

import app.common.BackgroundExecutor;
import app.util.ColorUtil;
import util.DrawableFactory;
import util.DrawableUtils;
import util.StatusBarUtil;

/**
 * The activity is the single listener for all of its own controls, so every callback tells the
 * sender apart by comparing the view with the fields below.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.RotateListener, SelectBox.SelectListener,
        SeekBar2.OnSeekBarChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, VolumeHelper.VolumeListener {
    private NestedScrollView scrollView;

    private SelectBox box;
    private TextView text;
    private ImageView textImage;
    private ImageView textArrow;
    private View textLayout;
    private TextView reverbText;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SeekBar volumeSeekBar;

    private SeekBar volumeBoostSeekBar;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;

    private RecyclerView recyclerView;
    private EqualizerAdapter adapter;

    private SelectBox volumeBoostBox;
    private SelectBox balanceBox;

    /**
     * The show_volume extra decides whether the volume section is shown; initView reads it and
     * uses false when it is absent.
     */
    public static void start(Activity activity, boolean showVolume) {
        Intent intent = new Intent(activity, ActivityEqualizer.class);
        intent.putExtra("show_volume", showVolume);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getIntent is checked for null before the extra is read, and a missing intent counts as
        // false.
        boolean showVolume = getIntent() != null ? getIntent().getBooleanExtra("show_volume", false) : false;
        findViewById(R.id.eq_left_progress).setVisibility(View.GONE);
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogBuilder.showSettings(ActivityEqualizer.this);
                return true;
            }
        });
        scrollView = findViewById(R.id.equalizer_scroll_view);

        box = (SelectBox) findViewById(R.id.equalizer_box);
        box.setOnSelectChangedListener(this);

        text = (TextView) findViewById(R.id.equalizer_text);

        textImage = (ImageView) findViewById(R.id.equalizer_text_image);
        textImage.setOnClickListener(this);
        ImageViewCompat.setImageTintList(textImage, createTextImageTint());

        textArrow = (ImageView) findViewById(R.id.equalizer_text_arrow);
        ImageViewCompat.setImageTintList(textArrow, createTextColorList());

        textLayout = view.findViewById(R.id.equalizer_text_layout);
        textLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.equalizer_recycler);
        adapter = new EqualizerAdapter(getLayoutInflater());
        // The adapter gets its bands from EqualizerHelper and reports seek bar changes and touches
        // back to this activity through the SeekBar2 callbacks.
        adapter.setBands(EqualizerHelper.getBands());
        adapter.setListener(this);
        // The band list starts in the stored enabled state; onEqualizerChanged keeps it in step
        // afterwards.
        adapter.setEnabled(AudioSessionManager.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.attachTo(recyclerView);

        reverbText = (TextView) findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        DrawableUtils.setBackground(reverbLayout,
                DrawableFactory.createGradientShape(0xFF181E26, 0x1AFFFFFF));
        reverbLayout.setOnClickListener(this);
        // The stored preset value is used directly as an index into the equalizer_free_verb array.
        showReverbName(AudioSessionManager.getInstance().getReverbPreset());

        bassRotate = (RotateStepBar) findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = (RotateStepBar) findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        // Stored strengths are fractions, so progress is fraction times max with the fraction part
        // dropped, e.g. 0.555 with max 100 gives 55.
        bassRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getVirtualStrength() * virtualRotate.getMax()));

        volumeBoostBox = (SelectBox) findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostSeekBar = (SeekBar) findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        // Listeners are attached before setSelected, so if the box reports the change,
        // onSelectChanged enables or disables the boost seek bar to match; fromUser is what keeps
        // that path from writing back.
        volumeBoostBox.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        // The multiply comes before the integer divide so small volumes do not truncate to 0, e.g.
        // volume 7 of 15 with max 100 gives 700 / 15 = 46.
        volumeSeekBar.setProgress(VolumeHelper.getInstance().getVolume() * volumeSeekBar.getMax() / VolumeHelper.getInstance().getMaxVolume());
        volumeBoostSeekBar.setProgress(
                (int) (AudioSessionManager.getInstance().getVolumeBoostLevel() * volumeBoostSeekBar.getMax()));

        balanceBox = (SelectBox) findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);

        leftRotate = (RotateStepBar) findViewById(R.id.equalizer_left_rotate);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = (RotateStepBar) findViewById(R.id.equalizer_right_rotate);
        rightRotate.setOnRotateChangedListener(this);
        // Same ordering as the volume boost box: the listener is in place, so the balance bars and
        // labels can follow the stored switch.
        balanceBox.setSelected(AudioSessionManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getLeftLevel() * leftRotate.getMax()));
        rightRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getRightLevel() * rightRotate.getMax()));

        findViewById(R.id.equalizer_volume_parent).setVisibility(showVolume ? View.VISIBLE : View.GONE);
        // A built event runs the same refresh path as bus events, so the preset label, icon and
        // enabled state are filled before the first change arrives.
        onEqualizerChanged(new Equalizer.ChangeEvent(true, true, false, true));
        VolumeHelper.getInstance().addListener(this);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Runs after super.onThemeChanged, so this status bar setting is the last one applied
        // whatever the theme chose.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * Each of the three known tags returns true even when the view is not of the expected type, so
     * the base theming is skipped for that tag; every other tag goes to super.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("equalizerSelectBox".equals(tag)) {
            if (view instanceof EqualizerToggleButton) {
                ((EqualizerToggleButton) view).setSelectColor(theme.getThemeColor());
            }
            return true;
        } else if ("equalizerSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ColorStateList colorStateList = ColorUtil.createColorStateList(theme.getThemeColor(), 0xFF6F6F6F);
                ((SeekBar) view).setThumbTintList(colorStateList);

                int barColor = 0xFF0B1016;
                int lineColor = 0xFF6F6F6F;
                int lineAlpha = 50;
                ((SeekBar) view)
                        .setProgressDrawable(createProgressDrawable(barColor, theme.getThemeColor(), lineColor, lineAlpha));
            }
            return true;
        } else if ("equalizerRotateStepBar".equals(tag)) {
            if (view instanceof RotateStepBar) {
                // The checked indicator stacks the theme-tinted overlay on the plain plug image;
                // the unchecked one is the plug image alone.
                Drawable drawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on);
                Drawable tintDrawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on_overlay);
                DrawableCompat.setTintList(tintDrawable, ColorStateList.valueOf(theme.getThemeColor()));
                drawable = new LayerDrawable(new Drawable[]{drawable, tintDrawable});

                Drawable defaultDrawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug);
                StateListDrawable drawable2 = new StateListDrawable();
                // Checked is added before default because StateListDrawable uses the first entry
                // whose states match.
                drawable2.addState(ColorUtil.STATE_CHECKED, drawable);
                drawable2.addState(ColorUtil.STATE_DEFAULT, defaultDrawable);
                drawable2.setState(ColorUtil.STATE_DEFAULT);
                ((RotateStepBar) view).setIndicatorDrawable(drawable2);

                ((RotateStepBar) view).setCircleProgressColor(theme.getThemeColor());
            }
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    /**
     * Layer 0 is the background shape in the min color; layer 1 switches to the secondary color
     * when pressed and the progress color when checked, all at secondaryAlpha.
     */
    private Drawable createProgressDrawable(int min, int progress, int secondary, int secondaryAlpha) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(ColorUtil.STATE_PRESSED,
                DrawableFactory.createShape(secondaryAlpha, secondary));
        stateDrawable.addState(ColorUtil.STATE_CHECKED,
                DrawableFactory.createShape(secondaryAlpha, progress));

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                DrawableFactory.createShape(secondaryAlpha, min),
                stateDrawable,
        });
        // The layers are tagged with the standard background and progress ids so they can be found
        // by id.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private ColorStateList createTextColorList() {
        return ColorUtil.createColorStateList(0xFFFFFFFF, 0x80FFFFFF);
    }

    private ColorStateList createTextImageTint() {
        return ColorUtil.createColorStateList(0xFFFFFFFF, ThemeManager.getInstance().getTheme().getThemeColor(), 0x80FFFFFF);
    }

    /**
     * index must be a valid position in equalizer_free_verb; the label comes straight from that
     * array.
     */
    public void showReverbName(int index) {
        String[] verbArray = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(verbArray[index]);
    }

    /**
     * Re-reads every effect value from AudioSessionManager into its control, using the same
     * fraction-times-max scaling as initView. It leaves the system volume bar and the equalizer
     * switch and preset alone.
     */
    public void refreshEffectViews() {
        adapter.notifyDataSetChanged();
        bassRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getVirtualStrength() * virtualRotate.getMax()));
        volumeBoostBox.setSelected(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        volumeBoostSeekBar.setProgress(
                (int) (AudioSessionManager.getInstance().getVolumeBoostLevel() * volumeBoostSeekBar.getMax()));
        balanceBox.setSelected(AudioSessionManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getLeftLevel() * leftRotate.getMax()));
        rightRotate.setProgress(
                (int) (AudioSessionManager.getInstance().getRightLevel() * rightRotate.getMax()));
        showReverbName(AudioSessionManager.getInstance().getReverbPreset());
    }

    @Override
    public void onRotateChanged(RotateStepBar bar, final int progress) {
        // All four rotary bars schedule under the one key onRotateChange, and the store write runs
        // 100 ms later using the captured progress, e.g. 30 of max 100 stores 0.3.
        DelayedTask.schedule("onRotateChange", (new Runnable() {
            @Override
            public void run() {
                float value = progress / (float) bar.getMax();
                if (bar == bassRotate) {
                    AudioSessionManager.getInstance().setBassStrength(value, true);
                } else if (bar == virtualRotate) {
                    AudioSessionManager.getInstance().setVirtualStrength(value, true);
                } else if (bar == leftRotate) {
                    AudioSessionManager.getInstance().setLeftLevel(value, true);
                } else if (bar == rightRotate) {
                    AudioSessionManager.getInstance().setRightLevel(value, true);
                }
            }
        }), 100);
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar bar, boolean touch) {
        // While a rotary bar is touched the scroll view is told not to intercept, so the drag
        // turns the knob instead of scrolling the page.
        setDisallowIntercept(touch);
    }

    /**
     * Enabling or disabling dependent controls happens for every change, but the store is written
     * only when fromUser is true, so setSelected calls made during refresh do not write back.
     */
    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean select) {
        if (box == selectBox) {
            if (fromUser) {
                AudioSessionManager.getInstance().setEqualizerEnabled(select, true);
            }
        } else if (volumeBoostBox == selectBox) {
            volumeBoostSeekBar.setEnabled(select);
            if (fromUser) {
                AudioSessionManager.getInstance().setVolumeBoostEnabled(select, true);
            }
        } else if (balanceBox == selectBox) {
            leftRotate.setEnabled(select);
            rightRotate.setEnabled(select);
            findViewById(R.id.equalizer_left_text).setEnabled(select);
            findViewById(R.id.equalizer_right_text).setEnabled(select);
            if (fromUser) {
                AudioSessionManager.getInstance().setBalanceEnabled(select, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        BaseAnchoredPopup<BaseActivity> popup = null;
        switch (v.getId()) {
            case R.id.equalizer_text_image:
                // Preset index 0 opens the save dialog and returns; any other index falls through
                // into the next case on purpose and opens the preset popup.
                if (AudioSessionManager.getInstance().getEqualizer().getPresetIndex() == 0) {
                    DialogBuilder.showSaveDialog(this);
                    return;
                }
            case R.id.equalizer_text_layout:
                popup = new EqualizerPopup(this);
                break;
            case R.id.equalizer_reverb_layout:
                // The callback only updates the label with the chosen index.
                DialogBuilder.showReverb(this, new DialogBuilder.ReverbListener() {
                    @Override
                    public void onReverbSelected(int index) {
                        showReverbName(index);
                    }
                });
                return;
            default:
                return;
        }
        // The popup is always anchored to textLayout, also when the icon was tapped.
        popup.show(textLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolumeHelper.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEqualizerChanged(Equalizer.ChangeEvent event) {
        Equalizer equalizerModel = AudioSessionManager.getInstance().getEqualizer();
        if (event.isPresetChanged()) {
            text.setText(equalizerModel.getPreset().getName());
            // pos is presetIndex minus 1: index 0 gives -1, which shows the save icon in the
            // selected state; 3 gives ICONS[2]; an index past the icon table shows the
            // defined-effect icon.
            int pos = equalizerModel.getPresetIndex() - 1;
            if (pos >= 0 && pos < EqualizerPopup.ICONS.length) {
                textImage.setImageResource(EqualizerPopup.ICONS[pos]);
            } else {
                textImage.setImageResource(pos == -1 ? R.drawable.vector_equalizer_save : R.drawable.vector_effect_defined);
            }
            textImage.setSelected(pos == -1);
        }
        if (event.isEnabledChanged()) {
            boolean enabled = AudioSessionManager.getInstance().isEqualizerEnabled();
            adapter.setEnabled(enabled);
            box.setSelected(enabled);

            textImage.setEnabled(enabled);
            textArrow.setEnabled(enabled);
            // The equalizer view background is white when enabled and grey when disabled.
            findViewById(R.id.equalizer_view).setBackgroundColor(enabled ? 0xFFFFFFFF : 0xFF808080);
            DrawableUtils.setViewEnabled(textLayout, enabled);
            DrawableUtils.setViewEnabled(findViewById(R.id.equalizer_seek_parent), enabled);
            DrawableUtils.setViewEnabled(findViewById(R.id.equalizer_bass_parent), enabled);
            DrawableUtils.setViewEnabled(findViewById(R.id.equalizer_reverb_layout), enabled);
        }
        // The band list refresh is posted 200 ms later through BackgroundExecutor instead of
        // running inline.
        if (event.isBandChanged() && adapter != null) {
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshItems();
                }
            }, 200);
        }
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The bar's progress fraction is turned into a band level by EqualizerHelper.toLevel.
            // The band index is read from the tag stored on the bar under seek_bar_index.
            float value = progress / (float) seekBar.getMax();
            int index = (int) seekBar.getTag(R.id.seek_bar_index);
            AudioSessionManager.getInstance().getEqualizer().setBandLevel(index, EqualizerHelper.toLevel(value));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        // Releases both the recycler and the scroll view. It must mirror onStartTrackingTouch(SeekBar2), or
        // the parents stay locked out of touch events.
        recyclerView.requestDisallowInterceptTouchEvent(false);
        setDisallowIntercept(false);
    }

    private void setDisallowIntercept(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Both the horizontal band list and the vertical scroll view are locked so a vertical band
        // drag is not taken as either scroll; onStopTrackingTouch releases both.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        setDisallowIntercept(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            float value = progress / (float) seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                // The fraction is rounded back to a volume step, e.g. progress 46 of 100 with 15
                // steps gives 6.9, rounded to 7.
                VolumeHelper.getInstance().setVolume(Math.round(value * VolumeHelper.getInstance().getMaxVolume()));
            } else if (seekBar == volumeBoostSeekBar) {
                AudioSessionManager.getInstance().setVolumeBoostLevel(value, true);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same release as the SeekBar2 version, for the volume and boost bars.
        recyclerView.requestDisallowInterceptTouchEvent(false);
        setDisallowIntercept(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Same lock as the SeekBar2 version, for the volume and boost bars.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        setDisallowIntercept(true);
    }

    @Override
    public void updateVolume() {
        // External volume changes are ignored while the bar is pressed so they do not jump the
        // thumb under the user's finger.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress(VolumeHelper.getInstance().getVolume() * volumeSeekBar.getMax() / VolumeHelper.getInstance().getMaxVolume());
        }
    }
}
