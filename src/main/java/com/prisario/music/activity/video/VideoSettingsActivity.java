/*
 * Shows the video player's settings screen, where each row or switch opens a chooser dialog,
 * starts another screen or flips one stored preference. initView binds every view, routes their
 * clicks to onClick, fills the option labels from stored indexes and marks each switch from
 * VideoSettings or UpdateManager. onClick keeps each stored value and its switch in step, and
 * posts EventBus events where other screens depend on the value. applyViewTheme restyles tagged
 * views for the active theme, and onThemeChanged resyncs the night switch and rebuilds the options
 * menu.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.mediaplayer.view.SwitchView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import helper.AppWallHelper;

import browser.ShareHelper;

import org.greenrobot.eventbus.EventBus;

import app.video.dialog.VideoDialogs;

import app.model.FlagHolder;
import app.model.ResumeStatusEvent;

import language.LanguageHelper;

import event.MusicListChangedEvent;

import app.player2.AudioController;

import privacy.PrivacyPolicyConfig;

import app.settings.OverlayPermissionHelper;
import app.settings.VideoSettings;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.theme.ColorThemeFactory;
import app.theme.GradientColorTheme;

import app.util.ColorUtil;
import util.DrawableFactory;
import util.DrawableUtils;

import update.UpdateInfo;
import update.UpdateManager;

import app.util.EqualizerHelper;
import app.util.LockStateUtil;

/**
 * Serves as the click listener for every row and switch it binds, so onClick must have a case for
 * each id registered in initView; an unmatched id does nothing.
 */
