/*
 * Compares two album sets for sorting, with SortText comparing the artist texts first and then the
 * name texts.
 */
package albumsort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Albums by artist, then name.
 */
public class AlbumArtistComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = SortText.compare(a.getArtist(), b.getArtist());
        // The name only breaks ties between albums of equal artist.
        return result != 0 ? result : SortText.compare(a.getName(), b.getName());
    }
}
