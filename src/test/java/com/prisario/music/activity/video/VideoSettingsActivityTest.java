/*
 * Robolectric tests that change the video settings through the settings screen's own views, then
 * check the effect where it shows: the launcher's tabs and lists, the duplicate and about screens,
 * the running player, the overlay permission, phone calls and the language. The helpers open the
 * screen from the launcher's menu, pick a list-dialog entry by its text, and send a double tap.
 * The settings screen and the player stay open side by side, so several checks change a setting
 * while the player runs and expect it to apply at once. The VideoSettings singleton is reset
 * before each test and playback is stopped after each.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.player.PlayMode;
import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

/**
 * Robolectric installs TestMedia.HeldAudioTrack as a shadow for every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class VideoSettingsActivityTest {

    /** Settings as a fresh install has them (the singleton keeps the first test's otherwise). */
    @Before
    public void freshSettings() throws Exception {
        // The private static field must be named "instance"; if it is renamed, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field instance = VideoSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, which is ignored for a static field; clearing the field
        // makes the next getInstance build settings anew instead of reusing values an earlier test
        // switched.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Stops anything a test left playing, so the next test starts with no running playback.
        TestMedia.stopPlayback();
    }

    /** The launcher's menu entry "Setting" on its video page. */
    private static VideoSettingsActivity openSettings(MainActivity launcher) {
        // Opens the launcher's overflow menu; the entry is then found by its label, so this breaks
        // if that string's text changes.
        launcher.findViewById(R.id.main_title_image_more).performClick();
        LibraryScreens.clickMenu(launcher.getString(R.string.slidingmenu_setting));
        // Opens VideoSettingsActivity from the very intent the launcher started, so the screen is
        // launched as the menu launches it.
        return LibraryScreens.open(VideoSettingsActivity.class, LibraryScreens.next(launcher, VideoSettingsActivity.class));
    }

    /** Taps the row and the choice of the list dialog it opens. */
    private static void choose(VideoSettingsActivity settings, int row, int choice) {
        // The row click opens a list dialog; the ListView is taken from the latest dialog, so it
        // must be the one this click opened.
        settings.findViewById(row).performClick();
        ListView list = (ListView) PlayerScreen.find(LibraryScreens.layout(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()), ListView.class);
        String text = settings.getString(choice);
        // Items are compared with the choice's string, so the adapter items must be Strings equal
        // to it; if none matches, nothing is clicked and only the caller's later assertions
        // notice.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        LibraryScreens.settle();
    }

    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        // With t as the down time of all four events, they arrive at 0, 60, 120 and 180 ms at the
        // same point (100, 100). The second down comes 60 ms after the first up, inside the
        // platform's 300 ms double-tap timeout.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 100, 0));
        }
        LibraryScreens.settle();
    }

    @Test
    public void settingsFromTheLauncherMenuChangeTheListsAndOpenTheAboutPages() throws Exception {
        // Writes clip1.mp4 under Camera; together with the launcher's clip1 this makes the
        // duplicate pair, and exactly one of Camera/clip1.mp4 and Movies/clip1.mp4 must survive
        // the delete below.
        java.io.File copy = TestMedia.wav("Camera/clip1.mp4", 20000);
        MainActivity launcher = TestMedia.launcherWithVideos("clip1", "clip2");
        VideoSettingsActivity settings = openSettings(launcher);

        settings.findViewById(R.id.show_suffix_switch).performClick();
        // The switch shows "on" through its selected state; the row lookup after it searches the
        // list by the name with its .mp4 suffix.
        assertTrue(settings.showSuffixSwitch.isSelected());
        TestMedia.row(launcher, "clip1.mp4");

        TabLayout pages = launcher.findViewById(R.id.video_main_tab);
        // The launcher shows three tabs before the switch and two after it; the change reaches the
        // TabLayout already on screen.
        assertEquals(3, pages.getTabCount());
        settings.findViewById(R.id.recent_play_on_page_switch).performClick();
        assertEquals(2, pages.getTabCount());

        // Duplicates (same name and size): one copy is ticked and deleted.
        settings.findViewById(R.id.layout_settings_filter_duplicate).performClick();
        ActivityFilterDuplicate duplicates = LibraryScreens.open(ActivityFilterDuplicate.class,
                LibraryScreens.next(settings, ActivityFilterDuplicate.class));
        androidx.recyclerview.widget.RecyclerView pair = duplicates.findViewById(R.id.recyclerview);
        // Each of the two same-named files takes one row; the wait polls until the list has
        // loaded.
        TestMedia.waitFor("pair", () -> pair.getChildCount() == 2);
        duplicates.findViewById(R.id.h5_duplicate_delete).performClick();
        // Confirms the dialog that the delete button opens; without it nothing is deleted and the
        // next wait times out.
        LibraryScreens.ok();
        TestMedia.waitFor("copy deleted", () -> pair.getChildCount() == 0);
        // The grandparent of Camera/clip1.mp4 is the storage root; XOR holds only when exactly one
        // copy exists, so deleting both copies or neither fails.
        assertTrue(copy.exists() ^ new java.io.File(copy.getParentFile().getParentFile(), "Movies/clip1.mp4").exists());

        // Videos under 5 MB (the 20 s clips) leave the list.
        choose(settings, R.id.layout_settings_video_size, R.string.video_settings_video_size_case2);
        assertEquals(settings.getString(R.string.video_settings_video_size_case2),
                ((TextView) settings.findViewById(R.id.tv_settings_video_size_select)).getText().toString());
        assertEquals(settings.getString(R.string.video_settings_video_size_toast1, "5M"), ShadowToast.getTextOfLatestToast());
        // The row is waited for rather than checked at once, because the launcher's list drops it
        // some time after the choice.
        TestMedia.waitFor("hidden", () -> PlayerScreen.findRow(launcher.getWindow().getDecorView(), "clip1.mp4") == null);

        settings.findViewById(R.id.layout_privacy_policy).performClick();
        PrivacyPolicyActivity policy = LibraryScreens.open(PrivacyPolicyActivity.class,
                LibraryScreens.next(settings, PrivacyPolicyActivity.class));
        assertEquals(settings.getString(R.string.privacy_policy_title),
                ((androidx.appcompat.widget.Toolbar) policy.findViewById(R.id.h5_policy_toolbar)).getTitle().toString());
        settings.findViewById(R.id.layout_settings_rate_of_us).performClick();
        // Passing null takes whatever activity was started; its data is the store page built from
        // the package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                LibraryScreens.next(settings, null).getDataString());
        settings.findViewById(R.id.layout_share).performClick();
        // The started intent is a chooser, which carries the real send intent in EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));
        // The update check is a stand-in that finds none: no "new" marker.
        settings.findViewById(R.id.layout_settings_update_check).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.check_new).getVisibility());
    }

    @Test
    public void playerFollowsThePlaybackSettings() throws Exception {
        // Opened directly, without the launcher; the player started later reads the settings
        // chosen here.
        VideoSettingsActivity settings = LibraryScreens.open(VideoSettingsActivity.class, null);
        // The 5 s step chosen here is what the fast-forward check below expects: a seek to about
        // 5000 ms.
        choose(settings, R.id.layout_fast_forword_time, R.string.fast_5s);
        assertEquals(settings.getString(R.string.fast_5s), ((TextView) settings.findViewById(R.id.tv_settings_fastTime)).getText().toString());
        // This resume choice is why clip1 restarts from its beginning in the next/previous check
        // below.
        choose(settings, R.id.layout_resume_play_videos, R.string.video_setting_resume_play_sub2);
        settings.findViewById(R.id.auto_play_switch).performClick();
        // Turning auto-play off is what keeps clip2 from following clip1 at the end of this test.
        assertFalse(VideoSettings.getInstance().isAutoPlayNext());
        // Display in playback: the clock and the battery, at the bottom.
        settings.findViewById(R.id.layout_settings_display_in_playback).performClick();
        View display = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        display.findViewById(R.id.image_clock).performClick();
        display.findViewById(R.id.image_battery).performClick();
        display.findViewById(R.id.image_bottom).performClick();
        display.findViewById(R.id.text_dialog_ok).performClick();

        // The device's battery, as the system announces it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 40).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        VideoPlayActivity player = PlayerScreen.open("clip1", "clip2");
        AudioController audio = AudioController.getInstance();
        VideoDisplayView status = player.findViewById(R.id.video_display_view);
        // Children 0, 1 and 2 are the clock, the battery text and the time left; the wait lasts
        // until the battery text reads 40%.
        TestMedia.waitFor("status", () -> "40%".equals(((TextView) status.getChildAt(1)).getText().toString()));
        assertEquals(View.VISIBLE, status.getChildAt(0).getVisibility());     // clock
        assertEquals(View.VISIBLE, status.getChildAt(1).getVisibility());     // battery
        assertEquals(View.GONE, status.getChildAt(2).getVisibility());        // time left
        // The mask keeps only the vertical part of the gravity, so a horizontal gravity combined
        // with BOTTOM does not affect the comparison.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) status.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        // Fast forward steps 5 s.
        View forward = player.findViewById(R.id.video_overlay_fast_forward);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Playback keeps running after the seek, so the position only has to land within 500 ms of
        // 5000.
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - 5000) < 500);

        // A double tap on the video pauses only while its switch is on.
        View surface = player.findViewById(R.id.surface_overlay_view);
        // The switch starts on. After this first click a double tap leaves playback running; after
        // the second click a double tap pauses it, all while the player stays open.
        settings.findViewById(R.id.double_tap_switch).performClick();
        doubleTap(surface);
        assertTrue(audio.isPlaying());
        settings.findViewById(R.id.double_tap_switch).performClick();
        doubleTap(surface);
        assertFalse(audio.isPlaying());

        // Back on clip1 after clip2, it starts from the beginning instead of where it was left.
        PlayerScreen.tapOverlay(player, R.id.video_overlay_next);
        Thread.sleep(1000);
        PlayerScreen.tapOverlay(player, R.id.video_overlay_previous);
        // After the title check, the position must fall under 1000 ms: the start of clip1, not the
        // point where it was left.
        assertEquals("clip1", audio.getCurrentItem().getTitle());
        TestMedia.waitFor("from the start", () -> audio.getPlayPosition() < 1000);

        // Played to its end with "play the next video" off, clip2 does not follow: the player closes.
        audio.setQueueConfig(PlayMode.of(1, 2));
        TestMedia.holdAudio(false);
        // The player finishing shows that clip1 reached its end and nothing followed; clip2 must
        // not be the current item.
        TestMedia.waitFor("closed", player::isFinishing);
        assertFalse("clip2".equals(audio.getCurrentItem().getTitle()));
    }

    @Test
    @Config(qualifiers = "de")
    public void switchRulesOverlayPhoneCallsAndLanguage() throws Exception {
        VideoSettingsActivity settings = LibraryScreens.open(VideoSettingsActivity.class, null);
        // The floating window needs the overlay permission: asked first, stored once granted.
        ShadowSettings.setCanDrawOverlays(false);
        choose(settings, R.id.layout_background_options, R.string.background_to_float);
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(0, VideoSettings.getInstance().getBackgroundPlay());
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back with code 0 (RESULT_CANCELED), yet the stored value becomes 1 and
        // the label changes, so the setting follows the permission now granted rather than the
        // result code.
        shadowOf(settings).receiveResult(ask, 0, null);
        assertEquals(1, VideoSettings.getInstance().getBackgroundPlay());
        assertEquals(settings.getString(R.string.background_to_float),
                ((TextView) settings.findViewById(R.id.tv_background_select)).getText().toString());

        // "Pause on phone calls": a ringing call pauses only while it is on.
        PlayerScreen.open("clip1");
        AudioController audio = AudioController.getInstance();
        settings.findViewById(R.id.phone_call_switch).performClick();
        // The switch starts on; this click turns it off, so the ringing below must leave playback
        // running.
        assertFalse(VideoSettings.getInstance().isPhoneCall());
        android.telephony.TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(audio.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settings.findViewById(R.id.phone_call_switch).performClick();
        // Switched back on, a ringing call pauses the player opened above and going idle resumes
        // it; both are waited for, not asserted at once.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestMedia.waitFor("paused", () -> !audio.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestMedia.waitFor("played on", audio::isPlaying);

        // "Use English" shows the screens in English on a device set to another language.
        assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        settings.findViewById(R.id.image_language_switch).performClick();
        assertTrue(VideoSettings.getInstance().isUseEnglish());
        // A new instance is opened because the check is on the language a screen gets when it is
        // created; its switch must also show selected.
        VideoSettingsActivity again = LibraryScreens.open(VideoSettingsActivity.class, null);
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(again.languageSwitch.isSelected());
    }
}
