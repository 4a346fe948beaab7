package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Singleton over the private "music_preference" file: the music player's settings (play mode,
 * speed and pitch, lyrics, sound effect, sort orders, notification options). Setters use apply().
 */
public class PlaybackSettings {
    private static volatile PlaybackSettings instance;
    private final SharedPreferences prefs;

    private PlaybackSettings() {
        prefs = AppContext.getInstance().getApplication().getSharedPreferences("music_preference", Context.MODE_PRIVATE);
    }

    public static PlaybackSettings getInstance() {
        if (instance == null) {
            synchronized (PlaybackSettings.class) {
                if (instance == null) {
                    instance = new PlaybackSettings();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * The index used by PlayModeHelper: 0 repeat one, 1 list, 2 list loop, 3 shuffle, 4 stop
     * after the current item.
     */
    public int getPlayMode() {
        return prefs.getInt("music_play_mode", 1);
    }

    public void setPlayMode(int mode) {
        prefs.edit().putInt("music_play_mode", mode).apply();
    }

    public boolean isLoopEnabled() {
        return prefs.getBoolean("music_loop_enabled", false);
    }

    public boolean isHoldEnabled() {
        return prefs.getBoolean("music_hold_enabled", false);
    }

    public float getSpeed() {
        return prefs.getFloat("music_audio_speed", 1.0f);
    }

    public void setAudioSpeed(float speed) {
        prefs.edit().putFloat("music_audio_speed", speed).apply();
    }

    public float getPitch() {
        return prefs.getFloat("music_audio_pitch", 1.0f);
    }

    public void setAudioPitch(float pitch) {
        prefs.edit().putFloat("music_audio_pitch", pitch).apply();
    }

    public void setPitchStep(int step) {
        prefs.edit().putInt("music_pitch_step", step).apply();
    }

    /**
     * Remembers the position (ms) reached in a set.
     */
    public void saveProgress(int setId, int position) {
        prefs.edit().putInt("music_set_progress_" + setId, position).apply();
    }

    public int getLyricSize() {
        return prefs.getInt("lyric_text_size", 18);
    }

    public void setLyricSize(int size) {
        prefs.edit().putInt("lyric_text_size", size).apply();
    }

    public int getLyricColor() {
        return prefs.getInt("lyric_text_color", 0xFF2FC7FF);
    }

    public void setLyricColor(int color) {
        prefs.edit().putInt("lyric_text_color", color).apply();
    }

    public boolean isDeskLyric() {
        return prefs.getBoolean("lyric_desk_enabled", false);
    }

    public void setDeskLyric(boolean enabled) {
        prefs.edit().putBoolean("lyric_desk_enabled", enabled).apply();
    }

    public boolean isEffectEnabled() {
        return prefs.getBoolean("effect_enabled", false);
    }

    public void setEffectEnabled(boolean enabled) {
        prefs.edit().putBoolean("effect_enabled", enabled).apply();
    }

    public int getEffectIndex() {
        return prefs.getInt("effect_index", 0);
    }

    public void setEffectIndex(int index) {
        prefs.edit().putInt("effect_index", index).apply();
    }

    public int getAudioTabIndex() {
        return prefs.getInt("audio_tab_index", 0);
    }

    public void setAudioTabIndex(int index) {
        prefs.edit().putInt("audio_tab_index", index).apply();
    }

    public boolean shouldOpenPlayerScreen() {
        return prefs.getBoolean("open_player_screen", false);
    }

    public void setShouldOpenPlayerScreen(boolean open) {
        prefs.edit().putBoolean("open_player_screen", open).apply();
    }

    public boolean isFirstLoad() {
        return prefs.getBoolean("first_load", true);
    }

    public void setFirstLoad(boolean firstLoad) {
        prefs.edit().putBoolean("first_load", firstLoad).apply();
    }

    /**
     * True until the music player screen has been opened once.
     */
    public boolean isFirstOpenPlay() {
        return prefs.getBoolean("first_open_play", true);
    }

    public void setFirstOpenPlay(boolean firstOpenPlay) {
        prefs.edit().putBoolean("first_open_play", firstOpenPlay).apply();
    }

    /**
     * Whether the drive mode screen shows its safety reminder.
     */
    public boolean isDriveRemindEnabled() {
        return prefs.getBoolean("drive_remind_enabled", true);
    }

    public boolean isFavouriteInNotification() {
        return prefs.getBoolean("notification_favourite", true);
    }

    public boolean isFavouriteFeatureEnabled() {
        return prefs.getBoolean("favourite_feature_enabled", true);
    }

    /**
     * Whether music shows LockScreenActivity when the screen turns off; on until that screen
     * turns it off.
     */
    public boolean isLockScreenEnabled() {
        return prefs.getBoolean("lock_screen_enabled", true);
    }

    public void setLockScreenEnabled(boolean enabled) {
        prefs.edit().putBoolean("lock_screen_enabled", enabled).apply();
    }

    /**
     * 0 shows the lock screen clock in 12-hour form, 1 in 24-hour form.
     */
    public int getTimeFormat() {
        return prefs.getInt("lock_screen_time_format", 1);
    }

    /**
     * Clips shorter than this (ms) ask for confirmation before they are saved.
     */
    public int getClipWarningDuration() {
        return prefs.getInt("clip_warning_duration", 30000);
    }

    public boolean isClipWarningEnabled() {
        return prefs.getBoolean("clip_warning_enabled", true);
    }

    public void setClipWarningEnabled(boolean enabled) {
        prefs.edit().putBoolean("clip_warning_enabled", enabled).apply();
    }
}
