/*
 * Orders video folder sets by the last-modified time of their folder path, oldest first, and
 * display name breaks ties.
 */
package foldersort;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Video folders by the time the folder last changed.
 */
public class VideoFolderDateComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        int result = Long.compare(lastModified(a), lastModified(b));
        return result != 0 ? result : SortText.compare(a.getDisplayName(), b.getDisplayName());
    }

    private static long lastModified(MediaSet set) {
        // A null path counts as 0 and sorts first. File.lastModified also yields 0 for a folder
        // that does not exist.
        return set.getPath() == null ? 0 : new File(set.getPath()).lastModified();
    }
}
