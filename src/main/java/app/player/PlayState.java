package app.player;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Where playback is shown: 0 stopped, 1 the video screen, 2 the floating window, 3 music, 4 a
 * video playing on in the background (as audio). States 1 and 2 carry the Surface that the video
 * is drawn on; the engine hands its player to the state once prepared.
 */
public class PlayState implements ExoPlayerCallback {
    public static final int STOPPED = 0;
    public static final int VIDEO = 1;
    public static final int FLOATING = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO_IN_BACKGROUND = 4;

    private final int state;
    private final Surface surface;

    private PlayState(int state, Surface surface) {
        this.state = state;
        this.surface = surface;
    }

    public static PlayState stopped() {
        return new PlayState(STOPPED, null);
    }

    public static PlayState video(Surface surface) {
        return new PlayState(VIDEO, surface);
    }

    public static PlayState createSurface(Surface surface) {
        return new PlayState(FLOATING, surface);
    }

    public static PlayState audio() {
        return new PlayState(AUDIO, null);
    }

    public static PlayState videoInBackground() {
        return new PlayState(VIDEO_IN_BACKGROUND, null);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void onPlayerPrepared(ExoPlayer mediaPlayer) {
        mediaPlayer.setVideoSurface(surface);
    }

    @Override
    public void onPlayerReleased(ExoPlayer mediaPlayer) {
        // The released player keeps no reference to the surface; the view that owns it releases it.
    }

    @Override
    public String toString() {
        return "PlayState{state=" + state + ", surface=" + surface + '}';
    }
}
