package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * The recently played videos: the last played first.
 */
public class SpecialVideoComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return Long.compare(b.getLastPlayTime(), a.getLastPlayTime());
    }
}
