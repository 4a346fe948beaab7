package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Videos by the time they were added, oldest first.
 */
public class VideoDateComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(a.getDate(), b.getDate());
    }
}
