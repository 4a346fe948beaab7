/*
 * Orders playlists by their date value, smallest first.
 */
package playlistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Playlists by the time they were made.
 */
public class PlaylistDateComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        // Long.compare avoids the overflow that subtracting two long values could cause.
        return Long.compare(a.getDate(), b.getDate());
    }
}
