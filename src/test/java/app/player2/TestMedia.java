package app.player2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Parcel;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.player.PlayState;
import audio.AudioSessionManager;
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

    /**
     * Robolectric's sound effects keep what is set on them, but on Android 15 it notes neither the
     * effect made nor its session; this shadow (with DeviceEqualizer, in
     * {@code @Config(shadows = ...)}) does, for {@link #effect}.
     */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        private static final List<DeviceEffect> MADE = new ArrayList<>();
        @RealObject
        private AudioEffect effect;
        private int session;

        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int audioSession,
                                   int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel source, boolean probe) {
            session = audioSession;
            MADE.add(this);
            return AudioEffect.SUCCESS;
        }
    }

    /** An equalizer as a phone's: five bands, centres 60 Hz to 14 kHz, levels -15..15 dB, no presets of its own. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
        private static final int[] CENTRES = {60, 230, 910, 3600, 14000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return Optional.of(value.putShort(0, (short) CENTRES.length).limit(2));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(value.limit(2));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(value.putInt(0, CENTRES[parameter.getInt(4)] * 1000));
                default:
                    return Optional.empty();
            }
        }
    }

    /**
     * Robolectric's visualizer knows no capture sizes or rate and notes no session; this shadow
     * answers as a phone's (128 to 1024 samples, 20 captures a second) and notes the session.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        private static final List<DeviceVisualizer> MADE = new ArrayList<>();
        @RealObject
        private Visualizer visualizer;
        private int session;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Implementation
        protected int native_setup(Object self, int audioSession, int[] id, Parcel source) {
            session = audioSession;
            MADE.add(this);
            return Visualizer.SUCCESS;
        }
    }

    /** The visualizer last made on the player's audio session. */
    public static Visualizer visualizer() {
        int session = AudioSessionManager.getInstance().getAudioSession().getSessionId();
        for (int i = DeviceVisualizer.MADE.size() - 1; i >= 0; i--) {
            if (DeviceVisualizer.MADE.get(i).session == session) {
                return DeviceVisualizer.MADE.get(i).visualizer;
            }
        }
        throw new AssertionError("no Visualizer on session " + session);
    }

    /** The effect of this type that the player's audio session has now (the last one made). */
    public static <T extends AudioEffect> T effect(Class<T> type) {
        int session = AudioSessionManager.getInstance().getAudioSession().getSessionId();
        T found = null;
        for (DeviceEffect made : DeviceEffect.MADE) {
            if (type.isInstance(made.effect) && made.session == session) {
                found = type.cast(made.effect);
            }
        }
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on session " + session);
        }
        return found;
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
     * The subtitle service's stand-in (stubs/subtitle_server.py), started once for the test run
     * (kept in system properties, which every Robolectric sandbox shares) on a folder of .srt files
     * that the tests fill; the app is pointed at it by the setting subtitle.xmlrpc.url. Returns the
     * folder.
     */
    public static File subtitleServer() throws IOException {
        String folder = System.getProperty("subtitle.server.folder");
        if (folder == null) {
            folder = Files.createTempDirectory("subtitles").toString();
            Process server = new ProcessBuilder("python3", "stubs/subtitle_server.py", folder)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("subtitle.xmlrpc.url",
                    new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            System.setProperty("subtitle.server.folder", folder);
        }
        return new File(folder);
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
