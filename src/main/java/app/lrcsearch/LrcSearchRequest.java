package app.lrcsearch;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * A lookup of the lyric of one song.
 */
public class LrcSearchRequest {
    private final MediaItem mediaItem;

    public LrcSearchRequest(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
