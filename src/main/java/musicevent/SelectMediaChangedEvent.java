package musicevent;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the subtitle chosen for a media item changes, so a player showing that item loads it
 * again.
 */
public class SelectMediaChangedEvent {
    private final MediaItem mediaItem;

    public SelectMediaChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
