/*
 * Wraps one MediaItem as a search result that SearchSection.filter tests against the filter text.
 */
package search;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * A track among the search results; it matches on its title, artist or album.
 */
public class SearchSongItem extends SearchItem {
    private final MediaItem mediaItem;

    public SearchSongItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    boolean matches(String filter) {
        // Checks title, then artist, then album, and stops at the first field that holds the
        // filter.
        return contains(mediaItem.getTitle(), filter) || contains(mediaItem.getArtist(), filter)
                || contains(mediaItem.getAlbum(), filter);
    }

    static boolean contains(String text, String filter) {
        // Only the text is lower-cased, so an upper-case filter such as "Rock" never matches; a
        // null field never matches.
        return text != null && text.toLowerCase().contains(filter);
    }
}
