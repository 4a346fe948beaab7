/*
 * Drives the file manager screen end to end over the media that LibraryScreens scans. The screen
 * opens from the folder page's "Directory" row and shows a storage overview. From there the test
 * browses folders through rows, breadcrumbs and back presses, then hands a video file to the
 * player and another to the video menu. The second test checks that the SD card row follows the
 * mounted state of an added external directory. Each step that posts work is followed by settle()
 * before the shown text is read.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.filebrowser.FileInfoFragment;
import app.player2.AudioController;
import app.video.LibraryScreens;
import app.video.VideoFolderFragmentTest;
import app.video.dialog.VideoEntityMenuDialog;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class ActivityFileTest extends LibraryScreens {

    /**
     * Returns the visible text of the container that holds either the overview or the current
     * folder, after a layout pass, so assertions can compare it line by line.
     */
    private static String shown(ActivityFile files) {
        return TestMedia.shownText(layout(files.findViewById(R.id.fl_container)));
    }

    @Test
    public void storageOverviewBrowsesFoldersAndOpensAFile() throws Exception {
        // Registers 1000 blocks in total with 400 free. Robolectric's StatFs shadow uses 4096-byte
        // blocks, so used space is (1000 - 400) * 4096 bytes and total space is 1000 * 4096 bytes,
        // which is what the overview assertion below formats.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        // Creates an empty subfolder, so Movies counts one folder beside its two videos and Old
        // shows "0 video".
        file("Movies/Old").mkdirs();
        MainActivity launcher = launch();
        row(VideoFolderFragmentTest.folderPage(launcher), "Directory").performClick();
        ActivityFile files = open(ActivityFile.class, next(launcher, ActivityFile.class));

        // The overview: internal storage with used and total size; no SD card, no USB drive.
        assertEquals(Formatter.formatFileSize(files, 600 * 4096L) + " / " + Formatter.formatFileSize(files, 1000 * 4096L),
                ((TextView) files.findViewById(R.id.tv_file_storage_size)).getText().toString());
        assertEquals(View.GONE, files.findViewById(R.id.layout_file_sdcard).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.layout_file_usb).getVisibility());

        pause();
        files.findViewById(R.id.layout_file_storage).performClick();
        settle();
        String storage = files.getString(R.string.storage);
        // The breadcrumb comes first (the storage label, then a separator), followed by the root's
        // folders with their counts: Camera with one video, and Movies with the Old folder made
        // above plus two videos.
        assertEquals(storage + "\n>\nCamera\n1 video\nMovies\n1 folder, 2 videos\n", shown(files));

        row(files.findViewById(R.id.fl_container), "Movies").performClick();
        settle();
        // Inside Movies the folder row Old comes before the file rows. startsWith leaves the later
        // file rows unpinned, and the message argument prints the whole text on failure.
        assertTrue(shown(files), shown(files).startsWith(storage + "\n>\nMovies\n>\nOld\n0 video\nalpha.mp4\n"));
        // The breadcrumb's first folder goes back to the root; back goes up one folder.
        RecyclerView crumbs = files.findViewById(R.id.file_directory_recycler);
        crumbs.getChildAt(0).performClick();
        settle();
        assertTrue(shown(files).contains("Camera"));
        row(files.findViewById(R.id.fl_container), "Movies").performClick();
        settle();
        files.onBackPressed();
        settle();
        assertTrue(shown(files).contains("Camera"));
        // A second back press, at the root, returns to the overview instead of closing the screen.
        files.onBackPressed();
        settle();
        assertTrue(files.findViewById(R.id.layout_file_storage).isShown());
        assertFalse(files.isFinishing());

        // A video file plays with its folder's videos as the queue; its menu is the video menu.
        files.findViewById(R.id.layout_file_storage).performClick();
        settle();
        row(files.findViewById(R.id.fl_container), "Movies").performClick();
        settle();
        row(files.findViewById(R.id.fl_container), "beta clip.mp4").performClick();
        next(files, VideoPlayActivity.class);
        assertEquals("beta clip", AudioController.getInstance().getCurrentItem().getTitle());
        // The queue holds two items, alpha.mp4 and beta clip.mp4 from Movies; the empty Old folder
        // adds nothing.
        assertEquals(2, AudioController.getInstance().getQueueCount());
        pause();
        // The row's own more button opens the menu, rather than a tap on the row itself.
        row(files.findViewById(R.id.fl_container), "alpha.mp4").findViewById(R.id.file_item_more).performClick();
        settle();
        assertTrue(find(files, VideoEntityMenuDialog.class) != null);
    }

    @Test
    @Config(shadows = LibraryScreens.StorageCards.class)
    public void sdCardRowGoesWhenTheCardIsRemoved() throws Exception {
        MainActivity launcher = launch();
        // A second external directory, marked mounted, gives the overview its SD card row.
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        row(VideoFolderFragmentTest.folderPage(launcher), "Directory").performClick();
        ActivityFile files = open(ActivityFile.class, next(launcher, ActivityFile.class));
        View sdcard = files.findViewById(R.id.layout_file_sdcard);
        assertTrue(sdcard.isShown());

        // The card is taken out; the overview reloads its storage list (as StorageHelper has it do
        // on the system's media-removed broadcast).
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED);
        find(files, FileInfoFragment.class).refreshData();
        settle();
        // isShown on the view fetched before the removal is false whether that row was hidden or
        // left the window.
        assertFalse("the removed card's row (a tap reads its missing path)", sdcard.isShown());
        assertTrue(files.findViewById(R.id.layout_file_storage).isShown());
    }
}
