/*
 * Orders artists by display name alone through SortText, the same order ArtistMusicCountComparator
 * uses to break ties.
 */
package artistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Artists by name.
 */
public class DefaultArtistComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
