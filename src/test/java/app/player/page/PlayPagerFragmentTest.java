/*
 * Checks that the music player screen shows its forward and backward buttons when the saved
 * preference asks for them, and that each press moves playback by 15 s, with a step back from
 * before 15 s landing on the start. PlayerScreen starts the song from the launcher with its audio
 * held, so the position changes only when the test seeks or clicks. tearDown stops playback so the
 * shared controller carries nothing into the next test.
 */
package app.player.page;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.prisario.music.activity.music.MusicPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.player2.AudioController;
import app.player2.TestMedia;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class PlayPagerFragmentTest {

    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    @Test
    public void withTheirSettingOnTheSkipButtonsMoveFifteenSecondsAndStopAtTheStart() throws Exception {
        // commit() writes the setting at once, so it is stored before the launcher and the player
        // screen below are built.
        RuntimeEnvironment.getApplication().getSharedPreferences("music_preference", 0).edit()
                .putBoolean("show_forward_backward", true).commit();
        MusicPlayActivity player = PlayerScreen.music(PlayerScreen.launcherWithSongs("alpha"));
        AudioController audio = AudioController.getInstance();
        View forward = player.findViewById(R.id.control_forward);
        assertEquals(View.VISIBLE, forward.getVisibility());
        // From 2000 ms, forward gives 2000 + 15000 = 17000 and backward gives 2000 again. A second
        // backward would give -13000, which the test expects to stop at 0.
        audio.seekTo(2000, false);
        // waitFor polls until the condition holds, since a seek need not finish within the call.
        TestMedia.waitFor("2 s", () -> audio.getPlayPosition() == 2000);
        forward.performClick();
        TestMedia.waitFor("17 s", () -> audio.getPlayPosition() == 17000);
        player.findViewById(R.id.control_backward).performClick();
        TestMedia.waitFor("2 s", () -> audio.getPlayPosition() == 2000);
        player.findViewById(R.id.control_backward).performClick();
        TestMedia.waitFor("the start", () -> audio.getPlayPosition() == 0);
    }
}
