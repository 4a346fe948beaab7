/*
 * Robolectric tests that drive the launcher's folder page over media files prepared through
 * TestMedia, where Camera holds gamma and Movies holds alpha and beta clip. Each test starts
 * MainActivity with launch() and switches to the folder tab with folderPage, which
 * VideoListFragmentTest also reuses. It then taps rows, or folder menu entries reached through
 * more() and clickDialog. Results are read from the intent that next() takes, from the page's
 * shown text, from files on disk, and from MediaLibrary and AudioController.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.ActivityFile;
import com.prisario.music.activity.video.ActivityUsbDevice;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.player.PlayState;
import app.player2.AudioController;
import app.settings.RequestCodes;
import app.settings.VideoSettings;
import app.video.dialog.FolderMenuDialog2;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class VideoFolderFragmentTest extends LibraryScreens {

    /** The launcher's folder page, reached by its tab. */
    public static View folderPage(MainActivity activity) {
        // Tab index 1 is the folder page; settle() runs the pending work of the switch so that
        // getCurrentFragment returns the page just selected.
        TabLayout tabs = videoPages(activity).getView().findViewById(R.id.video_main_tab);
        tabs.getTabAt(1).view.performClick();
        settle();
        return videoPages(activity).getCurrentFragment().getView();
    }

    @Test
    public void foldersOpenTheirVideosTheRecentRowUsbAndDirectory() {
        // The drive is made before launch() so that the page lists it, and the pattern below
        // expects its path as the very first row.
        File usb = usbDrive();
        MainActivity activity = launch();
        View page = folderPage(activity);
        String shown = TestMedia.shownText(layout(page));
        // With (?s) each .* also spans line breaks, so the pattern fixes only the order: drive
        // path, recent row, Camera, Movies, and Directory as the last line, with other text
        // allowed between them.
        assertTrue(shown, shown.matches("(?s)" + usb.getPath() + "\n"
                + activity.getString(R.string.recent_add) + "\n.*Camera\n.*Movies\n.*Directory\n"));

        row(page, "Movies").performClick();
        Intent intent = next(activity, FolderVideoActivity.class);
        assertEquals(-6, ((MediaSet) intent.getParcelableExtra("key_video_set")).getId());
        // The folder screen opened with that intent lists both Movies videos but not gamma, which
        // lives in Camera.
        String movies = TestMedia.shownText(open(FolderVideoActivity.class, intent).findViewById(R.id.main_fragment_container));
        assertTrue(movies, movies.contains("alpha") && movies.contains("beta clip") && !movies.contains("gamma"));

        // The recent row opens the same kind of screen, here listing gamma and not alpha.
        row(page, activity.getString(R.string.recent_add)).performClick();
        String recent = TestMedia.shownText(open(FolderVideoActivity.class, next(activity, FolderVideoActivity.class))
                .findViewById(R.id.main_fragment_container));
        assertTrue(recent, recent.contains("gamma") && !recent.contains("alpha"));
        // The drive row and the Directory row each start their own screen; next() checks only the
        // target class.
        row(page, usb.getPath()).performClick();
        next(activity, ActivityUsbDevice.class);
        row(page, "Directory").performClick();
        next(activity, ActivityFile.class);

        // View as grid, from the launcher's menu of the folder page.
        activity.findViewById(R.id.main_title_image_more).performClick();
        // Grid is picked from the view_as sub menu; the stored folder style becomes 0 and the
        // folder grid uses three spans.
        clickMenu(activity.getString(R.string.view_as));
        clickMenu(activity.getString(R.string.view_as_grid));
        assertEquals(0, VideoSettings.getInstance().getFolderDisplayStyle());
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Rows stay tappable after the layout change, and the set handed on is named after the
        // tapped folder.
        row(page, "Camera").performClick();
        assertEquals("Camera", ((MediaSet) next(activity, FolderVideoActivity.class)
                .getParcelableExtra("key_video_set")).getDisplayName());
    }

    /** Opens the "more" menu of a folder row. */
    private static void more(View page, String folder) throws Exception {
        // pause() runs before the tap and again after it, so callers can go straight to
        // clickDialog on the folder menu.
        pause();
        row(page, folder).findViewById(R.id.video_folder_item_more).performClick();
        pause();
    }

    @Test
    public void folderMenuPlaysSharesAndAddsToAPlaylist() throws Exception {
        MainActivity activity = launch();
        View page = folderPage(activity);
        more(page, "Movies");
        // Play starts the player with the folder's two videos as the play list, beta clip first.
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_play);
        next(activity, VideoPlayActivity.class);
        assertEquals("beta clip", AudioController.getInstance().getCurrentItem().getTitle());
        assertEquals(2, AudioController.getInstance().getPlayList(false).size());

        more(page, "Movies");
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_share);
        // next(activity, null) accepts a started intent of any class; that intent wraps the share
        // intent in EXTRA_INTENT, which carries one stream per Movies video.
        Intent share = next(activity, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        more(page, "Movies");
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_add_playlist);
        // The playlist screen starts some time after the tap, so the test polls until a start is
        // recorded before next() takes it.
        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityAddToPlayList add = open(ActivityAddToPlayList.class, next(activity, ActivityAddToPlayList.class));
        // Choosing My favorite closes the screen; waitFor blocks until isFinishing turns true.
        row(add.findViewById(R.id.recyclerview), "My favorite").performClick();
        TestMedia.waitFor(add::isFinishing);

        // Another folder played as audio; the player saves where beta clip was left, and the
        // favourites keep it.
        more(page, "Camera");
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_background);
        // Background play switches to Camera's gamma; play states are compared through their
        // getState() values.
        assertEquals("gamma", AudioController.getInstance().getCurrentItem().getTitle());
        assertEquals(PlayState.videoInBackground().getState(), AudioController.getInstance().getPlayState().getState());
        // The playlist set with id 1 still holds the two Movies videos added above.
        assertEquals(2, MediaLibrary.getPlaylistItems(new MediaSet(1)).size());
    }

    @Test
    public void folderMenuRenamesHidesAndDeletes() throws Exception {
        MainActivity activity = launch();
        View page = folderPage(activity);
        more(page, "Camera");
        // The rename dialog opens filled with the current name; ok() confirms the new one.
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.create_folder_et);
        assertEquals("Camera", name.getText().toString());
        name.setText("Clips");
        ok();
        // The move on disk ends after the tap, so the test waits for the new file, then checks
        // that the old folder is gone, that the page shows Clips and that the set -3 query points
        // at the new path.
        TestMedia.waitFor(() -> file("Clips/gamma.mp4").exists());
        assertFalse(file("Camera").exists());
        TestMedia.waitFor(() -> TestMedia.shownText(layout(page)).contains("Clips"));
        assertEquals(file("Clips/gamma.mp4").getPath(), MediaLibrary.queryItems(1, new MediaSet(-3), false).get(0).getPath());

        // Hidden from the lists: the folder leaves the page, its file stays.
        more(page, "Clips");
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_manager_scanlist);
        ok();
        // The hidden folder leaves the page while its file stays on disk.
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(page)).contains("Clips"));
        assertTrue(file("Clips/gamma.mp4").exists());

        // Into the privacy space: with no privacy password yet, the lock screen comes first.
        more(page, "Movies");
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_lock);
        ok();
        // The lock screen receives one media entry per Movies video.
        assertEquals(2, next(activity, LockActivity.class).getParcelableArrayListExtra(RequestCodes.EXTRA_MEDIA_LIST).size());

        more(page, "Movies");
        // Deleting takes two taps: the folder menu entry, then OK in the CommonDialog.
        clickDialog(activity, FolderMenuDialog2.class, R.id.menu_folder_delete);
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        // The test waits for both files to leave the disk, then for the row to leave the page;
        // afterwards the set -1 query returns nothing.
        TestMedia.waitFor(() -> !file("Movies/alpha.mp4").exists() && !file("Movies/beta clip.mp4").exists());
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(page)).contains("Movies"));
        assertTrue(MediaLibrary.queryItems(1, new MediaSet(-1), false).isEmpty());
    }
}
