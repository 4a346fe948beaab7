/*
 * Reports ExoPlayer preparation and release, and exposes an integer state.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlayer;

public interface ExoPlayerCallback {

    void onPlayerPrepared(ExoPlayer mediaPlayer);

    void onPlayerReleased(ExoPlayer mediaPlayer);

    int getState();
}
