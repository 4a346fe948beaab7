/*
 * Robolectric test of the video player screen, started with the intent the launcher sends when a
 * clip is tapped. TestMedia's audio-track shadow plus holdAudio keep playback on the current clip
 * until released, so one long scenario can check the help pages, play and pause, seeking, next and
 * previous with a kept position, lock, rotation, scale, mute, speed, capture, play-list-once mode
 * and leaving the screen. AudioController is a singleton read throughout, and tearDown stops
 * playback so that state does not reach the next test.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.model.video.VideoOverlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.library.MediaLibrary;
import app.player.PlayMode;
import app.player.PlayState;
import app.player.page.VideoHelpFirstFragment;
import app.player.page.VideoHelpSecondFragment;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.VideoSettings;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class VideoPlayActivityTest {

    @After
    public void tearDown() {
        // Stops playback after each test, because AudioController outlives the test in this JVM.
        TestMedia.stopPlayback();
    }

    /** Taps clip1 in the launcher's video tab; the player screen it starts. */
    public static Intent tapVideoInLauncher() throws Exception {
        // The launcher's intent is captured rather than followed, so that callers can build the
        // player from it themselves.
        MainActivity launcher = TestMedia.launcherWithVideos("clip1", "clip2");
        TestMedia.row(launcher, "clip1").performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the main-thread work a click posts before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapVideoInLauncherPlaysItInThePlayer() throws Exception {
        // Holds playback on clip1 during the checks; releasing the hold later lets the list play
        // to its end.
        TestMedia.holdAudio(true);
        // VideoSettings outlives a test in this JVM: an earlier test may have opened the player.
        boolean firstRun = VideoSettings.getInstance().isFirstTimeVideo();
        Intent intent = tapVideoInLauncher();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        AudioController audio = AudioController.getInstance();
        VideoOverlayView overlay = player.getOverlayView();
        SeekBar2 seekBar = overlay.getSeekBar();
        // The seek bar's max reaches 20000 once the clip is prepared, which the seek below treats
        // as 20 s in milliseconds.
        TestMedia.waitFor("prepared", () -> seekBar.getMax() == 20000);
        assertTrue(audio.isPlaying());
        assertEquals("clip1", audio.getCurrentItem().getTitle());
        // Both launcher clips are queued, with clip1 playing.
        assertEquals(2, audio.getQueueCount());

        // The two help pages, shown on the first run only.
        assertEquals(firstRun, player.getControllerFragment() instanceof VideoHelpFirstFragment);
        assertFalse(VideoSettings.getInstance().isFirstTimeVideo());
        if (!firstRun) {
            player.showDefaultPanel();
            ShadowLooper.idleMainLooper();
        }
        click(player.getWindow().getDecorView(), R.id.next);
        assertTrue(player.getControllerFragment() instanceof VideoHelpSecondFragment);
        click(player.getWindow().getDecorView(), R.id.finish);
        assertNull(player.getControllerFragment());

        View play = overlay.findViewById(R.id.video_overlay_play);
        // The play button is selected while playing and cleared by the pause tap.
        assertTrue(play.isSelected());
        assertTrue(overlay.isControlsVisible());           // shown when the video is prepared
        assertEquals("clip1", ((TextView) overlay.findViewById(R.id.video_overlay_title)).getText().toString());
        click(overlay, R.id.video_overlay_play);
        assertFalse(audio.isPlaying());
        assertFalse(play.isSelected());

        // A drag on the seek bar to its middle seeks there.
        seekBar.draw(new Canvas(Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = seekBar.getWidth() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - 10000) < 1000);
        // Kept so the return to clip1 can be checked against this exact position.
        int seekPosition = audio.getPlayPosition();

        // Next and previous; back on clip1 it resumes where it was left.
        click(overlay, R.id.video_overlay_next);
        assertEquals("clip2", audio.getCurrentItem().getTitle());
        assertTrue(audio.isPlaying());
        Thread.sleep(1000);                                // past the double-click guard (real time)
        click(overlay, R.id.video_overlay_previous);
        assertEquals("clip1", audio.getCurrentItem().getTitle());
        // Going back to clip1 resumes at the position set by the drag, not at the start.
        TestMedia.waitFor("resumed", () -> audio.getPlayPosition() == seekPosition);

        click(overlay, R.id.video_overlay_unlocked);
        assertTrue(overlay.isLocked());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.video_overlay_locked).getVisibility());
        click(overlay, R.id.video_overlay_locked);
        assertFalse(overlay.isLocked());
        click(overlay, R.id.video_overlay_rotate);
        // Rotate requests sensor landscape; the scale tap sets aspect mode 1.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        click(overlay, R.id.video_overlay_scale);
        assertEquals(1, player.getAspectMode());
        click(overlay, R.id.video_overlay_volume);
        assertTrue(audio.isMuted());
        click(overlay, R.id.video_overlay_speed);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Capture must fail with a toast, as the comment below gives the reason.
        click(overlay, R.id.video_overlay_capture);
        // Robolectric's TextureView gets no surface, so there is no frame to save.
        assertEquals(player.getString(R.string.video_capture_failed), ShadowToast.getTextOfLatestToast());

        // Played to the end in "play the list once": clip2 follows, and the player stops after it.
        audio.setQueueConfig(PlayMode.of(1, 2));
        // Releasing the hold lets clip1 and then clip2 play out. Playback then stops with clip2
        // still current.
        TestMedia.holdAudio(false);
        TestMedia.waitFor("list played", () -> !audio.isPlaying() && "clip2".equals(audio.getCurrentItem().getTitle()));

        // With one video left, next and previous have nowhere to go.
        audio.removeAt(0);
        Thread.sleep(1000);
        click(overlay, R.id.video_overlay_next);
        assertEquals(player.getString(R.string.player_next_no_more_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("clip2", audio.getCurrentItem().getTitle());

        // Back finishes the player and stops playback, and both clips played are recorded in the
        // history set.
        click(overlay, R.id.video_overlay_back);
        assertTrue(player.isFinishing());
        assertEquals(PlayState.STOPPED, audio.getPlayState().getState());
        assertEquals(2, MediaLibrary.queryItems(1, new MediaSet(-2), false).size());   // play history
    }
}
