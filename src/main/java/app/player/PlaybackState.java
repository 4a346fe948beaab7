package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * AudioPlayer's view of the item it plays: the item, a seek target not yet handed to the engine
 * (-1 none), whether the item failed, the loading flag, the video speed and the display state.
 */
public class PlaybackState {
    private MediaItem mediaItem;
    private int seekPosition = -1;
    private boolean playable = true;
    private boolean loading;
    private int audioSessionId;
    private float speed = 1;
    private ExoPlayerCallback playerCallback;

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * A new item starts loading, with no seek pending and no failure.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        seekPosition = -1;
        playable = true;
        loading = true;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Forgets a pending seek and a failure once the engine has been told to play or pause.
     */
    public void clear() {
        seekPosition = -1;
        playable = true;
    }

    /**
     * True while the item is marked as failed; its position then reads 0.
     */
    public boolean isCleared() {
        return !playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public ExoPlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    public void setPlayerCallback(ExoPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }
}
