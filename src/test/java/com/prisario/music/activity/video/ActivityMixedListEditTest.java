/*
 * Exercises the multi-select editing screen over the songs scanned before each test, and the
 * duplicate-video screen reached from the settings. The bottom bar's numbered items act on the
 * ticked rows: add to a playlist, queue, add to the list with id 1, share, and delete or remove.
 * The toolbar title counts the ticks. Results are read back from AudioController, MediaLibrary,
 * the files on disk and the next started intent. Library writes finish in the background, so
 * TestMedia.waitFor polls until they land.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.dialog.CommonDialog;
import app.home.LocalAudioFragment;
import app.home.LocalAudioFragmentTest;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class ActivityMixedListEditTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        // The tests below count three songs from this scan and find them by the titles Anthem,
        // Ballad and Cool.
        scanSongs();
    }

    /**
     * Reads the title of the Toolbar inside the screen's CustomToolbarLayout, which carries the
     * tick count.
     */
    private static String title(ActivityMixedListEdit edit) {
        return ((androidx.appcompat.widget.Toolbar) ((com.prisario.mediaplayer.view.commen.CustomToolbarLayout)
                edit.findViewById(R.id.custom_toolbar_layout)).getToolbar()).getTitle().toString();
    }

    @Test
    public void selectedSongsAreAddedQueuedMadeFavouriteSharedAndDeleted() throws Exception {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 0);
        LocalAudioFragmentTest.menu(audio, R.string.select);
        ActivityMixedListEdit edit = open(ActivityMixedListEdit.class, next(activity, ActivityMixedListEdit.class));
        View screen = edit.getWindow().getDecorView();
        // With nothing ticked, this item only shows a toast.
        edit.findViewById(R.id.down_item_3).performClick();
        assertEquals(edit.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.main_info_selectall).performClick();
        // Select all ticks all three songs, and the plural string takes the count 3.
        assertEquals(edit.getString(R.string.select_musics, 3), title(edit));
        edit.findViewById(R.id.down_item_1).performClick();
        // The add item passes the ticked songs as the "items" extra of the intent that starts
        // ActivityAddToPlayList.
        List<MediaItem> items = next(edit, ActivityAddToPlayList.class).getParcelableArrayListExtra("items");
        assertEquals(3, items.size());
        edit.findViewById(R.id.down_item_3).performClick();
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());
        // The queue changed, so the list was read again with nothing ticked.
        pause();
        // The singular string with 0 shows that no row is ticked after the reload.
        assertEquals(edit.getString(R.string.select_music, 0), title(edit));
        edit.findViewById(R.id.main_info_selectall).performClick();
        edit.findViewById(R.id.down_item_5).performClick();
        // Share goes through a chooser: the share intent sits in its EXTRA_INTENT, with one stream
        // per ticked song.
        Intent share = next(edit, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        edit.findViewById(R.id.down_item_4).performClick();
        // Adding to the list with id 1 runs in the background. Once it holds all three songs, the
        // title is back to zero ticks.
        TestMedia.waitFor(() -> MediaLibrary.getPlaylistItems(new MediaSet(1)).size() == 3);
        assertEquals(edit.getString(R.string.select_music, 0), title(edit));

        // Single taps toggle ticks, so two taps give two ticked songs.
        row(screen, "Anthem").performClick();
        row(screen, "Cool").performClick();
        assertEquals(edit.getString(R.string.select_musics, 2), title(edit));
        pause();
        edit.findViewById(R.id.down_item_2).performClick();
        // Delete asks first; OK confirms it.
        clickDialog(edit, CommonDialog.class, R.id.dialog_button_ok);
        // The song count over this set falls from three to one once both deletions are done,
        // leaving Ballad.
        TestMedia.waitFor(() -> MediaLibrary.queryItems(0, new MediaSet(-1), false).size() == 1);
        // Anthem's file is gone from disk, while the surviving song's file stays.
        assertFalse(TestMedia.file("Music/Rock/anthem.wav").exists());
        assertTrue(TestMedia.file("Music/Rock/ballad.wav").exists());
        String shown = TestMedia.shownText(layout(screen));
        assertTrue(shown, shown.contains("Ballad") && !shown.contains("Cool"));
    }

    @Test
    public void aLongPressInAPlaylistSelectsThatItemForRemoval() throws Exception {
        // Road holds all three scanned songs.
        MediaSet road = MediaLibrary.createPlaylist("Road");
        MediaLibrary.addToList(road.getId(), MediaLibrary.queryItems(0, new MediaSet(-1), true));
        MainActivity activity = launch();
        row(tab(activity, 2, app.video.PlaylistFragment.class).getView(), "Road").performClick();
        ActivityMediaList list = open(ActivityMediaList.class, next(activity, ActivityMediaList.class));
        // A long press opens the editor with that row already ticked.
        row(list.getWindow().getDecorView(), "Ballad").performLongClick();
        ActivityMixedListEdit edit = open(ActivityMixedListEdit.class, next(list, ActivityMixedListEdit.class));
        assertEquals(edit.getString(R.string.select_music, 1), title(edit));
        // Inside a playlist, the second item removes from the list instead of deleting, and it
        // acts without a confirm dialog.
        assertEquals(edit.getString(R.string.remove_from_list),
                ((TextView) edit.findViewById(R.id.down_item_2).findViewById(R.id.edit_down_item_name)).getText().toString());
        edit.findViewById(R.id.down_item_2).performClick();
        TestMedia.waitFor(() -> MediaLibrary.getPlaylistItems(road).size() == 2);
        // Road falls from three songs to two while the library keeps all three, so the song was
        // only taken out of the list.
        assertEquals(3, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
    }

    @Test
    public void duplicateVideosFoundFromTheSettingsAreDeleted() throws Exception {
        // A byte copy of Movies/alpha.mp4 under Camera gives two files with the same name and
        // content.
        File copy = TestMedia.file("Camera/alpha.mp4");
        Files.copy(TestMedia.file("Movies/alpha.mp4").toPath(), copy.toPath());
        TestMedia.scan();
        MainActivity activity = launch();
        activity.findViewById(R.id.main_title_image_more).performClick();
        clickMenu(activity.getString(R.string.slidingmenu_setting));
        VideoSettingsActivity settings = open(VideoSettingsActivity.class, next(activity, VideoSettingsActivity.class));
        settings.findViewById(R.id.layout_settings_filter_duplicate).performClick();
        ActivityFilterDuplicate duplicates = open(ActivityFilterDuplicate.class, next(settings, ActivityFilterDuplicate.class));
        View screen = duplicates.getWindow().getDecorView();
        String shown = TestMedia.shownText(layout(screen));
        // Only the copied video is listed as a duplicate; beta clip has no twin.
        assertTrue(shown, shown.contains("alpha") && !shown.contains("beta clip"));
        duplicates.findViewById(R.id.h5_duplicate_delete).performClick();
        ok();
        // The video count falls by one to three, since the two alpha files counted as two before.
        TestMedia.waitFor(() -> MediaLibrary.queryItems(1, new MediaSet(-1), false).size() == 3);
        // Exactly one alpha file remains. Comparing the two exists() results with != accepts
        // either copy as the survivor.
        assertTrue(TestMedia.file("Movies/alpha.mp4").exists() != copy.exists());
        shown = TestMedia.shownText(layout(screen));
        assertFalse(shown, shown.contains("alpha"));
    }
}
