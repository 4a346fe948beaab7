/*
 * Orders album sets by display name alone, with SortText doing the text comparison and no second
 * key for ties.
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Albums by name.
 */
public class DefaultAlbumComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
