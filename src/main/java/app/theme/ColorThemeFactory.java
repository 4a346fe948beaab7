/*
 * Keeps the app's single current theme, rebuilds it from preferences on first use, saves
 * non-temporary choices, and builds the selectable theme list from the preset table plus picture
 * paths the user has saved. getTheme loads the theme lazily under a lock, and setTheme replaces it
 * and pushes it to every registered Themeable. A temporary theme such as night mode becomes
 * current, while last keeps the most recent non-temporary theme so that theme can be restored.
 * Picture themes take identifiers after the preset rows, so their numbering depends on the table
 * length and on their order in the saved list.
 */
package app.theme;

import android.text.TextUtils;
import android.util.Log;

import free.mediaplayer.hd.video.player.R;

import app.theme.Theme;
import theme.ThemeListener;
import app.skin.ThemeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.VideoSettings;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.Themeable;

import util.ListUtils;
import util.Logger;

import app.player2.AudioController;

import app.prefs.PreferenceStore;

// Theme types: 1 = gradient colors, 2 = preset drawable, 3 = picture file path, 99 = night.
public class ColorThemeFactory implements ThemeProvider {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ColorThemeFactory instance;
    // Rows: {left-bottom color or drawable id, right-top color or thumb id, theme color}; rows 1-16 are drawables.
    public static final int[][] THEME_PRESETS = {
            {-15592942, -15592942, -15937650},
            {R.drawable.bg_001, R.drawable.thumb_01, -13247},
            {R.drawable.bg_002, R.drawable.thumb_02, -13701407},
            {R.drawable.bg_003, R.drawable.thumb_03, -13247},
            {R.drawable.bg_004, R.drawable.thumb_04, -13247},
            {R.drawable.bg_005, R.drawable.thumb_05, -13247},
            {R.drawable.bg_006, R.drawable.thumb_06, -14112772},
            {R.drawable.bg_007, R.drawable.thumb_07, -13247},
            {R.drawable.bg_008, R.drawable.thumb_08, -13701407},
            {R.drawable.bg_009, R.drawable.thumb_09, -13247},
            {R.drawable.bg_010, R.drawable.thumb_10, -14170511},
            {R.drawable.bg_011, R.drawable.thumb_11, -13247},
            {R.drawable.bg_012, R.drawable.thumb_12, -1737487},
            {R.drawable.bg_013, R.drawable.thumb_13, -13247},
            {R.drawable.bg_014, R.drawable.thumb_14, -13247},
            {R.drawable.bg_015, R.drawable.thumb_15, -37246},
            {R.drawable.bg_016, R.drawable.thumb_16, -13247},
            {-1, -1, -15937650},
            {-12810571, -15844770, -12466},
            {-6152674, -11272192, -12466},
            {-14445477, -15844770, -12466},
            {-7649093, -11118153, -12466},
            {-1735528, -3188620, -12466},
            {-23736, -6217606, -12466},
            {-14008717, -15788236, -15685633},
            {-7649093, -3188620, -12466},
            {-2056124, -3254208, -12466},
            {-13913114, -15445340, -13181469},
            {-3384485, -14735788, -12466},
    };

    /**
     * Fifteen ARGB colors; nothing in this class reads them.
     */
    public static final int[] PRESET_COLORS = {
            -13055676,
            -13528577,
            -408005,
            -12863773,
            -1345350,
            -9696,
            -1469953,
            -1349839,
            -29952,
            -13117697,
            -7579649,
            -977344,
            -12918359,
            -4908404,
            -30841,
    };

    /**
     * Guards only the lazy load in getTheme, so two threads racing on first use build the theme
     * once.
     */
    private final Object lock = new Object();

    /**
     * Returned by getThemeListener; the same applier is handed out on every call.
     */
    private final ThemeViewApplier skin;

    /**
     * The theme in effect, possibly a temporary night copy; volatile so getTheme's unlocked null
     * check sees a finished object.
     */
    private volatile GradientColorTheme current;

    /**
     * Last non-temporary theme, written by setTheme and by the first load in getTheme; it stays
     * null until one of those runs.
     */
    private GradientColorTheme last;

    /**
     * Backs every PrefKey value; the picture path list is kept separately in the "skinconfig"
     * store.
     */
    private final PreferenceStore prefs;


    private ColorThemeFactory() {
        skin = new ThemeViewApplier();
        prefs = new PreferenceStore("preference_theme");
    }

