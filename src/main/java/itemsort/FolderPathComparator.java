package itemsort;

import com.prisario.mediaplayer.entity.MediaItem;

import media.sort.AudioSortComparator;
import media.sort.SortText;

/**
 * Music by file path, so a folder's files stay together.
 */
public class FolderPathComparator extends AudioSortComparator {

    @Override
    public int compare(MediaItem a, MediaItem b) {
        return SortText.compare(a.getPath(), b.getPath());
    }
}
