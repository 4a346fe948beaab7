package com.prisario.music.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
        assertEquals("00:30", text(player, R.id.music_play_total_time));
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

        LibraryScreens.layout(player.getWindow().getDecorView());
        PlayerScreen.touch(player.findViewById(R.id.music_play_progress), 0.5f);
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - 15000) < 1000);

        click(player, R.id.music_play_favourite);
        assertTrue(audio.getCurrentItem().isFavorite());
        assertTrue(player.findViewById(R.id.music_play_favourite).isSelected());

        click(player, R.id.control_play_queue);
        assertNotNull(PlayerScreen.shown(player, QueueListDialog.class));

        click(player, R.id.menu_list_more);
        LibraryScreens.clickMenu(player.getString(R.string.add_to_list));
        LibraryScreens.next(player, ActivityAddToPlayList.class);
        LibraryScreens.pause();                                    // the click guard's second
        click(player, R.id.menu_equalizer);
        LibraryScreens.next(player, ActivityEqualizer.class);
        click(player, R.id.music_play_effect);
        LibraryScreens.next(player, JYEffectActivity.class);

        // The pager's pages, from its indicator; the visualizer's asks for the record permission.
        ViewGroup indicator = player.findViewById(R.id.play_indicator);
        Class<?>[] pages = {AlbumPlayFragment.class, EqualizerPlayFragment.class, LyricFragment.class, VisualizerFragment.class};
        for (int i = 3; i >= 0; i--) {
            indicator.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, ((ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem());
            assertNotNull(pages[i].getSimpleName(), ((Fragment) LibraryScreens.find(player, pages[i])).getView());
        }
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void modeButtonCyclesThroughTheFivePlayModesAndToastsEach() throws Exception {
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        AudioController audio = AudioController.getInstance();
        assertEquals(1, PlayModeHelper.getModeIndex(audio.getQueueConfig()));       // the list, once
        int[] toasts = {R.string.play_mode_list_cycle, R.string.play_mode_list_rand,
                R.string.play_mode_music_end_cur_tip, R.string.play_mode_one_cycle, R.string.play_mode_list};
        for (int i = 0; i < 5; i++) {
            click(player, R.id.control_mode);
            assertEquals(player.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals((i + 2) % 5, PlayModeHelper.getModeIndex(audio.getQueueConfig()));
            assertEquals((i + 2) % 5, PlaybackSettings.getInstance().getPlayMode());
        }
        click(player, R.id.control_mode);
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
        assertEquals(12, pitchBar.getProgress());

        PlayerScreen.touch(speedBar, 1f);                         // the fastest: twice
        assertEquals("Speed: 2.00 x", speed.getText().toString());
        assertEquals(2f, audio.getVolumeRatio(0), 0.001f);
        assertTrue(player.findViewById(R.id.music_play_tempo).isSelected());
        PlayerScreen.touch(speedBar, 0f);                         // the slowest: half
        assertEquals("Speed: 0.50 x", speed.getText().toString());
        assertEquals(0.5f, audio.getVolumeRatio(0), 0.001f);
        PlayerScreen.touch(pitchBar, 1f);                         // an octave up
        assertEquals("Pitch: 2.00", pitch.getText().toString());
        assertEquals(2f, audio.getVolumeLevel(0), 0.001f);
        PlayerScreen.touch(pitchBar, 0f);                         // an octave down
        assertEquals("Pitch: 0.50", pitch.getText().toString());
        assertEquals(0.5f, audio.getVolumeLevel(0), 0.001f);

        dialog.findViewById(R.id.popup_refresh_speed).performClick();
        assertEquals(1f, audio.getVolumeRatio(0), 0.001f);
        assertEquals(speedBar.getMax() / 2, speedBar.getProgress());
        dialog.findViewById(R.id.popup_refresh_pitch).performClick();
        assertEquals(1f, audio.getVolumeLevel(0), 0.001f);
        assertEquals(12, pitchBar.getProgress());
        assertFalse(player.findViewById(R.id.music_play_tempo).isSelected());
        assertEquals(1f, PlaybackSettings.getInstance().getSpeed(), 0.001f);
        assertEquals(1f, PlaybackSettings.getInstance().getPitch(), 0.001f);
    }
}
