/*
 * Robolectric tests of the artwork dialog, opened from an album's menu and from a song's menu.
 * Setup scans one WAV tagged with the album "Blue Album" and serves two PNGs from a local HTTP
 * server; the server's search address is passed in through a system property. The tests drive the
 * launcher's audio tab, pick a picture from that site or from a gallery result, and poll the
 * library until the cover path changes.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.video.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.home.LocalAudioFragment;
import app.library.MediaLibrary;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;
import site.PictureSiteServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtworkDialogTest {

    private HttpServer site;
    private File pictures;

    /** A song of the album "Blue Album", and the picture site serving two pictures. */
    @Before
    public void setUp() throws Exception {
        File song = TestMedia.wav("Music/one.wav", 61);
        // The tag must be registered before the scan, so the scanned song lands in the "Blue
        // Album" album.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Blue Album");
        TestMedia.scan();
        pictures = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site");
        pictures.mkdirs();
        picture("blue album.png");
        // The grid test expects exactly one result, whose bytes match blue album.png, so this
        // picture is one the search must leave out.
        picture("red.png");
        site = PictureSiteServer.start(pictures, 0);
        // Built from the port the server actually reports, so searches reach this test's server;
        // tearDown clears the property so it does not leak into other tests.
        System.setProperty("picture.search.url", "http://localhost:" + site.getAddress().getPort() + "/search?q=");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        site.stop(0);
        System.clearProperty("picture.search.url");
    }

    private File picture(String name) throws Exception {
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any decodable picture will do; later checks compare only the file bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The launcher's audio tab on one of its pages (0 tracks, 1 albums). */
    private static View audioPage(MainActivity launcher, int page) {
        ((ViewGroup) launcher.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        // Settles after each tab change so the fragment and its page exist before they are
        // searched.
        LibraryScreens.settle();
        LocalAudioFragment audio = LibraryScreens.find(launcher, LocalAudioFragment.class);
        ((TabLayout) audio.getView().findViewById(R.id.tab_layout)).getTabAt(page).select();
        LibraryScreens.settle();
        return audio.getCurrentFragment().getView();
    }

    /** The album's menu, "artwork", then one of the artwork dialog's choices. */
    private static void artwork(MainActivity launcher, View albums, int choice) {
        LibraryScreens.row(albums, "Blue Album").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickDialog(launcher, SetMenuDialog.class, R.id.menu_music_manager_artwork);
        LibraryScreens.clickDialog(launcher, AlbumArtworkDialog.class, choice);
    }

    private static String cover() {
        // Cover path of the first set this query returns; setUp scans only one song, so that set
        // is "Blue Album".
        return MediaLibrary.getMediaSets(0, -5, true).get(0).getCoverPath();
    }

    @Test
    public void coverFromTheSiteThenFromTheGalleryThenReset() throws Exception {
        MainActivity launcher = LibraryScreens.launch();
        View albums = audioPage(launcher, 1);
        artwork(launcher, albums, R.id.album_from_net);
        // Opens the activity that the album_from_net choice started, so its grid can be inspected.
        ActivityAlbumGetter getter = LibraryScreens.open(ActivityAlbumGetter.class, LibraryScreens.next(launcher, ActivityAlbumGetter.class));

        GridView grid = getter.findViewById(R.id.grid);
        // The adapter appears only after the search reply arrives, so the test polls instead of
        // asserting at once.
        TestMedia.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Choosing a picture closes the picker; the cover is saved afterwards and asynchronously,
        // hence the wait that follows.
        assertTrue(getter.isFinishing());
        TestMedia.waitFor(() -> cover() != null);
        File downloaded = new File(cover());
        // Byte equality shows that the chosen picture was stored unchanged.
        assertArrayEquals(Files.readAllBytes(new File(pictures, "blue album.png").toPath()), Files.readAllBytes(downloaded.toPath()));
        // Back on the launcher, the album's row shows the new picture (Glide's finished request for it).
        app.player2.TestMedia.waitFor("cover shown", () -> {
            Request shown = new DrawableImageViewTarget(LibraryScreens.row(albums, "Blue Album")
                    .findViewById(R.id.music_item_album)).getRequest();
            // The finished request's text includes the loaded path, which ties the shown image to
            // the downloaded file.
            return shown != null && shown.isComplete() && shown.toString().contains(downloaded.getPath());
        });

        // A gallery picture replaces it; the downloaded file, the app's own, is deleted.
        pictures = TestMedia.file("Pictures/x").getParentFile();
        // This picture lives in shared Pictures storage, so replacing the cover must delete the
        // earlier download but leave this file in place.
        File green = picture("green.png");
        artwork(launcher, albums, R.id.album_from_gallery);
        // Robolectric records the pick intent instead of opening a gallery, and receiveResult
        // hands back the chosen file as if the user had picked it.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
        TestMedia.waitFor(() -> green.getPath().equals(cover()) && !downloaded.exists());

        artwork(launcher, albums, R.id.album_from_reset);
        TestMedia.waitFor(() -> cover() == null);
        // Resetting clears the cover but keeps the user's gallery file.
        assertTrue(green.exists());
    }

    @Test
    public void songMenuSetsThePictureOfOneSong() throws Exception {
        MainActivity launcher = LibraryScreens.launch();
        View tracks = audioPage(launcher, 0);
        pictures = TestMedia.file("Pictures/x").getParentFile();
        File green = picture("green.png");
        LibraryScreens.row(tracks, "one").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickDialog(launcher, MusicMenuDialog.class, R.id.menu_music_manager_artwork);
        LibraryScreens.clickDialog(launcher, AlbumArtworkDialog.class, R.id.album_from_gallery);
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
        // Only this song's own art changes; the album cover stays null, as the next line checks.
        TestMedia.waitFor(() -> green.getPath().equals(MediaLibrary.queryItems(0, new MediaSet(-1), false).get(0).getAlbumArt()));
        assertEquals(null, cover());
    }
}
