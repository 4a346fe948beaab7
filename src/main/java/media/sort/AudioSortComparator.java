/*
 * Base for comparators over media items, with a factory that picks the comparator and direction
 * from stored preferences. When audioSource is 0, the sort key and direction are read per folder.
 * Otherwise folder -2 gets a fixed comparator and every other folder uses the global video sort
 * settings. Sort keys are matched exactly, and an unknown or null key falls back to a default
 * comparator.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import itemsort.AlbumComparator;
import itemsort.ArtistComparator;
import itemsort.DateComparator;
import itemsort.DefaultItemComparator;
import itemsort.DefaultVideoComparator;
import itemsort.FolderPathComparator;
import itemsort.SpecialVideoComparator;
import itemsort.TrackComparator;
import itemsort.VideoDateComparator;
import itemsort.VideoDurationComparator;
import itemsort.VideoSizeComparator;
import itemsort.YearComparator;

import prefs.MusicPreferences;
import app.settings.VideoSettings;

public abstract class AudioSortComparator implements MediaSorter<MediaItem>, Comparator<MediaItem> {
    private boolean descending;

    public static AudioSortComparator create(int audioSource, int folderId) {
        boolean descending;
        AudioSortComparator comparator;
        if (audioSource == 0) {
            String orderType = MusicPreferences.getInstance().getItemSortType(folderId);
            descending = MusicPreferences.getInstance().isItemSortDescending(folderId);
            if ("year".equals(orderType)) {
                comparator = new YearComparator();
            } else if ("album".equals(orderType)) {
                comparator = new AlbumComparator();
            } else if ("artist".equals(orderType)) {
                comparator = new ArtistComparator();
            } else if ("date".equals(orderType)) {
                comparator = new DateComparator();
            } else if ("folder_path".equals(orderType)) {
                comparator = new FolderPathComparator();
            } else if ("track".equals(orderType)) {
                comparator = new TrackComparator();
            } else {
                comparator = new DefaultItemComparator();
            }
        } else if (folderId == -2) {
            // Returns before setDescending is reached, so this comparator always sorts ascending
            // whatever the video settings say.
            return new SpecialVideoComparator();
        } else {
            String orderType = VideoSettings.getInstance().getVideoSortStyle();
            descending = VideoSettings.getInstance().isVideoSortReverse();
            if ("video_size".equals(orderType)) {
                comparator = new VideoSizeComparator();
            } else if ("video_duration".equals(orderType)) {
                comparator = new VideoDurationComparator();
            } else if ("video_date".equals(orderType)) {
                comparator = new VideoDateComparator();
            } else {
                comparator = new DefaultVideoComparator();
            }
        }
        comparator.setDescending(descending);
        return comparator;
    }

    /**
     * Sorts ascending with the subclass's compare, then reverses the whole list when descending.
     * Because the sort is stable, items that compare equal also end up in the reverse of their
     * ascending order.
     */
    public void sort(List<MediaItem> content) {
        Collections.sort(content, this);
        if (this.descending) {
            Collections.reverse(content);
        }
    }

    /**
     * Affects only sort; compare never sees this private flag, so using the object directly as a
     * Comparator always yields ascending order.
     */
    public void setDescending(boolean descending ) {
        this.descending = descending;
    }

}
