/*
 * Tests the music player screen that PlayerScreen.music opens from the launcher's mini controller.
 * The first test covers the song's name and length, transport buttons, seeking, favourite and the
 * queue dialog. It also covers the menus that open the playlist, equalizer and effects screens,
 * and the pager's four pages. The others cycle the play modes, push speed and pitch to their
 * limits and reset them, and jump, remove, drag and clear in the queue dialog. All tests share the
 * AudioController singleton, and tearDown stops playback after each one.
 */
package com.prisario.music.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.dialog.CommonDialog;
import app.dialog.TempoDialog;
import app.player.page.AlbumPlayFragment;
import app.player.page.EqualizerPlayFragment;
import app.player.page.LyricFragment;
import app.player.page.PlayerScreen;
import app.player.page.VisualizerFragment;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.playmode.PlayModeHelper;
import app.settings.PlaybackSettings;
import app.video.LibraryScreens;
import app.video.dialog.QueueListDialog;
import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class MusicPlayActivityTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    private static String text(MusicPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper after clicking so that posted UI updates have landed when the caller
     * asserts.
     */
    private static void click(MusicPlayActivity player, int id) {
        player.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playerScreenFromTheMiniControllerShowsTheSongAndItsButtonsAct() throws Exception {
        MainActivity launcher = PlayerScreen.launcherWithSongs("alpha", "beta");
        MusicPlayActivity player = PlayerScreen.music(launcher);
        AudioController audio = AudioController.getInstance();
        assertEquals("alpha", text(player, R.id.music_play_name));
        // The length is shown only once the song is loaded, so the test waits for 00:30, the test
        // songs' thirty seconds.
        TestMedia.waitFor("the length", () -> "00:30".equals(text(player, R.id.music_play_total_time)));
        assertEquals(View.GONE, player.findViewById(R.id.control_forward).getVisibility());   // by its setting

        click(player, R.id.control_next);
        assertEquals("beta", text(player, R.id.music_play_name));
        click(player, R.id.control_previous);
        assertEquals("alpha", text(player, R.id.music_play_name));
        click(player, R.id.control_play_pause);
        TestMedia.waitFor("pause", () -> !audio.isPlaying());
        assertFalse(player.findViewById(R.id.control_play_pause).isSelected());
        click(player, R.id.control_play_pause);
        TestMedia.waitFor("play", audio::isPlaying);

        // The window is laid out so the progress bar has a width before it is touched.
        LibraryScreens.layout(player.getWindow().getDecorView());
        // A touch at half the bar on a 30 s song seeks to about 15000 ms, and the wait accepts
        // anything within 1000 ms of that.
        PlayerScreen.touch(player.findViewById(R.id.music_play_progress), 0.5f);
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - 15000) < 1000);

        click(player, R.id.music_play_favourite);
        assertTrue(audio.getCurrentItem().isFavorite());
        assertTrue(player.findViewById(R.id.music_play_favourite).isSelected());

        click(player, R.id.control_play_queue);
        assertNotNull(PlayerScreen.shown(player, QueueListDialog.class));

        LibraryScreens.pause();                                    // the click guard's second
        click(player, R.id.menu_list_more);
        LibraryScreens.clickMenu(player.getString(R.string.add_to_list));
        // Each screen opened from a menu is built from the intent it started, which also takes
        // that intent off Robolectric's list.
        LibraryScreens.open(ActivityAddToPlayList.class, LibraryScreens.next(player, ActivityAddToPlayList.class));
        LibraryScreens.pause();                                    // the click guard's second
        click(player, R.id.menu_equalizer);
        LibraryScreens.open(ActivityEqualizer.class, LibraryScreens.next(player, ActivityEqualizer.class));
        click(player, R.id.music_play_effect);
        LibraryScreens.open(JYEffectActivity.class, LibraryScreens.next(player, JYEffectActivity.class));

        // The pager's pages, from its indicator; the visualizer's asks for the record permission.
        ViewGroup indicator = player.findViewById(R.id.play_indicator);
        // Ordered like the indicator's children, so pages[i] is the fragment the i-th indicator
        // child shows.
        Class<?>[] pages = {AlbumPlayFragment.class, EqualizerPlayFragment.class, LyricFragment.class, VisualizerFragment.class};
        // The pages are visited from 3 down to 0, so the visualizer page comes first and its
        // permission request is the last one recorded for the check below.
        for (int i = 3; i >= 0; i--) {
            indicator.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, ((ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem());
            // The page's class name is the failure message, so a page with no view is named.
            assertNotNull(pages[i].getSimpleName(), ((Fragment) LibraryScreens.find(player, pages[i])).getView());
        }
        // Visiting the visualizer page asked for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void modeButtonCyclesThroughTheFivePlayModesAndToastsEach() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        AudioController audio = AudioController.getInstance();
        assertEquals(1, PlayModeHelper.getModeIndex(audio.getQueueConfig()));       // the list, once
        // The toasts follow the mode index from 2 onward: presses 1 to 5 give 2 list cycle, 3 list
        // random, 4 stop after the current song, 0 repeat one, and 1 list.
        int[] toasts = {R.string.play_mode_list_cycle, R.string.play_mode_list_rand,
                R.string.play_mode_music_end_cur_tip, R.string.play_mode_one_cycle, R.string.play_mode_list};
        for (int i = 0; i < 5; i++) {
            click(player, R.id.control_mode);
            assertEquals(player.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // The mode starts at index 1, so press i gives (i + 2) % 5; for example the last
            // press, i = 4, wraps to 6 % 5 = 1.
            assertEquals((i + 2) % 5, PlayModeHelper.getModeIndex(audio.getQueueConfig()));
            // Each new mode is also saved in the playback settings under the same index.
            assertEquals((i + 2) % 5, PlaybackSettings.getInstance().getPlayMode());
        }
        click(player, R.id.control_mode);
        // A sixth press returns to index 2, list cycle, whose queue config has loop mode 1 and no
        // shuffle.
        assertTrue(audio.getQueueConfig().getLoopMode() == 1 && !audio.getQueueConfig().isShuffle());
    }

    @Test
    public void tempoDialogKeepsSpeedAndPitchWithinTheirLimitsAndResetsThem() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        AudioController audio = AudioController.getInstance();
        click(player, R.id.music_play_tempo);
        View dialog = LibraryScreens.layout(PlayerScreen.shown(player, TempoDialog.class).getView());
        TextView speed = dialog.findViewById(R.id.popup_text_speed);
        TextView pitch = dialog.findViewById(R.id.popup_text_pitch);
        SeekBar speedBar = dialog.findViewById(R.id.popup_seek_speed);
        SeekBar pitchBar = dialog.findViewById(R.id.popup_seek_pitch);
        assertEquals("Speed: 1.0 x", speed.getText().toString());
        // Progress 12 is the neutral pitch, and the pitch reset also returns the bar there.
        assertEquals(12, pitchBar.getProgress());

        PlayerScreen.touch(speedBar, 1f);                         // the fastest: twice
        assertEquals("Speed: 2.00 x", speed.getText().toString());
        // The chosen speed reaches the controller through getVolumeRatio(0).
        assertEquals(2f, audio.getVolumeRatio(0), 0.001f);
        // The tempo button is selected while speed or pitch differs from normal.
        assertTrue(player.findViewById(R.id.music_play_tempo).isSelected());
        PlayerScreen.touch(speedBar, 0f);                         // the slowest: half
        assertEquals("Speed: 0.50 x", speed.getText().toString());
        assertEquals(0.5f, audio.getVolumeRatio(0), 0.001f);
        PlayerScreen.touch(pitchBar, 1f);                         // an octave up
        assertEquals("Pitch: 2.00", pitch.getText().toString());
        // The chosen pitch reaches the controller through getVolumeLevel(0).
        assertEquals(2f, audio.getVolumeLevel(0), 0.001f);
        PlayerScreen.touch(pitchBar, 0f);                         // an octave down
        assertEquals("Pitch: 0.50", pitch.getText().toString());
        assertEquals(0.5f, audio.getVolumeLevel(0), 0.001f);

        dialog.findViewById(R.id.popup_refresh_speed).performClick();
        assertEquals(1f, audio.getVolumeRatio(0), 0.001f);
        // The speed reset puts the bar at its midpoint, using integer halving of its max.
        assertEquals(speedBar.getMax() / 2, speedBar.getProgress());
        dialog.findViewById(R.id.popup_refresh_pitch).performClick();
        assertEquals(1f, audio.getVolumeLevel(0), 0.001f);
        assertEquals(12, pitchBar.getProgress());
        // The tempo button is cleared only once both values are back to 1.
        assertFalse(player.findViewById(R.id.music_play_tempo).isSelected());
        // The reset values are also saved in the settings, not just applied to playback.
        assertEquals(1f, PlaybackSettings.getInstance().getSpeed(), 0.001f);
        assertEquals(1f, PlaybackSettings.getInstance().getPitch(), 0.001f);
    }

    /**
     * Lists the titles in queue order, as the player holds them, for comparison with expected
     * orders.
     */
    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : AudioController.getInstance().getPlayList(false)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Drags a row by its handle past the given number of rows (down when positive). */
    private static void drag(RecyclerView rows, View row, int by) {
        View handle = row.findViewById(R.id.current_list_drag);
        // The handle's left is relative to its row, so this x holds only while rows start at the
        // list's left edge.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The handle's centre in list coordinates is the row's top plus the handle's top within
        // the row plus half its height.
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves, 20 ms apart, reach an offset of (by + 0.5) rows, with a layout after
            // each so the list can react; with by 1 and 100 px rows the drag ends 150 px lower.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + (by + 0.5f) * row.getHeight() * i / 20f, 0));
            LibraryScreens.layout(rows);
        }
        // The extra half row carries the dragged row's centre past the target row before release.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x, y + (by + 0.5f) * row.getHeight(), 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queueFromThePlayerScreenJumpsRemovesMovesAndClears() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha", "beta", "gamma", "omega"));
        AudioController audio = AudioController.getInstance();
        click(player, R.id.control_play_queue);
        View dialog = PlayerScreen.shown(player, QueueListDialog.class).getView();
        RecyclerView rows = dialog.findViewById(R.id.current_list_listview);
        TextView title = dialog.findViewById(R.id.current_list_title);
        LibraryScreens.layout(rows);
        assertEquals(4, rows.getChildCount());
        // The title ends with the current position over the count, here the first of four.
        assertTrue(title.getText().toString().endsWith(" (1/4)"));

        // Clicking a row plays it, which moves the title to (3/4).
        PlayerScreen.findRow(rows, "gamma").performClick();          // jump
        TestMedia.waitFor("gamma", () -> "gamma".equals(audio.getCurrentItem().getTitle()));
        assertEquals("gamma", text(player, R.id.music_play_name));
        assertTrue(title.getText().toString().endsWith(" (3/4)"));

        PlayerScreen.findRow(rows, "beta").findViewById(R.id.current_list_remove).performClick();
        // Removing is asynchronous; each poll lays the list out again, and the layout result is
        // non-null so the row count is what decides.
        TestMedia.waitFor("three rows", () -> LibraryScreens.layout(rows) != null && rows.getChildCount() == 3);
        assertEquals(Arrays.asList("alpha", "gamma", "omega"), queue());

        drag(rows, PlayerScreen.findRow(rows, "alpha"), 1);           // move below gamma
        // With beta gone, moving alpha one row down puts it under gamma.
        assertEquals(Arrays.asList("gamma", "alpha", "omega"), queue());
        // The current song, gamma, is now first, and the queue index moved with it.
        assertEquals(0, audio.getQueueIndex());
        LibraryScreens.layout(rows);
        assertEquals("alpha", ((TextView) rows.getChildAt(1).findViewById(R.id.current_list_music_title)).getText().toString());

        dialog.findViewById(R.id.current_list_delete).performClick(); // clear, after its question
        LibraryScreens.settle();
        TextView question = LibraryScreens.find(player, CommonDialog.class).getView().findViewById(R.id.dialog_message);
        assertEquals(player.getString(R.string.h2_clear_list_message, player.getString(R.string.h8_play_queue)),
                question.getText().toString());
        // The clear only happens once the dialog's ok is pressed.
        LibraryScreens.clickDialog(player, CommonDialog.class, R.id.dialog_button_ok);
        assertEquals(0, audio.getQueueCount());
        assertFalse(audio.isPlaying());
        // Clearing the queue empties it, stops playback and closes the player screen.
        assertTrue(player.isFinishing());
    }
}
