/*
 * Drives play-as-audio from start to finish under Robolectric. A video row's menu starts
 * background playback, and the launcher's mini controller then shows the clip, seeks, pauses and
 * opens the queue. Tapping the controller's info area reopens the video player. The player's back
 * button, or a home-key broadcast when background play is set, hands playback back to the
 * controller. Every step reads the one AudioController singleton and depends on the position,
 * pause state and play state left by the step before, so the order matters.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.player.PlayState;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import app.video.dialog.QueueListDialog;
import free.mediaplayer.hd.video.player.R;

/**
 * Runs under Robolectric with TestMedia.HeldAudioTrack installed as a shadow, so audio playback
 * goes through the test's own track class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class VideoToAudioFragmentTest {

    /**
     * Stops playback through TestMedia after the test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /**
     * Scans only the activity's own fragment manager and returns the first fragment that is an
     * instance of type, or null when there is none. Dialog fragments added there are found the
     * same way.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** The text as read (BrokenWordTextView puts zero-width spaces between the letters). */
    private static String text(View root, int id) {
        // Fails with a ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString().replace("\u200B", "");
    }

    @Test
    public void playAsAudioShowsTheMiniControllerAndGoesBackToTheVideo() throws Exception {
        TestMedia.holdAudio(true);
        MainActivity launcher = TestMedia.launcherWithVideos("clip1", "clip2");
        // Opens the row's overflow menu. Idling the main looper lets the menu dialog fragment be
        // added, so shown can find it.
        TestMedia.row(launcher, "clip1").findViewById(R.id.image_more).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) shown(launcher, app.video.dialog.VideoEntityMenuDialog.class))
                .getDialog().findViewById(R.id.menu_play_as_audio).performClick();
        AudioController audio = AudioController.getInstance();
        View container = launcher.findViewById(R.id.video_controller_container);
        ProgressBar progress = container.findViewById(R.id.video_to_audio_progress);
        // The controller's progress bar gets its maximum only once the clip is prepared. Waiting
        // for that value is how the test knows playback has started.
        TestMedia.waitFor("prepared", () -> progress.getMax() == 20000);
        assertEquals(PlayState.VIDEO_IN_BACKGROUND, audio.getPlayState().getState());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("clip1", text(container, R.id.video_to_audio_title));
        assertEquals("Movies", text(container, R.id.video_to_audio_folder_name));
        View playPause = container.findViewById(R.id.video_to_audio_play_pause);
        assertTrue(audio.isPlaying() && playPause.isSelected());

        // The 5000 ms position has to reach the progress bar here, and it is checked again after
        // the player reopens, to show playback was not restarted.
        audio.seekTo(5000, false);
        TestMedia.waitFor("progress", () -> progress.getProgress() == 5000);
        playPause.performClick();
        TestMedia.waitFor("paused", () -> !playPause.isSelected());
        assertFalse(audio.isPlaying());

        Thread.sleep(1000);                                // past the double-click guard (real time)
        // Opening the queue from the mini controller shows a QueueListDialog fragment on the
        // launcher.
        container.findViewById(R.id.main_list).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(launcher, QueueListDialog.class) != null);

        // Back to the video: the player opens without starting anew, and its back returns here.
        container.findViewById(R.id.video_to_audio_info_layout).performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so the later reopen
        // reads only the intent started after this one.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The play state switches to VIDEO as soon as the info area is tapped, before the player
        // activity is even built.
        assertEquals(PlayState.VIDEO, audio.getPlayState().getState());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("clip1", audio.getCurrentItem().getTitle());
        // A position of 5000 rather than 0 shows the player took over the paused background item
        // instead of starting it again.
        assertEquals(5000, audio.getPlayPosition());
        View back = player.getOverlayView().findViewById(R.id.video_overlay_back);
        back.performClick();                               // the first tap shows the controls
        back.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        assertEquals(PlayState.VIDEO_IN_BACKGROUND, audio.getPlayState().getState());
        assertEquals(View.VISIBLE, container.getVisibility());

        // With "play in background" set, the home key closes the video and it goes on here.
        VideoSettings.getInstance().setBackgroundPlay(2);
        // The finally block resets background play to 0 even if an assertion in the block fails.
        try {
            container.findViewById(R.id.video_to_audio_info_layout).performClick();
            player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            // A system-dialogs-closed broadcast with the reason "homekey" is how a home key press
            // arrives, so sending it stands in for pressing home.
            player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            ShadowLooper.idleMainLooper();
            assertTrue(player.isFinishing());
            assertEquals(PlayState.VIDEO_IN_BACKGROUND, audio.getPlayState().getState());
            assertEquals(View.VISIBLE, container.getVisibility());
        } finally {
            VideoSettings.getInstance().setBackgroundPlay(0);
        }
    }
}
