/*
 * Renders the equalizer page: an on/off toggle, a preset selector and a horizontal list of
 * per-band sliders supplied by EqualizerAdapter. User input goes to AudioSessionManager and its
 * Equalizer. Most views are not redrawn from the input directly; they wait for an
 * Equalizer.ChangeEvent on the event bus, whose preset, enabled and band flags decide which views
 * onEqualizerChanged refreshes. onResume replays such an event so the views match the equalizer
 * each time the page returns. While a band slider is dragged, the list is told not to intercept
 * the touch.
 */
package app.player.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import free.mediaplayer.hd.video.player.R;

import equalizer.EqualizerAdapter;

import popup.BaseAnchoredPopup;

import dialog.DialogBuilder;
import dialog.EqualizerPopup;

import app.theme.Theme;
import app.theme.ThemeManager;

import audio.AudioSessionManager;
import audio.Equalizer;
import app.util.EqualizerHelper;

import util.DrawableUtils;

public class EqualizerPlayFragment extends BaseFragment implements View.OnClickListener,
        SeekBar2.OnSeekBarChangeListener, SelectBox.SelectListener {

    private SelectBox equalizerToggle;

    private TextView typeText;
    private ImageView typeImage;
    private ImageView typeArrow;
    private View typeLayout;

    private RecyclerView presetRecycler;
    private EqualizerAdapter presetAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_equalizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        equalizerToggle = (SelectBox) view.findViewById(R.id.equalizer_toggle);
        equalizerToggle.setOnSelectChangedListener(this);

        typeText = (TextView) view.findViewById(R.id.equalizer_type_text);
        typeImage = (ImageView) view.findViewById(R.id.equalizer_type_image);
        typeImage.setOnClickListener(this);

        typeArrow = (ImageView) view.findViewById(R.id.equalizer_type_arrow);
        typeLayout = view.findViewById(R.id.equalizer_type_layout);
        typeLayout.setOnClickListener(this);

        presetRecycler = (RecyclerView) view.findViewById(R.id.equalizer_recycler);
        // The adapter receives the band list, this fragment as slider listener and the current
        // enabled state before it is attached to the RecyclerView.
        presetAdapter = new EqualizerAdapter(getLayoutInflater());
        presetAdapter.setBands(EqualizerHelper.getBands());
        presetAdapter.setListener(this);
        presetAdapter.setEnabled(AudioSessionManager.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        presetRecycler.setLayoutManager(linearLayoutManager);
        presetRecycler.setAdapter(presetAdapter);
        linearLayoutManager.attachTo(presetRecycler);
    }

    public void refreshEqualizerViews() {
        boolean on = AudioSessionManager.getInstance().isEqualizerEnabled();
        presetAdapter.setEnabled(on);
        equalizerToggle.setSelected(on);
        // When off, the preset image, the arrow and the equalizer view background are greyed with
        // 0xff808080, and the preset layout and the slider container are disabled. When on, the
        // preset image takes the theme colour only for preset index 0 and is white otherwise.
        if (!on) {
            typeImage.setColorFilter(0xff808080);
        } else {
            typeImage.setColorFilter(AudioSessionManager.getInstance().getEqualizer().getPresetIndex() == 0
                    ? ThemeManager.getInstance().getTheme().getThemeColor() : 0xffffffff);
        }
        typeArrow.setColorFilter(on ? 0xffffffff : 0xff808080);
        target.findViewById(R.id.equalizer_view).setBackgroundColor(on ? 0xffffffff : 0xff808080);
        DrawableUtils.setViewEnabled(typeLayout, on);
        DrawableUtils.setViewEnabled(target.findViewById(R.id.equalizer_seek_parent), on);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        // Only the user's taps are forwarded; a state set in code is not.
        if (fromUser) {
            AudioSessionManager.getInstance().setEqualizerEnabled(selected, true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar2) {
        presetRecycler.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar2) {
        // Keeps the RecyclerView from taking over the gesture while a band slider is dragged;
        // onStopTrackingTouch hands touches back.
        presetRecycler.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean formUser) {
        if (formUser) {
            // Maps slider position to a fraction, e.g. progress 30 of max 60 gives 0.5, which
            // EqualizerHelper.toLevel turns into a band level. The band index comes from the
            // slider's seek_bar_index tag, so every slider must carry an Integer there.
            float f = (float) progress / seekBar2.getMax();
            int index = (int) seekBar2.getTag(R.id.seek_bar_index);
            AudioSessionManager.getInstance().getEqualizer().setBandLevel(index, EqualizerHelper.toLevel(f));
        }
    }

    @Override
    public void onClick(View v) {
        BaseAnchoredPopup<BaseActivity> popup = null;
        switch (v.getId()) {
            case R.id.equalizer_type_image:
                // For preset 0 the image opens the save dialog and returns; for any other preset
                // control falls through into the layout case and opens the preset popup anchored
                // at typeLayout.
                if (AudioSessionManager.getInstance().getEqualizer().getPresetIndex() == 0) {
                    DialogBuilder.showSaveDialog(activity);
                    return;
                }
            case R.id.equalizer_type_layout:
                popup = new EqualizerPopup(activity);
                break;
        }
        if (popup != null) {
            popup.show(typeLayout);
        }
    }

    @Subscribe
    public void onEqualizerChanged(Equalizer.ChangeEvent event) {
        Equalizer equalizer = AudioSessionManager.getInstance().getEqualizer();
        if (event.isPresetChanged()) {
            typeText.setText(equalizer.getPreset().getName());
            typeImage.setColorFilter(0xffffffff);
            // Preset indexes are shifted down by one to address ICONS. Preset 0 gives -1 and shows
            // the save icon in the theme colour, preset 3 gives ICONS[2], and any index past the
            // end of ICONS shows the custom-defined icon.
            int index = equalizer.getPresetIndex() - 1;
            if (index >= 0 && index < EqualizerPopup.ICONS.length) {
                typeImage.setImageResource(EqualizerPopup.ICONS[index]);
            } else if (index == -1) {
                typeImage.setImageResource(R.drawable.vector_equalizer_save);
                typeImage.setColorFilter(ThemeManager.getInstance().getTheme().getThemeColor());
            } else {
                typeImage.setImageResource(R.drawable.vector_effect_defined);
            }
        }
        if (event.isEnabledChanged()) {
            refreshEqualizerViews();
        }
        // Band changes only rebind the adapter's items; the rest of the page is left as it is.
        if (event.isBandChanged() && presetAdapter != null) {
            presetAdapter.refreshItems();
        }

    }

    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        // The view tagged equalizerSelectBox must be an EqualizerToggleButton and gets the theme
        // colour as its select colour; other tags go to the base theming.
        if ("equalizerSelectBox".equals(tag)) {
            ((EqualizerToggleButton) view).setSelectColor(theme.getThemeColor());
            return true;
        }
        return super.applyViewTheme(theme, tag, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a change event on every resume so the page resyncs with the current equalizer
        // state, which may have changed while the page was paused.
        onEqualizerChanged(new Equalizer.ChangeEvent(true, true, false, true));
    }
}
