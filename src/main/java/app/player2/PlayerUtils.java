/*
 * Converts between seek bar fractions and the speed and pitch of music, and formats both as text
 * with two decimals. getState reads the current values from AudioController through
 * getVolumeLevel(0) for pitch and getVolumeRatio(0) for speed, and turns them into fractions. The
 * to* and *ToProgress methods are inverses, up to rounding and clamping.
 */
package app.player2;

import java.util.Locale;

/**
 * Maps speed and pitch to seek bar fractions (0..1, with 0.5 for the normal 1.0) and back. Pitch
 * moves in 24 semitone steps (0.5x..2x); speed runs from 0.5x to 2x.
 */
public class PlayerUtils {
    private static final int PITCH_STEPS = 24;

    /**
     * Told to AudioController's listeners when speed (flag 2) and/or pitch (flag 1) change.
     */
    public static class PlayerStateListener {
        private final float pitchProgress;
        private final float speedProgress;
        private final int flags;

        public PlayerStateListener(float pitchProgress, float speedProgress, int flags) {
            this.pitchProgress = pitchProgress;
            this.speedProgress = speedProgress;
            this.flags = flags;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public boolean hasPitchChange() {
            return (flags & 1) != 0;
        }

        public boolean hasSpeedChange() {
            return (flags & 2) != 0;
        }
    }

    /**
     * The music speed and pitch as they are now.
     */
    public static PlayerStateListener getState() {
        AudioController controller = AudioController.getInstance();
        // Flag value 3 sets both bits, so hasPitchChange and hasSpeedChange are both true.
        return new PlayerStateListener(pitchToProgress(controller.getVolumeLevel(0)), speedToProgress(controller.getVolumeRatio(0)), 3);
    }

    public static int toPitchStep(float progress) {
        // The fraction is rounded to a whole semitone step from -12 to 12; e.g. 0.75 gives
        // round(18) - 12 = 6, which toPitch turns into 2^(6/12), about 1.41.
        return Math.round(progress * PITCH_STEPS) - PITCH_STEPS / 2;
    }

    public static float toPitch(float progress) {
        return (float) Math.pow(2, toPitchStep(progress) / 12.0);
    }

    public static float pitchToProgress(float pitch) {
        // The log of zero or a negative pitch is undefined, so the middle of the bar (1.0x) is
        // returned.
        if (pitch <= 0) {
            return 0.5f;
        }
        // A pitch is turned back into semitones; e.g. 2.0 gives 12 steps, so the fraction is (12 +
        // 12) / 24 = 1.
        float step = (float) (12 * Math.log(pitch) / Math.log(2));
        return Math.max(0, Math.min(1, (step + PITCH_STEPS / 2f) / PITCH_STEPS));
    }

    public static String formatPitch(float progress) {
        return String.format(Locale.US, "%.2f", toPitch(progress));
    }

    public static float toSpeed(float progress) {
        // The mapping is linear on each half: 0.25 gives 0.75x, and 0.75 gives 1 + 0.25 * 2 =
        // 1.5x.
        return progress <= 0.5f ? 0.5f + progress : 1 + (progress - 0.5f) * 2;
    }

    public static float speedToProgress(float speed) {
        // The inverse of toSpeed, e.g. 1.5x gives 0.5 + 0.25 = 0.75; speeds outside 0.5x to 2x are
        // clamped to the ends.
        float progress = speed <= 1 ? speed - 0.5f : 0.5f + (speed - 1) / 2;
        return Math.max(0, Math.min(1, progress));
    }

    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", toSpeed(progress));
    }
}
