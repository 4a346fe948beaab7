/*
 * Robolectric tests for the multi-select edit screen for videos, entered by long-pressing a video
 * in the launcher's list. The first test runs select-all, details, share, add to playlist, delete
 * and move to privacy in one sequence, checking the toolbar count, the selection held in
 * PlayQueue, the intents started, and the files and library afterwards. The second recreates the
 * activity before deleting, to check that the action reaches the rebuilt list. The action helper
 * has package access so that other tests here can tap toolbar entries the same way.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.settings.RequestCodes;
import app.video.LibraryScreens;
import app.video.dialog.VideoDetailsDialog;
import app.video.ui.PlayQueue;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class VideoEditActivityTest extends LibraryScreens {

    /** The action view of a toolbar menu entry of the screen. */
    static View action(android.app.Activity activity, int id) {
        // Looks up the entry in the toolbar's menu and returns its action view; tests click that
        // view as a tap on the entry.
        CustomToolbarLayout toolbar = activity.findViewById(R.id.custom_toolbar_layout);
        return toolbar.getToolbar().getMenu().findItem(id).getActionView();
    }

    @Test
    public void longPressSelectsThenDetailsShareAddDeleteAndHide() throws Exception {
        MainActivity main = launch();
        View all = videoPages(main).getCurrentFragment().getView();
        // The long press must be handled, and it opens the edit screen with alpha already
        // selected, so the title reads one selected.
        assertTrue(row(all, "alpha").performLongClick());
        VideoEditActivity edit = open(VideoEditActivity.class, next(main, VideoEditActivity.class));
        CustomToolbarLayout toolbar = edit.findViewById(R.id.custom_toolbar_layout);
        View list = edit.findViewById(R.id.main_fragment_container);
        assertEquals(edit.getString(R.string.select_media, 1), toolbar.getToolbar().getTitle().toString());

        // Select all through the header, then the details of the three.
        row(list, "3 videos").findViewById(R.id.image_video_selector).performClick();
        assertEquals(edit.getString(R.string.select_medias, 3), toolbar.getToolbar().getTitle().toString());
        assertEquals(3, PlayQueue.getInstance().getItems().size());
        action(edit, R.id.menu_more).performClick();
        clickMenu(edit.getString(R.string.video_info));
        View details = find(edit, VideoDetailsDialog.class).getView();
        assertEquals(edit.getString(R.string.video_list_videos_count, "3"),
                ((TextView) details.findViewById(R.id.tv_videos_count2)).getText().toString());
        // The details dialog reports the size of the three fixture videos together.
        assertTrue(((TextView) details.findViewById(R.id.tv_videos_size2)).getText().toString().contains("140.75 KB"));

        action(edit, R.id.menu_more).performClick();
        clickMenu(edit.getString(R.string.share));
        // The chooser's inner intent carries one stream per selected video.
        Intent share = next(edit, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        pause();
        action(edit, R.id.menu_more).performClick();
        clickMenu(edit.getString(R.string.add_to_list));
        // Add to list starts ActivityAddToPlayList with the three items under "items".
        assertEquals(3, next(edit, ActivityAddToPlayList.class).getParcelableArrayListExtra("items").size());

        // Two of them deleted.
        row(list, "gamma").performClick();
        assertEquals(edit.getString(R.string.select_medias, 2), toolbar.getToolbar().getTitle().toString());
        pause();
        action(edit, R.id.menu_delete).performClick();
        clickDialog(edit, CommonDialog.class, R.id.dialog_button_ok);
        // Delete after confirmation removes both files from storage, and the library then holds
        // only gamma, whose file remains.
        TestMedia.waitFor(() -> !file("Movies/alpha.mp4").exists() && !file("Movies/beta clip.mp4").exists());
        TestMedia.waitFor(() -> MediaLibrary.queryItems(1, new MediaSet(-1), false).size() == 1);
        assertTrue(file("Camera/gamma.mp4").exists());

        // Nothing selected: the actions ask for a selection; then the last one into privacy.
        ShadowToast.reset();
        pause();
        action(edit, R.id.menu_safe).performClick();
        assertEquals(edit.getString(R.string.select_videos_is_blank), ShadowToast.getTextOfLatestToast());
        row(list, "gamma").performClick();
        pause();
        action(edit, R.id.menu_safe).performClick();
        // Confirming starts LockActivity with gamma first in the media list, and the edit screen
        // stays open.
        ok();
        assertEquals("gamma", ((com.prisario.mediaplayer.entity.MediaItem) next(edit, LockActivity.class)
                .getParcelableArrayListExtra(RequestCodes.EXTRA_MEDIA_LIST).get(0)).getTitle());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void afterRotationTheActionsActOnTheShownList() throws Exception {
        MainActivity main = launch();
        assertTrue(row(videoPages(main).getCurrentFragment().getView(), "alpha").performLongClick());
        // Recreating right after setup rebuilds the activity as a rotation would, before any tap.
        ActivityController<VideoEditActivity> edit = Robolectric.buildActivity(VideoEditActivity.class,
                next(main, VideoEditActivity.class)).setup().recreate();
        settle();
        row(edit.get().findViewById(R.id.main_fragment_container), "gamma").performClick();
        pause();
        action(edit.get(), R.id.menu_delete).performClick();
        clickDialog(edit.get(), CommonDialog.class, R.id.dialog_button_ok);
        // Gamma's file going away shows that the tap and the delete both acted on the rebuilt
        // list.
        TestMedia.waitFor(() -> !file("Camera/gamma.mp4").exists());
    }
}
