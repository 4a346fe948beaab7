/*
 * Robolectric test of the music search screen, which is opened from the audio tab's search button.
 * Queries are typed into the edit field inside the toolbar, and the shown text of the results is
 * matched one whole line at a time. Tapping a song result then plays it, and tapping an album
 * result opens that album's screen. The library is scanned before each test.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;

import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class SearchFragmentTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        scanSongs();
    }

    /** The music search, opened by the audio tab's search button. */
    public static ActivitySearch openSearch(MainActivity activity) {
        LocalAudioFragment audio = audioPage(activity, 0);
        audio.getView().findViewById(R.id.main_title_image_search).performClick();
        // `next` gives the intent the audio tab started, and `open` builds the search activity
        // from that intent.
        return open(ActivitySearch.class, next(activity, ActivitySearch.class));
    }

    private static EditText editText(View view) {
        // This is a depth-first search that returns the first `EditText` in the view tree, or null
        // when the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String type(ActivitySearch search, String text) {
        // The toolbar holds the search field, so setting its text starts the query. `settle` lets
        // the results arrive before they are read.
        editText(search.findViewById(R.id.toolbar)).setText(text);
        settle();
        // The leading newline lets the first shown line match the "\nName\n" pattern too. Matching
        // whole lines keeps "Zeta" from matching inside a longer text.
        return "\n" + TestMedia.shownText(layout(search.getWindow().getDecorView()));
    }

    @Test
    public void typedTextFindsSongsAlbumsAndArtists() {
        MainActivity activity = launch();
        ActivitySearch search = openSearch(activity);
        String shown = type(search, "zeta");
        // "zeta" finds the album Zeta and its songs Anthem and Ballad, but not Cool, and shows no
        // artists heading.
        assertTrue(shown, shown.contains("\nAnthem\n") && shown.contains("\nBallad\n") && shown.contains("\nZeta\n"));
        assertFalse(shown, shown.contains("\nCool\n") || shown.contains(search.getString(R.string.artists)));
        // With spaces around it and in capitals, the query still finds artist Alpha and songs
        // Ballad and Cool, with no albums heading. The match therefore ignores the spaces and the
        // case.
        shown = type(search, " ALPHA ");
        assertTrue(shown, shown.contains("\nBallad\n") && shown.contains("\nCool\n") && shown.contains("\nAlpha\n"));
        assertFalse(shown, shown.contains("\nAnthem\n") || shown.contains(search.getString(R.string.albums)));
        shown = type(search, "nothing like it");
        // A query with no match shows the empty-list text.
        assertTrue(shown, shown.contains(search.getString(R.string.list_is_empty)));

        type(search, "zeta");
        row(search.getWindow().getDecorView(), "Ballad").performClick();
        // Playback starts off the click, so the current item is polled instead of read at once.
        TestMedia.waitFor(() -> "Ballad".equals(AudioController.getInstance().getCurrentItem().getTitle()));
        assertEquals(3, AudioController.getInstance().getPlayList(false).size());
        row(search.getWindow().getDecorView(), "Zeta").performClick();
        // The album result opens `ActivityAlbumMusic` with the tapped set under the
        // "KEY_MUSIC_SET" extra.
        assertEquals("Zeta", ((com.prisario.mediaplayer.entity.MediaSet) next(search, ActivityAlbumMusic.class)
                .getParcelableExtra("KEY_MUSIC_SET")).getName());
    }
}
