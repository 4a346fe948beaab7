/*
 * Robolectric tests that drive a set's menu and its detail screen from a launched MainActivity,
 * after the library is scanned before each test. Each step taps a row or menu through the
 * LibraryScreens helpers. The result is then read from the shared AudioController queue, from
 * MediaLibrary queries, or from the files on disk. Library writes finish later than the taps, so
 * those checks poll with TestMedia.waitFor. Both tests rely on the set "Zeta" holding exactly two
 * songs, "Anthem" and "Ballad".
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.ActivityAddToPlayList;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import app.dialog.AlbumArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SetMenuDialog;
import app.home.LocalAudioFragment;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

public class ActivityAlbumMusicTest extends LibraryScreens {

    @Before
    public void songs() throws Exception {
        // Runs before each test, so every test starts from a freshly scanned library.
        scanSongs();
    }

    private static List<MediaItem> queue() {
        // The queue is read from the AudioController singleton, so it carries over between menu
        // actions within a test.
        return AudioController.getInstance().getPlayList(false);
    }

    /** Taps the menu icon of a set's row on the shown audio page, then an entry of its SetMenuDialog. */
    private static void setMenu(MainActivity activity, LocalAudioFragment audio, String set, int entry) {
        // The row is found by the set name it shows, and its menu icon opens the SetMenuDialog.
        // clickDialog then taps the entry whose view id is given.
        row(audio.getCurrentFragment().getView(), set).findViewById(R.id.music_item_menu).performClick();
        clickDialog(activity, SetMenuDialog.class, entry);
    }

    @Test
    public void setMenuPlaysQueuesAddsSharesAndDeletes() {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 1);
        setMenu(activity, audio, "Zeta", R.id.menu_music_play);
        // Playing "Zeta" replaces the queue with its two songs and starts at the first one,
        // "Anthem".
        assertEquals(2, queue().size());
        assertEquals("Anthem", AudioController.getInstance().getCurrentItem().getTitle());
        setMenu(activity, audio, "Blue", R.id.menu_music_add_to_queue);
        // Adding "Blue" appends after Zeta's two songs, so its song "Cool" lands at index 2.
        assertEquals("Cool", queue().get(2).getTitle());

        setMenu(activity, audio, "Zeta", R.id.menu_music_add_to_list);
        // next returns the intent the menu started for the playlist picker, and open builds that
        // screen from it.
        ActivityAddToPlayList add = open(ActivityAddToPlayList.class, next(activity, ActivityAddToPlayList.class));
        row(add.findViewById(R.id.recyclerview), add.getString(R.string.my_favorite)).performClick();
        // Tapping the favourite row writes to the playlist asynchronously, so the test polls until
        // the set built with id 1 holds both of Zeta's songs.
        TestMedia.waitFor(() -> MediaLibrary.getPlaylistItems(new MediaSet(1)).size() == 2);

        setMenu(activity, audio, "Zeta", R.id.menu_music_manager_artwork);
        assertNotNull(find(activity, AlbumArtworkDialog.class));
        // Dismissed so that the next menu tap deals with its own dialog only.
        find(activity, AlbumArtworkDialog.class).dismiss();
        setMenu(activity, audio, "Zeta", R.id.menu_music_share);
        // next is given no class here, so it takes whatever intent was started. That intent is a
        // chooser that wraps the share intent in EXTRA_INTENT, and its EXTRA_STREAM list has one
        // entry per song, which makes 2.
        Intent share = next(activity, null);
        assertEquals(2, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        setMenu(activity, audio, "Zeta", R.id.menu_music_add_to_home_screen);
        // Robolectric's ShortcutManager keeps the pinned shortcuts, so exactly one should exist
        // after the tap.
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut's own intent opens the set's screen directly. The toolbar title and the
        // "Ballad" row show that it is bound to Zeta.
        ActivityAlbumMusic shortcut = open(ActivityAlbumMusic.class, pinned.get(0).getIntent());
        assertEquals("Zeta", ((Toolbar) shortcut.findViewById(R.id.toolbar)).getTitle().toString());
        row(shortcut.getWindow().getDecorView(), "Ballad");

        setMenu(activity, audio, "Zeta", R.id.menu_music_delete);
        // The delete only happens once the confirmation dialog's OK is tapped.
        clickDialog(activity, CommonDialog.class, R.id.dialog_button_ok);
        TestMedia.waitFor(() -> MediaLibrary.getMediaSets(0, -5, false).size() == 1);
        // Deleting the set also removes its song files from storage.
        assertFalse(TestMedia.file("Music/Rock/anthem.wav").exists());
        String shown = TestMedia.shownText(layout(audio.getCurrentFragment().getView()));
        // The shown text is passed as the failure message, so a failing run prints what the page
        // showed.
        assertFalse(shown, shown.contains("Zeta"));

        audio = audioPage(activity, 4);
        setMenu(activity, audio, "Jazz", R.id.menu_music_hide_from_list);
        // After "Jazz" is hidden, the item query built with MediaSet(-1) comes back empty once the
        // library catches up.
        TestMedia.waitFor(() -> MediaLibrary.queryItems(0, new MediaSet(-1), false).isEmpty());
    }

    @Test
    public void detailScreenListsTheSetAndItsMenuShufflesAndRenames() {
        MainActivity activity = launch();
        LocalAudioFragment audio = audioPage(activity, 1);
        // Tapping the set's row, rather than its menu icon, opens the detail screen.
        row(audio.getCurrentFragment().getView(), "Zeta").performClick();
        ActivityAlbumMusic album = open(ActivityAlbumMusic.class, next(activity, ActivityAlbumMusic.class));
        View screen = album.getWindow().getDecorView();
        // Tapping a song on the detail screen queues the whole set of 2 and starts at the tapped
        // song.
        row(screen, "Ballad").performClick();
        assertEquals(2, queue().size());
        assertEquals("Ballad", AudioController.getInstance().getCurrentItem().getTitle());

        layout(screen);
        album.findViewById(R.id.menu_more).performClick();
        // clickMenu picks the popup entry by its shown text, so the string resource has to match
        // the menu item.
        clickMenu(album.getString(R.string.shuffle_all));
        assertTrue(AudioController.getInstance().getQueueConfig().isShuffle());
        album.findViewById(R.id.menu_more).performClick();
        clickMenu(album.getString(R.string.rename));
        NewPlaylistDialog rename = find(album, NewPlaylistDialog.class);
        ((EditText) rename.getView().findViewById(R.id.new_playlist_edittext)).setText("Omega");
        clickDialog(album, NewPlaylistDialog.class, R.id.dialog_button_ok);
        // The rename is saved asynchronously, so the test polls the set list until index 1 carries
        // the new name.
        TestMedia.waitFor(() -> "Omega".equals(MediaLibrary.getMediaSets(0, -5, false).get(1).getName()));
        assertEquals("Omega", ((Toolbar) album.findViewById(R.id.toolbar)).getTitle().toString());
        // The rename keeps the set's two songs.
        assertEquals(2, MediaLibrary.getMediaSets(0, -5, false).get(1).getCount());
    }
}
