/*
 * Robolectric test of the video player's sleep timer panel, opened from the player's menu. It
 * picks the minute, end-of-video and custom-clock options and checks EventBusHelper's minute
 * count, AudioController's sleep flag for argument 1, the tv_timing overlay, and what playback
 * does when a timer runs out. Options are found by their text. A row counts as checked when its
 * sleep_timer_txt view is selected. tearDown cancels the timer before stopping playback, so
 * neither a pending countdown nor the playing item carries into the next test.
 */
package app.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.EventBusHelper;
import app.player2.TestMedia;
import app.settings.FormatUtil;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class SleepTimerFragmentTest {

    @After
    public void tearDown() {
        EventBusHelper.getInstance().cancel();
        TestMedia.stopPlayback();
    }

    /** The panel from the player's menu; returns its list of options. */
    private static View openPanel(VideoPlayActivity player) {
        // Idling the main looper runs the pending main-thread tasks from the click before
        // sleep_recycler is looked up.
        PlayerScreen.openMenu(player).getView().findViewById(R.id.play_setting_sleep_timer).performClick();
        ShadowLooper.idleMainLooper();
        return player.findViewById(R.id.sleep_recycler);
    }

    private static boolean isChecked(View options, String text) {
        // findRow gives the row that holds the text; if there is no such row this call throws and
        // the test fails.
        return PlayerScreen.findRow(options, text).findViewById(R.id.sleep_timer_txt).isSelected();
    }

    @Test
    public void minutesEndOfVideoAndCustomTime() throws Exception {
        VideoPlayActivity player = PlayerScreen.open("sleepy");
        AudioController audio = AudioController.getInstance();
        TextView timing = player.findViewById(R.id.tv_timing);

        // 10 minutes: the overlay counts down; Off stops the count.
        View options = openPanel(player);
        // On a fresh panel, Off is the checked option.
        assertTrue(isChecked(options, player.getString(R.string.video_sleep_off)));
        PlayerScreen.clickText(options, player.getString(R.string.minutes_10));
        assertEquals(10, EventBusHelper.getInstance().getSleepMinutes());
        assertTrue(isChecked(options, player.getString(R.string.minutes_10)));
        // After two simulated seconds the ten-minute countdown reads 09:58, that is 10:00 less 2
        // s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(timing.isShown());
        assertEquals("09:58", timing.getText().toString());
        PlayerScreen.clickText(options, player.getString(R.string.video_sleep_off));
        assertEquals(0, EventBusHelper.getInstance().getSleepMinutes());
        assertFalse(timing.isShown());

        // End of video: the overlay shows the time left of the video until it is turned off.
        PlayerScreen.clickText(options, player.getString(R.string.player_play_sleep_the_end));
        // End of video is not a minute count; it turns on the flag that isSleepEnabled reads with
        // argument 1.
        assertTrue(audio.isSleepEnabled(1));
        TestMedia.waitFor("time left", timing::isShown);
        // The overlay shows the item's duration minus the play position, through
        // FormatUtil.formatDuration; for example, 60000 ms at 15000 ms shows the format of 45000
        // ms.
        assertEquals(FormatUtil.formatDuration(audio.getCurrentItem().getDuration() - audio.getPlayPosition()),
                timing.getText().toString());
        PlayerScreen.clickText(options, player.getString(R.string.video_sleep_off));
        assertFalse(audio.isSleepEnabled(1));
        assertFalse(timing.isShown());

        // End of video replaces a minute timer (and the other way round).
        PlayerScreen.clickText(options, player.getString(R.string.player_play_sleep_the_end));
        // Picking 30 minutes clears the end-of-video flag, and picking end of video again sets the
        // minutes back to 0 and shows a toast, so only one kind of timer is on at a time.
        PlayerScreen.clickText(options, player.getString(R.string.minutes_30));
        assertFalse(audio.isSleepEnabled(1));
        assertEquals(30, EventBusHelper.getInstance().getSleepMinutes());
        PlayerScreen.clickText(options, player.getString(R.string.player_play_sleep_the_end));
        assertEquals(0, EventBusHelper.getInstance().getSleepMinutes());
        assertTrue(audio.isSleepEnabled(1));
        assertEquals(player.getString(R.string.player_sleep_the_end_toast_text), ShadowToast.getTextOfLatestToast());
        // Closed and opened again from the menu, whose button is marked while a timer is on.
        player.findViewById(R.id.sleep_back).performClick();
        View sleepButton = PlayerScreen.openMenu(player).getView().findViewById(R.id.play_setting_sleep_timer);
        // While the end-of-video timer is on, the sleep button in the menu is selected, and the
        // reopened panel marks end of video as checked.
        assertTrue(sleepButton.isSelected());
        sleepButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(isChecked(player.findViewById(R.id.sleep_recycler), player.getString(R.string.player_play_sleep_the_end)));
        player.findViewById(R.id.sleep_back).performClick();
        // The video plays to its end: playback stops there instead of going on.
        audio.seekTo(audio.getCurrentItem().getDuration() - 300, true);
        TestMedia.holdAudio(false);
        TestMedia.waitFor("paused at the end", () -> !audio.isPlaying());
        assertFalse(audio.isSleepEnabled(1));
        // At the end the flag is cleared, the position is back at 0, and the same item stays
        // current with the activity still open, rather than playback moving on.
        assertEquals(0, audio.getPlayPosition());
        assertEquals("sleepy", audio.getCurrentItem().getTitle());
        assertFalse(player.isFinishing());

        // Custom: a clock time two minutes on gives a timer of the whole minutes to it (1); when it
        // is up the video pauses.
        TestMedia.holdAudio(true);
        audio.playOrStart();
        TestMedia.waitFor("playing", audio::isPlaying);
        PlayerScreen.clickText(openPanel(player), player.getString(R.string.player_play_sleep_custom));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the hour and minute go into the picker, so the seconds are dropped: at 10:15:30 the
        // target is 10:17, which is 1 min 30 s away, and the whole minutes to it come to 1.
        // Calendar rolls the hour and day over when needed.
        Calendar target = Calendar.getInstance();
        target.add(Calendar.MINUTE, 2);
        TimePicker picker = PlayerScreen.find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(target.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(target.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, EventBusHelper.getInstance().getSleepMinutes());
        assertFalse(dialog.isShowing());
        // 61 simulated seconds pass the one-minute timer, after which the count is back to 0 and
        // the paused player shows its controls.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        TestMedia.waitFor("paused", () -> !audio.isPlaying());
        assertEquals(0, EventBusHelper.getInstance().getSleepMinutes());
        assertTrue(player.getOverlayView().isControlsVisible());
    }
}
