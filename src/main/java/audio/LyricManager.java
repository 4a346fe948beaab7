package audio;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import visualizer.VisualizerSwitch;

/**
 * Hands the spectrum of the playing sound to the album page, which draws it as the lyric effect.
 * The sound is captured only while the effect is on, the player page is in view and someone
 * listens.
 */
public class LyricManager {

    public interface Listener {
        /**
         * @param fftPoints the magnitude of each frequency band, 0 and up
         * @param audioData the waveform, each sample from -1 to 1
         */
        void onSpectrumUpdate(float[] fftPoints, float[] audioData);

        /**
         * The lyric switched between the plain and the effect display.
         */
        void onPlayerModeChanged(boolean simpleLrc);
    }

    private static final List<Listener> LISTENERS = new ArrayList<>();
    private static boolean effectActive;
    private static boolean pageVisible;
    private static float[] audioData = new float[0];

    private static final Visualizer.OnDataCaptureListener CAPTURE = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            float[] data = new float[waveform.length];
            for (int i = 0; i < waveform.length; i++) {
                // 8-bit unsigned samples, 128 is silence.
                data[i] = ((waveform[i] & 0xFF) - 128) / 128f;
            }
            audioData = data;
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // fft holds the real and imaginary parts of each band after the DC and Nyquist terms.
            float[] points = new float[fft.length / 2];
            for (int i = 1; i < points.length; i++) {
                float re = fft[2 * i];
                float im = fft[2 * i + 1];
                points[i] = (float) Math.hypot(re, im);
            }
            points[0] = Math.abs(fft[0]);
            for (Listener listener : new ArrayList<>(LISTENERS)) {
                listener.onSpectrumUpdate(points, audioData);
            }
        }
    };

    private LyricManager() {
    }

    public static void addListener(Listener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        update();
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
        update();
    }

    /**
     * Whether the lyric effect is on.
     */
    public static void setEffectActive(boolean active) {
        effectActive = active;
        update();
    }

    /**
     * Whether the player page is in view.
     */
    public static void setPageVisible(boolean visible) {
        pageVisible = visible;
        update();
    }

    private static void update() {
        if (effectActive && pageVisible && !LISTENERS.isEmpty()) {
            VisualizerSwitch.addClient(CAPTURE);
        } else {
            VisualizerSwitch.removeClient(CAPTURE);
        }
    }
}
