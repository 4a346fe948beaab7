/*
 * Robolectric test of the folder multi-select screen, reached by long-pressing a folder on the
 * launcher's folder page. One sequence selects all folders, shares them and adds them to a
 * playlist through the folder menu, moves them to privacy, hides one folder from the scan list and
 * deletes the other. Along the way it checks the toolbar's "selected / total" count, the sets held
 * in PlayQueue, the intents started, library queries and files on disk.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;

import org.junit.Test;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.video.LibraryScreens;
import app.video.VideoFolderFragmentTest;
import app.video.dialog.FolderMenuDialog;
import app.video.ui.PlayQueue;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class VideoFolderEditActivityTest extends LibraryScreens {

    @Test
    public void longPressSelectsFoldersThenShareAddHideAndDelete() throws Exception {
        MainActivity main = launch();
        assertTrue(row(VideoFolderFragmentTest.folderPage(main), "Movies").performLongClick());
        VideoFolderEditActivity edit = open(VideoFolderEditActivity.class, next(main, VideoFolderEditActivity.class));
        CustomToolbarLayout toolbar = edit.findViewById(R.id.custom_toolbar_layout);
        View list = edit.findViewById(R.id.recyclerview);
        // The title counts selected folders out of all folders: the long-pressed Movies out of
        // Movies and Camera.
        assertEquals("1 / 2", toolbar.getToolbar().getTitle().toString());
        edit.findViewById(R.id.iv_title_select).performClick();
        // Select-all selects both folders, and PlayQueue then holds both sets.
        assertEquals("2 / 2", toolbar.getToolbar().getTitle().toString());
        assertEquals(2, PlayQueue.getInstance().getSets().size());

        pause();
        edit.findViewById(R.id.iv_title_more).performClick();
        clickDialog(edit, FolderMenuDialog.class, R.id.menu_folder_share);
        Intent share = next(edit, null).getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing folders shares the videos inside them: two in Movies and one in Camera.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        pause();
        edit.findViewById(R.id.iv_title_more).performClick();
        pause();
        clickDialog(edit, FolderMenuDialog.class, R.id.menu_folder_add_playlist);
        // The playlist screen is started later, not during the click, so the test waits until a
        // start has been recorded before reading it.
        TestMedia.waitFor(() -> org.robolectric.Shadows.shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(3, next(edit, ActivityAddToPlayList.class).getParcelableArrayListExtra("items").size());

        // Into the privacy space: with no password yet, the lock screen comes first.
        pause();
        edit.findViewById(R.id.iv_title_hide).performClick();
        // Confirming the prompt starts LockActivity with all three videos in the media list.
        ok();
        assertEquals(3, next(edit, LockActivity.class).getParcelableArrayListExtra(
                app.settings.RequestCodes.EXTRA_MEDIA_LIST).size());

        // The selection is cleared. Camera alone: hidden from the lists; then Movies deleted.
        assertEquals("0 / 2", toolbar.getToolbar().getTitle().toString());
        row(list, "Camera").performClick();
        assertEquals("1 / 2", toolbar.getToolbar().getTitle().toString());
        pause();
        edit.findViewById(R.id.iv_title_more).performClick();
        // With only Camera selected, the more button opens FolderMenuDialog2. After confirming the
        // scan-list entry, the library's folder query falls to one set and Camera leaves the shown
        // list.
        clickDialog(edit, app.video.dialog.FolderMenuDialog2.class, R.id.menu_folder_manager_scanlist);
        ok();
        TestMedia.waitFor(() -> MediaLibrary.getMediaSets(1, -6, true).size() == 1);
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(list)).contains("Camera"));
        row(list, "Movies").performClick();
        pause();
        // Deleting Movies removes both of its files. With Camera already hidden, the video library
        // query ends up empty and the screen finishes itself.
        edit.findViewById(R.id.iv_title_delete).performClick();
        clickDialog(edit, CommonDialog.class, R.id.dialog_button_ok);
        TestMedia.waitFor(() -> !file("Movies/alpha.mp4").exists() && !file("Movies/beta clip.mp4").exists());
        TestMedia.waitFor(() -> MediaLibrary.queryItems(1, new MediaSet(-1), false).isEmpty());
        TestMedia.waitFor(edit::isFinishing);
    }
}
