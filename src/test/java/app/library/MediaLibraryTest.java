/*
 * Robolectric tests of `MediaLibrary` queries and writes over a library scanned from three tagged
 * wav songs and one video. The asserts show how set ids pick the kind of set: -4 artists, -5
 * albums, -6 folders, -8 genres, -1 and -3 all music, -2 played history, and -14 a private list
 * whose items drop out of -1. Positive ids are playlists, where list 1 holds the liked items. The
 * first query argument picks audio (0) or video (1). `find` queries the library again each time,
 * so tests read back what `updateItem` stored rather than the objects they hold.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.bookmark.Bookmark;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    /**
     * The scanned items, which take their titles from their file names: the songs a, b and c and
     * the video v. They are loaded again in each `setUp`.
     */
    private MediaItem a;
    private MediaItem b;
    private MediaItem c;
    private MediaItem v;

    /** A 61 s song whose tags the platform's reader gives (Robolectric has no decoder). */
    private static void song(String path, String artist, String album, String genre) throws Exception {
        // The tags are registered under the file's absolute path, which is the key the scan's
        // metadata reader looks them up by.
        String file = TestMedia.wav(path, 61).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
    }

    private static MediaItem find(String title) {
        // Kind -1 includes the video, since `setUp` finds v through it. The match is on the exact
        // title, and the method returns null when no item has that title.
        for (MediaItem item : MediaLibrary.queryItems(-1, new MediaSet(-1), false)) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    private static List<String> titles(List<MediaItem> items, boolean sorted) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        // Sorting lets an assert compare the contents of a set regardless of the order the query
        // returns.
        if (sorted) {
            Collections.sort(titles);
        }
        return titles;
    }

    private static List<String> music(MediaSet set) {
        return titles(MediaLibrary.queryItems(0, set, false), true);
    }

    /** "name count" of each set of a kind, by name. */
    private static List<String> sets(int genre, int kind) {
        List<String> list = new ArrayList<>();
        for (MediaSet set : MediaLibrary.getMediaSets(genre, kind, true)) {
            // Folder sets are named by full path, so only the last path part is kept. For example,
            // the folder holding c.wav becomes "Live 1".
            list.add(new File(set.getName()).getName() + " " + set.getCount());
        }
        Collections.sort(list);
        return list;
    }

    @Before
    public void setUp() throws Exception {
        song("Music/a.wav", "Ann", "First", "Pop");
        song("Music/b.wav", "Ann", "Second", "Rock");
        song("Live/c.wav", "Bob", "First", "Pop");
        TestMedia.video("Movies/v.mp4");
        // The scan runs only after every file and its tags exist, so it picks all four items up.
        TestMedia.scan();
        a = find("a");
        b = find("b");
        c = find("c");
        v = find("v");
    }

    @Test
    public void setsCountTheirItemsAndListThem() {
        assertEquals(Arrays.asList("Ann 2", "Bob 1"), sets(0, -4));
        // The first artist set, Ann, spans two albums: First and Second.
        assertEquals(2, MediaLibrary.getMediaSets(0, -4, true).get(0).getAlbumCount());
        assertEquals(Arrays.asList("First 2", "Second 1"), sets(0, -5));
        assertEquals(Arrays.asList("Live 1", "Music 2"), sets(0, -6));
        assertEquals(Arrays.asList("Pop 2", "Rock 1"), sets(0, -8));
        // The video folder is listed only for kind 1, and the song folders only for kind 0.
        assertEquals(Arrays.asList("Movies 1"), sets(1, -6));

        assertEquals(Arrays.asList("a", "b", "c"), music(new MediaSet(-1)));
        assertEquals(Arrays.asList("a", "b", "c"), music(new MediaSet(-3)));
        assertEquals(Arrays.asList("a", "b"), music(new MediaSet(-4, "Ann", 0)));
        assertEquals(Arrays.asList("a", "c"), music(new MediaSet(-5, "First", 0)));
        // A folder set is looked up by its directory path, which here is taken from c's path.
        assertEquals(Arrays.asList("c"), music(new MediaSet(-6, c.getPath().replace("/c.wav", ""), 0)));
        assertEquals(Arrays.asList("b"), music(new MediaSet(-8, "Rock", 0)));
        assertEquals(Arrays.asList("v"), titles(MediaLibrary.queryItems(1, new MediaSet(-1), true), false));
        // `fillInfo` fills in the set's count: two songs are tagged with the album First.
        assertEquals(2, MediaLibrary.fillInfo(new MediaSet(-5, "First", 0)).getCount());
    }

    @Test
    public void playlistsAndFavouritesKeepTheirItemsInOrder() {
        assertFalse(MediaLibrary.playlistExists("Road"));
        MediaSet road = MediaLibrary.createPlaylist("Road");
        assertTrue(MediaLibrary.playlistExists("Road"));
        // `addToList` returns how many items it added. Adding a again returns 0, so an item
        // already in a list is skipped. The video v can join the same list as the songs.
        assertEquals(3, MediaLibrary.addToList(road.getId(), Arrays.asList(a, b, v)));
        assertEquals(0, MediaLibrary.addToList(road.getId(), Arrays.asList(a)));
        MediaLibrary.savePlaylistOrder(road.getId(), Arrays.asList(v, b, a));
        assertEquals(Arrays.asList("v", "b", "a"), titles(MediaLibrary.getPlaylistItems(road), false));
        assertTrue(MediaLibrary.removeFromList(road.getId(), Arrays.asList(b)));
        assertEquals(Arrays.asList("v", "a"), titles(MediaLibrary.getPlaylistItems(road), false));

        // After the rename, Trip holds v and a. The audio query counts 1 item in it and the video
        // query counts 2.
        MediaLibrary.renamePlaylist(0, road, "Trip");
        assertFalse(MediaLibrary.playlistExists("Road"));
        List<MediaSet> playlists = MediaLibrary.queryPlaylists(0, true, false);
        // The liked-items list comes first, ahead of the user's playlists.
        assertEquals(AppContext.getInstance().getContext().getString(R.string.my_favorite), playlists.get(0).getName());
        assertEquals("Trip", playlists.get(1).getName());
        assertEquals(1, playlists.get(1).getCount());
        // The screens that add videos list the same playlists.
        List<MediaSet> videoLists = MediaLibrary.queryPlaylists(1, true, false);
        assertEquals(2, videoLists.size());
        assertEquals(2, videoLists.get(1).getCount());

        MediaLibrary.setLikedById(c.getId(), 1);
        assertTrue(find("c").isFavorite());
        assertEquals(Arrays.asList("c"), music(new MediaSet(1)));
        MediaItem liked = find("c");
        liked.setFavorite(false);
        // Clearing the favourite flag and storing it with `updateItem` removes c from list 1.
        MediaLibrary.updateItem(liked);
        assertEquals(Collections.emptyList(), music(new MediaSet(1)));

        MediaLibrary.deletePlaylists(Arrays.asList(playlists.get(0), playlists.get(1)));
        assertEquals(1, MediaLibrary.queryPlaylists(0, true, false).size());
        // The deleted playlist's items are gone as well.
        assertTrue(MediaLibrary.getPlaylistItems(road).isEmpty());
    }

    @Test
    public void historyPrivateListPicturesBookmarksAndEditsAreStored() {
        a.setPlayCount(3);
        a.setLastPlayTime(System.currentTimeMillis());
        a.setTitle("Anthem");
        a.setArtist("Cat");
        // `updateItem` stores the play count, last play time, title and artist together. Changing
        // the artist moves a from Ann to a new artist set, Cat.
        MediaLibrary.updateItem(a);
        assertEquals(Arrays.asList("Anthem"), music(new MediaSet(-2)));
        assertEquals(3, find("Anthem").getPlayCount());
        assertEquals(Arrays.asList("Ann 1", "Bob 1", "Cat 1"), sets(0, -4));
        // Id -2 takes removals just as a playlist does, and that empties the history.
        assertTrue(MediaLibrary.removeFromList(-2, Arrays.asList(a)));
        assertEquals(Collections.emptyList(), music(new MediaSet(-2)));

        // Adding c to the private list (-14) hides it from all music (-1), and removing it brings
        // c back.
        assertEquals(1, MediaLibrary.addToList(-14, Arrays.asList(c)));
        assertEquals(Arrays.asList("c"), music(new MediaSet(-14)));
        assertEquals(Arrays.asList("Anthem", "b"), music(new MediaSet(-1)));
        assertTrue(MediaLibrary.removeFromList(-14, Arrays.asList(c)));
        assertEquals(Arrays.asList("Anthem", "b", "c"), music(new MediaSet(-1)));

        MediaSet first = new MediaSet(-5, "First", 0);
        MediaLibrary.setArtwork(new AlbumData(first), "/pictures/first.jpg");
        assertEquals("/pictures/first.jpg", MediaLibrary.getArtPath(first));
        // The album picture also becomes the album art of c, whose album is First. Setting null
        // clears it.
        assertEquals("/pictures/first.jpg", find("c").getAlbumArt());
        MediaLibrary.setArtwork(new AlbumData(first), null);
        assertNull(MediaLibrary.getArtPath(first));

        Bookmark mark = new Bookmark();
        mark.setPath(v.getPath());
        mark.setTitle("start");
        mark.setPosition(5000);
        // Bookmarks are stored per path. `updateBookmark` changes the stored one, so the query
        // returns position 7000, and deleting it leaves none.
        assertTrue(MediaLibrary.insertBookmark(mark));
        mark.setPosition(7000);
        MediaLibrary.updateBookmark(mark);
        assertEquals(7000, MediaLibrary.queryBookmarks(v.getPath()).get(0).getPosition());
        MediaLibrary.deleteBookmark(mark);
        assertTrue(MediaLibrary.queryBookmarks(v.getPath()).isEmpty());
    }

    @Test
    public void deletingAPlaylistKeepsThePictureOfTheItemWithItsId() {
        MediaSet road = MediaLibrary.createPlaylist("Road");
        MediaItem item = null;                                  // the item with the playlist's id
        for (MediaItem each : Arrays.asList(a, b, c, v)) {
            // The loop picks the item whose id equals the new playlist's id, and `assertNotNull`
            // fails the test when there is no such item.
            item = each.getId() == road.getId() ? each : item;
        }
        assertNotNull(item);
        MediaLibrary.setArtwork(new AlbumData(item), "/pictures/item.jpg");
        MediaLibrary.setArtwork(new AlbumData(road), "/pictures/road.jpg");
        MediaLibrary.deletePlaylists(Arrays.asList(road));
        assertNull(MediaLibrary.getArtPath(road));
        assertEquals("/pictures/item.jpg", find(item.getTitle()).getAlbumArt());
    }
}