public class VideoSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Update badge, shown or hidden by updateCheckNewVisibility whenever UpdateManager reports
     * update info.
     */
    private ImageView checkNewView;
    private TextView screenSelectText;
    private TextView videoSizeSelectText;
    public SwitchView showLastSwitch;
    public SwitchView nightModeSwitch;
    public SwitchView languageSwitch;
    public SwitchView saveBrightnessSwitch;
    public SwitchView markLastMediaSwitch;
    public SwitchView scrollLastMediaSwitch;
    public SwitchView rememberSubtitleSwitch;
    public SwitchView rememberPlaySpeedSwitch;
    public SwitchView rememberAspectRatioSwitch;
    public SwitchView showSuffixSwitch;
    public SwitchView doubleTapSwitch;
    public SwitchView autoPlaySwitch;
    public SwitchView resumeStatusSwitch;
    public SwitchView recentPlayOnPageSwitch;
    public SwitchView followSleepSwitch;
    public SwitchView phoneCallSwitch;
    public SwitchView updateSwitch;
    public SwitchView longPressSwitch;
    public SwitchView longPressVibrateSwitch;
    private TextView resumePlaySelectText;
    private TextView fastTimeText;
    private TextView backgroundSelectText;
    private SettingScrollView scrollView;

    /**
     * Scroll offset saved just before the language switch is applied, and the offset initView
     * scrolls to; it stays 0 unless the language branch of onClick has run.
     */
    private int scrollPosition = 0;

    /**
     * Must run before updateVideoSizeText and updateScreenOrientationText, which write into these
     * two labels.
     */
    private void bindTextViews() {
        this.screenSelectText = (TextView) findViewById(R.id.tv_settings_screen_select);
        this.videoSizeSelectText = (TextView) findViewById(R.id.tv_settings_video_size_select);
    }

    /**
     * Listener passed to UpdateManager in initView; GONE rather than INVISIBLE, so the badge takes
     * no space when there is no update.
     */
    private void updateCheckNewVisibility(UpdateInfo updateInfo) {
        boolean hasUpdate = updateInfo.hasUpdate();
        checkNewView.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches on the view's string tag: a matched tag is styled for the given theme and returns
     * true to report it handled, and any other tag falls through to the base class.
     */
    @Override
    public boolean applyViewTheme(Theme theme, Object tag, View view) {
        if ("settingLayout".equals(tag)) {
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.simple_setting_layout_selector_white : R.drawable.simple_setting_layout_selector_black);
            return true;
        }
        // Casts without a type check, so only ImageViews may carry this tag.
        if ("Setting_Arrow_Right".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isLightTheme() ? R.drawable.video_setting_arrow_right_white : R.drawable.video_setting_arrow_right_colorful);
            return true;
        }
        if ("settingADImage".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? 0xFF6E6E6E : 0xFFBBBBBB);
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int color = theme.isLightTheme() ? 0xFFBDBDBD : Color.WHITE;
                ImageView imageView = (ImageView) view;
                // same color at half of its alpha
                int halfAlphaColor = ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * 0.5f));
                // Worked example for the light theme: alpha 255 × 0.5 = 127.5, truncated to 127,
                // gives 0x7FBDBDBD; on other themes white becomes 0x7FFFFFFF.
                ImageViewCompat.setImageTintList(imageView, ColorUtil.createColorStateList(color, theme.getThemeColor(), halfAlphaColor));
            }
            return true;
        } else if ("switchView".equals(tag)) {
            ((SwitchView) view).setColors(theme.getThemeColor(), theme.getThemeColor());
            return true;
        } else if ("blockColor".equals(tag)) {
            // Night or dark is tested before light, so a theme reporting both dark and light gets
            // the translucent white fill; a theme that is neither gets translucent black.
            boolean isDynamicColor = theme.isNightTheme() || theme.isDarkTheme();
            boolean isWhitImageTheme = theme.isLightTheme();
            int color;
            if (isDynamicColor) {
                color = 0x0DFFFFFF;
            } else if (isWhitImageTheme) {
                color = Color.WHITE;
            } else {
                color = 0x0D000000;
            }
            // Radius 0f, so the block is a plain rectangle filled with the chosen color.
            view.setBackground(DrawableFactory.createRoundRect(0f, color));
            return true;
        } else if ("activityBackgroundColor".equals(tag)) {
            // Fallback background: a gradient whose two stops are equal, so it paints one solid
            // color; it is kept when no branch below replaces it.
            GradientDrawable gradientDrawable = new GradientDrawable();
            Drawable drawable2 = gradientDrawable;
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            gradientDrawable.setColors(new int[]{0xFFF7F6F8, 0xFFF7F6F8});
            GradientColorTheme drawable = (GradientColorTheme) theme;
            // Choice order: a night theme gets the default background; otherwise a bitmap theme
            // gets its tinted drawable, a non-gradient theme its bitmap drawable, and a gradient
            // theme its gradient only when not light, so a light gradient theme keeps the solid
            // fallback.
            if (!drawable.isNightTheme()) {
                if (drawable.isBitmapType()) {
                    drawable2 = drawable.getTintedDrawable();
                } else if (!drawable.isGradientColorType()) {
                    drawable2 = drawable.getBitmapDrawable();
                } else if (!theme.isNightTheme()) {
                    if (!drawable.isLightTheme()) {
                        drawable2 = drawable.getGradientDrawable();
                    }
                } else {
                    drawable2 = drawable.getDefaultBackgroundDrawable();
                }
            } else {
                drawable2 = drawable.getDefaultBackgroundDrawable();
            }
            DrawableUtils.setBackground(view, drawable2);
            // Refresh indicators on this view also follow the theme color.
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(theme.getThemeColor());
            }
            return true;
        }
        // Tags not handled above are left to the base activity.
        return super.applyViewTheme(theme, tag, view);
    }

    /**
     * get screen orientation options
     */
    public String[] getScreenOrientationOptions() {
        // Each options array is indexed directly by a stored setting, so the stored value must lie
        // inside the array's bounds.
        return getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] getResumePlayOptions() {
        return getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] getFastForwardTimeOptions() {
        return getResources().getStringArray(R.array.video_fast_forword_time);
    }

    /**
     * get video size limit options
     */
    public String[] getVideoSizeLimitOptions() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    public String[] getBackgroundPlayOptions() {
        return getResources().getStringArray(R.array.video_setting_background_play_simple);
    }

    /**
     * Passes this activity and true to the helper; onActivityResult reacts when a result comes
     * back with code 10119.
     */
    public void requestPermission() {
        OverlayPermissionHelper.requestPermission(this, true);
    }

    /**
     * Looks up the label for the stored background-play index; no range check, so an index past
     * the array throws.
     */
    public void updateBackgroundText() {
        backgroundSelectText.setText(getBackgroundPlayOptions()[VideoSettings.getInstance().getBackgroundPlay()]);
    }

    /**
     * The caller supplies the index, as initView does with the stored fast-forward time, and it
     * must be a valid position in the array.
     */
    public void updateFastForwardText(int index) {
        fastTimeText.setText(getFastForwardTimeOptions()[index]);
    }

    public void updateResumePlayText() {
        resumePlaySelectText.setText(getResumePlayOptions()[VideoSettings.getInstance().getResumePlayVideo()]);
    }

    /**
     * update screen orientation text
     */
    public void updateScreenOrientationText() {
        // Guard for calls made before bindTextViews has set the label, such as from onResume.
        if (null != screenSelectText) {
            screenSelectText.setText(getScreenOrientationOptions()[VideoSettings.getInstance().getScreenOrientation()]);
        }
    }

    /**
     * update video size text
     */
    public void updateVideoSizeText(boolean onCreate) {
        videoSizeSelectText.setText(getVideoSizeLimitOptions()[VideoSettings.getInstance().getVideoSize()]);
        // True only for the first fill in initView, so opening the screen does not broadcast a
        // list change; a change made from the dialog does.
        if (!onCreate) {
            EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the overlay permission is now held; a denied request leaves the
        // background setting and label as they were.
        if (requestCode == 10119) {
            if (OverlayPermissionHelper.hasPermission(this)) {
                AppWallHelper.refresh();
                // Stores option 1 and then rewrites the label, so the text shows the new choice.
                VideoSettings.getInstance().setBackgroundPlay(1);
                updateBackgroundText();
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean selected;
        // Row clicks open a dialog or another screen; switch clicks toggle a stored flag and
        // update the switch's selected state.
        switch (v.getId()) {
            case R.id.layout_settings_screen:
                VideoDialogs.showScreenOrientationDialog(this);
                break;
            case R.id.layout_settings_video_size:
                VideoDialogs.showVideoSizeDialog(this);
                break;
            case R.id.layout_background_options:
                VideoDialogs.showBackgroundPlayDialog(this);
                break;
            case R.id.layout_settings_display_in_playback:
                VideoDialogs.showPlaybackDisplayDialog(this);
                break;
            case R.id.layout_settings_filter_duplicate:
                ActivityFilterDuplicate.start(this);
                break;
            case R.id.layout_settings_hide_from_list:
                AndroidUtil.start(this, ManagerScanListActivity.class);
                break;
            case R.id.layout_resume_play_videos:
                VideoDialogs.showResumePlayDialog(this);
                break;
            case R.id.layout_fast_forword_time:
                VideoDialogs.showFastForwardDialog(this);
                break;
            case R.id.layout_privacy_policy:
                // The settings config carries a title and two policy URLs, one being the
                // Chinese-language version.
                PrivacyPolicyActivity.start(this, new PrivacyPolicyConfig()
                        .setTitle(getResources().getString(R.string.privacy_policy_title))
                        .setUrl("https://policy.example/video/AppPrivacy.html")
                        .setChineseUrl("https://policy.example/video/AppPrivacy_cn.html"));
                break;
            case R.id.layout_share:
                LockStateUtil.share(this);
                break;
            case R.id.layout_settings_rate_of_us: {
                // Records the rate action before opening the store listing built from this app's
                // package name.
                EqualizerHelper.onRate(getApplicationContext());
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                ShareHelper.openUrl(this, url);
                break;
            }
            case R.id.layout_settings_update_check: {
                UpdateManager.getInstance().checkUpdate(this);
                break;
            }
            case R.id.show_last_switch:
                // Usual toggle pattern: read the stored flag, invert it, store it and mark the
                // switch; for example a stored false stores true and selects the switch, and the
                // list-changed event lets lists redraw with the new flag.
                selected = !VideoSettings.getInstance().isShowLastPlay();
                DrawableUtils.setSelected(showLastSwitch, selected);
                VideoSettings.getInstance().setShowLastPlay(selected);
                EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
                break;
            case R.id.image_language_switch:
                // 记录当前位置
                scrollPosition = scrollView.getPosition();
                // The new value is stored before LanguageHelper.apply so that the helper sees the
                // chosen language.
                selected = !VideoSettings.getInstance().isUseEnglish();
                VideoSettings.getInstance().setUseEnglish(selected);
                DrawableUtils.setSelected(languageSwitch, selected);
                LanguageHelper.apply(this);
                break;
            case R.id.save_brightness_switch:
                selected = !VideoSettings.getInstance().isRememberBrightness();
                VideoSettings.getInstance().setRememberBrightness(selected);
                DrawableUtils.setSelected(saveBrightnessSwitch, selected);
                break;
            case R.id.mark_last_media_switch:
                selected = !VideoSettings.getInstance().isMarkLastMedia();
                DrawableUtils.setSelected(markLastMediaSwitch, selected);
                VideoSettings.getInstance().setMarkLastMedia(selected);
                EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
                break;
            case R.id.scroll_last_media_switch:
                selected = !VideoSettings.getInstance().isScrollLastMedia();
                DrawableUtils.setSelected(scrollLastMediaSwitch, selected);
                VideoSettings.getInstance().setScrollLastMedia(selected);
                EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
                break;
            case R.id.night_mode_switch:
                // Flips the stored night flag and hands the new value to the theme factory; the
                // switch is not marked here, and only initView and onThemeChanged set it from the
                // current theme.
                VideoSettings.getInstance().setPlayingNightMode(!VideoSettings.getInstance().isPlayingNightMode());
                ((ColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).setNightMode(VideoSettings.getInstance().isPlayingNightMode());
                break;
            case R.id.remember_subtitle_settings_switch:
                selected = !VideoSettings.getInstance().isRememberSubtitle();
                DrawableUtils.setSelected(rememberSubtitleSwitch, selected);
                VideoSettings.getInstance().setRememberSubtitle(selected);
                break;
            case R.id.remember_play_speed_switch:
                selected = !VideoSettings.getInstance().isPlaySpeedSave();
                DrawableUtils.setSelected(rememberPlaySpeedSwitch, selected);
                VideoSettings.getInstance().setPlaySpeedSave(selected);
                break;
            case R.id.remember_aspect_ratio_switch:
                selected = !VideoSettings.getInstance().isRememberAspectRatio();
                DrawableUtils.setSelected(rememberAspectRatioSwitch, selected);
                VideoSettings.getInstance().setRememberAspectRatio(selected);
                break;
            case R.id.show_suffix_switch:
                selected = !VideoSettings.getInstance().isShowSuffix();
                DrawableUtils.setSelected(showSuffixSwitch, selected);
                VideoSettings.getInstance().setShowSuffix(selected);
                EventBus.getDefault().post(MusicListChangedEvent.create(1, -1));
                break;
            case R.id.double_tap_switch:
                selected = !VideoSettings.getInstance().isDoubleTap();
                DrawableUtils.setSelected(doubleTapSwitch, selected);
                VideoSettings.getInstance().setDoubleTap(selected);
                break;
            case R.id.phone_call_switch:
                // Reads the switch rather than the setting, so the two must already agree; both
                // calls see the old selection, so a deselected switch stores true and then becomes
                // selected.
                VideoSettings.getInstance().setPhoneCall(!phoneCallSwitch.isSelected());
                phoneCallSwitch.setSelected(!phoneCallSwitch.isSelected());
                break;
            case R.id.auto_play_switch:
                selected = !VideoSettings.getInstance().isAutoPlayNext();
                VideoSettings.getInstance().setAutoPlayNext(selected);
                DrawableUtils.setSelected(autoPlaySwitch, selected);
                break;
            case R.id.resume_status_switch:
                selected = !VideoSettings.getInstance().isResumeStatusOpen();
                VideoSettings.getInstance().setResumeStatusOpen(selected);
                DrawableUtils.setSelected(resumeStatusSwitch, selected);
                // The event carries no data; receivers read the new value from VideoSettings.
                EventBus.getDefault().post(new ResumeStatusEvent());
                break;
            case R.id.recent_play_on_page_switch:
                selected = !VideoSettings.getInstance().isShowRecentOnHome();
                VideoSettings.getInstance().setShowRecentOnHome(selected);
                DrawableUtils.setSelected(recentPlayOnPageSwitch, selected);
                // Posts the stored flag wrapped in FlagHolder so receivers get the new value
                // directly.
                EventBus.getDefault().post(FlagHolder.of(VideoSettings.getInstance().isShowRecentOnHome()));
                break;
            case R.id.follow_sleep_switch: {
                // The new value also comes from the switch, and the switch is then marked from the
                // stored setting, so the two end equal.
                VideoSettings.getInstance().setFollowSleep(!followSleepSwitch.isSelected());
                DrawableUtils.setSelected(followSleepSwitch, VideoSettings.getInstance().isFollowSleep());
                // Floating mode is toggled with the new flag only while the audio play state is 2;
                // in any other state only the setting changes.
                if (AudioController.getInstance().getPlayState().getState() == 2) {
                    AudioController.getInstance().toggleFloating(VideoSettings.getInstance().isFollowSleep());
                }
                break;
            }
            case R.id.image_update_switch:
                // The update preference lives in UpdateManager rather than VideoSettings; the
                // switch and the manager both receive the inverse of the old value.
                selected = UpdateManager.getInstance().isUpdateEnabled();
                updateSwitch.setSelected(!selected);
                UpdateManager.getInstance().setUpdateEnabled(!selected);
                break;
            case R.id.long_press_switch:
                // Like the phone-call switch, both calls read the selection before it changes, so
                // setting and switch get the same inverted value.
                VideoSettings.getInstance().setLongPressSpeed(!longPressSwitch.isSelected());
                longPressSwitch.setSelected(!longPressSwitch.isSelected());
                break;
            case R.id.long_press_vibrate_switch:
                VideoSettings.getInstance().setLongPressVibrate(!longPressVibrateSwitch.isSelected());
                longPressVibrateSwitch.setSelected(!longPressVibrateSwitch.isSelected());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from piling up when the menu is rebuilt after
        // invalidateOptionsMenu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the orientation label on each resume, because that setting can change while
        // this screen is not in front.
        updateScreenOrientationText();
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The back icon closes this activity through AndroidUtil.end.
        toolbarLayout.setup(this, getString(R.string.slidingmenu_setting),
                R.drawable.vector_menu_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.end(VideoSettingsActivity.this);
                    }
                });

        scrollView = findViewById(R.id.scroll_view);
        // 跳转到之前的位置上
        scrollView.scrollTo(0, scrollPosition);
        // Every label must be bound here before the update*Text calls below, which write into them
        // without null checks except the orientation label.
        bindTextViews();
        resumePlaySelectText = findViewById(R.id.tv_settings_resume_play_select);
        backgroundSelectText = findViewById(R.id.tv_background_select);
        checkNewView = findViewById(R.id.check_new);
        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_settings_rate_of_us).setOnClickListener(this);
        findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
        findViewById(R.id.layout_background_options).setOnClickListener(this);
        findViewById(R.id.layout_settings_hide_from_list).setOnClickListener(this);
        findViewById(R.id.layout_fast_forword_time).setOnClickListener(this);
        findViewById(R.id.layout_settings_update_check).setOnClickListener(this);

        // Makes this section visible whatever visibility the layout gives it.
        findViewById(R.id.hot_parent).setVisibility(View.VISIBLE);

        showLastSwitch = findViewById(R.id.show_last_switch);
        nightModeSwitch = findViewById(R.id.night_mode_switch);
        languageSwitch = findViewById(R.id.image_language_switch);
        saveBrightnessSwitch = findViewById(R.id.save_brightness_switch);
        markLastMediaSwitch = findViewById(R.id.mark_last_media_switch);
        scrollLastMediaSwitch = findViewById(R.id.scroll_last_media_switch);
        rememberPlaySpeedSwitch = findViewById(R.id.remember_play_speed_switch);
        rememberSubtitleSwitch = findViewById(R.id.remember_subtitle_settings_switch);
        rememberAspectRatioSwitch = findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = findViewById(R.id.double_tap_switch);
        showLastSwitch.setOnClickListener(this);
        nightModeSwitch.setOnClickListener(this);
        languageSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSwitch.setOnClickListener(this);
        rememberPlaySpeedSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);
        // The remaining switches are bound and wired one at a time; each must be bound before the
        // selection sync below dereferences it.
        phoneCallSwitch = findViewById(R.id.phone_call_switch);
        phoneCallSwitch.setOnClickListener(this);
        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        resumeStatusSwitch = findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);
        recentPlayOnPageSwitch = findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);
        fastTimeText = findViewById(R.id.tv_settings_fastTime);
        followSleepSwitch = findViewById(R.id.follow_sleep_switch);
        followSleepSwitch.setOnClickListener(this);
        updateSwitch = findViewById(R.id.image_update_switch);
        updateSwitch.setOnClickListener(this);

        longPressSwitch = findViewById(R.id.long_press_switch);
        longPressSwitch.setOnClickListener(this);
        longPressVibrateSwitch = findViewById(R.id.long_press_vibrate_switch);
        longPressVibrateSwitch.setOnClickListener(this);

        // Passing true fills the label without posting a list-changed event.
        updateVideoSizeText(true);
        updateResumePlayText();
        updateBackgroundText();
        // The stored fast-forward time doubles as the index into the options array.
        updateFastForwardText(VideoSettings.getInstance().getFastForwardTime());

        // Sets each switch from its stored value so the click handlers that read the switch start
        // in step with the setting; the night switch follows the current theme instead.
        DrawableUtils.setSelected(showLastSwitch, VideoSettings.getInstance().isShowLastPlay());
        DrawableUtils.setSelected(nightModeSwitch, ThemeManager.getInstance().getTheme().isNightTheme());
        DrawableUtils.setSelected(languageSwitch, VideoSettings.getInstance().isUseEnglish());
        DrawableUtils.setSelected(saveBrightnessSwitch, VideoSettings.getInstance().isRememberBrightness());
        DrawableUtils.setSelected(markLastMediaSwitch, VideoSettings.getInstance().isMarkLastMedia());
        DrawableUtils.setSelected(scrollLastMediaSwitch, VideoSettings.getInstance().isScrollLastMedia());
        DrawableUtils.setSelected(rememberSubtitleSwitch, VideoSettings.getInstance().isRememberSubtitle());
        DrawableUtils.setSelected(rememberPlaySpeedSwitch, VideoSettings.getInstance().isPlaySpeedSave());
        DrawableUtils.setSelected(rememberAspectRatioSwitch, VideoSettings.getInstance().isRememberAspectRatio());
        DrawableUtils.setSelected(showSuffixSwitch, VideoSettings.getInstance().isShowSuffix());
        DrawableUtils.setSelected(doubleTapSwitch, VideoSettings.getInstance().isDoubleTap());
        DrawableUtils.setSelected(phoneCallSwitch, VideoSettings.getInstance().isPhoneCall());
        DrawableUtils.setSelected(autoPlaySwitch, VideoSettings.getInstance().isAutoPlayNext());
        DrawableUtils.setSelected(resumeStatusSwitch, VideoSettings.getInstance().isResumeStatusOpen());
        DrawableUtils.setSelected(recentPlayOnPageSwitch, VideoSettings.getInstance().isShowRecentOnHome());
        DrawableUtils.setSelected(followSleepSwitch, VideoSettings.getInstance().isFollowSleep());
        // The update switch mirrors UpdateManager, matching the update branch of onClick.
        DrawableUtils.setSelected(updateSwitch, UpdateManager.getInstance().isUpdateEnabled());
        DrawableUtils.setSelected(longPressSwitch, VideoSettings.getInstance().isLongPressSpeed());
        DrawableUtils.setSelected(longPressVibrateSwitch, VideoSettings.getInstance().isLongPressVibrate());

        // Registers the badge method with this activity passed in as well, so update info reported
        // later shows or hides the badge.
        UpdateManager.getInstance().addListener(this, this::updateCheckNewVisibility);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_settings;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Resyncs the night switch from the theme now in effect, since the night branch of onClick
        // does not mark it, and asks for the options menu to be rebuilt.
        DrawableUtils.setSelected(nightModeSwitch, ThemeManager.getInstance().getTheme().isNightTheme());
        invalidateOptionsMenu();
    }
}
