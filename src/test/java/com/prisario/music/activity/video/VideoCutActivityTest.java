/*
 * Robolectric UI tests for the video cut screen, opened from a video's menu in the launcher. They
 * drag the range handles, then check the shown times, the naming dialog's checks, the bytes of the
 * written cut and that the cut reaches the library. The nested MediaExtractor shadow makes any
 * file look like fixed-size samples at fixed time steps, so the expected output is just a byte
 * slice of the source file. Both tests share openCut, which waits until save is enabled before
 * returning, then drag and text; screen helpers such as launch, settle, row, find, next and file
 * come from LibraryScreens.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.VideoCutRangeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import app.library.MediaLibrary;
import app.settings.StorageConfig;
import app.video.LibraryScreens;
import app.video.dialog.CutProgressDialog;
import app.video.dialog.RenameVideoDialog;
import app.video.dialog.VideoEntityMenuDialog;
import app.video.dialog.VideoSaveDialog;
import free.mediaplayer.hd.video.player.R;
import prefs.MusicPreferences;
import scan.TestMedia;

/**
 * Registers the extractor shadow for every test in this class, so every MediaExtractor the cut
 * screen creates reads through it.
 */
@Config(shadows = VideoCutActivityTest.SampledExtractor.class)
public class VideoCutActivityTest extends LibraryScreens {

    /**
     * The host's MediaExtractor in these tests. Robolectric's own shadow hands a track that a test
     * registers out in one read and leaves getSampleTime, getSampleFlags and seekTo to the empty
     * native stubs (time 0, no seek), so no range could be cut. This one reads the file itself as
     * one video track of 0.1 s key-frame samples of 1600 bytes.
     */
    @Implements(MediaExtractor.class)
    public static class SampledExtractor {
        /**
         * Bytes per sample; together with 100000 µs per sample, sample n covers bytes n*1600 up to
         * (n+1)*1600 and starts at n*0.1 s, so sample 12 starts at byte 19200 and at 1.2 s.
         */
        static final int SAMPLE = 1600;
        /**
         * Empty until setDataSource; with no data, getSampleTrackIndex and readSampleData both
         * return -1 at once, which looks like the end of the stream.
         */
        private byte[] data = new byte[0];
        /**
         * Cursor shared by every sample method: seekTo and advance move it, and the other methods
         * read it.
         */
        private int sample;
        /**
         * -1 means no track is selected; readSampleData then returns -1 even when data remains.
         */
        private int track = -1;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            // Reads the whole file into memory; every later read slices this array.
            data = Files.readAllBytes(new File(path).toPath());
        }

        @Implementation
        protected int getTrackCount() {
            // Reports one track whatever the file holds; getTrackFormat ignores its index and
            // always describes a 1280x720 AVC video.
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createVideoFormat("video/avc", 1280, 720);
        }

        @Implementation
        protected void selectTrack(int index) {
            track = index;
        }

        @Implementation
        protected void unselectTrack(int index) {
            track = -1;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            // Returns the selected track while the cursor's sample starts inside the data, else
            // -1, the end-of-stream value that extractor loops check.
            return sample * SAMPLE < data.length ? track : -1;
        }

        @Implementation
        protected long getSampleTime() {
            // 0.1 s per sample: sample 25 is at 2,500,000 µs.
            return sample * 100000L;
        }

        @Implementation
        protected int getSampleFlags() {
            // Every sample is flagged as a key frame, so a seek in any mode lands on the sample
            // holding the requested time.
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Division truncates, so 1,250,000 µs gives sample 12 (1.2 s) whatever the mode. A
            // time past the end moves the cursor beyond the data, after which reads report the
            // end.
            sample = (int) (timeUs / 100000);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int from = sample * SAMPLE;
            if (track < 0 || from >= data.length) {
                return -1;
            }
            // The last sample is shorter than SAMPLE when the file length is not a multiple of it,
            // so the copy never runs past the array.
            int size = Math.min(SAMPLE, data.length - from);
            // The bytes go in at offset, and put leaves the buffer's position just after them.
            buffer.position(offset);
            buffer.put(data, from, size);
            return size;
        }

