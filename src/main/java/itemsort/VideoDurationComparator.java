/*
 * Orders videos by duration, shortest first, through Integer.compare, which avoids the overflow a
 * subtraction could give. Equal lengths compare as equal.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Videos by length, shortest first.
 */
public class VideoDurationComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Integer.compare(a.getDuration(), b.getDuration());
    }
}
