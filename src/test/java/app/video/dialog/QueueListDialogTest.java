/*
 * Exercises the player's queue list dialog against a three-video queue. A row tap jumps to that
 * video, and the remove buttons shrink the queue until it is empty and the dialog closes. The
 * dialog's title ends in "(current/total)", which is used to check the position after each change.
 * The dialog's RecyclerView and the AudioController singleton are read side by side to show that
 * the list and the queue stay in step.
 */
package app.video.dialog;

import static app.player.page.PlayerScreen.findRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class QueueListDialogTest {

    /**
     * Stops playback through TestMedia after the test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestMedia.stopPlayback();
    }

    @Test
    public void queueJumpsAndRemoves() throws Exception {
        VideoPlayActivity player = PlayerScreen.open("q1", "q2", "q3");
        AudioController audio = AudioController.getInstance();
        PlayerScreen.tapOverlay(player, R.id.video_overlay_queue);
        QueueListDialog dialog = PlayerScreen.shown(player, QueueListDialog.class);
        assertNotNull(dialog);
        View root = dialog.getView();
        RecyclerView rows = root.findViewById(R.id.current_list_listview);
        TextView title = root.findViewById(R.id.current_list_title);
        assertEquals(3, rows.getChildCount());
        // The last six characters of the title are " (1/3)": the first of three videos is playing
        // when the queue opens.
        assertEquals(" (1/3)", title.getText().toString().substring(title.getText().length() - 6));

        // A tap on a row plays that video in the player.
        findRow(rows, "q3").performClick();
        TestMedia.waitFor("q3 plays", () -> "q3".equals(audio.getCurrentItem().getTitle()));
        // Jumping to a row starts VideoPlayActivity again with a new intent, rather than only
        // switching items in place.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        TestMedia.waitFor("title", () -> title.getText().toString().endsWith(" (3/3)"));

        // The row's remove button takes the video out of the queue.
        findRow(rows, "q2").findViewById(R.id.current_list_remove).performClick();
        // The adapter updates after the click, so the row count is polled instead of read at once.
        TestMedia.waitFor("two rows", () -> rows.getChildCount() == 2);
        assertEquals(2, audio.getQueueCount());
        assertNull(findRow(rows, "q2"));
        assertEquals("q3", audio.getCurrentItem().getTitle());
        assertEquals(" (2/2)", title.getText().toString().substring(title.getText().length() - 6));

        // Removing the rest empties the queue: playback stops and the list closes.
        findRow(rows, "q3").findViewById(R.id.current_list_remove).performClick();
        findRow(rows, "q1").findViewById(R.id.current_list_remove).performClick();
        TestMedia.waitFor("closed", () -> PlayerScreen.shown(player, QueueListDialog.class) == null);
        assertEquals(0, audio.getQueueCount());
    }
}
