package app.video;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.video.ui.PlayQueue;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

/**
 * The video library as a user meets it in the tests (the base of their classes): three scanned
 * "videos" in two folders, the launcher, and taps on rows, popup menu entries and dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = app.player2.TestMedia.HeldAudioTrack.class)
public abstract class LibraryScreens {

    /**
     * Scans Movies/alpha.mp4, Movies/beta clip.mp4 and Camera/gamma.mp4: WAV data the player can
     * play (3, 4 and 2 s: longer than the audio buffer, so a held player stays where it is), each
     * with its own size, tagged length (60, 5, 10 s) and date (gamma's is today), so that each
     * sort key gives another order.
     */
    @Before
    public void scanVideos() throws Exception {
        app.player2.TestMedia.holdAudio(true);
        PlayQueue.getInstance().reset();
        video("Movies/alpha.mp4", 3, 60000, 2);
        video("Movies/beta clip.mp4", 4, 5000, 1);
        video("Camera/gamma.mp4", 2, 10000, -1);
        TestMedia.scan();
    }

    @After
    public void stopPlayback() {
        app.player2.TestMedia.stopPlayback();
        PlayQueue.getInstance().reset();
    }

    private static void video(String path, int seconds, int millis, int day) throws Exception {
        File file = app.player2.TestMedia.wav(path, seconds * 1000);
        if (day >= 0) {
            file.setLastModified(1600000000000L + day * 86400000L);
            file.getParentFile().setLastModified(file.lastModified());
        }
        String p = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
    }

    /**
     * Scans three songs beside the videos (WAV files of 7 s: above the scan's size filter), tagged so that each sort key
     * gives another order: Music/Rock/anthem.wav "Anthem" (Bravo, album Zeta, Rock, 2001, track
     * 2), Music/Rock/ballad.wav "Ballad" (Alpha, Zeta, Rock, 1999, track 1) and
     * Music/Jazz/cool.wav "Cool" (Alpha, Blue, Jazz, 2010, track 3), dated day 1, 3 and 2.
     */
    public static void scanSongs() throws Exception {
        song("Music/Rock/anthem.wav", "Anthem", "Bravo", "Zeta", "Rock", 2001, 2, 1);
        song("Music/Rock/ballad.wav", "Ballad", "Alpha", "Zeta", "Rock", 1999, 1, 3);
        song("Music/Jazz/cool.wav", "Cool", "Alpha", "Blue", "Jazz", 2010, 3, 2);
        TestMedia.scan();
    }

    static void song(String path, String title, String artist, String album, String genre, int year,
                     int track, int day) throws Exception {
        File file = app.player2.TestMedia.wav(path, 7000);
        file.setLastModified(1600000000000L + day * 86400000L);
        String p = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_YEAR, "" + year);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "" + track);
    }

    /** Taps the launcher's tab at index (0 video, 1 audio, 2 playlists) and returns its page. */
    public static <T extends Fragment> T tab(MainActivity activity, int index, Class<T> type) {
        ((ViewGroup) activity.findViewById(R.id.main_tab_layout)).getChildAt(index).performClick();
        settle();
        return find(activity, type);
    }

    /** The launcher's audio tab, on the page at index (0 tracks, 1 albums, 2 artists, 3 genres, 4 folders). */
    public static app.home.LocalAudioFragment audioPage(MainActivity activity, int index) {
        app.home.LocalAudioFragment audio = tab(activity, 1, app.home.LocalAudioFragment.class);
        ((com.google.android.material.tabs.TabLayout) audio.getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
        settle();
        return audio;
    }

    /** A mounted USB drive (a folder of the app's files): its root. */
    public static File usbDrive() {
        File usb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usb");
        usb.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class))
                .addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("usb", usb, "USB drive",
                        android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        return usb;
    }

    /**
     * Robolectric gives an app one external files folder; a device gives one on each mounted
     * storage volume (ShadowEnvironment's external dirs, which a test adds and mounts or removes).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class StorageCards extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            List<File> dirs = new ArrayList<>(Arrays.asList(super.getExternalFilesDirs(type)));
            File[] all = ReflectionHelpers.callStaticMethod(Environment.class, "buildExternalStorageAppFilesDirs",
                    ClassParameter.from(String.class, RuntimeEnvironment.getApplication().getPackageName()));
            for (int i = 1; i < all.length; i++) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(all[i]))) {
                    all[i].mkdirs();
                    dirs.add(all[i]);
                }
            }
            return dirs.toArray(new File[0]);
        }
    }

    public static File file(String path) {
        return TestMedia.file(path);
    }

    /**
     * Robolectric's user environment lists no external storage directory, so
     * Environment.isExternalStorageManager() fails on it; a device lists its primary storage. This
     * lists the emulated external storage (reset after each test) so the call answers as on a
     * device, from the app ops and the permission granted to the app.
     */
    public static void deviceStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(
                android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The launcher, started as Android starts it, on its video tab. */
    public static MainActivity launch() {
        return launcher().get();
    }

    /** The launcher as {@link #launch()} starts it, with its lifecycle in the test's hand. */
    public static ActivityController<MainActivity> launcher() {
        deviceStorage();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        while (shadowOf(launcher.get()).getNextStartedActivity() != null) {
            settle();
        }
        return launcher;
    }

    public static void settle() {
        TestMedia.settle();
    }

    /** The launcher's video page (all videos, folders, recent). */
    public static VideoMainFragment2 videoPages(MainActivity activity) {
        VideoMainFragment main = find(activity, VideoMainFragment.class);
        return (VideoMainFragment2) main.getChildFragmentManager().findFragmentByTag(VideoMainFragment2.class.getName());
    }

    /** The shown fragment of a type, searched through the child fragment managers too. */
    public static <T> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Lays a view tree out on a phone-sized screen, so that lists have their rows. */
    public static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    public static View row(View root, String text) {
        View found = findRow(layout(root), text);
        assertNotNull("row " + text, found);
        return found;
    }

    private static View findRow(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** Taps the entry of the popup menu on screen. */
    public static void clickMenu(String title) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup", popup);
        View text = findRow(layout(popup.getContentView()), title);
        assertNotNull("menu entry " + title, text);
        ((View) text.getParent()).performClick();
        settle();
    }

    /** Taps a view of the dialog fragment of that type on screen. */
    public static void clickDialog(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        settle();
        Fragment dialog = find(activity, type);
        assertNotNull(type.getSimpleName(), dialog);
        dialog.getView().findViewById(id).performClick();
        settle();
    }

    /** Taps OK in the alert dialog on screen. */
    public static void ok() {
        settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        settle();
    }

    /** Waits the second that the app's double-tap guard (real time) asks between two taps. */
    public static void pause() throws InterruptedException {
        Thread.sleep(1000);
        settle();
    }

    /** The next screen the activity started, checked by class (null: any, e.g. a chooser). */
    public static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("started " + type, intent);
        if (type != null) {
            org.junit.Assert.assertEquals(type.getName(), intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Opens a screen with the intent another screen started it with. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
