/*
 * Orders genre sets by display name alone, through SortText.compare, so equal names compare as
 * equal.
 */
package genresort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Genres by name.
 */
public class DefaultGenreComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
