/*
 * Robolectric test of the video player's A-B repeat bar. Points are set by seeking and then
 * tapping the A and B labels. It checks that a B at or before A is refused, the range stored in
 * AudioController, seek-bar handling inside and outside the range, looping back from past B, and
 * ending the repeat from the menu. The seek helper waits for the exact position, which the held
 * audio track keeps from drifting.
 */
package com.prisario.mediaplayer.model.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class VideoABViewTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    /**
     * The seek is waited for because it completes asynchronously; the exact match relies on the
     * held audio not moving.
     */
    private static void seek(AudioController audio, int position) {
        audio.seekTo(position, false);
        TestMedia.waitFor("seek", () -> audio.getPlayPosition() == position);
    }

    @Test
    public void pointBMustFollowPointAAndTheRangeRepeats() throws Exception {
        VideoPlayActivity player = PlayerScreen.open("ab");
        AudioController audio = AudioController.getInstance();
        PlayerScreen.clickMenuItem(player, player.getString(R.string.player_ab_repeat));
        View bar = player.findViewById(R.id.video_ab_view);
        assertEquals(View.VISIBLE, bar.getVisibility());

        seek(audio, 8000);
        PlayerScreen.clickText(bar, "A");
        // B at or before A is refused.
        seek(audio, 3000);
        // B at 3000 with A at 8000 gives the ab_repeat_too_short toast, and isBuffering stays
        // false.
        PlayerScreen.clickText(bar, "B");
        assertEquals(player.getString(R.string.ab_repeat_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(audio.isBuffering());
        seek(audio, 12000);
        PlayerScreen.clickText(bar, "B");
        // A valid B makes isBuffering true and stores 8000..12000 as the range, and playback goes
        // back to A.
        assertTrue(audio.isBuffering());
        assertEquals(8000, audio.getRangeStart());
        assertEquals(12000, audio.getRangeEnd());
        TestMedia.waitFor("back at A", () -> audio.getPlayPosition() == 8000);

        // The seek bar goes where it is let go inside the range, and to A outside it.
        SeekBar2 seekBar = player.findViewById(R.id.video_overlay_seek);
        // Half the bar lands within 1000 ms of 10000, inside 8000..12000, and is kept; 0.9 of the
        // bar lands outside the range and goes to A.
        PlayerScreen.touch(seekBar, 0.5f);
        TestMedia.waitFor("inside", () -> Math.abs(audio.getPlayPosition() - 10000) < 1000);
        PlayerScreen.touch(seekBar, 0.9f);
        TestMedia.waitFor("A again", () -> audio.getPlayPosition() == 8000);
        assertTrue(audio.isPlaying());

        // Playing past B (the held audio stands still, so a seek puts it there), the next
        // progress tick takes the video back to A.
        audio.seekTo(13000, false);
        TestMedia.waitFor("looped to A", () -> audio.getPlayPosition() == 8000);
        assertTrue(audio.isPlaying());

        // The panel's button ends the repeat.
        PlayerScreen.clickMenuItem(player, player.getString(R.string.player_ab_repeat));
        // Choosing the menu item a second time leaves isBuffering false and hides the bar.
        assertFalse(audio.isBuffering());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
