/*
 * Relays the sound waveform to registered listeners through one process-wide instance. register
 * stores a listener once and attaches the shared capture callback to VisualizerSwitch. unregister
 * drops the listener and detaches the callback only when no listener is left. Each captured
 * waveform goes to every listener, and FFT captures are ignored.
 */
package effect;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import visualizer.VisualizerSwitch;

/**
 * Hands the waveform of the playing sound to the visual effect pages while any is registered.
 */
public class EffectManager {

    public interface Listener {
        /**
         * The waveform, 8-bit unsigned samples (128 is silence).
         */
        void onVisualizerData(byte[] waveData);
    }

    private static final EffectManager INSTANCE = new EffectManager();

    private final List<Listener> listeners = new ArrayList<>();

    private final Visualizer.OnDataCaptureListener capture = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            // Iterates over a copy, so a listener may register or unregister from inside its
            // callback without a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onVisualizerData(waveform);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }
    };

    private EffectManager() {
    }

    public static EffectManager getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Runs on every call, even when the listener was already present.
        VisualizerSwitch.addClient(capture);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            VisualizerSwitch.removeClient(capture);
        }
    }
}
