/*
 * Base for comparators over media sets, with a factory that chooses comparator and direction from
 * stored preferences. When mediaType is 0, classId selects which preferences are read: album for
 * -5, artist for -4, genre for -8, folder for -6 and playlist for -16. Each group maps its
 * recognised keys to a comparator and sends anything else, including null, to that group's
 * default. Any other mediaType ignores classId and uses the video folder settings. Descending
 * order comes from reversing the list after an ascending sort, not from inverting compare.
 */
package media.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import albumsort.AlbumArtistComparator;
import albumsort.AlbumDateComparator;
import albumsort.AlbumMusicCountComparator;
import albumsort.AlbumYearComparator;
import albumsort.DefaultAlbumComparator;

import artistsort.ArtistAlbumCountComparator;
import artistsort.ArtistMusicCountComparator;
import artistsort.DefaultArtistComparator;

import foldersort.DefaultMusicFolderComparator;
import foldersort.DefaultVideoFolderComparator;
import foldersort.MusicFolderAmountComparator;
import foldersort.MusicFolderDateComparator;
import foldersort.VideoFolderAmountComparator;
import foldersort.VideoFolderDateComparator;

import genresort.DefaultGenreComparator;
import genresort.GenreMusicCountComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import playlistsort.DefaultPlaylistComparator;
import playlistsort.PlaylistAmountComparator;
import playlistsort.PlaylistDateComparator;
import playlistsort.PlaylistNameComparator;

import prefs.MusicPreferences;
import app.settings.VideoSettings;

public abstract class MediaSetSortComparator implements MediaSorter<MediaSet>, Comparator<MediaSet> {
    private boolean descending;

    public static MediaSetSortComparator create(int mediaType, int classId) {
        boolean descending;
        MediaSetSortComparator comparator;
        if (mediaType == 0) {
            if (classId == -5) {
                // Keys are compared verbatim, so the stored preference must equal strings such as
                // "max(date)" exactly, parentheses included, to select the matching comparator.
                String orderType = MusicPreferences.getInstance().getAlbumSortType();
                descending = MusicPreferences.getInstance().isAlbumSortDescending();
                if ("year".equals(orderType)) {
                    comparator = new AlbumYearComparator();
                } else if ("max(date)".equals(orderType)) {
                    comparator = new AlbumDateComparator();
                } else if ("count(musictbl._id)".equals(orderType)) {
                    comparator = new AlbumMusicCountComparator();
                } else if ("artist".equals(orderType)) {
                    comparator = new AlbumArtistComparator();
                } else {
                    comparator = new DefaultAlbumComparator();
                }
            } else if (classId == -4) {
                String orderType = MusicPreferences.getInstance().getArtistSortType();
                descending = MusicPreferences.getInstance().isArtistSortDescending();
                if ("music_count".equals(orderType)) {
                    comparator = new ArtistMusicCountComparator();
                } else if ("album_count".equals(orderType)) {
                    comparator = new ArtistAlbumCountComparator();
                } else {
                    comparator = new DefaultArtistComparator();
                }
            } else if (classId == -8) {
                String orderType = MusicPreferences.getInstance().getGenreSortType();
                descending = MusicPreferences.getInstance().isGenreSortDescending();
                if ("music_count".equals(orderType)) {
                    comparator = new GenreMusicCountComparator();
                } else {
                    comparator = new DefaultGenreComparator();
                }
            } else if (classId == -6) {
                String orderType = MusicPreferences.getInstance().getFolderSortType();
                descending = MusicPreferences.getInstance().isFolderSortDescending();
                if ("music_folder_amount".equals(orderType)) {
                    comparator = new MusicFolderAmountComparator();
                } else if ("music_folder_date".equals(orderType)) {
                    comparator = new MusicFolderDateComparator();
                } else {
                    comparator = new DefaultMusicFolderComparator();
                }
            } else if (classId == -16) {
                String orderType = MusicPreferences.getInstance().getPlaylistSortType();
                descending = MusicPreferences.getInstance().isPlaylistSortDescending();
                if ("name".equals(orderType)) {
                    comparator = new PlaylistNameComparator();
                } else if ("amount".equals(orderType)) {
                    comparator = new PlaylistAmountComparator();
                } else if ("date".equals(orderType)) {
                    comparator = new PlaylistDateComparator();
                } else {
                    comparator = new DefaultPlaylistComparator();
                }
            } else {
                // A music classId outside the handled groups returns null without reading any
                // preference, so callers must check the result before sorting.
                return null;
            }
        } else {
            // classId plays no part here; every non-zero mediaType shares the same folder sort
            // style and reverse flag.
            String orderType = VideoSettings.getInstance().getFolderSortStyle();
            descending = VideoSettings.getInstance().isFolderSortReverse();
            if ("video_folder_amount".equals(orderType)) {
                comparator = new VideoFolderAmountComparator();
            } else if ("video_folder_date".equals(orderType)) {
                comparator = new VideoFolderDateComparator();
            } else {
                comparator = new DefaultVideoFolderComparator();
            }
        }
        // Reached by every branch except the null return, so each returned comparator carries its
        // group's direction.
        comparator.setDescending(descending);
        return comparator;
    }

    /**
     * Sorts ascending with compare, then reverses the list when descending. Because
     * Collections.sort is stable, equal sets end in reverse order: two equal sets A then B after
     * the ascending pass come out as B then A.
     */
    public void sort(List<MediaSet> content) {
        Collections.sort(content, this);
        if (this.descending) {
            Collections.reverse(content);
        }
    }

    /**
     * Only sort reads this flag, and it is private, so subclasses' compare cannot see it and the
     * object used as a plain Comparator always orders ascending.
     */
    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
