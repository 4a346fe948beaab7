/*
 * Robolectric tests that run the entries of a song's menu, from the tracks page and from search
 * results. Each entry is checked through its effect on the play queue, the started intents, the
 * system ringtone setting, the library or the files. Setup scans the test songs, allows the
 * write-settings app op and registers a fake media store provider. Helpers find a song by title in
 * the library and fill in the details dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.EditText;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.home.LocalAudioFragment;
import app.home.SearchFragmentTest;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class MusicMenuDialogTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        scanSongs();
        // The user lets the app change system settings (needed for the ringtone).
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        // Registered under the media store authority, so the app's media store queries reach
        // MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store as the ringtone needs it: it knows every file (the system scanner
     * indexed them), by row id 7, as audio. Robolectric has no media store of its own.
     */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID});
            // Every query, whatever its URI or selection, gets this single row with id 7, which
            // the ringtone assertion expects at the end of the URI.
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts return null and deletes report 0 rows; only queries and updates succeed, and
            // update always reports one changed row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    private static List<MediaItem> queue() {
        // The current play queue, read to check where play next and add to queue put a song.
        return AudioController.getInstance().getPlayList(false);
    }

    private static MediaItem song(String title) {
        // Returns the first library song whose title matches exactly, or null; the waits below
        // rely on that null to see a rename or a deletion take effect.
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), false)) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    /** Taps the menu icon of a song's row on the tracks page, then an entry of its MusicMenuDialog. */
    private static void songMenu(MainActivity activity, LocalAudioFragment audio, String title, int entry) {
        row(audio.getCurrentFragment().getView(), title).findViewById(R.id.music_item_menu).performClick();
        clickDialog(activity, MusicMenuDialog.class, entry);
    }

    /** Writes the four fields of the details dialog on screen and taps OK. */
    static void editDetails(androidx.fragment.app.FragmentActivity activity, String title, String album, String artist, String genre) {
        // Finds the dialog already on screen, so the caller must have opened it first with the
        // info or edit entry.
        View dialog = find(activity, MusicDetailDialog.class).getView();
        ((EditText) dialog.findViewById(R.id.music_edit_name)).setText(title);
        ((EditText) dialog.findViewById(R.id.music_edit_album)).setText(album);
        ((EditText) dialog.findViewById(R.id.music_edit_artist)).setText(artist);
        ((EditText) dialog.findViewById(R.id.music_edit_genre)).setText(genre);
        clickDialog(activity, MusicDetailDialog.class, R.id.dialog_button_ok);
    }

    @Test
    public void trackMenuQueuesAddsSetsRingtoneEditsCutsSharesAndDeletes() {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 0);
        // Tapping Anthem starts playback, so play next then puts Cool at index 1, right after the
        // playing song.
        row(audio.getCurrentFragment().getView(), "Anthem").performClick();
        songMenu(activity, audio, "Cool", R.id.menu_music_play_next);
        assertEquals("Cool", queue().get(1).getTitle());
        songMenu(activity, audio, "Ballad", R.id.menu_music_add_to_queue);
        // Add to queue appends at the end.
        assertEquals("Ballad", queue().get(queue().size() - 1).getTitle());

        songMenu(activity, audio, "Cool", R.id.menu_music_add_to_list);
        // The song reaches the playlist screen as a parcelable list in the items extra.
        List<MediaItem> items = next(activity, ActivityAddToPlayList.class).getParcelableArrayListExtra("items");
        assertEquals("Cool", items.get(0).getTitle());
        songMenu(activity, audio, "Cool", R.id.menu_music_ringtone);
        // The ringtone is set to the song's media store row, whose id 7 comes from MediaStoreRows.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/7",
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString());
        songMenu(activity, audio, "Cool", R.id.menu_music_trim);
        // The editor receives the song as the parcelable music inside the music_bundle extra.
        assertEquals("Cool", ((MediaItem) next(activity, ActivityAudioEditor.class).getBundleExtra("music_bundle")
                .getParcelable("music")).getTitle());
        songMenu(activity, audio, "Cool", R.id.menu_music_share);
        // Share is checked only by the chooser action of the started intent.
        assertEquals(Intent.ACTION_CHOOSER, next(activity, null).getAction());

        // Details: an empty field is refused, the edited tags reach the library and the lists.
        songMenu(activity, audio, "Cool", R.id.menu_music_info);
        // The empty album field is refused, so the dialog stays on screen, as the next line
        // checks.
        editDetails(activity, "Cool", "", "Alpha", "Jazz");
        assertNotNull(find(activity, MusicDetailDialog.class));
        editDetails(activity, "Cool Two", "Green", "Charlie", "Soul");
        // The tag change reaches the library asynchronously, so the test polls for the new title
        // before checking the other fields.
        TestMedia.waitFor(() -> song("Cool Two") != null);
        assertEquals("Green", song("Cool Two").getAlbum());
        assertEquals("Charlie", song("Cool Two").getArtist());
        assertEquals("Soul", song("Cool Two").getGenre());
        row(audio.getCurrentFragment().getView(), "Cool Two");

        songMenu(activity, audio, "Anthem", R.id.menu_music_delete);
        // Delete asks for confirmation in a CommonDialog before anything is removed.
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        TestMedia.waitFor(() -> song("Anthem") == null);
        // Deleting removes the file on disk, not only the library entry.
        assertFalse(TestMedia.file("Music/Rock/anthem.wav").exists());
        String shown = TestMedia.shownText(layout(audio.getCurrentFragment().getView()));
        // The page's whole text is used as the failure message, so a failing run shows what was
        // still listed.
        assertFalse(shown, shown.contains("Anthem"));
    }

    @Test
    public void searchResultMenuOpensAlbumArtistDetailsArtworkAndAddsToAList() {
        MainActivity activity = launch();
        ActivitySearch search = SearchFragmentTest.openSearch(activity);
        View cool = row(search.getWindow().getDecorView(), "Cool");
        cool.findViewById(R.id.music_item_menu).performClick();
        clickMenu(search.getString(R.string.dlg_more_view_album));
        // The album and artist screens start asynchronously, so the test waits for the started
        // activity before reading it.
        TestMedia.waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("Blue", ((MediaSet) next(search, ActivityAlbumMusic.class).getParcelableExtra("KEY_MUSIC_SET")).getName());
        cool.findViewById(R.id.music_item_menu).performClick();
        clickMenu(search.getString(R.string.dlg_more_view_artist));
        TestMedia.waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        MediaSet artist = next(search, ActivityAlbumMusic.class).getParcelableExtra("KEY_MUSIC_SET");
        assertEquals("Alpha", artist.getName());
        assertEquals(-4, artist.getId());
        cool.findViewById(R.id.music_item_menu).performClick();
        clickMenu(search.getString(R.string.add_to_list));
        next(search, ActivityAddToPlayList.class);
        cool.findViewById(R.id.music_item_menu).performClick();
        clickMenu(search.getString(R.string.dlg_manage_artwork));
        // Here the artwork entry only has to open the dialog, which is dismissed without use.
        assertNotNull(find(search, AlbumArtworkDialog.class));
        find(search, AlbumArtworkDialog.class).dismiss();
        cool.findViewById(R.id.music_item_menu).performClick();
        clickMenu(search.getString(R.string.edit_track_info));
        // The same details dialog as on the tracks page, here renaming Cool to Cold and keeping
        // its album and artist.
        editDetails(search, "Cold", "Blue", "Alpha", "Jazz");
        TestMedia.waitFor(() -> song("Cold") != null);
        // The renamed row must also show in the search results.
        row(search.getWindow().getDecorView(), "Cold");
    }
}
