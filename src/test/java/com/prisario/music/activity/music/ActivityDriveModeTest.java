/*
 * Exercises drive mode, which open reaches from the Audio tab's more menu. open picks the
 * drive-mode entry, builds the started ActivityDriveMode and closes its safety reminder with ok.
 * The first test goes through next, previous, play/pause, favourite, play mode, the queue screen
 * and close, with two queued songs. The second starts with an empty queue and checks that play
 * queues the library's tracks and starts at alpha. tearDown stops playback after each test.
 */
package com.prisario.music.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.home.LocalAudioFragment;
import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class ActivityDriveModeTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /**
     * Runs the main looper after the click, so updates the click posted are visible to the next
     * assertion.
     */
    private static void click(ActivityDriveMode drive, int id) {
        drive.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String title(ActivityDriveMode drive) {
        return ((TextView) drive.findViewById(R.id.drive_mode_title)).getText().toString();
    }

    /** Opens drive mode from the Audio tab's menu and closes its safety reminder. */
    private static ActivityDriveMode open(MainActivity launcher) {
        LibraryScreens.find(launcher, LocalAudioFragment.class).getView().findViewById(R.id.main_title_image_more).performClick();
        LibraryScreens.clickMenu(launcher.getString(R.string.drive_mode));
        // The drive screen is built from the intent the menu started, since Robolectric does not
        // launch it.
        ActivityDriveMode drive = LibraryScreens.open(ActivityDriveMode.class, LibraryScreens.next(launcher, ActivityDriveMode.class));
        // Dismisses the safety reminder that appears when drive mode opens, before any control is
        // used.
        LibraryScreens.ok();
        return drive;
    }

    @Test
    public void driveModeFromTheAudioMenuControlsPlaybackAndOpensTheQueue() throws Exception {
        MainActivity launcher = PlayerScreen.launcherWithSongs("alpha", "beta");
        AudioController audio = AudioController.getInstance();
        ActivityDriveMode drive = open(launcher);
        assertEquals("alpha", title(drive));
        // Selected means playing.
        assertTrue(drive.findViewById(R.id.drive_mode_play_pause).isSelected());

        click(drive, R.id.drive_mode_next);
        assertEquals("beta", title(drive));
        click(drive, R.id.drive_mode_previous);
        assertEquals("alpha", title(drive));
        click(drive, R.id.drive_mode_play_pause);
        // Pausing completes after the click, so the test polls the button state.
        TestMedia.waitFor("pause", () -> !drive.findViewById(R.id.drive_mode_play_pause).isSelected());
        assertFalse(audio.isPlaying());
        click(drive, R.id.drive_mode_favorite);
        assertTrue(drive.findViewById(R.id.drive_mode_favorite).isSelected());
        assertTrue(audio.getCurrentItem().isFavorite());
        click(drive, R.id.drive_mode);
        // The play mode starts at the list mode, so the first press moves to list cycle and toasts
        // its name.
        assertEquals(drive.getString(R.string.play_mode_list_cycle), ShadowToast.getTextOfLatestToast());

        // The queue entry opens the queue screen, whose rows play.
        click(drive, R.id.drive_mode_queue);
        // The queue is a separate activity, built from the intent the queue button started.
        ActivityPlayQueue queue = LibraryScreens.open(ActivityPlayQueue.class, LibraryScreens.next(drive, ActivityPlayQueue.class));
        RecyclerView rows = queue.findViewById(R.id.current_list_listview);
        LibraryScreens.row(rows, "beta").performClick();
        TestMedia.waitFor("beta", () -> "beta".equals(audio.getCurrentItem().getTitle()));
        // The drive screen, still open behind the queue, updates its title to the song picked
        // there.
        assertEquals("beta", title(drive));

        click(drive, R.id.drive_mode_close);
        assertTrue(drive.isFinishing());
    }

    @Test
    public void playWithNothingQueuedStartsTheTracksFromTheFirst() throws Exception {
        // beta is written before alpha, so alpha playing first cannot come from the order the
        // files were created.
        TestMedia.wav("Music/beta.wav", 10000);
        TestMedia.wav("Music/alpha.wav", 10000);
        MainActivity launcher = TestMedia.launcherWithVideos();
        TestMedia.holdAudio(true);
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        LibraryScreens.settle();
        ActivityDriveMode drive = open(launcher);
        // Nothing is queued before play is pressed.
        assertEquals(0, AudioController.getInstance().getQueueCount());
        click(drive, R.id.drive_mode_play_pause);
        TestMedia.waitFor("alpha", () -> "alpha".equals(title(drive)));
        assertTrue(AudioController.getInstance().isPlaying());
        // Play with an empty queue queues both tracks.
        assertEquals(2, AudioController.getInstance().getQueueCount());
    }
}
