/*
 * Robolectric tests of the audio library page, driven through its "more" menu: tapping songs plays
 * them, menu entries open their target screens, the album list switches between grid and list, the
 * last shown page comes back after a relaunch, and the sort entries reorder each page. Before each
 * test a song library is scanned in. Its contents, as the asserts use them, are songs Anthem,
 * Ballad and Cool, albums Blue and Zeta, artists Alpha and Bravo, and sets named Jazz and Rock.
 * The tests share state through the `AudioController` singleton's play list and queue settings,
 * and through the `LibraryScreens` helpers they inherit.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.music.ActivityDriveMode;
import com.prisario.music.activity.video.ActivityMixedListEdit;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.ThemeActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.player2.AudioController;
import static app.video.VideoListFragmentTest.assertOrder;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

public class LocalAudioFragmentTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        scanSongs();
    }

    /** Opens the audio page's "more" menu and taps an entry, then an entry of its sub menu if given. */
    public static void menu(LocalAudioFragment audio, int... titles) {
        // The menu opens from the page's title bar. Each title id is turned into its shown text,
        // because `clickMenu` matches by text. The ids must be passed parent first, so that a sub
        // menu entry is clicked only after its parent has opened it.
        audio.getView().findViewById(R.id.main_title_image_more).performClick();
        for (int title : titles) {
            clickMenu(audio.getString(title));
        }
    }

    @Test
    public void pagesPlayTheirSongsAndTheirMenusReachTheirTargets() {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 0);
        // Tapping a row plays that song with the whole page as the queue, so the play list holds
        // all three scanned songs.
        row(audio.getCurrentFragment().getView(), "Ballad").performClick();
        assertEquals("Ballad", AudioController.getInstance().getCurrentItem().getTitle());
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());

        menu(audio, R.string.select);
        // The edit screen gets the set with id -1, the same id `MediaLibraryTest` uses to query
        // every item.
        assertEquals(-1, ((MediaSet) next(activity, ActivityMixedListEdit.class).getParcelableExtra("set")).getId());
        menu(audio, R.string.drive_mode);
        next(activity, ActivityDriveMode.class);
        menu(audio, R.string.video_left_menu_theme);
        next(activity, ThemeActivity.class);
        menu(audio, R.string.equalizer);
        next(activity, ActivityEqualizer.class);
        menu(audio, R.string.video_left_menu_setting);
        next(activity, VideoSettingsActivity.class);
        // Clearing the queue first means the size check after shuffle-all proves that the menu
        // refilled it with all three songs, rather than leaving the earlier queue in place.
        AudioController.getInstance().getPlayList(false).clear();
        menu(audio, R.string.shuffle_all);
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());
        assertTrue(AudioController.getInstance().getQueueConfig().isShuffle());

        // Albums: list or grid, shuffle all and the app-wide entries.
        audio = audioPage(activity, 1);
        RecyclerView albums = audio.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        // The album page starts as a grid. "View as > list" swaps the layout manager on this same
        // `RecyclerView`, which is why the earlier reference is still valid for the next assert.
        assertTrue(albums.getLayoutManager() instanceof GridLayoutManager);
        menu(audio, R.string.view_as, R.string.view_as_list);
        assertFalse(albums.getLayoutManager() instanceof GridLayoutManager);
        row(albums, "Zeta");
        menu(audio, R.string.shuffle_all);
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());
        // Pages 2 to 4 (artists, genres and folders, in the order the sort test visits them) each
        // reach the equalizer from their own menu.
        for (int page = 2; page < 5; page++) {
            audio = audioPage(activity, page);
            menu(audio, R.string.equalizer);
            next(activity, ActivityEqualizer.class);
        }
    }

    @Test
    public void theLastPageIsShownAgain() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // `settle` lets the first activity finish its pending work before the page is switched, so
        // the switch is what gets remembered.
        settle();
        audioPage(first.get(), 3);
        // Destroying the first activity before launching again makes the new launch read the saved
        // page instead of reusing live state.
        first.pause().stop().destroy();
        MainActivity activity = launch();
        LocalAudioFragment audio = tab(activity, 1, LocalAudioFragment.class);
        // Tab 1 is the audio tab, and its pager reopens on page 3, the one chosen before.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) audio.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void sortMenusOrderTheSongsAndTheSets() {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 0);
        View songs = audio.getCurrentFragment().getView();
        // The default order is by title ascending.
        assertOrder(songs, "Anthem", "Ballad", "Cool");
        menu(audio, R.string.sort_by, R.string.sort_title_reverse);
        assertOrder(songs, "Cool", "Ballad", "Anthem");
        menu(audio, R.string.sort_by, R.string.sort_artist);
        assertOrder(songs, "Ballad", "Cool", "Anthem");
        menu(audio, R.string.sort_by, R.string.sort_album);
        assertOrder(songs, "Cool", "Ballad", "Anthem");
        menu(audio, R.string.sort_by, R.string.sort_year);
        assertOrder(songs, "Ballad", "Anthem", "Cool");
        menu(audio, R.string.sort_by, R.string.sort_track);
        assertOrder(songs, "Ballad", "Anthem", "Cool");
        menu(audio, R.string.sort_by, R.string.sort_folder_path);
        assertOrder(songs, "Cool", "Anthem", "Ballad");
        menu(audio, R.string.sort_by, R.string.sort_add_time);
        assertOrder(songs, "Anthem", "Cool", "Ballad");
        // "Reverse all" reverses the current order. After the add-time sort (Anthem, Cool, Ballad)
        // it gives Ballad, Cool, Anthem.
        menu(audio, R.string.sort_by, R.string.sort_reverse_all);
        assertOrder(songs, "Ballad", "Cool", "Anthem");

        // The album page keeps its own sort. It starts by title (Blue, Zeta), and reverse-all
        // after add time (Blue, Zeta) gives Zeta, Blue.
        audio = audioPage(activity, 1);
        View albums = audio.getCurrentFragment().getView();
        assertOrder(albums, "Blue", "Zeta");
        menu(audio, R.string.sort_by, R.string.sort_title_reverse);
        assertOrder(albums, "Zeta", "Blue");
        menu(audio, R.string.sort_by, R.string.sort_year);
        assertOrder(albums, "Zeta", "Blue");
        menu(audio, R.string.sort_by, R.string.sort_add_time);
        assertOrder(albums, "Blue", "Zeta");
        menu(audio, R.string.sort_by, R.string.sort_reverse_all);
        assertOrder(albums, "Zeta", "Blue");

        audio = audioPage(activity, 2);
        View artists = audio.getCurrentFragment().getView();
        assertOrder(artists, "Alpha", "Bravo");
        menu(audio, R.string.sort_by, R.string.sort_track_number);
        assertOrder(artists, "Bravo", "Alpha");
        // Reverse-all after the track-number order (Bravo, Alpha) brings back Alpha, Bravo.
        menu(audio, R.string.sort_by, R.string.sort_reverse_all);
        assertOrder(artists, "Alpha", "Bravo");

        audio = audioPage(activity, 3);
        View genres = audio.getCurrentFragment().getView();
        assertOrder(genres, "Jazz", "Rock");
        menu(audio, R.string.sort_by, R.string.sort_title_reverse);
        assertOrder(genres, "Rock", "Jazz");
        // Choosing track number replaces the reversed title order, so Rock, Jazz goes back to
        // Jazz, Rock.
        menu(audio, R.string.sort_by, R.string.sort_track_number);
        assertOrder(genres, "Jazz", "Rock");

        audio = audioPage(activity, 4);
        View folders = audio.getCurrentFragment().getView();
        assertOrder(folders, "Jazz", "Rock");
        menu(audio, R.string.sort_by, R.string.sort_reverse_all);
        assertOrder(folders, "Rock", "Jazz");
        menu(audio, R.string.sort_by, R.string.sort_track_number);
        assertOrder(folders, "Jazz", "Rock");
    }
}
