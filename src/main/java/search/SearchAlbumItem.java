package search;

import com.prisario.mediaplayer.entity.MediaSet;

/**
 * An album or artist among the search results; it matches on its name.
 */
public class SearchAlbumItem extends SearchItem {
    private final MediaSet mediaSet;

    public SearchAlbumItem(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    boolean matches(String filter) {
        return SearchSongItem.contains(mediaSet.getName(), filter);
    }
}
