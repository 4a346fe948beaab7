package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * What the engine reports about the item it plays.
 */
public interface PlaybackListener {

    /**
     * A seek on item has been handed to the player.
     */
    void onItemChanged(MediaItem item);

    /**
     * item ended (error 0) or failed (the player's error code).
     */
    void onPlayCompleted(MediaItem item, int error);

    /**
     * item is loading; percent is how much of it is buffered.
     */
    void onPlayStarted(MediaItem item, int percent);

    /**
     * The engine state for item: 1 initialized, 2 prepared.
     */
    void onPlayStateChanged(MediaItem item, int state, int audioSessionId);
}
