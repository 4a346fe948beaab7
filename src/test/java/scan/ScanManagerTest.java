/*
 * Tests the storage scan by writing real files with this package's TestMedia and checking what
 * MediaLibrary then holds. It covers the launcher's first-start refresh, the three scan filters,
 * the chosen folders, and rescans that add, keep and drop entries. TestMedia.scan waits out any
 * running scan, starts a new one and waits for its end, so each assertion sees a finished scan.
 * The MusicPreferences singleton outlives each test, so tearDown restores its folders and filters,
 * while setUp marks the first load and grants storage permission.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaItem;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.library.MediaLibrary;
import app.settings.PlaybackSettings;
import free.mediaplayer.hd.video.player.R;
import lib.player.core.data.media.ScanResult;
import prefs.MusicPreferences;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    @After
    public void tearDown() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        prefs.setScanFolders(new ArrayList<String>());
        prefs.setFirstScanFilterEnabled(true);
        prefs.setSecondScanFilterEnabled(true);
        prefs.setThirdScanFilterEnabled(true);
    }

    @Before
    public void setUp() {
        // The launcher's first start refreshes the video tab; earlier tests may have cleared it.
        PlaybackSettings.getInstance().setFirstLoad(true);
        // Both storage permissions are granted on the application before any activity or scan
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherVideoTabRefreshScansStorageAndListsTheFiles() throws Exception {
        TestMedia.wav("Music/song.wav", 61);
        TestMedia.video("Movies/holiday.mp4");
        TestMedia.video("Movies/party.mkv");

        // Setup runs create, start and resume; the delayed refresh still needs the 1500 ms of
        // looper time given below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The video tab refreshes itself shortly after the first start.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The refresh starts a scan; these waits let it end and let its results reach the shown
        // list, which the text search checks.
        TestMedia.waitForScan();
        TestMedia.waitFor(() -> TestMedia.shownText(activity.getWindow().getDecorView()).contains("holiday"));

        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
        String shown = TestMedia.shownText(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("party"));
        // Type 0 holds the one WAV and type 1 the two videos.
        assertEquals(1, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
        assertEquals(2, MediaLibrary.queryItems(1, new MediaSet(-1), false).size());
        // The first video folder set is named by the absolute path of Movies and counts both
        // videos; the audio set counts the song.
        MediaSet movies = MediaLibrary.getMediaSets(1, -6, false).get(0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies").getAbsolutePath(), movies.getName());
        assertEquals(2, movies.getCount());
        assertEquals(1, MediaLibrary.getMediaSets(0, -6, false).get(0).getCount());
    }

    private static void scan() {
        TestMedia.scan();
    }

    private static List<String> titles(int mediaType) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : MediaLibrary.queryItems(mediaType, new MediaSet(-1), false)) {
            titles.add(item.getTitle());
        }
        // Sorted, so the comparisons do not depend on the library's order.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void scanHonoursFiltersAndChosenFoldersAndKeepsTheLibraryInLineWithTheFiles() throws Exception {
        MusicPreferences prefs = MusicPreferences.getInstance();
        TestMedia.wav("Music/long.wav", 61);
        File shortSong = TestMedia.wav("Music/short.wav", 10);
        // Robolectric has no decoder: the platform's answer for the short file is given here.
        ShadowMediaMetadataRetriever.addMetadata(shortSong.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        TestMedia.wav("Music/tiny.wav", 1);
        TestMedia.wav(".secret/dot.wav", 61);
        TestMedia.wav("Quiet/quiet.wav", 61);
        // The empty .nomedia file marks Quiet; TestMedia.file has already created the folder.
        new File(TestMedia.file("Quiet/.nomedia").getPath()).createNewFile();
        File video = TestMedia.video("Movies/clip.mp4");

        scan();
        // With all filters on, only long and clip are found; short, tiny, the file under .secret
        // and the one in the .nomedia folder are left out, which is why the added count is 2.
        assertEquals(Arrays.asList("long"), titles(0));
        assertEquals(Arrays.asList("clip"), titles(1));
        ScanResult result = (ScanResult) ScanManager.getInstance().getStateData();
        assertEquals(2, result.addedCount);
        int id = MediaLibrary.queryItems(1, new MediaSet(-1), false).get(0).getId();

        // A second scan adds nothing twice and keeps the ids; a file that is gone is dropped.
        TestMedia.video("Movies/other.mp4");
        scan();
        assertEquals(Arrays.asList("clip", "other"), titles(1));
        // The unchanged id shows that the rescan kept the existing entry instead of adding it
        // again.
        assertEquals(id, MediaLibrary.queryItems(1, new MediaSet(-1), true).get(0).getId());
        assertTrue(video.delete());
        scan();
        assertEquals(Arrays.asList("other"), titles(1));
        // Only clip has disappeared, so the result counts one removal.
        assertEquals(1, ((ScanResult) ScanManager.getInstance().getStateData()).removedCount);

        // Without the filters every file is found.
        prefs.setFirstScanFilterEnabled(false);
        prefs.setSecondScanFilterEnabled(false);
        prefs.setThirdScanFilterEnabled(false);
        scan();
        // All five WAVs come in, including those under .secret and Quiet.
        assertEquals(Arrays.asList("dot", "long", "quiet", "short", "tiny"), titles(0));

        // Filters turned on again drop the files already in the library that they leave out.
        prefs.setFirstScanFilterEnabled(true);
        prefs.setSecondScanFilterEnabled(true);
        scan();
        // The first two filters drop short and tiny even though they are already in the library;
        // the third stays off, so dot and quiet remain.
        assertEquals(Arrays.asList("dot", "long", "quiet"), titles(0));

        // Only the chosen folders are searched (a folder inside another counts once); files
        // elsewhere that still exist stay.
        String music = TestMedia.file("Music/x").getParent();
        prefs.setScanFolders(Arrays.asList(music, TestMedia.file("Music/Live/x").getParent()));
        assertTrue(TestMedia.file("Music/long.wav").delete());
        TestMedia.wav("Music/Live/new.wav", 61);
        TestMedia.wav("Quiet/late.wav", 61);
        scan();
        // long was deleted and goes. new under Music/Live is added only once, though both chosen
        // folders cover it. late in Quiet lies outside them and is not added, while dot and quiet
        // stay because they still exist, so the added count is 1.
        assertEquals(Arrays.asList("dot", "new", "quiet"), titles(0));
        assertEquals(Arrays.asList("other"), titles(1));
        assertEquals(1, ((ScanResult) ScanManager.getInstance().getStateData()).addedCount);
    }
}
