/*
 * Orders video folder sets by display name alone, through SortText.compare, so sets with the same
 * name compare as equal.
 */
package foldersort;

import com.prisario.mediaplayer.entity.MediaSet;

import media.sort.MediaSetSortComparator;
import media.sort.SortText;

/**
 * Video folders by name.
 */
public class DefaultVideoFolderComparator extends MediaSetSortComparator {

    @Override
    public int compare(MediaSet a, MediaSet b) {
        return SortText.compare(a.getDisplayName(), b.getDisplayName());
    }
}
