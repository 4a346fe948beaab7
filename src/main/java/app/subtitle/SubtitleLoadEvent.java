package app.subtitle;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted by SubtitleLoader when it has looked for the subtitle of an item. The subtitle is null
 * when none was found or it could not be read.
 */
public class SubtitleLoadEvent {
    private final MediaItem mediaItem;
    private final Subtitle subtitle;

    public SubtitleLoadEvent(MediaItem mediaItem, Subtitle subtitle) {
        this.mediaItem = mediaItem;
        this.subtitle = subtitle;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }
}
