/*
 * Orders playlists by display name through the shared collator, setting case and accents aside. A
 * null name goes last.
 */
package playlistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Playlists by name.
 */
public class PlaylistNameComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
