/*
 * Robolectric test that drives the player's bookmark panel from end to end. It opens a video
 * through PlayerScreen and adds bookmarks at seek-bar positions, both while playing and while
 * paused. It then taps, renames and deletes rows, and checks each result both in the RecyclerView
 * and in MediaLibrary's stored bookmarks for the current item's path. tearDown stops playback
 * after each test so the AudioController instance carries no playing item into the next test.
 */
package app.video.ui;

import static app.player.page.PlayerScreen.findRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.bookmark.Bookmark;
import app.library.MediaLibrary;
import app.player.page.PlayerScreen;
import app.player2.AudioController;
import app.player2.TestMedia;
import app.settings.FormatUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Installs TestMedia's HeldAudioTrack shadow for every test in the class, so playback runs under
 * Robolectric on the test audio track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.HeldAudioTrack.class)
public class BookmarkFragmentTest {

    @After
    public void tearDown() {
        // Runs after each test, whether it passes or fails, so playback started by
        // PlayerScreen.open does not leak into the next test.
        TestMedia.stopPlayback();
    }

    @Test
    public void addJumpRenameAndDeleteBookmarks() throws Exception {
        VideoPlayActivity player = PlayerScreen.open("marks");
        AudioController audio = AudioController.getInstance();
        // Every MediaLibrary.queryBookmarks call below is keyed by this path, so it is read once
        // from the item the player opened.
        String path = audio.getCurrentItem().getPath();
        PlayerScreen.clickMenuItem(player, player.getString(R.string.play_bookmark));
        View panel = player.findViewById(R.id.bmk_root);
        assertNotNull(panel);

        // While playing, a second bookmark within a second of the last one is refused; paused,
        // any position is taken. The list shows the bookmarks by position.
        SeekBar2 seekBar = panel.findViewById(R.id.bmk_seek);
        // The progress that results from touching at half the bar is recorded as the later
        // position, rather than computed from the duration.
        PlayerScreen.touch(seekBar, 0.5f);
        int late = seekBar.getProgress();
        View add = panel.findViewById(R.id.ll_add);
        // Two adds in a row at the same playing position: the second falls within a second of the
        // first, so only one bookmark is stored.
        add.performClick();
        add.performClick();
        assertEquals(1, MediaLibrary.queryBookmarks(path).size());
        // The play button pauses playback, so the next add at the very same position is accepted
        // and gives two bookmarks at the later position.
        panel.findViewById(R.id.bmk_play).performClick();
        assertFalse(audio.isPlaying());
        add.performClick();
        PlayerScreen.touch(seekBar, 0.25f);
        int early = seekBar.getProgress();
        add.performClick();
        RecyclerView list = panel.findViewById(R.id.recyclerview);
        // Rows appear asynchronously, so the test waits for three laid-out children before reading
        // them.
        TestMedia.waitFor("three rows", () -> list.getChildCount() == 3);
        List<Bookmark> stored = MediaLibrary.queryBookmarks(path);
        assertEquals(3, stored.size());
        // Stored order is by position: early (a quarter of the bar) comes first even though it was
        // added last, and one of the two later ones comes last.
        assertEquals(early, stored.get(0).getPosition());
        assertEquals(late, stored.get(2).getPosition());
        // A bookmark with no title shows the bookmark_title string filled with its position
        // formatted by FormatUtil.formatDuration.
        assertEquals(player.getString(R.string.bookmark_title, FormatUtil.formatDuration(early)),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_book_name)).getText().toString());

        // A tap on a row seeks there.
        list.getChildAt(1).performClick();
        // Row 1 is one of the two bookmarks at the later position; a position within 100 ms of it
        // counts as the seek.
        TestMedia.waitFor("seek", () -> Math.abs(audio.getPlayPosition() - late) < 100);

        // Rename through the row's menu.
        list.getChildAt(0).findViewById(R.id.image_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PlayerScreen.clickText(popup.getContentView(), player.getString(R.string.rename));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.video_rename_edit)).setText("  Opening  ");
        // The name was typed with spaces around it; the shown and stored title is the trimmed
        // "Opening".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor("renamed row", () -> findRow(list, "Opening") != null);
        // Renaming keeps the row in place: index 0 is still the early bookmark.
        assertEquals("Opening", MediaLibrary.queryBookmarks(path).get(0).getTitle());

        // Delete through the row's menu: gone from the database and the list.
        list.getChildAt(1).findViewById(R.id.image_more).performClick();
        // The latest popup is fetched again so the click goes to row 1's menu and not to the one
        // already used.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PlayerScreen.clickText(popup.getContentView(), player.getString(R.string.video_delete));
        TestMedia.waitFor("two rows", () -> list.getChildCount() == 2);
        stored = MediaLibrary.queryBookmarks(path);
        assertEquals(2, stored.size());
        // Deleting row 1, a bookmark at the later position, leaves the renamed early bookmark
        // first.
        assertEquals("Opening", stored.get(0).getTitle());

        // Back closes the panel.
        player.onBackPressed();
        // Null means the panel's root view has left the activity's hierarchy.
        assertNull(player.findViewById(R.id.bmk_root));
    }
}
