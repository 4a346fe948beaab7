package audio;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.EqualizerHelper;
import free.mediaplayer.hd.video.player.R;
import util.AppContext;
import util.Logger;

/**
 * The equalizer of the player: five bands (EqualizerHelper.getBands, levels in millibels from
 * MIN_LEVEL to MAX_LEVEL) and presets. Preset 0 is the user's own band levels ("Custom"), 1 to 10
 * are built in, later ones were saved by the user. The choice and the levels are kept in the
 * "equalizer" preferences, so every instance shows the same state; an instance made for an audio
 * session (id > 0) also applies it to the platform equalizer of that session. Changes are posted
 * on the event bus as a ChangeEvent.
 */
public class Equalizer {

    /**
     * Told on the event bus when the preset, the on/off state or the band levels change.
     */
    public static class ChangeEvent {
        private final boolean presetChanged;
        private final boolean enabledChanged;
        private final boolean bandChanged;
        /** A preset was saved, so the list of presets grew. */
        private final boolean presetListChanged;

        public ChangeEvent(boolean presetChanged, boolean enabledChanged, boolean bandChanged, boolean presetListChanged) {
            this.presetChanged = presetChanged;
            this.enabledChanged = enabledChanged;
            this.bandChanged = bandChanged;
            this.presetListChanged = presetListChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }
    }

    /**
     * A named set of band levels.
     */
    public static class Preset {
        private final String name;
        private final int[] levels;

        Preset(String name, int[] levels) {
            this.name = name;
            this.levels = levels;
        }

        public String getName() {
            return name;
        }
    }

    /** Band levels (mB) of the built-in presets 1 to 10, in the order of h9_equalizer_presets. */
    private static final int[][] BUILT_IN_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500},
    };

    private final SharedPreferences prefs;
    private android.media.audiofx.Equalizer effect;

    /**
     * @param audioSessionId the player's session; 0 or less gives an equalizer that only keeps the
     *                       settings (no session yet)
     */
    public Equalizer(int audioSessionId) {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("equalizer", Context.MODE_PRIVATE);
        if (audioSessionId > 0) {
            try {
                effect = new android.media.audiofx.Equalizer(0, audioSessionId);
                apply();
            } catch (Exception e) {
                effect = null;
                Logger.error("Equalizer", e);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        if (effect != null) {
            try {
                effect.setEnabled(enabled);
            } catch (Exception e) {
                Logger.error("Equalizer", e);
            }
        }
        EventBus.getDefault().post(new ChangeEvent(false, true, false, false));
    }

    public void release() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    /**
     * Custom first, then the built-in presets, then the saved ones.
     */
    public List<Preset> getPresets() {
        String[] names = AppContext.getInstance().getContext().getResources().getStringArray(R.array.h9_equalizer_presets);
        List<Preset> presets = new ArrayList<>();
        presets.add(new Preset(names[0], readLevels(prefs.getString("custom_levels", null))));
        for (int i = 0; i < BUILT_IN_LEVELS.length; i++) {
            presets.add(new Preset(names[i + 1], BUILT_IN_LEVELS[i]));
        }
        JSONArray saved = readSaved();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject object = saved.optJSONObject(i);
            presets.add(new Preset(object.optString("name"), readLevels(object.optString("levels"))));
        }
        return presets;
    }

    public int getPresetIndex() {
        int index = prefs.getInt("preset", 1);
        return index < getPresets().size() ? index : 0;
    }

    public Preset getPreset() {
        return getPresets().get(getPresetIndex());
    }

    public void setPreset(int index) {
        prefs.edit().putInt("preset", index).apply();
        apply();
        EventBus.getDefault().post(new ChangeEvent(true, false, true, false));
    }

    /**
     * The level (mB) of a band under the current preset.
     */
    public int getBandLevel(int band) {
        return getPreset().levels[band];
    }

    /**
     * Sets one band. The other bands keep what the current preset gives them, and the levels
     * become the custom preset (0).
     */
    public void setBandLevel(int band, int level) {
        int[] levels = getPreset().levels.clone();
        levels[band] = Math.max(EqualizerHelper.MIN_LEVEL, Math.min(EqualizerHelper.MAX_LEVEL, level));
        boolean presetChanged = getPresetIndex() != 0;
        prefs.edit().putString("custom_levels", writeLevels(levels)).putInt("preset", 0).apply();
        apply();
        EventBus.getDefault().post(new ChangeEvent(presetChanged, false, true, false));
    }

    /**
     * Saves the custom band levels as a new preset and selects it; false when a preset has that
     * name already.
     */
    public boolean savePreset(String name) {
        for (Preset preset : getPresets()) {
            if (preset.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        JSONArray saved = readSaved();
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("levels", writeLevels(getPresets().get(0).levels));
            saved.put(object);
        } catch (JSONException e) {
            return false;
        }
        boolean bandChanged = !Arrays.equals(getPreset().levels, getPresets().get(0).levels);
        // Custom is 0 and the built-in presets 1 to 10, so the new one is the last.
        prefs.edit().putString("saved_presets", saved.toString())
                .putInt("preset", BUILT_IN_LEVELS.length + saved.length()).apply();
        apply();
        EventBus.getDefault().post(new ChangeEvent(true, false, bandChanged, true));
        return true;
    }

    /**
     * Sets each band of the platform equalizer to the level of the nearest of the five bands.
     */
    private void apply() {
        if (effect == null) {
            return;
        }
        try {
            int[] levels = getPreset().levels;
            List<Integer> bands = EqualizerHelper.getBands();
            short[] range = effect.getBandLevelRange();
            for (short b = 0; b < effect.getNumberOfBands(); b++) {
                double frequency = effect.getCenterFreq(b) / 1000.0;
                int nearest = 0;
                for (int i = 1; i < bands.size(); i++) {
                    if (Math.abs(Math.log(frequency / bands.get(i))) < Math.abs(Math.log(frequency / bands.get(nearest)))) {
                        nearest = i;
                    }
                }
                effect.setBandLevel(b, (short) Math.max(range[0], Math.min(range[1], levels[nearest])));
            }
        } catch (Exception e) {
            Logger.error("Equalizer", e);
        }
    }

    private JSONArray readSaved() {
        try {
            return new JSONArray(prefs.getString("saved_presets", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static int[] readLevels(String text) {
        int[] levels = new int[EqualizerHelper.getBands().size()];
        if (text != null) {
            String[] parts = text.split(",");
            for (int i = 0; i < levels.length && i < parts.length; i++) {
                try {
                    levels[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException ignored) {
                    // A bad entry stays 0.
                }
            }
        }
        return levels;
    }

    private static String writeLevels(int[] levels) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(levels[i]);
        }
        return sb.toString();
    }
}
