package app.player2;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * The music stream volume (as the system's 0..max index) and the audio focus that playback holds.
 * isPlaying asks for the focus: music may play only while it is held. Losing it pauses the
 * controller; getting it back after a short loss resumes it.
 */
public class VolumeHelper implements AudioManager.OnAudioFocusChangeListener {

    public interface VolumeListener {
        void updateVolume();
    }

    private static volatile VolumeHelper instance;
    private final AudioManager audioManager;
    private final List<VolumeListener> listeners = new ArrayList<>();
    private boolean focusHeld;
    private boolean pausedByFocusLoss;
    private int volumeBeforeMute = -1;
    private boolean showing;

    private VolumeHelper() {
        audioManager = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeHelper getInstance() {
        if (instance == null) {
            synchronized (VolumeHelper.class) {
                if (instance == null) {
                    instance = new VolumeHelper();
                }
            }
        }
        return instance;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        int max = getMaxVolume();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
        notifyListeners();
    }

    /**
     * Muting remembers the volume and sets it to 0; unmuting a silent stream brings the
     * remembered volume back (or 1 when none was kept).
     */
    public void setVolumeMute(boolean mute) {
        if (mute) {
            if (getVolume() > 0) {
                volumeBeforeMute = getVolume();
            }
            setVolume(0);
        } else if (getVolume() == 0) {
            setVolume(volumeBeforeMute > 0 ? volumeBeforeMute : 1);
        }
    }

    /**
     * True when playback may go on: the audio focus is held, or asked for and granted.
     */
    public boolean isPlaying() {
        if (!focusHeld) {
            focusHeld = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return focusHeld;
    }

    /**
     * false gives the audio focus back (playback is ending).
     */
    public void setVolumeEnabled(boolean enabled) {
        if (enabled) {
            isPlaying();
        } else {
            audioManager.abandonAudioFocus(this);
            focusHeld = false;
            pausedByFocusLoss = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusHeld = true;
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    controller.playOrStart();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                focusHeld = false;
                pausedByFocusLoss = false;
                if (controller.isPlaying()) {
                    controller.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusHeld = false;
                if (controller.isPlaying()) {
                    pausedByFocusLoss = true;
                    controller.pause();
                }
                break;
        }
    }

    /**
     * Whether the launcher has already resumed playback once for the video controller.
     */
    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void addListener(VolumeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VolumeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (VolumeListener listener : new ArrayList<>(listeners)) {
            listener.updateVolume();
        }
    }
}
