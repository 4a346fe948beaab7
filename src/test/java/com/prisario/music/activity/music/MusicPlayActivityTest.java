package com.prisario.music.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.player.page.AlbumPlayFragment;
import app.player.page.EqualizerPlayFragment;
import app.player.page.LyricFragment;
import app.player.page.PlayerScreen;
import app.player.page.VisualizerFragment;
import app.player2.AudioController;
import app.player2.TestMedia;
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
        assertEquals("00:10", text(player, R.id.music_play_total_time));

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
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - 5000) < 1000);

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
}
