/*
 * Orders songs by ascending year. Between songs of the same year, titles compared through SortText
 * decide.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Music by year, then title.
 */
public class YearComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        int result = Integer.compare(a.getYear(), b.getYear());
        return result != 0 ? result : SortText.compare(a.getTitle(), b.getTitle());
    }
}
