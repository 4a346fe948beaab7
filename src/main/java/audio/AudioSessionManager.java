package audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

import app.player2.AudioController;
import session.AudioSessionEvent;
import util.AppContext;
import util.Logger;

/**
 * The audio session the player plays on, its sound effects (equalizer, bass, virtualizer, reverb,
 * volume boost, channel balance) and the player volume that unmuting returns to. Settings live in
 * the private "audio_effect" preferences; each setter stores its value and applies it to the
 * session. A setter's second argument (notify) tells AudioController's listeners.
 */
public class AudioSessionManager {

    /**
     * The session as it was when asked for; -1 means there is none yet.
     */
    public static class AudioSession {
        private final int sessionId;

        AudioSession(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getSessionId() {
            return sessionId;
        }
    }

    private static volatile AudioSessionManager instance;
    private final SharedPreferences prefs;
    private int audioSessionId = -1;
    private float tempVolume = -1;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;
    private volatile boolean balanceEnabled;
    private volatile float leftLevel;
    private volatile float rightLevel;

    private AudioSessionManager() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("audio_effect", Context.MODE_PRIVATE);
        balanceEnabled = prefs.getBoolean("balance_enabled", false);
        leftLevel = prefs.getFloat("balance_left", 1f);
        rightLevel = prefs.getFloat("balance_right", 1f);
    }

