package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Albums by the time their latest song was added, then name.
 */
public class AlbumDateComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = Long.compare(a.getDate(), b.getDate());
        return result != 0 ? result : SortText.compare(a.getName(), b.getName());
    }
}
