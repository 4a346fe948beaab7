/*
 * Robolectric test of the launcher's mini controller. After a song is tapped, it shows the title
 * and artist and follows the length and position reported by `AudioController`. Its play/pause,
 * next and queue buttons then act on playback. `HeldAudioTrack` is shadowed for the whole class,
 * and `tearDown` stops playback after each test so the next one starts with nothing playing.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.video.dialog.QueueListDialog;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class MediaControlFragmentTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    private static String text(MainActivity launcher, int id) {
        // Reads the text of a `TextView` found by id in the launcher.
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedSongShowsInTheMiniControllerWhoseButtonsAct() throws Exception {
        MainActivity launcher = PlayerScreen.launcherWithSongs("alpha", "beta");
        AudioController audio = AudioController.getInstance();
        assertTrue(launcher.findViewById(R.id.play_controller_container).isShown());
        assertEquals("alpha", text(launcher, R.id.h6_media_control_title));
        assertEquals("<unknown>", text(launcher, R.id.h6_media_control_artist));
        View playPause = launcher.findViewById(R.id.h6_media_control_play_pause);
        // A selected play/pause button means the song is playing. After the click it is cleared
        // and `isPlaying` turns false.
        assertTrue(playPause.isSelected());

        ProgressBar progress = launcher.findViewById(R.id.h6_media_control_progress);
        TestMedia.waitFor("the length", () -> progress.getMax() == 30000);    // learnt from the player
        audio.seekTo(4000, false);
        // Both the bar's maximum and its progress are in milliseconds: seeking to 4000 moves the
        // progress to 4000 out of 30000. The polling is needed because the bar updates some time
        // after the seek.
        TestMedia.waitFor("progress", () -> progress.getProgress() == 4000);

        playPause.performClick();
        TestMedia.waitFor("pause", () -> !playPause.isSelected());
        assertFalse(audio.isPlaying());
        launcher.findViewById(R.id.h6_media_control_next).performClick();
        // The title update for the next song is posted to the main looper, so it has to be run
        // before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("beta", text(launcher, R.id.h6_media_control_title));

        launcher.findViewById(R.id.h6_media_control_queue).performClick();
        assertNotNull(PlayerScreen.shown(launcher, QueueListDialog.class));
        PlayerScreen.music(launcher);                              // the item opens the player
    }
}
