/*
 * Orders songs by artist name and, within the same artist, by title, both compared through
 * SortText.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Music by artist, then title.
 */
public class ArtistComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        int result = SortText.compare(a.getArtist(), b.getArtist());
        return result != 0 ? result : SortText.compare(a.getTitle(), b.getTitle());
    }
}
