/*
 * Singleton wrapper around the private SharedPreferences file "videoplayer_preference" that
 * exposes player, subtitle, display, sort and lock options as typed getters and setters.
 * Construction first copies the legacy password and lock style into their current keys and then
 * deletes the legacy keys, so the copy must come first. Getters return a fixed default when a key
 * is absent. Setters write through apply, which updates the in-memory values at once and persists
 * them in the background. Many keys come from private helpers, so a getter and its setter share
 * one string.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import sort.SortOrder;

import util.AppContext;

public class VideoSettings {
    /**
     * Declared volatile so that a thread seeing a non-null instance in the double-checked
     * getInstance also sees the fully built object.
     */
    private static volatile VideoSettings instance;
    /**
     * Every accessor goes through this one file. A key must be read with the same type it was
     * written with, because SharedPreferences throws ClassCastException on a mismatch.
     */
    private SharedPreferences prefs;

    /**
     * Legacy keys in a fixed order: index 0 holds the old password and index 1 the old lock style,
     * which migrateLegacyLock reads by position. Index 2 is only removed, never migrated.
     */
    private static final String[] passwordKeys = {
            "key_safe_password_num",
            "key_lock_style_value",
            "key_video_sort"
    };

    /**
     * The constructor is public, so instances can be built beside the singleton. Each construction
     * re-runs migration and cleanup, which do nothing once the legacy keys are gone.
     */
    public VideoSettings() {
        prefs = AppContext.getInstance().getApplication().getSharedPreferences("videoplayer_preference", Context.MODE_PRIVATE);
        // Must run before clearObsoleteKeys, because the migration reads the very keys the cleanup
        // deletes.
        migrateLegacyLock();
        clearObsoleteKeys();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both saw null from building two instances.
     */
    public static VideoSettings getInstance() {
        if (instance == null) {
            synchronized (VideoSettings.class) {
                if (instance == null) instance = new VideoSettings();
            }
        }
        return instance;
    }

    /**
     * The time stored under this key is written with putLong, so any read of it must use getLong.
     */
    private String getLookRecentAddedTimeKey() {
        return "look_over_recent_added_time";
    }

    /**
     * getBrightness and setBrightness share this key; the default brightness is 0.5.
     */
    private String getBrightnessKey() {
        return "preference_play_brightness";
    }

    private String getVideoSortReverseKey() {
        return "pref_video_sort_reverse";
    }

    /**
     * Holds a sort style name; getVideoSortStyle falls back to "video_date".
     */
    private String getVideoSortStyleKey() {
        return "pref_video_sort_style";
    }

    private String getRememberBrightnessKey() {
        return "video_setting_remember_brightness";
    }

    private String getAspectRatioKey() {
        return "video_aspect_ratio";
    }

    private String getDoubleTapKey() {
        return "video_setting_double_tap";
    }

    // Removes every key listed in passwordKeys that is still stored.
    private void clearObsoleteKeys() {
        // Batches all removals in one editor and applies only when at least one legacy key was
        // present, so a file without legacy keys causes no write.
        SharedPreferences.Editor editor = prefs.edit();
        boolean needCommit = false;
        for (String key : passwordKeys) {
            if (prefs.contains(key)) {
                editor.remove(key);
                needCommit = true;
            }
        }
        if (needCommit) editor.apply();
    }

    private String getMarkLastMediaKey() {
        return "video_setting_mark_last_media";
    }

    private String getRememberAspectRatioKey() {
        return "video_setting_remember_aspect_ratio";
    }

    private String getRememberSubtitleKey() {
        return "video_setting_remember_subtitle_setting";
    }

    private String getScrollLastMediaKey() {
        return "video_setting_scroll_last_media";
    }

    private String getShowSuffixKey() {
        return "video_setting_show_suffix";
    }

    private String getShowLastPlayKey() {
        return "setting_show_last_play";
    }

    // Copies the old password and lock style values into their current keys.
    private void migrateLegacyLock() {
        // Copies the old password into key_hide_password only when the key exists and reads as
        // non-null; any current hidden password is overwritten.
        if (prefs.contains(passwordKeys[0]) && getSafePasswordNum() != null) {
            setHidePassword(getSafePasswordNum());
        }
        // Copies the int under key_lock_style_value into key_lock_sytle, overwriting any current
        // lock style.
        if (prefs.contains(passwordKeys[1])) setLockStyle(getLockStyleValue());
    }

    private String getShowBatteryKey() {
        return "video_setting_display_show_battery";
    }

    private String getShowCurrentTimeKey() {
        return "video_setting_display_show_current_time";
    }

    private String getShowRemainingKey() {
        return "video_setting_display_show_remaining";
    }

    private String getShowTopKey() {
        return "video_setting_display_show_top";
    }

    private String getSubtitleLanguageKey() {
        return "subtitle_language";
    }

    private String getUseEnglishKey() {
        return "use_english_language";
    }

    private String getShowSkinDialogKey() {
        return "preference_show_skin_dialog";
    }

    private String getFolderSortReverseKey() {
        return "pref_video_folder_sort_reverse";
    }

    private String getFolderSortStyleKey() {
        return "pref_video_folder_sort_style";
    }

    private String getPlayModeKey() {
        return "video_list_preference_play_mode";
    }

    /**
     * The play mode defaults to 2 when none has been stored.
     */
    public int getPlayMode() {
        return prefs.getInt(getPlayModeKey(), 2);
    }

    public void setScrollLastMedia(boolean scrollLastMedia) {
        prefs.edit().putBoolean(getScrollLastMediaKey(), scrollLastMedia).apply();
    }

    /**
     * The default level 0 makes MediaUtils.getVideoSizeLimit return -1.
     */
    public int getVideoSize() {
        return prefs.getInt("setting_video_size", 0);
    }

    public void setShowSuffix(boolean show) {
        prefs.edit().putBoolean(getShowSuffixKey(), show).apply();
    }

    public float getBrightness() {
        return prefs.getFloat(getBrightnessKey(), 0.5f);
    }

    public void setShowLastPlay(boolean show) {
        prefs.edit().putBoolean(getShowLastPlayKey(), show).apply();
    }

    public float getPlaySpeed() {
        // Defaults to 1 when no speed has been saved.
        return prefs.getFloat("KEY_PLAY_SPEED", 1F);
    }

    public boolean isVideoSortReverse() {
        return prefs.getBoolean(getVideoSortReverseKey(), false);
    }

    public void setShowRecentOnHome(boolean show) {
        // Writes the key that isShowRecentOnHome reads with a default of true.
        prefs.edit().putBoolean("show_recent_on_home", show).apply();
    }

    public int getPlayTimeShowIndex() {
        return prefs.getInt("key_play_time_show_index", 0);
    }

    public void setShowSkinDialog(boolean show) {
        prefs.edit().putBoolean(getShowSkinDialogKey(), show).apply();
    }

    public String getVideoSortStyle() {
        return prefs.getString(getVideoSortStyleKey(), "video_date");
    }

    public void setSubtitleAlignment(int alignment) {
        prefs.edit().putInt("subtitle_alignment", alignment).apply();
    }

    public boolean isRememberBrightness() {
        // Remembering brightness is on by default, unlike remembering the aspect ratio.
        return prefs.getBoolean(getRememberBrightnessKey(), true);
    }

    public boolean isAutoPlayNext() {
        return prefs.getBoolean("setting_auto_play_next", true);
    }

    public void setSubtitleAlpha(float alpha) {
        prefs.edit().putFloat("subtitle_alpha", alpha).apply();
    }

    public int getResumePlayVideo() {
        // The resume choice defaults to 2, matching the play mode default.
        return prefs.getInt("setting_resume_play_video", 2);
    }

    public boolean isFirstTimeVideo() {
        return prefs.getBoolean("first_time_video", true);
    }

    public void setSubtitleBackgroundAlpha(float alpha) {
        prefs.edit().putFloat("subtitle_background_alpha", alpha).apply();
    }

    public boolean isResumeStatusOpen() {
        return prefs.getBoolean("setting_resume_status_open", true);
    }

    public boolean isLockImmediately() {
        return prefs.getBoolean("key_lock_immediately", false);
    }

    public void setSubtitleBackgroundColor(int color) {
        prefs.edit().putInt("subtitle_background_color", color).apply();
    }

    public int getScreenOrientation() {
        return prefs.getInt("setting_screen_orientation", 0);
    }

    public boolean isLongPressSpeed() {
        return prefs.getBoolean("key_long_press_speed", true);
    }

    public void setSubtitleBorderColor(int color) {
        prefs.edit().putInt("subtitle_border_color", color).apply();
    }

    public String getSecurityAnswer() {
        // Both security entries default to null when unset, so callers must handle a missing
        // question or answer.
        return prefs.getString("key_security_answer", null);
    }

    public boolean isLongPressVibrate() {
        return prefs.getBoolean("key_long_press_vibrate", true);
    }

    public void setSubtitleBorderSize(int size) {
        prefs.edit().putInt("subtitle_border_size", size).apply();
    }

    public String getSecurityQuestion() {
        return prefs.getString("key_security_question", null);
    }

    public boolean isPlayingNightMode() {
        return prefs.getBoolean("playing_night_mode", false);
    }

    public void setSubtitleColor(int color) {
        prefs.edit().putInt("subtitle_color", color).apply();
    }

    public boolean isPlaySpeedSave() {
        return prefs.getBoolean("PLAY_SPEED_SAVE", false);
    }

    public void setSubtitleEnable(boolean enable) {
        prefs.edit().putBoolean("subtitle_enable", enable).apply();
    }

    public boolean isShowLastPlay() {
        // Defaults to true, while the related isMarkLastMedia and isScrollLastMedia default to
        // false.
        return prefs.getBoolean(getShowLastPlayKey(), true);
    }

    public void setSubtitleLanguage(String language) {
        prefs.edit().putString(getSubtitleLanguageKey(), language).apply();
    }

    public boolean isDoubleTap() {
        return prefs.getBoolean(getDoubleTapKey(), true);
    }

    public void setSubtitleShadowEnable(boolean enable) {
        prefs.edit().putBoolean("subtitle_shadow_enable", enable).apply();
    }

    public void setAskAutoPlay(boolean askAutoPlay) {
        prefs.edit().putBoolean("key_ask_auto_play", askAutoPlay).apply();
    }

    public void setSubtitleShadowSize(int size) {
        prefs.edit().putInt("subtitle_shadow_size", size).apply();
    }

    public boolean isMarkLastMedia() {
        return prefs.getBoolean(getMarkLastMediaKey(), false);
    }

    public void setAspectRatio(int aspectRatio) {
        prefs.edit().putInt(getAspectRatioKey(), aspectRatio).apply();
    }

    public void setSubtitleSize(int size) {
        prefs.edit().putInt("subtitle_size", size).apply();
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        prefs.edit().putBoolean("setting_auto_play_next", autoPlayNext).apply();
    }

    public void setUsbUri(String usbUri) {
        // Stored as a string; getUsbUri falls back to an empty string, unlike the other string
        // getters here, which fall back to null.
        prefs.edit().putString("usb_uri", usbUri).apply();
    }

    public boolean isRememberAspectRatio() {
        return prefs.getBoolean(getRememberAspectRatioKey(), false);
    }

    public void setCountQuestionTip(int count) {
        prefs.edit().putInt("key_count_question_tip", count).apply();
    }

    public void setUseEnglish(boolean useEnglish) {
        prefs.edit().putBoolean(getUseEnglishKey(), useEnglish).apply();
    }

    public void setShowBattery(boolean show) {
        prefs.edit().putBoolean(getShowBatteryKey(), show).apply();
    }

    public void setVideoDisplayStyle(int style) {
        prefs.edit().putInt("key_video_display_style", style).apply();
    }

    public boolean isRememberSubtitle() {
        return prefs.getBoolean(getRememberSubtitleKey(), true);
    }

    public void setShowCurrentTime(boolean show) {
        prefs.edit().putBoolean(getShowCurrentTimeKey(), show).apply();
    }

    public void setFolderDisplayStyle(int style) {
        prefs.edit().putInt("key_video_folder_display_style", style).apply();
    }

    public void setShowRemaining(boolean show) {
        prefs.edit().putBoolean(getShowRemainingKey(), show).apply();
    }

    public void setFolderSortReverse(boolean reverse) {
        prefs.edit().putBoolean(getFolderSortReverseKey(), reverse).apply();
    }

    public boolean isScrollLastMedia() {
        return prefs.getBoolean(getScrollLastMediaKey(), false);
    }

    public void setShowTop(boolean show) {
        prefs.edit().putBoolean(getShowTopKey(), show).apply();
    }

    public void setFolderSortStyle(String style) {
        prefs.edit().putString(getFolderSortStyleKey(), style).apply();
    }

    public void setFastForwardTime(int fastForwardTime) {
        // Stored under "fast_forword_time" as spelled; getFastForwardTime reads the same key and
        // defaults to 1.
        prefs.edit().putInt("fast_forword_time", fastForwardTime).apply();
    }

    public void setPlayMode(int playMode) {
        prefs.edit().putInt(getPlayModeKey(), playMode).apply();
    }

    public boolean isShowSuffix() {
        // Defaults to false, so MediaUtils.getDisplayName strips the extension unless suffixes are
        // turned on.
        return prefs.getBoolean(getShowSuffixKey(), false);
    }

    public void markFirstTimeVideoDone() {
        // Writes false under the key that isFirstTimeVideo reads with a default of true; nothing
        // here sets it back to true.
        prefs.edit().putBoolean("first_time_video", false).apply();
    }

    public void setVideoSize(int videoSize) {
        prefs.edit().putInt("setting_video_size", videoSize).apply();
    }

    public void setHistoryTopTipShow(boolean show) {
        prefs.edit().putBoolean("history_top_tip_show", show).apply();
    }

    public void setVideoSortReverse(boolean reverse) {
        prefs.edit().putBoolean(getVideoSortReverseKey(), reverse).apply();
    }

    public boolean isShowRecentOnHome() {
        return prefs.getBoolean("show_recent_on_home", true);
    }

    public void setRecentAddedTime(long time) {
        prefs.edit().putLong(getLookRecentAddedTimeKey(), time).apply();
    }

    public void setVideoSortStyle(String style) {
        prefs.edit().putString(getVideoSortStyleKey(), style).apply();
    }

    public boolean isAskAutoPlay() {
        return prefs.getBoolean("key_ask_auto_play", true);
    }

    public boolean isShowSkinDialog() {
        return prefs.getBoolean(getShowSkinDialogKey(), true);
    }

    public void setHidePassword(String hidePassword) {
        // key_hide_password is also where migrateLegacyLock copies the legacy password.
        prefs.edit().putString("key_hide_password", hidePassword).apply();
    }

    public void setFollowSleep(boolean followSleep) {
        prefs.edit().putBoolean("follow_sleep", followSleep).apply();
    }

    public int getAspectRatio() {
        return prefs.getInt(getAspectRatioKey(), 0);
    }

    public boolean isQuestionSkip() {
        return prefs.getBoolean("QUESTION_SKIP", false);
    }

    public void setSafePassword(String safePassword) {
        // Uses a key separate from key_hide_password, so the two passwords are stored
        // independently.
        prefs.edit().putString("key_safe_password", safePassword).apply();
    }

    public int getBackgroundPlay() {
        return prefs.getInt("setting_background_play", 0);
    }

    public int getSubtitleAlignment() {
        return prefs.getInt("subtitle_alignment", 1);
    }

    public void setLockStyle(int lockStyle) {
        // Writes "key_lock_sytle" as spelled; getLockStyle reads the same key with a default of 0,
        // and migrateLegacyLock also writes it.
        prefs.edit().putInt("key_lock_sytle", lockStyle).apply();
    }

    public int getCountQuestionTip() {
        return prefs.getInt("key_count_question_tip", 0);
    }

    public float getSubtitleAlpha() {
        return prefs.getFloat("subtitle_alpha", 1F);
    }

    public void setNewLockImmediately(int immediately) {
        prefs.edit().putInt("key_new_lock_immediately", immediately).apply();
    }

    public float getSubtitleBackgroundAlpha() {
        return prefs.getFloat("subtitle_background_alpha", 1F);
    }

    public void setLockUpdate(boolean isLockUpdate) {
        prefs.edit().putBoolean("lock_update", isLockUpdate).apply();
    }

    public boolean isShowBattery() {
        return prefs.getBoolean(getShowBatteryKey(), false);
    }

    public int getSubtitleBackgroundColor() {
        // Defaults to Color.TRANSPARENT, as does the border color.
        return prefs.getInt("subtitle_background_color", Color.TRANSPARENT);
    }

    public void setLongPressSpeed(boolean longPressSpeed) {
        prefs.edit().putBoolean("key_long_press_speed", longPressSpeed).apply();
    }

    public int getSubtitleBorderColor() {
        return prefs.getInt("subtitle_border_color", Color.TRANSPARENT);
    }

    public void setLongPressVibrate(boolean longPressVibrate) {
        prefs.edit().putBoolean("key_long_press_vibrate", longPressVibrate).apply();
    }

    public boolean isShowCurrentTime() {
        return prefs.getBoolean(getShowCurrentTimeKey(), false);
    }

    public int getSubtitleBorderSize() {
        // The subtitle border size defaults to 10, the shadow size to 5 and the text size to 16.
        return prefs.getInt("subtitle_border_size", 10);
    }

    public void setPlayingNightMode(boolean isPlayingNightMode) {
        prefs.edit().putBoolean("playing_night_mode", isPlayingNightMode).apply();
    }

    public int getSubtitleColor() {
        // Subtitle text defaults to Color.WHITE at alpha 1.
        return prefs.getInt("subtitle_color", Color.WHITE);
    }

    public void setPhoneCall(boolean isPhoneCall) {
        prefs.edit().putBoolean("phone_call", isPhoneCall).apply();
    }

    public boolean isShowRemaining() {
        return prefs.getBoolean(getShowRemainingKey(), false);
    }

    public boolean isSubtitleEnable() {
        return prefs.getBoolean("subtitle_enable", true);
    }

    public void setBrightness(float brightness) {
        prefs.edit().putFloat(getBrightnessKey(), brightness).apply();
    }

    public String getSubtitleLanguage() {
        return prefs.getString(getSubtitleLanguageKey(), null);
    }

    public void setPlaySpeed(float playSpeed) {
        prefs.edit().putFloat("KEY_PLAY_SPEED", playSpeed).apply();
    }

    public boolean isShowTop() {
        return prefs.getBoolean(getShowTopKey(), true);
    }

    public void setPlaySpeedSave(boolean isPlaySpeedSave) {
        prefs.edit().putBoolean("PLAY_SPEED_SAVE", isPlaySpeedSave).apply();
    }

    public int getFastForwardTime() {
        // Must be read with getInt, since setFastForwardTime stores an int.
        return prefs.getInt("fast_forword_time", 1);
    }

    public boolean isSubtitleShadowEnable() {
        return prefs.getBoolean("subtitle_shadow_enable", false);
    }

    public void setPlayTimeShowIndex(int playTimeShowIndex) {
        prefs.edit().putInt("key_play_time_show_index", playTimeShowIndex).apply();
    }

    public boolean isHistoryTopTipShow() {
        return prefs.getBoolean("history_top_tip_show", true);
    }

    public int getSubtitleShadowSize() {
        return prefs.getInt("subtitle_shadow_size", 5);
    }

    public void setQuestionSkip(boolean isQuestionSkip) {
        prefs.edit().putBoolean("QUESTION_SKIP", isQuestionSkip).apply();
    }

    public int getSubtitleSize() {
        // Defaults to 16 when no size has been set.
        return prefs.getInt("subtitle_size", 16);
    }

    public void setRememberBrightness(boolean rememberBrightness) {
        prefs.edit().putBoolean(getRememberBrightnessKey(), rememberBrightness).apply();
    }

    public boolean isFollowSleep() {
        return prefs.getBoolean("follow_sleep", false);
    }

    public String getUsbUri() {
        // Returns an empty string rather than null when no URI has been stored.
        return prefs.getString("usb_uri", "");
    }

    public void setResumePlayVideo(int resumePlayVideo) {
        prefs.edit().putInt("setting_resume_play_video", resumePlayVideo).apply();
    }

    public boolean isPhoneCall() {
        // Defaults to true, unlike the other flags set by setters nearby.
        return prefs.getBoolean("phone_call", true);
    }

    public void setResumeStatusOpen(boolean isVideoResumeStatusOpen) {
        prefs.edit().putBoolean("setting_resume_status_open", isVideoResumeStatusOpen).apply();
    }

    public boolean isUseEnglish() {
        return prefs.getBoolean(getUseEnglishKey(), false);
    }

    public void setScreenOrientation(int orientation) {
        prefs.edit().putInt("setting_screen_orientation", orientation).apply();
    }

    public boolean isLockUpdate() {
        return prefs.getBoolean("lock_update", false);
    }

    public int getVideoDisplayStyle() {
        return prefs.getInt("key_video_display_style", 1);
    }

    public void setSecurityAnswer(String answer) {
        prefs.edit().putString("key_security_answer", answer).apply();
    }

    public String getHidePassword() {
        return prefs.getString("key_hide_password", null);
    }

    public int getFolderDisplayStyle() {
        return prefs.getInt("key_video_folder_display_style", 1);
    }

    public void setSecurityQuestion(String question) {
        prefs.edit().putString("key_security_question", question).apply();
    }

    public String getSafePasswordNum() {
        // Reads legacy key passwordKeys[0]. The constructor deletes that key and no setter here
        // writes it, so after construction this returns null unless something else stores it.
        return prefs.getString("key_safe_password_num", null);
    }

    public void setBackgroundPlay(int backgroundPlay) {
        prefs.edit().putInt("setting_background_play", backgroundPlay).apply();
    }

    public String getSafePassword() {
        return prefs.getString("key_safe_password", null);
    }

    public boolean isFolderSortReverse() {
        return prefs.getBoolean(getFolderSortReverseKey(), false);
    }

    public void setDoubleTap(boolean doubleTap) {
        prefs.edit().putBoolean(getDoubleTapKey(), doubleTap).apply();
    }

    public int getLockStyle() {
        return prefs.getInt("key_lock_sytle", 0);
    }

    public void setMarkLastMedia(boolean markLastMedia) {
        prefs.edit().putBoolean(getMarkLastMediaKey(), markLastMedia).apply();
    }

    public int getLockStyleValue() {
        // Reads legacy key passwordKeys[1]. For the same reason as getSafePasswordNum, it returns
        // the default 0 after construction; getLockStyle holds the migrated value.
        return prefs.getInt("key_lock_style_value", 0);
    }

    public String getFolderSortStyle() {
        // The folder sort style falls back to "video_folder_name".
        return prefs.getString(getFolderSortStyleKey(), "video_folder_name");
    }

    public void setRememberAspectRatio(boolean rememberAspectRatio) {
        prefs.edit().putBoolean(getRememberAspectRatioKey(), rememberAspectRatio).apply();
    }

    public int getNewLockImmediately() {
        // The default comes from SortOrder.TYPE_AFTER's value rather than a literal, so it follows
        // that enum.
        return prefs.getInt("key_new_lock_immediately", SortOrder.TYPE_AFTER.getValue());
    }

    public void setRememberSubtitle(boolean rememberSubtitle) {
        // Writes the key that isRememberSubtitle reads with a default of true.
        prefs.edit().putBoolean(getRememberSubtitleKey(), rememberSubtitle).apply();
    }
}
