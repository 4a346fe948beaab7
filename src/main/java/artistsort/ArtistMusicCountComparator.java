/*
 * Orders artists by song count (getCount), smallest first. Equal counts fall back to SortText
 * order of display names, where album sorting uses getName.
 */
package artistsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Artists by number of songs.
 */
public class ArtistMusicCountComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = Integer.compare(a.getCount(), b.getCount());
        return result != 0 ? result : SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
