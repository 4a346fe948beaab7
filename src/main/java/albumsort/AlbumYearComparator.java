/*
 * Compares two album sets by numeric year; Integer.compare puts the earlier year first.
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Albums by year, then name.
 */
public class AlbumYearComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = Integer.compare(a.getYear(), b.getYear());
        // Albums of the same year are then ordered by name through SortText.
        return result != 0 ? result : SortText.compare(a.getName(), b.getName());
    }
}
