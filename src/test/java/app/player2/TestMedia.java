package app.player2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.video.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.player.PlayState;
import scan.ScanManager;

/**
 * Media for the playback tests: short WAV files built in code, and a wait that runs the main
 * looper while ExoPlayer works on its own thread.
 */
public final class TestMedia {

    private static volatile boolean audioHeld;

    private TestMedia() {
    }

    /**
     * Robolectric's AudioTrack plays what it is given at once, so a clip ends within a few
     * milliseconds. With this shadow ({@code @Config(shadows = TestMedia.HeldAudioTrack.class)}) and
     * {@link #holdAudio(boolean)} on, the track plays nothing more: the player stays at its
     * position, as a device would while the user looks at the screen.
     */
    @Implements(AudioTrack.class)
    public static class HeldAudioTrack extends ShadowAudioTrack {
        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return audioHeld ? 0 : super.getPlaybackHeadPosition();
        }
    }

    public static void holdAudio(boolean held) {
        audioHeld = held;
    }

    /**
     * For @After: lets the audio go, stops playback (the queue is cleared) and runs the main
     * looper until the player has answered. AudioController and its ExoPlayer outlive the test,
     * while Robolectric drops the messages still queued when a test ends; an answer dropped there
     * would leave the player waiting for it in the next test.
     */
    public static void stopPlayback() {
        holdAudio(false);
        AudioController.getInstance().applyPlayState(PlayState.stopped());
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(3);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a mono 16-bit 8 kHz WAV of the given length (a quiet tone) under external storage.
     */
    public static File wav(String relativePath, int millis) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        int samples = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (1000 * Math.sin(i / 4.0)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * Runs the main looper's due tasks, then moves its clock on until the condition holds; fails
     * after 30 seconds (a loaded machine is slow).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(5);
        }
    }

    /**
     * Writes each video (20 s of WAV data under an .mp4 name, which a scan takes for a video) in
     * Movies, runs the program's media scan and starts the launcher, as a user with these files
     * would (storage permission given, music volume up: Robolectric's starts at 0, shown as muted).
     */
    public static MainActivity launcherWithVideos(String... titles) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        VolumeHelper.getInstance().setVolume(5);
        for (String title : titles) {
            wav("Movies/" + title + ".mp4", 20000);
        }
        scan();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the program's media scan and waits for its end.
     */
    public static void scan() {
        ScanManager.getInstance().scan();
        waitFor("scan", () -> ScanManager.getInstance().getState() == ScanManager.STATE_DONE);
    }

    /**
     * Waits until the activity shows a list row with text and returns it.
     */
    public static View row(Activity activity, String text) {
        View[] row = new View[1];
        waitFor("row " + text, () -> (row[0] = findRow(activity.getWindow().getDecorView(), text)) != null);
        return row[0];
    }

    /**
     * The list row (a RecyclerView's child) under root that shows text, or null.
     */
    private static View findRow(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRow(group.getChildAt(i), text);
                if (found != null) {
                    return group instanceof RecyclerView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /**
     * Hands the actions sent to the music service on to it, as Android does (Robolectric only
     * records them), and returns its controller; null: the service is created at the first one.
     */
    public static ServiceController<MusicPlayService> deliver(ServiceController<MusicPlayService> service) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicPlayService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
        return service;
    }
}