    public static AudioSessionManager getInstance() {
        if (instance == null) {
            synchronized (AudioSessionManager.class) {
                if (instance == null) {
                    instance = new AudioSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Moves every effect onto a new session. The same id again changes nothing.
     */
    public void setAudioSessionId(int sessionId) {
        if (sessionId == audioSessionId) {
            return;
        }
        releaseEffects();
        audioSessionId = sessionId;
        if (sessionId > 0) {
            createEffects();
        }
        notifyChanged(true);
    }

    public AudioSession getAudioSession() {
        return new AudioSession(audioSessionId);
    }

    private void createEffects() {
        try {
            equalizer = new Equalizer(audioSessionId);
            equalizer.setEnabled(isEqualizerEnabled());
        } catch (Exception e) {
            equalizer = null;
            Logger.error("AudioSessionManager", e);
        }
        try {
            bassBoost = new BassBoost(0, audioSessionId);
        } catch (Exception e) {
            bassBoost = null;
            Logger.error("AudioSessionManager", e);
        }
        try {
            virtualizer = new Virtualizer(0, audioSessionId);
        } catch (Exception e) {
            virtualizer = null;
            Logger.error("AudioSessionManager", e);
        }
        try {
            presetReverb = new PresetReverb(0, audioSessionId);
        } catch (Exception e) {
            presetReverb = null;
            Logger.error("AudioSessionManager", e);
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
        } catch (Exception e) {
            loudnessEnhancer = null;
            Logger.error("AudioSessionManager", e);
        }
        applyBass();
        applyVirtualizer();
        applyReverb();
        applyBoost(isVolumeBoostEnabled());
    }

    private void releaseEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    private void notifyChanged(boolean notify) {
        if (notify) {
            AudioController.getInstance().notifyListeners(new AudioSessionEvent(getAudioSession()));
        }
    }

    // ---- player volume ----

    /**
     * The volume (0..1) the player returns to when unmuted: a temporary one when set, else the
     * stored one.
     */
    public float getVolume() {
        return tempVolume >= 0 ? tempVolume : prefs.getFloat("player_volume", 1f);
    }

    public void setVolume(float volume, boolean notify) {
        prefs.edit().putFloat("player_volume", volume).apply();
        tempVolume = -1;
        notifyChanged(notify);
    }

    /**
     * A volume for this run only; the stored one is kept.
     */
    public void setTempVolume(float volume, boolean notify) {
        tempVolume = volume;
        notifyChanged(notify);
    }

    /**
     * True while the player volume is turned all the way down, so playback is silent.
     */
    public boolean isEnabled() {
        return getVolume() <= 0;
    }

    /**
     * The boost is held off while the player volume changes, so the change does not jump.
     */
    public void beginVolumeChange() {
        applyBoost(false);
    }

    public void endVolumeChange() {
        applyBoost(isVolumeBoostEnabled());
    }

    // ---- equalizer ----

    /**
     * Never null: before a session exists (nothing has played yet) a session-less equalizer shows
     * and stores the levels, and the session's own equalizer replaces it in createEffects.
     */
    public Equalizer getEqualizer() {
        if (equalizer == null) {
            equalizer = new Equalizer(0);
        }
        return equalizer;
    }

    public boolean isEqualizerEnabled() {
        return prefs.getBoolean("equalizer_enabled", false);
    }

    public void setEqualizerEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean("equalizer_enabled", enabled).apply();
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
        notifyChanged(notify);
    }

    // ---- bass and virtualizer (0..1) ----

    public float getBassStrength() {
        return prefs.getFloat("bass_strength", 0f);
    }

    public void setBassStrength(float strength, boolean notify) {
        prefs.edit().putFloat("bass_strength", strength).apply();
        applyBass();
        notifyChanged(notify);
    }

    private void applyBass() {
        if (bassBoost == null) {
            return;
        }
        try {
            float strength = getBassStrength();
            bassBoost.setEnabled(strength > 0);
            // Without strength support the effect rounds to its one strength.
            bassBoost.setStrength((short) (strength * 1000));
        } catch (Exception e) {
            Logger.error("AudioSessionManager", e);
        }
    }

    public float getVirtualStrength() {
        return prefs.getFloat("virtual_strength", 0f);
    }

    public void setVirtualStrength(float strength, boolean notify) {
        prefs.edit().putFloat("virtual_strength", strength).apply();
        applyVirtualizer();
        notifyChanged(notify);
    }

    private void applyVirtualizer() {
        if (virtualizer == null) {
            return;
        }
        try {
            float strength = getVirtualStrength();
            virtualizer.setEnabled(strength > 0);
            // Without strength support the effect rounds to its one strength.
            virtualizer.setStrength((short) (strength * 1000));
        } catch (Exception e) {
            Logger.error("AudioSessionManager", e);
        }
    }

    // ---- reverb: an index into R.array.equalizer_free_verb, 0 none ----

    public int getReverbPreset() {
        return prefs.getInt("reverb_preset", 0);
    }

    public void setReverbPreset(int preset, boolean notify) {
        prefs.edit().putInt("reverb_preset", preset).apply();
        applyReverb();
        notifyChanged(notify);
    }

    private void applyReverb() {
        if (presetReverb == null) {
            return;
        }
        try {
            int preset = getReverbPreset();
            presetReverb.setEnabled(preset > 0);
            if (preset > 0) {
                presetReverb.setPreset((short) Math.min(preset, PresetReverb.PRESET_PLATE));
            }
        } catch (Exception e) {
            Logger.error("AudioSessionManager", e);
        }
    }

    // ---- volume boost: level 0..1 is up to 10 dB of gain ----

    public boolean isVolumeBoostEnabled() {
        return prefs.getBoolean("volume_boost_enabled", false);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean("volume_boost_enabled", enabled).apply();
        applyBoost(enabled);
        notifyChanged(notify);
    }

    public float getVolumeBoostLevel() {
        return prefs.getFloat("volume_boost_level", 0f);
    }

    public void setVolumeBoostLevel(float level, boolean notify) {
        prefs.edit().putFloat("volume_boost_level", level).apply();
        applyBoost(isVolumeBoostEnabled());
        notifyChanged(notify);
    }

    private void applyBoost(boolean enabled) {
        if (loudnessEnhancer == null) {
            return;
        }
        try {
            loudnessEnhancer.setTargetGain((int) (getVolumeBoostLevel() * 1000));
            loudnessEnhancer.setEnabled(enabled);
        } catch (Exception e) {
            Logger.error("AudioSessionManager", e);
        }
    }

    // ---- channel balance (0..1 per side), applied by BalanceProcessor in the player ----

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean enabled, boolean notify) {
        balanceEnabled = enabled;
        prefs.edit().putBoolean("balance_enabled", enabled).apply();
        notifyChanged(notify);
    }

    public float getLeftLevel() {
        return leftLevel;
    }

    public void setLeftLevel(float level, boolean notify) {
        leftLevel = level;
        prefs.edit().putFloat("balance_left", level).apply();
        notifyChanged(notify);
    }

    public float getRightLevel() {
        return rightLevel;
    }

    public void setRightLevel(float level, boolean notify) {
        rightLevel = level;
        prefs.edit().putFloat("balance_right", level).apply();
        notifyChanged(notify);
    }

    /**
     * Scales the left and right channel of 16-bit stereo sound by the balance levels while the
     * balance is on; other sound passes unchanged.
     */
    public static class BalanceProcessor extends BaseAudioProcessor {

        @Override
        protected AudioFormat onConfigure(AudioFormat inputAudioFormat) {
            if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT || inputAudioFormat.channelCount != 2) {
                return AudioFormat.NOT_SET;
            }
            return inputAudioFormat;
        }

        @Override
        public void queueInput(ByteBuffer inputBuffer) {
            AudioSessionManager manager = getInstance();
            boolean on = manager.balanceEnabled;
            float left = on ? manager.leftLevel : 1f;
            float right = on ? manager.rightLevel : 1f;
            ByteBuffer output = replaceOutputBuffer(inputBuffer.remaining());
            while (inputBuffer.remaining() >= 4) {
                output.putShort((short) (inputBuffer.getShort() * left));
                output.putShort((short) (inputBuffer.getShort() * right));
            }
            inputBuffer.position(inputBuffer.limit());
            output.flip();
        }
    }
}
