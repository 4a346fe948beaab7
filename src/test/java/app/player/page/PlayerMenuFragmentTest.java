/*
 * Drives the video player's settings panel through a Robolectric activity started by PlayerScreen,
 * with the audio held so the position stays put. The first test rotates the screen between
 * portrait and landscape and checks the layout of the menu, bookmark and sleep panels. The second
 * taps each control of the panel in turn and checks its effect on the window, the volume helpers,
 * the AudioController queue and mode, VideoSettings, the library, started intents and dialogs.
 * Later steps depend on earlier ones: the delete step expects two queued videos, and the last step
 * closes the screen.
 */
package app.player.page;

import static app.player.page.PlayerScreen.findRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.player.PlayState;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.player2.VolumeHelper;
import app.settings.VideoSettings;
import app.video.dialog.SubtitleSearchDialog;
import app.video.dialog.VideoInfoDialog;
import audio.AudioSessionManager;
import free.mediaplayer.hd.video.player.R;
import util.DensityUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class PlayerMenuFragmentTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /**
     * Sets the Robolectric qualifiers to the orientation and passes the new configuration to the
     * activity as a configuration change. It then runs the queued main-looper tasks so the
     * fragments have reacted before the asserts.
     */
    private static void rotate(ActivityController<VideoPlayActivity> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void panelsFollowARotation() throws Exception {
        ActivityController<VideoPlayActivity> controller = PlayerScreen.start("turn");
        VideoPlayActivity player = controller.get();
        // Landscape: the menu becomes a side sheet of 60% of the width, on the right.
        PlayerMenuFragment menu = PlayerScreen.openMenu(player);
        rotate(controller, "+land");
        FrameLayout.LayoutParams sheet = (FrameLayout.LayoutParams) menu.getView().findViewById(R.id.more_root_view).getLayoutParams();
        // The test works out the width the same way and truncates: a display 1000 px wide gives a
        // sheet of 600 px.
        assertEquals((int) (player.getResources().getDisplayMetrics().widthPixels * 0.6), sheet.width);
        assertEquals(Gravity.RIGHT, sheet.gravity);
        // Back closes the side sheet, so the bookmark panel is then opened from a freshly opened
        // menu.
        player.onBackPressed();
        // The bookmark panel takes the portrait margins; the sleep panel is rebuilt and stays.
        PlayerScreen.clickMenuItem(player, player.getString(R.string.play_bookmark));
        rotate(controller, "+port");
        // In portrait the bookmark panel's left padding is 10 dp, converted to pixels for the
        // current density.
        assertEquals(DensityUtil.dp2px(player, 10), player.findViewById(R.id.bmk_root).getPaddingLeft());
        player.onBackPressed();
        // Idling after the click lets the sleep panel appear before the rotation.
        PlayerScreen.openMenu(player).getView().findViewById(R.id.play_setting_sleep_timer).performClick();
        ShadowLooper.idleMainLooper();
        rotate(controller, "+land");
        assertNotNull(player.findViewById(R.id.sleep_recycler));
        player.onBackPressed();
        // One back press removes the sleep list that was rebuilt across the rotation.
        assertNull(player.findViewById(R.id.sleep_recycler));
    }

    @Test
    public void panelButtonsChangeThePlayer() throws Exception {
        // Two videos are queued so that deleting the current one near the end leaves exactly one
        // in the queue.
        VideoPlayActivity player = PlayerScreen.open("menu1", "menu2");
        AudioController audio = AudioController.getInstance();
        View panel = PlayerScreen.openMenu(player).getView();

        // Brightness: a tap at 3/4 of the bar sets the window's brightness.
        PlayerScreen.touch(panel.findViewById(R.id.brightness_seekbar), 0.75f);
        float brightness = player.getWindow().getAttributes().screenBrightness;
        // A 0.05 tolerance is used because the tap lands at a pixel 3/4 of the way across the bar,
        // not at an exact bar value.
        assertTrue(String.valueOf(brightness), Math.abs(brightness - 0.75f) < 0.05f);
        // Volume: the bar's upper half is the boost above the system maximum.
        PlayerScreen.touch(panel.findViewById(R.id.voice_seekbar), 1f);
        // A tap at the bar's right end puts the system volume at its maximum and turns the boost
        // on above 0.9.
        assertEquals(VolumeHelper.getInstance().getMaxVolume(), VolumeHelper.getInstance().getVolume());
        assertTrue(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        assertTrue(AudioSessionManager.getInstance().getVolumeBoostLevel() > 0.9f);
        // A tap at a quarter lies in the lower half, so the boost goes off and the system volume
        // drops below its maximum.
        PlayerScreen.touch(panel.findViewById(R.id.voice_seekbar), 0.25f);
        assertFalse(AudioSessionManager.getInstance().isVolumeBoostEnabled());
        int volume = VolumeHelper.getInstance().getVolume();
        assertTrue(volume < VolumeHelper.getInstance().getMaxVolume());
        // The volume key moves the panel's bar one step.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, VolumeHelper.getInstance().getVolume());

        // Repeat mode and aspect ratio.
        findRow(panel, "Shuffle").performClick();
        assertTrue(audio.getQueueConfig().isShuffle());
        findRow(panel, "Loop one").performClick();
        // Loop one stores loop mode 0 and shows a toast with the one-cycle string.
        assertEquals(0, audio.getQueueConfig().getLoopMode());
        assertEquals(player.getString(R.string.play_mode_one_cycle), ShadowToast.getTextOfLatestToast());
        findRow(panel, "4:3").performClick();
        // The 4:3 row sets aspect mode 5 both on the screen and in the saved VideoSettings.
        assertEquals(5, player.getAspectMode());
        assertEquals(5, VideoSettings.getInstance().getAspectRatio());

        // Night cover, mirror, favourite.
        panel.findViewById(R.id.play_setting_night_mode).performClick();
        // Night mode keeps the controls shown, and the button's selected state marks the mode as
        // on.
        assertTrue(player.isControlsVisible());
        assertTrue(panel.findViewById(R.id.play_setting_night_mode).isSelected());
        panel.findViewById(R.id.play_setting_mirror).performClick();
        // Mirroring flips the texture view horizontally, which shows as a negative x scale.
        assertTrue(player.getTextureView().getScaleX() < 0);
        panel.findViewById(R.id.play_setting_favorite).performClick();
        // The test polls the library's query for set 1 until the current video appears there.
        TestMedia.waitFor("favourite", () -> MediaLibrary.queryItems(1, new MediaSet(1), false).size() == 1);
        assertTrue(panel.findViewById(R.id.play_setting_favorite).isSelected());

        // Info.
        panel.findViewById(R.id.play_setting_details).performClick();
        View info = PlayerScreen.shown(player, VideoInfoDialog.class).getView();
        // The info dialog shows the current item's full path.
        assertEquals(audio.getCurrentItem().getPath(), ((TextView) info.findViewById(R.id.tv_video_info_path2)).getText().toString());

        // Equalizer.
        PlayerScreen.clickMenuItem(player, "Equalizer");
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is read here.
        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityEqualizer.class.getName(), started.getComponent().getClassName());

        // Subtitle: the search for the video pauses it; closed without a search, it plays on.
        PlayerScreen.clickMenuItem(player, "Subtitle");
        assertFalse(audio.isPlaying());
        PlayerScreen.shown(player, SubtitleSearchDialog.class).dismiss();
        TestMedia.waitFor("playing again", audio::isPlaying);

        // A-B repeat: the bar opens (VideoABViewTest goes on from there).
        PlayerScreen.clickMenuItem(player, "A-B repeat");
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_ab_view).getVisibility());

        // Audio track: the tracks ExoPlayer found, after "none"; the choice goes to the player.
        PlayerScreen.clickMenuItem(player, "Audio track");
        ListView tracks = PlayerScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The controller reports one audio track, and the list puts a "none" row before it. That
        // gives 2 rows, with row 1, the playing track, checked.
        assertEquals(1, audio.getPlayerStatus().getCount());
        assertEquals(2, tracks.getCount());
        assertEquals(1, tracks.getCheckedItemPosition());
        shadowOf(tracks).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // Row 0 ("none") maps to selected index -1. On reopening, row 0 is checked, and row 1 maps
        // back to track 0. In short, row = index + 1.
        assertEquals(-1, audio.getPlayerStatus().getSelectedIndex());
        PlayerScreen.clickMenuItem(player, "Audio track");
        tracks = PlayerScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(0, tracks.getCheckedItemPosition());
        shadowOf(tracks).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, audio.getPlayerStatus().getSelectedIndex());

        // Share.
        PlayerScreen.clickMenuItem(player, "Share");
        started = shadowOf(player).getNextStartedActivity();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
        assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Delete: the confirmation removes the file, its library row and its place in the queue.
        File file = new File(audio.getCurrentItem().getPath());
        PlayerScreen.clickMenuItem(player, "Delete");
        // Opening the delete confirmation pauses playback before the OK button is pressed.
        assertFalse(audio.isPlaying());
        PlayerScreen.shown(player, CommonDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Both the file on disk and its library row must be gone.
        TestMedia.waitFor("deleted", () -> !file.exists() && MediaLibrary.findItems(Collections.singletonList(file.getPath())).isEmpty());
        // Two were queued and one was deleted, so one remains, and the next line checks that it is
        // the other video.
        TestMedia.waitFor("queue", () -> audio.getQueueCount() == 1);
        assertFalse(file.getPath().equals(audio.getCurrentItem().getPath()));

        // Play as audio: the video plays on without its picture and the player screen closes.
        PlayerScreen.clickMenuItem(player, "Play as audio");
        // Playing as audio leaves the controller in the video-in-background state and finishes the
        // screen.
        assertEquals(PlayState.videoInBackground().getState(), audio.getPlayState().getState());
        assertTrue(player.isFinishing());
    }
}
