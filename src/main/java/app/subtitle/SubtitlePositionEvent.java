package app.subtitle;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the subtitle chosen for an item changed, so lists holding copies of that item can
 * take over its subtitle data without reloading.
 */
public class SubtitlePositionEvent {
    private final MediaItem mediaItem;

    public SubtitlePositionEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
