/*
 * Orders artists by album count, smallest first. Equal counts fall back to SortText order of
 * getName, which keeps their relative order fixed.
 */
package artistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Artists by number of albums, then name.
 */
public class ArtistAlbumCountComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = Integer.compare(a.getAlbumCount(), b.getAlbumCount());
        return result != 0 ? result : SortText.compare(a.getName(), b.getName());
    }
}
