package playlistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Playlists in the user's order (the order they were made unless changed).
 */
public class DefaultPlaylistComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return Integer.compare(a.getSort(), b.getSort());
    }
}
