/*
 * Browser row for a media file, pairing the name it shows with its MediaItem; getMediaSet builds a
 * new folder set from the parent folder on each call.
 */
package app.model;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * A media file in the file browser.
 */
public class VideoFile extends VideoEntry {

    private final MediaItem mediaItem;
    private final String name;

    public VideoFile(VideoDirectory parent, String name, MediaItem mediaItem) {
        super(parent);
        this.name = name;
        this.mediaItem = mediaItem;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * The folder set (-6) of the file's folder.
     */
    public MediaSet getMediaSet() {
        // Requires a parent folder; the count is the parent's getFileCount, which stays 0 until
        // setChildren has run on it.
        MediaSet set = new MediaSet(-6, getParent().getPath(), getParent().getFileCount());
        // The media type is copied from the item, so an audio file and a video file in one folder
        // give sets of different kinds.
        set.setMediaType(mediaItem.getMediaType());
        return set;
    }
}
