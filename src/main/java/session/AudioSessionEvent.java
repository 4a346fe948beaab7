package session;

import audio.AudioSessionManager;

/**
 * Told to AudioController's listeners when the audio session or one of its effects changes.
 */
public class AudioSessionEvent {
    private final AudioSessionManager.AudioSession audioSession;

    public AudioSessionEvent(AudioSessionManager.AudioSession audioSession) {
        this.audioSession = audioSession;
    }

    public AudioSessionManager.AudioSession getAudioSession() {
        return audioSession;
    }
}