        @Implementation
        protected boolean advance() {
            // Moves the cursor first, then reports whether the new sample still starts inside the
            // data; false marks the end.
            return ++sample * SAMPLE < data.length;
        }
    }

    /** Drags on the range view from one fraction of its strip to another. */
    private static void drag(VideoCutRangeView range, float from, float to) {
        // Takes each handle to be 12 dp wide and maps a fraction onto the strip between them: x =
        // handle + fraction * width. At density 1 on a 1000 px view, 0.25 gives 12 + 0.25 * 976 =
        // 256; fractions outside 0..1 land outside the strip.
        float handle = 12 * range.getResources().getDisplayMetrics().density;
        float width = range.getWidth() - 2 * handle;
        // Each step is an action and a flag choosing the from (0) or to (1) fraction: down at
        // from, then move and up at to, all at y 10.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            float x = handle + (step[1] == 0 ? from : to) * width;
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, 10, 0));
        }
    }

    /** Opens the cut screen from the video's menu on the launcher, its preview prepared. */
    private static ActivityController<VideoCutActivity> openCut(MainActivity launcher, String title) throws Exception {
        View list = videoPages(launcher).getCurrentFragment().getView();
        pause();
        row(list, title).findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(launcher, VideoEntityMenuDialog.class, R.id.menu_cut_video);
        // Builds the cut activity from the intent the launcher started and runs it through resume.
        ActivityController<VideoCutActivity> cut = Robolectric.buildActivity(VideoCutActivity.class,
                next(launcher, VideoCutActivity.class)).setup();
        // Save becomes enabled only once the preview is ready, and callers drag the handles right
        // after this returns.
        app.player2.TestMedia.waitFor("preview", () -> cut.get().findViewById(R.id.title_save).isEnabled());
        return cut;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cutWritesTheChosenRangeToANewVideoThatEntersTheLibrary() throws Exception {
        // Robolectric keeps the public Movies folder, where cuts go, apart from the storage root
        // that the scan searches (on a device it lies inside): the scan settings name both.
        MusicPreferences.getInstance().setScanFolders(Arrays.asList(
                Environment.getExternalStorageDirectory().getPath(), StorageConfig.CUT_FOLDER));
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ActivityController<VideoCutActivity> controller = openCut(launcher.get(), "beta clip");
        VideoCutActivity cut = controller.get();
        // The launcher is paused while the cut screen is in front and resumed once the cut screen
        // is destroyed, as on a device.
        launcher.pause();
        VideoCutRangeView range = cut.findViewById(R.id.video_cut_range_view);
        // The video is 5 s long, so dragging the start to 0.25 gives 1.25 s and the end to 0.75
        // gives 3.75 s. The labels show whole seconds: 00:01 and 00:03.
        drag(range, 0, 0.25f);
        drag(range, 1, 0.75f);
        View screen = range.getRootView();
        assertEquals("00:01", text(screen, R.id.start_time));
        assertEquals("00:03", text(screen, R.id.end_time));
        // Starting the preview hides the play button.
        cut.findViewById(R.id.video_cut_play).performClick();
        assertEquals(View.GONE, cut.findViewById(R.id.video_cut_play).getVisibility());

        // Save opens the rename dialog. Its prefilled name begins with "Cut_beta clip_", and the
        // same name later names the output file and the list row.
        cut.findViewById(R.id.title_save).performClick();
        settle();
        View name = find(cut, RenameVideoDialog.class).getView();
        String title = text(name, R.id.edit);
        assertTrue(title, title.startsWith("Cut_beta clip_"));
        // The delete_confirm button accepts the name. The save dialog appears only after the cut
        // is written, so waiting for it waits for the file.
        name.findViewById(R.id.delete_confirm).performClick();
        TestMedia.waitFor(() -> find(cut, VideoSaveDialog.class) != null);

        // 1.25 s to 3.75 s: the samples from the key frame at 1.2 s to the one at 3.7 s.
        File source = file("Movies/beta clip.mp4");
        File out = new File(StorageConfig.CUT_FOLDER, title + ".mp4");
        byte[] samples = Files.readAllBytes(source.toPath());
        // The start seeks to sample 12 (1.2 s) and the samples up to sample 37 (3.7 s) are kept.
        // copyOfRange's end is exclusive, so this compares bytes 19200 to 60800 of the source with
        // the whole output file.
        assertArrayEquals(Arrays.copyOfRange(samples, 12 * SampledExtractor.SAMPLE, 38 * SampledExtractor.SAMPLE),
                Files.readAllBytes(out.toPath()));
        View saved = find(cut, VideoSaveDialog.class).getView();
        assertTrue(text(saved, R.id.video_name).endsWith(out.getPath()));
        saved.findViewById(R.id.delete_share).performClick();
        // The share button starts a chooser, and the share intent itself sits inside it under
        // EXTRA_INTENT.
        Intent share = next(cut, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // Sharing also finishes the cut screen.
        assertTrue(cut.isFinishing());
        controller.destroy();

        launcher.resume();
        TestMedia.waitForScan();
        View list = videoPages(launcher.get()).getCurrentFragment().getView();
        // After the scan, the new title followed by a line break shows in the video list, and the
        // library holds an item at the output path.
        TestMedia.waitFor(() -> TestMedia.shownText(layout(list)).contains(title + "\n"));
        assertTrue(MediaLibrary.queryItems(1, new MediaSet(-1), false).stream()
                .anyMatch(m -> m.getPath().equals(out.getPath())));
    }

    @Test
    public void handlesKeepOneSecondInsideTheVideoAndTheNameMustBeNewAndNotEmpty() throws Exception {
        ActivityController<VideoCutActivity> controller = openCut(launch(), "beta clip");
        VideoCutActivity cut = controller.get();
        VideoCutRangeView range = cut.findViewById(R.id.video_cut_range_view);
        View screen = range.getRootView();
        // Moves the end to the middle, 2.5 s. The start is then dragged to 0.9 (4.5 s) but held at
        // 1.5 s, which shows as 00:01, and the selected length reads 00:01.
        drag(range, 1, 0.5f);
        // The start dragged past the end stops one second before it.
        drag(range, 0, 0.9f);
        assertEquals("00:01", text(screen, R.id.start_time));
        assertEquals(cut.getString(R.string.cut_video_select_time, "00:01"), text(screen, R.id.select_time));
        // The end dragged past the strip stops at the end of the video.
        drag(range, 0.5f, 1.5f);
        assertEquals("00:05", text(screen, R.id.end_time));

        new File(StorageConfig.CUT_FOLDER).mkdirs();
        // Creates an existing file named taken.mp4 in the cut folder so the name "taken" collides.
        new File(StorageConfig.CUT_FOLDER, "taken.mp4").createNewFile();
        cut.findViewById(R.id.title_save).performClick();
        settle();
        RenameVideoDialog dialog = find(cut, RenameVideoDialog.class);
        EditText name = dialog.getView().findViewById(R.id.edit);
        // Each pair holds an input and the toast it must raise: a name of only a space gives
        // input_error, and an existing name gives name_exist.
        String[][] refused = {{" ", cut.getString(R.string.input_error)}, {"taken", cut.getString(R.string.name_exist)}};
        for (String[] input : refused) {
            // Each check is made to read only its own toast.
            ShadowToast.reset();
            name.setText(input[0]);
            dialog.getView().findViewById(R.id.delete_confirm).performClick();
            settle();
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
        }
        // A refused name keeps the dialog open and starts no cut, so no progress dialog exists.
        assertTrue(dialog.isVisible());
        assertEquals(null, find(cut, CutProgressDialog.class));
        controller.destroy();
    }
}
