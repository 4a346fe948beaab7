/*
 * Orders songs by album name, then by ascending track number within an album, then by title. Two
 * songs that are both track 3 on the same album are ordered by title.
 */
package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Music by album, then track number, then title.
 */
public class AlbumComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        int result = SortText.compare(a.getAlbum(), b.getAlbum());
        if (result == 0) {
            result = Integer.compare(a.getTrack(), b.getTrack());
        }
        return result != 0 ? result : SortText.compare(a.getTitle(), b.getTitle());
    }
}
