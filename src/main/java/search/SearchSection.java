package search;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of search results (tracks, albums or artists). A collapsed section shows only
 * its header.
 */
public class SearchSection {
    private final int titleRes;
    private final List<SearchItem> items = new ArrayList<>();
    private boolean expanded = true;

    public SearchSection(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        items.clear();
        for (MediaItem item : mediaItems) {
            items.add(new SearchSongItem(item));
        }
    }

    public void setMediaSets(List<MediaSet> mediaSets) {
        items.clear();
        for (MediaSet set : mediaSets) {
            items.add(new SearchAlbumItem(set));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The items matching the lower-case filter; all of them for an empty filter.
     */
    List<SearchItem> filter(String filter) {
        if (filter == null || filter.isEmpty()) {
            return items;
        }
        List<SearchItem> result = new ArrayList<>();
        for (SearchItem item : items) {
            if (item.matches(filter)) {
                result.add(item);
            }
        }
        return result;
    }
}
