/*
 * Callbacks fired when the current track or the play state changes.
 */
package app.playback;

public interface PlaybackListener {

    void onTrackChanged();

    void onPlayStateChanged();
}
