/*
 * Drives the playlist screens under Robolectric and checks both what they show and what the media
 * library stores. Every test launches the main screen over the same scanned songs, then taps,
 * types and drags as a user would, reading playlists back from MediaLibrary by name. The
 * LibraryScreens base supplies helpers that settle the looper, find rows and dialogs and open
 * started screens. The helpers here add playlist lookup, the new-playlist dialog, the media picker
 * and a touch-driven drag. Library checks that follow a tap are polled with TestMedia.waitFor
 * rather than read once.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.ActivityMediaList;
import com.prisario.music.activity.video.ActivitySelectMedia;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.backup.BackupUtils;
import app.dialog.BackupListDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SetMenuDialog;
import app.library.MediaLibrary;
import app.player2.AudioController;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class PlaylistFragmentTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        // Runs before every test, so each one starts from the same library: songs such as Anthem,
        // Ballad and Cool, and items such as alpha that the picker lists on its video page.
        scanSongs();
    }

    private static List<String> titles(MediaSet list) {
        // Titles come out in the order getPlaylistItems returns, so a whole playlist can be
        // compared with one List.equals, order included.
        List<String> titles = new ArrayList<>();
        for (MediaItem item : MediaLibrary.getPlaylistItems(list)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static MediaSet playlist(String name) {
        // A linear scan with an exact, case-sensitive match; if two lists share a name, the first
        // one returned wins. name must not be null, since equals is called on it.
        for (MediaSet set : MediaLibrary.queryPlaylists(0, true, false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        // Null when no list has the name, which lets tests poll for a deletion or a rename.
        return null;
    }

    private static View playlistsPage(MainActivity activity) {
        // The playlists fragment sits on tab index 2 of the main screen, and its view is the page
        // that rows are looked up in.
        return tab(activity, 2, PlaylistFragment.class).getView();
    }

    /** Taps the new-playlist button, writes the name (null: keeps the suggested one) and taps OK. */
    private static EditText newPlaylist(MainActivity activity, String name) {
        activity.findViewById(R.id.main_float_button).performClick();
        // Settling lets the dialog fragment appear before it is looked up.
        settle();
        EditText edit = find(activity, NewPlaylistDialog.class).getView().findViewById(R.id.new_playlist_edittext);
        // With null the field keeps the name the dialog filled in, which tests read back as the
        // suggested free name.
        if (name != null) {
            edit.setText(name);
        }
        clickDialog(activity, NewPlaylistDialog.class, R.id.dialog_button_ok);
        // 200 ms of main-looper time lets what OK started, such as a toast or the picker, happen
        // before the caller checks it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The field is handed back so a caller can read the suggestion or, when a name is refused
        // and the dialog stays open, type another and press OK again.
        return edit;
    }

    /** Ticks the rows with these titles on the picker's audio (0) or video (1) page. */
    private static void pick(ActivitySelectMedia select, int page, String... titles) {
        ((TabLayout) select.findViewById(R.id.tab_layout)).getTabAt(page).select();
        // Settling after the tab change lets the chosen page's rows exist before they are searched
        // for.
        settle();
        for (String title : titles) {
            // Each row is looked up across the whole pager and tapped once, so every title must be
            // listed on the page just selected.
            row(select.findViewById(R.id.select_media_view_pager), title).performClick();
        }
    }

    /** Writes the text into the picker's search field (opened by its search button). */
    private static void search(ActivitySelectMedia select, String text) {
        ((EditText) select.findViewById(R.id.title2_edittext)).setText(text);
        // Settling lets the picker apply the new text before any row is read.
        settle();
    }

    @Test
    public void selectAllUnderANewKeywordKeepsThePicksOfTheEarlierOne() {
        MainActivity activity = launch();
        playlistsPage(activity);
        newPlaylist(activity, null);
        // The picker opens straight from the new-playlist dialog's OK.
        ActivitySelectMedia select = open(ActivitySelectMedia.class, next(activity, ActivitySelectMedia.class));
        select.findViewById(R.id.title1_search).performClick();
        search(select, "al");
        pick(select, 0, "Ballad");
        pick(select, 1, "alpha");
        search(select, "m");                                        // lists Anthem and gamma only
        View songs = find(select, app.home.SelectMediaFragment.class).getView();
        // Neither title listed under "m" is ticked yet, so the songs page must not show itself as
        // all selected.
        assertFalse("all songs shown as selected", songs.findViewById(R.id.selected_all_image).isSelected());
        // The select-all control is tapped on each of the two picker fragments in turn.
        songs.findViewById(R.id.layout_select).performClick();
        find(select, SelectMediaFragment.class).getView().findViewById(R.id.layout_select).performClick();
        // Under "al", Ballad and alpha are ticked. Under "m" the two pages list Anthem and gamma,
        // and select-all on both adds those two. The title must read 2 + 2 = 4, which shows that
        // the first keyword's picks outlive the new search.
        assertEquals(select.getString(R.string.some_media_selected, "4"),
                ((android.widget.TextView) select.findViewById(R.id.title1_text)).getText().toString());
    }

    @Test
    public void rotatedPickerListsAndSearchesItsShownPage() throws Exception {
        // "\u0130" (I with a dot) lower-cases to two chars, so the title's keyword highlight shifts.
        song("Music/istanbul.wav", "\u0130stanbul song", "Alpha", "Blue", "Jazz", 2010, 4, 4);
        // Rescanning puts the added song into the library before the app launches.
        TestMedia.scan();
        MainActivity activity = launch();
        playlistsPage(activity);
        newPlaylist(activity, null);
        // The picker is built through a controller rather than opened directly so that it can be
        // recreated.
        ActivityController<ActivitySelectMedia> picker = Robolectric.buildActivity(ActivitySelectMedia.class,
                next(activity, ActivitySelectMedia.class)).setup();
        picker.recreate();                                          // rotation
        settle();
        ActivitySelectMedia select = picker.get();
        View pages = select.findViewById(R.id.select_media_view_pager);
        // Cool must be listed on the page the recreated picker shows before any search.
        row(pages, "Cool");
        select.findViewById(R.id.title1_search).performClick();
        search(select, "song");
        row(pages, "\u0130stanbul song");
        String shown = TestMedia.shownText(layout(pages));
        // After searching "song" the dotted-I title must still be listed, and Cool must be gone
        // from the laid-out text.
        assertFalse(shown, shown.contains("Cool"));
    }

    /** Opens the playlist from its row on the playlists page. */
    private static ActivityMediaList openList(MainActivity activity, String name) throws InterruptedException {
        pause();
        row(playlistsPage(activity), name).performClick();
        // next() yields the intent the tap started, and open() turns it into the list screen for
        // the caller.
        return open(ActivityMediaList.class, next(activity, ActivityMediaList.class));
    }

    @Test
    public void newPlaylistGetsAFreeNameAndThePickedSongsAndVideos() {
        MainActivity activity = launch();
        View page = playlistsPage(activity);
        // The favourites' list is on the page before anything is created, and the suggestion below
        // still takes number 1.
        row(page, activity.getString(R.string.my_favorite));
        String suggested = activity.getString(R.string.new_list) + " 1";
        assertEquals(suggested, newPlaylist(activity, null).getText().toString());
        // An unused name closes the dialog and starts the picker.
        assertNull(find(activity, NewPlaylistDialog.class));
        ActivitySelectMedia select = open(ActivitySelectMedia.class, next(activity, ActivitySelectMedia.class));
        pick(select, 0, "Cool", "Anthem");
        pick(select, 1, "alpha");
        // Two songs from page 0 and one video from page 1 make the title read 3.
        assertEquals(select.getString(R.string.some_media_selected, "3"),
                ((android.widget.TextView) select.findViewById(R.id.title1_text)).getText().toString());
        select.findViewById(R.id.select_media_done).performClick();
        // The done tap's write is polled until the list holds all three picks.
        TestMedia.waitFor(() -> titles(playlist(suggested)).size() == 3);
        // The stored order is the order the rows were ticked, across both pages.
        assertEquals(List.of("Cool", "Anthem", "alpha"), titles(playlist(suggested)));
        // The list's row sums up its content: the three picks are 1 video and 2 songs.
        row(page, "1 video, 2 songs");

        // A taken or an empty name is refused, the favourites' too; the next free name is suggested.
        EditText edit = newPlaylist(activity, suggested);
        // Reusing the name just created is refused with a toast, and the dialog stays open for
        // another try.
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(activity, NewPlaylistDialog.class));
        edit.setText(" ");
        clickDialog(activity, NewPlaylistDialog.class, R.id.dialog_button_ok);
        // A name of only a space gets the input-error toast rather than the name-taken one, so it
        // counts as blank.
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        edit.setText(activity.getString(R.string.my_favorite));       // the favourites' shown name
        clickDialog(activity, NewPlaylistDialog.class, R.id.dialog_button_ok);
        // The favourites' shown name is taken too, although the user never typed it.
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        find(activity, NewPlaylistDialog.class).dismiss();
        settle();
        // With new_list 1 taken, the next dialog suggests number 2, and OK creates it.
        assertEquals(activity.getString(R.string.new_list) + " 2", newPlaylist(activity, null).getText().toString());
        // Three lists: favourites, new_list 1 and new_list 2.
        assertEquals(3, MediaLibrary.queryPlaylists(0, true, false).size());
    }

    @Test
    public void playlistPlaysShufflesKeepsItsDraggedOrderRemovesAndAddsMedia() throws Exception {
        MediaSet road = MediaLibrary.createPlaylist("Road");
        List<MediaItem> all = MediaLibrary.queryItems(0, new MediaSet(-1), true);
        // Road gets every item that queryItems returns for the -1 set; the list shows them as
        // Anthem, Ballad and Cool.
        MediaLibrary.addToList(road.getId(), all);
        MainActivity activity = launch();
        ActivityMediaList list = openList(activity, "Road");
        View screen = list.getWindow().getDecorView();
        VideoListFragmentTest.assertOrder(screen, "Anthem", "Ballad", "Cool");
        row(screen, "Ballad").performClick();
        assertEquals("Ballad", AudioController.getInstance().getCurrentItem().getTitle());
        // Tapping a row plays that item and loads the whole list, three items, as the queue.
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());
        row(screen, "Anthem").findViewById(R.id.media_item_menu).performClick();
        clickDialog(list, app.video.dialog.MusicMenuDialog.class, R.id.menu_music_play_next);
        // Play next from Anthem's menu must leave Anthem at queue index 2 of the three.
        assertEquals("Anthem", AudioController.getInstance().getPlayList(false).get(2).getTitle());
        // The shuffle row's label carries the item count in brackets, here (3). Its button must
        // turn shuffle on in the queue config.
        row(screen, list.getString(R.string.shuffle_all_main_top) + " (3)").findViewById(R.id.shuffle_play_layout).performClick();
        assertTrue(AudioController.getInstance().getQueueConfig().isShuffle());

        // Cool is dragged to the top: the list shows and keeps the new order.
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Cool is third, so -2 rows moves it to the top.
        drag(rows, row(rows, "Cool"), -2);
        // The adapter's order changes at once on screen.
        assertEquals(List.of("Cool", "Anthem", "Ballad"), shownRows(rows));
        // The stored order is polled, because the list is reopened from the library next.
        TestMedia.waitFor(() -> titles(road).equals(List.of("Cool", "Anthem", "Ballad")));
        list = openList(activity, "Road");
        screen = list.getWindow().getDecorView();
        // The reopened screen reads the order back from storage and must keep the dragged order.
        VideoListFragmentTest.assertOrder(screen, "Cool", "Anthem", "Ballad");

        row(screen, "Anthem").findViewById(R.id.media_item_menu).performClick();
        clickDialog(list, app.video.dialog.MusicMenuDialog.class, R.id.menu_music_info);
        assertEquals("Anthem", ((EditText) find(list, app.dialog.MusicDetailDialog.class).getView()
                .findViewById(R.id.music_edit_name)).getText().toString());
        // The dialog is dismissed so that the next menu tap opens a fresh menu dialog.
        find(list, app.dialog.MusicDetailDialog.class).dismiss();
        row(screen, "Anthem").findViewById(R.id.media_item_menu).performClick();
        clickDialog(list, app.video.dialog.MusicMenuDialog.class, R.id.menu_music_remove);
        // Removal is polled in the library, then the row must be gone from the laid-out text.
        TestMedia.waitFor(() -> titles(road).equals(List.of("Cool", "Ballad")));
        String shown = TestMedia.shownText(layout(screen));
        assertFalse(shown, shown.contains("Anthem"));

        // With two items left the label reads (2). Its add button opens the picker for this list.
        row(screen, list.getString(R.string.shuffle_all_main_top) + " (2)").findViewById(R.id.image_add_songs).performClick();
        ActivitySelectMedia select = open(ActivitySelectMedia.class, next(list, ActivitySelectMedia.class));
        shown = TestMedia.shownText(layout(select.findViewById(R.id.select_media_view_pager)));
        // Cool is already in the list and is not offered by the picker, while Anthem, just
        // removed, is.
        assertFalse(shown, shown.contains("Cool"));
        pick(select, 0, "Anthem");
        select.findViewById(R.id.select_media_done).performClick();
        // The added item goes to the end of both the stored and the shown order.
        TestMedia.waitFor(() -> titles(road).equals(List.of("Cool", "Ballad", "Anthem")));
        VideoListFragmentTest.assertOrder(screen, "Cool", "Ballad", "Anthem");
    }

    /** The titles the list's rows show, by their place in the list. */
    private static List<String> shownRows(RecyclerView rows) {
        // Laying out first binds the view holders; findViewHolderForAdapterPosition gives null for
        // any position without a laid-out holder, so every row must fit on screen.
        layout(rows.getRootView());
        List<String> titles = new ArrayList<>();
        // Position 0 is left out: with a count of 4 the titles come from positions 1, 2 and 3.
        for (int position = 1; position < rows.getAdapter().getItemCount(); position++) {
            titles.add(((android.widget.TextView) rows.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.media_item_title)).getText().toString());
        }
        return titles;
    }

    /** Drags a row of the list by its drag helper, the given number of rows up (negative) or down. */
    static void drag(RecyclerView list, View row, int rows) {
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches as an item decoration, so it is found by scanning the
        // decorations; the last match is kept.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        assertNotNull("drag helper", helper);
        // Pending main-looper work runs first so the row's bounds are final before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        // The touch lands 10 px in from the row's left edge, at its vertical centre.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // DOWN goes in before startDrag because the helper drags only a view that is being touched
        // and follows that pointer.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        helper.startDrag(list.getChildViewHolder(row));
        // The target moves by one row height plus 2 px per row: with rows -2 and a 100 px row, to
        // = y - 204, just past the second row above.
        float to = y + rows * (row.getHeight() + 2);
        // Four moves per row, 20 ms apart, each a linear share of the way: for -2 that is 8 moves
        // of an eighth each.
        int steps = 4 * Math.abs(rows);
        for (int step = 1; step <= steps; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + (to - y) * step / steps, 0));
            // Layout after each move lets the helper swap the rows it has passed over.
            layout(list.getRootView());
        }
        // UP at the target point drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, to, 0));
        // Idling and settling let the drop and its animation finish before the order is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    @Test
    public void menusRenameDeleteBackUpRestoreAndDropEmptyPlaylists() throws Exception {
        MediaSet road = MediaLibrary.createPlaylist("Road");
        MediaLibrary.addToList(road.getId(), MediaLibrary.queryItems(0, new MediaSet(-1), true));
        // An empty list is made next to the full one so that the delete-empty entry has something
        // to remove.
        MediaLibrary.createPlaylist("Empty");
        MainActivity activity = launch();
        View page = playlistsPage(activity);
        // The page's overflow button opens the menu that the entries below are tapped in.
        View more = page.findViewById(R.id.main_title_image_more);

        more.performClick();
        clickMenu(activity.getString(R.string.list_delete_empty));
        TestMedia.waitFor(() -> playlist("Empty") == null);
        // Only the empty list goes; Road, which holds three items, stays.
        assertNotNull(playlist("Road"));
        more.performClick();
        clickMenu(activity.getString(R.string.new_list));
        // The menu's new-list entry suggests number 1, like the floating button does.
        assertEquals(activity.getString(R.string.new_list) + " 1", ((EditText) find(activity, NewPlaylistDialog.class)
                .getView().findViewById(R.id.new_playlist_edittext)).getText().toString());
        clickDialog(activity, NewPlaylistDialog.class, R.id.dialog_button_ok);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // OK hands the new list to the picker as the KEY_MUSIC_SET extra, named with the
        // suggestion.
        assertEquals(activity.getString(R.string.new_list) + " 1",
                ((MediaSet) next(activity, ActivitySelectMedia.class).getParcelableExtra("KEY_MUSIC_SET")).getName());
        more.performClick();
        clickMenu(activity.getString(R.string.list_backup));
        // The backup is made while Road still holds three items under its first name, and exactly
        // one backup file is awaited.
        TestMedia.waitFor(() -> BackupUtils.getBackupFiles().size() == 1);

        pause();
        row(page, "Road").findViewById(R.id.media_item_menu).performClick();
        // Renaming reuses the new-playlist dialog, with the name typed into its field.
        clickDialog(activity, SetMenuDialog.class, R.id.menu_music_rename_list);
        ((EditText) find(activity, NewPlaylistDialog.class).getView().findViewById(R.id.new_playlist_edittext)).setText("Trip");
        clickDialog(activity, NewPlaylistDialog.class, R.id.dialog_button_ok);
        TestMedia.waitFor(() -> playlist("Trip") != null);
        row(page, "Trip");

        pause();
        row(page, "Trip").findViewById(R.id.media_item_menu).performClick();
        clickDialog(activity, SetMenuDialog.class, R.id.menu_music_delete_list);
        // Deleting asks for a confirmation, which is accepted.
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        TestMedia.waitFor(() -> playlist("Trip") == null);
        // Deleting a playlist leaves the three library items in place.
        assertEquals(3, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
        String shown = TestMedia.shownText(layout(page));
        assertFalse(shown, shown.contains("Trip"));

        more.performClick();
        clickMenu(activity.getString(R.string.list_recovery));
        BackupListDialog backups = find(activity, BackupListDialog.class);
        ListView files = backups.getView().findViewById(R.id.h8_backup_list);
        // Laying out the ListView creates its rows, so the first backup row can be clicked.
        layout(files);
        files.performItemClick(files.getChildAt(0), 0, 0);
        // Restoring the only backup brings Road back under its backed-up name with its three
        // items.
        TestMedia.waitFor(() -> playlist("Road") != null && titles(playlist("Road")).size() == 3);
        row(page, "Road");
    }

    @Test
    public void playlistRulesAnItemAddedTwiceCountsOnce() throws Exception {
        MediaSet road = MediaLibrary.createPlaylist("Road");
        MainActivity activity = launch();
        // Page 0 of the local audio screen lists Cool with its own item menu.
        LibraryScreens.audioPage(activity, 0);
        // The same add is made twice. Each round waits for the add screen to finish, so the second
        // round starts from a closed screen.
        for (int time = 0; time < 2; time++) {
            pause();
            row(find(activity, app.home.LocalAudioFragment.class).getCurrentFragment().getView(), "Cool")
                    .findViewById(R.id.music_item_menu).performClick();
            clickDialog(activity, app.dialog.MusicMenuDialog.class, R.id.menu_music_add_to_list);
            ActivityAddToPlayList add = open(ActivityAddToPlayList.class, next(activity, ActivityAddToPlayList.class));
            row(add.findViewById(R.id.recyclerview), "Road").performClick();
            TestMedia.waitFor(() -> add.isFinishing());
        }
        // The second add is refused with the already-contains toast.
        assertEquals(activity.getString(R.string.list_contains_music), ShadowToast.getTextOfLatestToast());
        // Road still holds Cool once.
        assertEquals(List.of("Cool"), titles(road));
    }
}
