/*
 * Builds a checkable menu with one row per equalizer preset and checks the row at the current
 * preset index. A pick closes the popup and passes the picked item's title id to the equalizer's
 * setPreset.
 */
package dialog;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.MenuItem2;
import audio.AudioSessionManager;
import audio.Equalizer;
import free.mediaplayer.hd.video.player.R;
import popup.BaseAnchoredPopup;

/**
 * The equalizer presets, the current one checked; a pick becomes the current preset.
 */
public class EqualizerPopup extends BaseAnchoredPopup<BaseActivity> {

    /** The icons of the built-in presets 1 to 10 (ICONS[i] is preset i + 1). */
    public static final int[] ICONS = {
            R.drawable.h9_eq_preset_1, R.drawable.h9_eq_preset_2, R.drawable.h9_eq_preset_3,
            R.drawable.h9_eq_preset_4, R.drawable.h9_eq_preset_5, R.drawable.h9_eq_preset_6,
            R.drawable.h9_eq_preset_7, R.drawable.h9_eq_preset_8, R.drawable.h9_eq_preset_9,
            R.drawable.h9_eq_preset_10,
    };

    public EqualizerPopup(BaseActivity activity) {
        super(activity, false);
    }

    @Override
    protected List<MenuItem2> createItems() {
        Equalizer equalizer = AudioSessionManager.getInstance().getEqualizer();
        List<Equalizer.Preset> presets = equalizer.getPresets();
        int current = equalizer.getPresetIndex();
        List<MenuItem2> items = new ArrayList<>();
        // Rows follow the order of getPresets, so the row position i is also what is compared with
        // the current preset index.
        for (int i = 0; i < presets.size(); i++) {
            MenuItem2 item = MenuItem2.createCheckable(i, i == current);
            item.setTitle(presets.get(i).getName());
            // Row 0 gets the save icon, and rows 1 to 10 get the matching ICONS entry; for
            // example, row 3 uses ICONS[2]. Later rows, such as row 11, where 11 <= 10 fails, get
            // a generic icon.
            item.setIcon(i == 0 ? R.drawable.vector_equalizer_save
                    : i <= ICONS.length ? ICONS[i - 1] : R.drawable.vector_effect_defined);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        dismiss();
        AudioSessionManager.getInstance().getEqualizer().setPreset(item.getTitleId());
    }
}
