/*
 * Orders video items by title alone through SortText, so equal titles compare as equal.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Videos by title.
 */
public class DefaultVideoComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return SortText.compare(a.getTitle(), b.getTitle());
    }
}
