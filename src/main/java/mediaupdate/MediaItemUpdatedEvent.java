package mediaupdate;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when a stored value of an item (such as its subtitle path) has changed.
 */
public class MediaItemUpdatedEvent {
    private final MediaItem mediaItem;

    public MediaItemUpdatedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
