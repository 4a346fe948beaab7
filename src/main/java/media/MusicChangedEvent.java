package media;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted on the event bus when the current item of the player changed (another item, or new
 * data for the same item). The item may be null.
 */
public class MusicChangedEvent {
    private final MediaItem mediaItem;

    private MusicChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static MusicChangedEvent create(MediaItem mediaItem) {
        return new MusicChangedEvent(mediaItem);
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
