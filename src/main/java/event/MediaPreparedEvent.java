package event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the engine reports a state for the current item. The flag is true while the item
 * is still being prepared (engine state 1) and false once it is ready.
 */
public class MediaPreparedEvent {
    private final MediaItem mediaItem;
    private final boolean prepared;

    private MediaPreparedEvent(MediaItem mediaItem, boolean prepared) {
        this.mediaItem = mediaItem;
        this.prepared = prepared;
    }

    public static MediaPreparedEvent create(MediaItem mediaItem, boolean prepared) {
        return new MediaPreparedEvent(mediaItem, prepared);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