    /**
     * The identifier is the table length plus the number of saved paths, so it follows the last
     * one loadSkinList assigns: with 29 rows and two saved paths (ids 29 and 30), the new theme
     * gets 31. It is not stored here; callers must add it to a list and pass that list to
     * saveSkinList to keep it.
     */
    public static GradientColorTheme createTheme(String path) {
        List<GradientColorTheme> list = loadSkinList();
        int start = THEME_PRESETS.length + ListUtils.size(list);
        GradientColorTheme theme = new GradientColorTheme();
        theme.setIdentifier(start);
        theme.setType(3);
        theme.setThemeColor(THEME_PRESETS[0][2]);
        theme.setBitmapPath(path);
        return theme;
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check stops two first callers from each building an instance.
     */
    public static ColorThemeFactory getInstance() {
        if (instance == null) {
            synchronized (ColorThemeFactory.class) {
                if (instance == null) {
                    instance = new ColorThemeFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Used by setNightMode to work out the daytime type from the fields a theme has set.
     */
    private boolean hasBitmapPath(GradientColorTheme theme) {
        return !TextUtils.isEmpty(theme.getBitmapPath());
    }

    private boolean hasDrawable(GradientColorTheme theme) {
        return theme.getDrawableId() != 0;
    }

    /**
     * Splits the "&&"-joined path list and keeps only non-empty entries that start with "/".
     * Identifiers run from the table length up in list order, so dropping one path renumbers every
     * later one. Each entry gets the same theme color as preset row 0.
     */
    private static List<GradientColorTheme> loadSkinList() {
        List<GradientColorTheme> list = new ArrayList<>();
        PreferenceStore store = new PreferenceStore("skinconfig");
        String skins = store.getString("skin_uris", null);
        int identifier = THEME_PRESETS.length;
        if (!TextUtils.isEmpty(skins)) {
            String[] split = skins.split("&&");
            for (String filePath : split) {
                if (!TextUtils.isEmpty(filePath) && filePath.startsWith("/")) {
                    GradientColorTheme theme = new GradientColorTheme();
                    theme.setIdentifier(identifier);
                    theme.setType(3);
                    theme.setBitmapPath(filePath);
                    theme.setThemeColor(-15937650);
                    list.add(theme);
                    identifier++;
                }
            }
        }
        return list;
    }

    /**
     * Prefers the legacy JSON entry. Otherwise it reads each field on its own, with row 0 colors
     * and row 1 drawables as defaults, and applies only the fields that match the stored type. A
     * missing type yields a gradient theme with identifier 0.
     */
    private GradientColorTheme loadCurrentTheme() {
        GradientColorTheme saved = loadSavedTheme();
        if (saved != null) {
            int type = saved.getType();
            // A legacy drawable theme is not restored; the default gradient theme from
            // createAccentTheme is used instead.
            if (type == 2) {
                saved = createAccentTheme();
            }
            return saved;
        }

        int bgLeftBottomColor = prefs.getInt(PrefKey.THEME_LEFT_BOTTOM_COLOR, THEME_PRESETS[0][0]);
        int bgRightTopColor = prefs.getInt(PrefKey.THEME_RIGHT_TOP_COLOR, THEME_PRESETS[0][1]);
        int themeColor = prefs.getInt(PrefKey.THEME_COLOR, THEME_PRESETS[0][2]);
        int accentColor = prefs.getInt(PrefKey.THEME_PRESET_COLOR, THEME_PRESETS[0][2]);
        int picId = prefs.getInt(PrefKey.THEME_PICTURE_ID, THEME_PRESETS[1][0]);
        int picThumbId = prefs.getInt(PrefKey.THEME_PICTURE_THUMB_ID, THEME_PRESETS[1][1]);
        int themeType = prefs.getInt(PrefKey.THEME_TYPE, 1);
        int identifier = prefs.getInt(PrefKey.THEME_ID, 0);
        String bgPath = prefs.getString(PrefKey.THEME_PICTURE_PATH, "");

        GradientColorTheme theme = new GradientColorTheme();
        theme.setIdentifier(identifier);
        theme.setType(themeType);
        theme.setThemeColor(themeColor);
        theme.setPresetThemeColor(accentColor);
        if (theme.getType() == 1) {
            theme.setLeftBottomColor(bgLeftBottomColor);
            theme.setRightTopColor(bgRightTopColor);
        } else if (theme.getType() == 2) {
            theme.setDrawableId(picId);
            theme.setThumbId(picThumbId);
        } else if (theme.getType() == 3) {
            theme.setBitmapPath(bgPath);
        }
        return theme;
    }

    /**
     * Returns null when the key is absent or the JSON is malformed or lacks a field the type
     * needs. The parsed theme keeps the default identifier, because none is read.
     */
    @Deprecated
    private GradientColorTheme loadSavedTheme() {
        String theme = prefs.getString(PrefKey.PREF_KEY_COLOR_THEME, null);
        if (Logger.DEBUG) Log.i("ColorThemeFactory", "loadFromSharedPreference:" + theme);
        if (theme != null) {
            try {
                JSONObject json = new JSONObject(theme);
                GradientColorTheme colorTheme = new GradientColorTheme();
                colorTheme.setType(json.getInt("type"));
                if (colorTheme.isBitmapPathType()) {
                    colorTheme.setBitmapPath(json.getString("bitmapPath"));
                }
                if (colorTheme.isBitmapType()) {
                    colorTheme.setDrawableId(json.getInt("drawableId"));
                    colorTheme.setThumbId(json.getInt("thumbId"));
                }
                if (colorTheme.isGradientColorType()) {
                    colorTheme.setLeftBottomColor(json.getInt("leftBottomColor"));
                    colorTheme.setRightTopColor(json.getInt("rightTopColor"));
                }
                colorTheme.setThemeColor(json.getInt("themeColor"));
                return colorTheme;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only picture themes (type 3) are written. The trailing separator is trimmed, so for one path
     * "/a" the builder holds "/a&&" (length 4), which becomes "/a". A list with no picture themes
     * stores an empty string, which loadSkinList reads back as no entries.
     */
    public static void saveSkinList(List<GradientColorTheme> list) {
        StringBuilder builder = new StringBuilder();
        for (GradientColorTheme theme : list) {
            if (theme.getType() == 3) {
                builder.append(theme.getBitmapPath());
                builder.append("&&");
            }
        }
        int length = builder.length();
        if (length > 2) {
            builder.delete(length - 2, length);
        }
        new PreferenceStore("skinconfig").putString("skin_uris", builder.toString());
    }

    /**
     * Writes all fields in one putAll. The preset color key gets the effective theme color. Fields
     * of other types are left as they are, which is harmless because loadCurrentTheme reads by
     * type. Removing the legacy key makes later loads use these per-field keys.
     */
    private void saveTheme(GradientColorTheme theme) {
        Map<String, Object> map = new HashMap<>();
        map.put(PrefKey.THEME_ID, theme.getIdentifier());
        map.put(PrefKey.THEME_COLOR, theme.getThemeColor());
        map.put(PrefKey.THEME_PRESET_COLOR, theme.getEffectiveThemeColor());
        map.put(PrefKey.THEME_TYPE, theme.getType());
        if (theme.getType() == 1) {
            map.put(PrefKey.THEME_LEFT_BOTTOM_COLOR, theme.getLeftBottomColor());
            map.put(PrefKey.THEME_RIGHT_TOP_COLOR, theme.getRightTopColor());
        } else if (theme.getType() == 2) {
            map.put(PrefKey.THEME_PICTURE_ID, theme.getDrawableId());
            map.put(PrefKey.THEME_PICTURE_THUMB_ID, theme.getThumbId());
        } else if (theme.getType() == 3) {
            map.put(PrefKey.THEME_PICTURE_PATH, theme.getBitmapPath());
        }
        prefs.putAll(map);
        if (prefs.contains(PrefKey.PREF_KEY_COLOR_THEME)) {
            prefs.remove(PrefKey.PREF_KEY_COLOR_THEME);
        }
    }

    @Override
    public ThemeListener getThemeListener() {
        return skin;
    }

    /**
     * Any theme that is not a GradientColorTheme fails the cast. Temporary themes reach listeners
     * but never overwrite last or the saved preferences. Null entries in the listener list are
     * skipped.
     */
    @Override
    public void setTheme(Theme theme) {
        current = (GradientColorTheme) theme;
        if (!theme.isTemporary()) {
            last = (GradientColorTheme) theme;
            saveTheme(last);
        }
        for (Themeable t : AudioController.getInstance().getListeners()) {
            if (t != null) {
                t.applyTheme(theme);
            }
        }
    }

    @Override
    public Theme getTheme() {
        // Only the first call loads; later calls return the cached field with no locking.
        if (current == null) {
            synchronized (lock) {
                if (current == null) {
                    GradientColorTheme loaded = loadCurrentTheme();
                    if (!loaded.isTemporary()) {
                        // Set before the night copy is made, so last holds the daytime theme while
                        // night mode is on.
                        last = loaded;
                    }
                    if (VideoSettings.getInstance().isPlayingNightMode()) {
                        loaded = loaded.copyTheme(99, true);
                    }
                    current = loaded;
                }
            }
        }
        return current;
    }

    /**
     * Builds the row 0 gradient with identifier 0. When the user has picked an accent color, the
     * stored theme color replaces the row's color, while the preset color keeps the row's value.
     */
    public GradientColorTheme createAccentTheme() {
        GradientColorTheme theme = new GradientColorTheme();
        theme.setType(1);
        theme.setIdentifier(0);
        theme.setLeftBottomColor(THEME_PRESETS[0][0]);
        theme.setRightTopColor(THEME_PRESETS[0][1]);
        theme.setThemeColor(THEME_PRESETS[0][2]);
        theme.setPresetThemeColor(THEME_PRESETS[0][2]);
        if (prefs.getBoolean(PrefKey.USE_ACCENT_COLOR, false)) {
            theme.setThemeColor(prefs.getInt(PrefKey.THEME_COLOR, THEME_PRESETS[0][2]));
        }
        return theme;
    }

    /**
     * May be null if neither getTheme nor setTheme has stored a non-temporary theme yet.
     */
    public GradientColorTheme getLastTheme() {
        return last;
    }

    /**
     * Saved picture themes come first, numbered from the table length up, then one theme per
     * preset row with identifier equal to its row index. Rows 1 to 16 become drawable themes and
     * all others become gradients. An active accent color replaces the theme color of every entry,
     * picture themes included, after the preset color has been set from the row.
     */
    public List<GradientColorTheme> getThemes() {
        List<GradientColorTheme> list = new ArrayList<>(THEME_PRESETS.length);
        list.addAll(loadSkinList());
        for (int i = 0; i < THEME_PRESETS.length; i++) {
            GradientColorTheme theme = new GradientColorTheme();
            theme.setIdentifier(i);
            theme.setType(i > 0 && i < 17 ? 2 : 1);
            if (theme.getType() == 1) {
                theme.setLeftBottomColor(THEME_PRESETS[i][0]);
                theme.setRightTopColor(THEME_PRESETS[i][1]);
            } else {
                theme.setDrawableId(THEME_PRESETS[i][0]);
                theme.setThumbId(THEME_PRESETS[i][1]);
            }
            theme.setThemeColor(THEME_PRESETS[i][2]);
            theme.setPresetThemeColor(theme.getThemeColor());
            list.add(theme);
        }
        if (prefs.getBoolean(PrefKey.USE_ACCENT_COLOR, false)) {
            int color = prefs.getInt(PrefKey.THEME_COLOR, THEME_PRESETS[0][2]);
            for (Theme theme : list) {
                theme.setThemeColor(color);
            }
        }
        return list;
    }

    public void setNightMode(boolean night) {
        GradientColorTheme theme = (GradientColorTheme) getTheme();
        // Leaving night mode picks a type by priority: a picture path gives 3, otherwise a
        // drawable id gives 2, otherwise 1.
        int type = night ? 99 : hasBitmapPath(theme) ? 3 :
                hasDrawable(theme) ? 2 : 1;
        // Whether the copy is saved depends on what its isTemporary returns once it reaches
        // setTheme.
        setTheme(theme.copyTheme(type, true));
    }

    public void setThemeColor(int color) {
        GradientColorTheme theme = (GradientColorTheme) getTheme();
        // Compared with the effective color before the change, so picking the theme's own
        // effective color clears the accent flag and getThemes stops overriding colors.
        prefs.putBoolean(PrefKey.USE_ACCENT_COLOR, color != theme.getEffectiveThemeColor());
        // Changes the current theme object in place, so holders of the previous getTheme result
        // see the new color too.
        theme.setThemeColor(color);
        setTheme(theme);
    }

    /**
     * Changing any of these strings orphans values already saved under the old key.
     */
    private static class PrefKey {
        public static final String PREF_KEY_COLOR_THEME = "preference_color_theme";
        public static final String THEME_ID = "theme_id";
        public static final String THEME_COLOR = "theme_color";
        public static final String THEME_TYPE = "theme_type";
        public static final String THEME_LEFT_BOTTOM_COLOR = "theme_left_bottom_Color";
        public static final String THEME_RIGHT_TOP_COLOR = "theme_right_top_Color";
        public static final String THEME_PICTURE_ID = "theme_picture_id";
        public static final String THEME_PICTURE_THUMB_ID = "theme_picture_thumb_id";
        public static final String THEME_PICTURE_PATH = "theme_picture_path";
        public static final String THEME_PRESET_COLOR = "theme_preset_color";
        public static final String USE_ACCENT_COLOR = "use_accent_color";
    }
}
