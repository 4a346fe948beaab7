/*
 * Orders videos by file size, smallest first, through Long.compare. Videos of equal size compare
 * as equal.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Videos by file size, smallest first.
 */
public class VideoSizeComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(a.getSize(), b.getSize());
    }
}
