package visualizer;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import audio.AudioSessionManager;
import util.Logger;

/**
 * The one capture of the playing sound (a platform Visualizer on the player's audio session)
 * that the visual effects and the lyric spectrum read. It runs only while it is allowed (the
 * record permission, which the Visualizer needs, is granted) and someone listens; it follows the
 * player's session each time it is switched or a listener comes or goes.
 */
public class VisualizerSwitch {

    private static final List<Visualizer.OnDataCaptureListener> CLIENTS = new ArrayList<>();
    private static boolean allowed;
    private static Visualizer visualizer;
    private static int sessionId = -1;

    private static final Visualizer.OnDataCaptureListener DISPATCHER = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            for (Visualizer.OnDataCaptureListener client : new ArrayList<>(CLIENTS)) {
                client.onWaveFormDataCapture(v, waveform, samplingRate);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            for (Visualizer.OnDataCaptureListener client : new ArrayList<>(CLIENTS)) {
                client.onFftDataCapture(v, fft, samplingRate);
            }
        }
    };

    private VisualizerSwitch() {
    }

    /**
     * Whether the capture may run (the record permission is granted).
     */
    public static void set(boolean allow) {
        allowed = allow;
        update();
    }

    public static void addClient(Visualizer.OnDataCaptureListener client) {
        if (!CLIENTS.contains(client)) {
            CLIENTS.add(client);
        }
        update();
    }

    public static void removeClient(Visualizer.OnDataCaptureListener client) {
        CLIENTS.remove(client);
        update();
    }

    /**
     * True while the sound is being captured.
     */
    public static boolean isRunning() {
        return visualizer != null;
    }

    private static void update() {
        int session = AudioSessionManager.getInstance().getAudioSession().getSessionId();
        boolean run = allowed && !CLIENTS.isEmpty() && session > 0;
        if (visualizer != null && (!run || session != sessionId)) {
            visualizer.release();
            visualizer = null;
        }
        if (run && visualizer == null) {
            try {
                visualizer = new Visualizer(session);
                visualizer.setEnabled(false);
                int[] range = Visualizer.getCaptureSizeRange();
                visualizer.setCaptureSize(Math.max(range[0], Math.min(range[1], 512)));
                visualizer.setDataCaptureListener(DISPATCHER, Visualizer.getMaxCaptureRate() / 2, true, true);
                visualizer.setEnabled(true);
                sessionId = session;
            } catch (Exception e) {
                Logger.error("VisualizerSwitch", e);
                if (visualizer != null) {
                    visualizer.release();
                }
                visualizer = null;
            }
        }
    }
}
