/*
 * Tests the checks done by the network-stream dialog and the rename dialogs. submit types into the
 * dialog on screen, taps OK and returns the toast that was shown, so each refused input can be
 * checked by its message. The stream test checks bad URLs, the offline case and a good URL that
 * starts the player with one stream item. The rename test covers dotted names, blocked characters,
 * blank, taken and unchanged names for videos, and blank or taken names for folders.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

public class VideoDialogsTest extends LibraryScreens {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = launch();
    }

    /** Types into the edit field of the dialog on screen and taps OK; the toast it gave, if any. */
    private static String submit(int editId, String text) {
        // Clearing the toasts first means a toast from an earlier submit is never returned. The
        // result is null if this submit shows none.
        ShadowToast.reset();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(editId)).setText(text);
        ok();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void streamUrlStartsThePlayerAndABadOneToasts() {
        activity.findViewById(R.id.main_title_image_more).performClick();
        clickMenu(activity.getString(R.string.video_left_menu_net_stream));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String tip = activity.getString(R.string.dialog_network_input_tips);
        assertEquals(tip, submit(R.id.et_video_stream, "not a url"));
        assertEquals(tip, submit(R.id.et_video_stream, "http://"));
        // A valid address while the device is offline.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the offline case below can be undone before the valid URL
        // is tried again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String url = "file://" + file("Movies/alpha.mp4").getPath();
        assertEquals(tip, submit(R.id.et_video_stream, url));
        assertTrue(dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        submit(R.id.et_video_stream, url);
        // peek leaves the intent in the queue, so next can still take it and check that it is for
        // VideoPlayActivity.
        scan.TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        next(activity, VideoPlayActivity.class);
        assertFalse(dialog.isShowing());
        MediaItem stream = AudioController.getInstance().getCurrentItem();
        assertEquals(url, stream.getPath());
        // The stream item's title is the file name without ".mp4", taken from the URL, and it is
        // the only item in the play list.
        assertEquals("alpha", stream.getTitle());
        assertEquals(1, AudioController.getInstance().getPlayList(false).size());
    }

    @Test
    public void renameRefusesEmptyTakenAndUnchangedNames() throws Exception {
        View list = videoPages(activity).getCurrentFragment().getView();
        // A stored name holding dots is offered whole; pasted text holding a slash is refused.
        scan.TestMedia.wav("Movies/al.pha.mp4", 3);
        scan.TestMedia.scan();
        scan.TestMedia.waitFor(() -> scan.TestMedia.shownText(layout(list)).contains("al.pha\n"));
        row(list, "al.pha").findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(activity, VideoEntityMenuDialog.class, R.id.menu_rename_video);
        EditText dotted = ShadowDialog.getLatestDialog().findViewById(R.id.video_rename_edit);
        // Only the final extension is stripped, so the edit field offers the whole stored name
        // "al.pha".
        assertEquals("al.pha", dotted.getText().toString());
        // The appended text holds a slash, and the whole append is refused, not only the slash.
        dotted.getText().append("a/b");
        assertEquals("al.pha", dotted.getText().toString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-2).performClick();
        pause();
        row(list, "alpha").findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(activity, VideoEntityMenuDialog.class, R.id.menu_rename_video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A blank name gets input_error, and "beta clip" is taken by another video, so it gets
        // name_exist.
        assertEquals(activity.getString(R.string.input_error), submit(R.id.video_rename_edit, "  "));
        assertEquals(activity.getString(R.string.name_exist), submit(R.id.video_rename_edit, "beta clip"));
        assertTrue(dialog.isShowing());
        // A typed character that a file name cannot hold is dropped.
        EditText edit = dialog.findViewById(R.id.video_rename_edit);
        edit.setText("");
        // Inserting "/" on its own leaves the field empty, because the character is dropped as it
        // is typed.
        edit.getText().insert(0, "/");
        assertEquals("", edit.getText().toString());
        // Submitting the video's current name reports success and closes the dialog, and both
        // files are left where they were.
        assertEquals(activity.getString(R.string.rename_success), submit(R.id.video_rename_edit, "alpha"));
        assertFalse(dialog.isShowing());
        assertTrue(file("Movies/alpha.mp4").exists() && file("Movies/beta clip.mp4").exists());

        // Folders: an empty name and the name of a folder beside it are refused too.
        View folders = app.video.VideoFolderFragmentTest.folderPage(activity);
        pause();
        row(folders, "Camera").findViewById(R.id.video_folder_item_more).performClick();
        pause();
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_rename);
        // For folders, an empty name gets video_folder_name_null and the name of the sibling
        // Movies folder gets name_exist. The dialog stays open and gamma.mp4 is still in Camera.
        assertEquals(activity.getString(R.string.video_folder_name_null), submit(R.id.create_folder_et, ""));
        assertEquals(activity.getString(R.string.name_exist), submit(R.id.create_folder_et, "Movies"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(file("Camera/gamma.mp4").exists());
    }
}
