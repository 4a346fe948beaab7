package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Music by the time it was added, oldest first.
 */
public class DateComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(a.getDate(), b.getDate());
    }
}
