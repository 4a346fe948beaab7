/*
 * Helpers around MediaSet. Factory methods create the built-in sets, each marked by a fixed id (1
 * favourites, -1 all music, -2 recent play, -3 recent add, -11 most played, -100 USB device), and
 * the icon and subtitle helpers switch on those ids. Text helpers join a count with a string or
 * plural resource. Icon helpers read the light-theme flag from ThemeManager on every call.
 * describeSet and fillSetPaths query MediaLibrary, and fromJson and toJson convert one set through
 * seven JSON keys.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import free.mediaplayer.hd.video.player.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import util.AppContext;
import util.Logger;
import app.library.MediaLibrary;
import app.theme.ThemeManager;

public class MediaSetUtil {

    /**
     * Builds the count, a space, then the album plural that getQuantityString picks for that
     * count; getSetSubtitle uses it for sets with id -4.
     */
    private static String formatAlbumCount(int size) {
        return size + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_album, size);
    }

    /**
     * Favourites set: id 1, which getIconForType maps to the favourite icon, with a count of 0.
     */
    public static MediaSet createFavoriteSet(Context context) {
        return new MediaSet(1, context.getString(R.string.my_favorite), 0);
    }

    /**
     * empty wins over the counts. folderCount goes to describeSubfolders, fileCount to describeVideoFiles; both zero
     * gives "0 " plus the single-file string, e.g. 2 and 5 gives both parts joined by ", ".
     */
    public static String describeDirectory(Context context, int folderCount, int fileCount, boolean empty) {
        if (empty) {
            return context.getString(R.string.file_manager_directory_is_empty);
        }
        if (folderCount == 0 && fileCount == 0) {
            return "0 " + context.getString(R.string.file_manager_single_video_file);
        } else if (folderCount == 0) {
            return describeVideoFiles(context, fileCount);
        } else {
            if (fileCount == 0) {
                return describeSubfolders(context, folderCount);
            }
            return describeSubfolders(context, folderCount) + ", " + describeVideoFiles(context, fileCount);
        }
    }

    /**
     * Picks a folder icon by testing, in order: a null set, the SD-card flag, id -100, id -3, then
     * whether the set's name equals the Downloads path or the DCIM/Camera path under external
     * storage. Anything else gets the plain folder icon. The name is compared as a full path, so a
     * set named just "Download" gets the plain icon.
     */
    public static int getFolderIcon( MediaSet mediaSet) {
        boolean totalSkinModel = ThemeManager.getInstance().getTheme().isLightTheme();
        if(mediaSet==null) return R.drawable.vector_white_folder;
        // Both paths are rebuilt on each call as external storage plus /Download and /DCIM/Camera,
        // with no trailing separator, so a name that ends in a separator does not match.
        String downPath=(Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DOWNLOADS);
        String cameraPath=(Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DCIM)+"/Camera";
        String fpath = mediaSet.getName();
        boolean external = mediaSet.isOnSdCard();
        // The SD-card test comes first, so an SD-card set keeps the SD icon even with id -100 or
        // -3.
        if (external) {
            return R.drawable.vector_white_sd_folder;
        }
        if(mediaSet.getId()==-100){
            return R.drawable.vector_grid_usb;
        }
        if(mediaSet.getId()==-3){
            return R.drawable.vectore_white_recent_add_folder;
        }
        if (fpath.equals(downPath)) {
            return R.drawable.vector_white_download;
        }
        if (fpath.equals(cameraPath)) {
            return R.drawable.vector_white_camera;}
        return totalSkinModel?R.drawable.vector_white_folder:R.drawable.vector_white_folder;
    }

    /**
     * All-music set: id -1, carrying the given media type.
     */
    public static MediaSet createAllMusicSet(Context context, int mediaType) {
        MediaSet mediaSet = new MediaSet(-1, context.getString(R.string.all_music), 0);
        mediaSet.setMediaType(mediaType);
        return mediaSet;
    }

    /**
     * File type 0 gets the lyric icon and every other value gets the subtitle icon, each in its
     * day variant for light themes and its night variant otherwise.
     */
    public static int getLrcOrSubtitleIcon(int fileType) {
        boolean totalSkinModel = ThemeManager.getInstance().getTheme().isLightTheme();
        if (fileType == 0) {
            return totalSkinModel ? R.drawable.vector_icon_lrc_day : R.drawable.vector_icon_lrc_night;
        }
        return totalSkinModel ? R.drawable.vector_icon_subtitle_day : R.drawable.vector_icon_subtitle_night;
    }

    /**
     * Counts the set's items with two MediaLibrary queries: the type 1 count is written with the
     * video strings and the type 0 count with the music strings. A count of 1 takes the singular
     * string and larger counts the plural one, and a music count of 0 also takes des_all_music.
     * With no type 1 items only the music count is shown, even when it is 0; otherwise a zero
     * music count is left out. For example, 3 and 1 give "3 " + des_videos_count + ", 1 " +
     * des_all_music.
     */
    public static String describeSet(Context context, MediaSet mediaSet) {
        List<MediaItem> queryMusicBySet = MediaLibrary.queryItems(1, mediaSet, false);
        List<MediaItem> queryMusicBySet2 = MediaLibrary.queryItems(0, mediaSet, false);
        if (queryMusicBySet.size() == 0) {
            if (queryMusicBySet2.size() == 0 || queryMusicBySet2.size() == 1) {
                return queryMusicBySet2.size() + " " + context.getString(R.string.des_all_music);
            }
            return queryMusicBySet2.size() + " " + context.getString(R.string.des_all_musics);
        } else if (queryMusicBySet.size() == 1) {
            if (queryMusicBySet2.size() == 0) {
                return "1 " + context.getString(R.string.des_video_count);
            }
            if (queryMusicBySet2.size() == 1) {
                return "1 " + context.getString(R.string.des_video_count) + ", 1 " + context.getString(R.string.des_all_music);
            }
            return "1 " + context.getString(R.string.des_video_count) + ", " + queryMusicBySet2.size() + " " + context.getString(R.string.des_all_musics);
        } else if (queryMusicBySet2.size() == 0) {
            return queryMusicBySet.size() + " " + context.getString(R.string.des_videos_count);
        } else {
            if (queryMusicBySet2.size() == 1) {
                return queryMusicBySet.size() + " " + context.getString(R.string.des_videos_count) + ", 1 " + context.getString(R.string.des_all_music);
            }
            return queryMusicBySet.size() + " " + context.getString(R.string.des_videos_count) + ", " + queryMusicBySet2.size() + " " + context.getString(R.string.des_all_musics);
        }
    }

    /**
     * Returns the parent directory with a trailing separator, so "/a/b/c.mp4" gives "/a/b/". A
     * null path, or a path that does not exist on disk, gives the literal "unKnown".
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return "unKnown";
        }
        File file = new File(path);
        return file.exists() ? file.getParent() + File.separator : "unKnown";
    }

    /**
     * Runs one query per set; each set whose query returns items takes the first item's path as
     * its cover path, and the rest keep their old value.
     */
    public static void fillSetPaths(List<MediaSet> list) {
        if (list == null) {
            return;
        }
        int index = 0;
        // The list is neither resized nor reordered; only the cover path of each set may change.
        while (index < list.size()) {
            MediaSet mediaSet = list.get(index);
            List<MediaItem> queryMusicBySet = MediaLibrary.queryItems(1, mediaSet, true);
            if (!(queryMusicBySet == null || queryMusicBySet.isEmpty())) {
                mediaSet.setCoverPath(queryMusicBySet.get(0).getPath());
            }
            index++;
        }
    }

    /**
     * Most-played set: id -11, which getIconForType maps to the most-played icon.
     */
    public static MediaSet createMostPlaySet(Context context) {
        return new MediaSet(-11, context.getString(R.string.most_play), 0);
    }

    /**
     * For example, 1 gives "1 " plus the quantity string for 1.
     */
    public static String getSongCountText(int count) {
        return formatSongCount(count);
    }

    /**
     * Sets with id -4 get the album count and the song count, so 2 albums and 15 songs give "2 " +
     * album plural + " | 15 " + song plural. Every other id gets only the song count.
     */
    public static String getSetSubtitle(MediaSet mediaSet) {
        String songCountText = getSongCountText(mediaSet.getCount());
        if (mediaSet.getId() != -4) {
            return songCountText;
        }
        return formatAlbumCount(mediaSet.getAlbumCount()) + " | " + songCountText;
    }

    /**
     * Maps a built-in set id to a day or night icon. Positive ids other than 1, and negative ids
     * not listed here, fall to the playlist icon, so id 5 on a dark theme gives ic_playlist_night.
     */
    public static int getIconForType(int setId) {
        boolean totalSkinModel = ThemeManager.getInstance().getTheme().isLightTheme();
        switch (setId) {
            case -11:
                return totalSkinModel ? R.drawable.ic_mostplay_day : R.drawable.ic_mostplay_night;
            case -8:
                return totalSkinModel ? R.drawable.vector_icon_genres_day : R.drawable.vector_icon_genres_night;
            case -6:
                return totalSkinModel ? R.drawable.vector_icon_folder_day : R.drawable.vector_icon_folder_night;
            case -5:
                return totalSkinModel ? R.drawable.vector_icon_albums_day : R.drawable.vector_icon_albums_nigth;
            case -4:
                return totalSkinModel ? R.drawable.vector_icon_singer_day : R.drawable.vector_icon_singer_night;
            case -3:
                return totalSkinModel ? R.drawable.ic_recentadd_day : R.drawable.ic_recentadd_night;
            case -2:
                return totalSkinModel ? R.drawable.ic_recentplay_day : R.drawable.ic_recentplay_night;
            case -1:
                return totalSkinModel ? R.drawable.vector_icon_music_day : R.drawable.vector_icon_music_night;
            case 1:
                return totalSkinModel ? R.drawable.ic_favorite_day : R.drawable.ic_favorite_night;
            default:
                return totalSkinModel ? R.drawable.ic_playlist_day : R.drawable.ic_playlist_night;
        }
    }

    /**
     * For id -6 the name is treated as a path and cut to its last segment, so "/storage/Movies"
     * shows as "Movies"; other sets show the name unchanged.
     */
    public static String getSetDisplayName(MediaSet set) {
        if (set.getId() == -6) {
            return new File(set.getName()).getName();
        }
        return set.getName();
    }

    /**
     * Recent-add set: id -3, which both getIconForType and getFolderIcon map to recent-add icons.
     */
    public static MediaSet createRecentAddSet(Context context, int mediaType) {
        MediaSet mediaSet = new MediaSet(-3, context.getString(R.string.recent_add), 0);
        mediaSet.setMediaType(mediaType);
        return mediaSet;
    }

    /**
     * Recent-play set: id -2, carrying the given media type.
     */
    public static MediaSet createRecentPlaySet(Context context, int mediaType) {
        MediaSet mediaSet = new MediaSet(-2, context.getString(R.string.recent_play), 0);
        mediaSet.setMediaType(mediaType);
        return mediaSet;
    }

    /**
     * Id -100, which getFolderIcon maps to the USB icon; the path is kept as the set's path.
     */
    public static MediaSet createUsbSet(Context context, String path) {
        MediaSet mediaSet = new MediaSet(-100, context.getString(R.string.usb_device), 0);
        mediaSet.setPath(path);
        return mediaSet;
    }

    /**
     * The quantity string is chosen by count itself.
     */
    public static String formatSongCount(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    /**
     * Counts below 2, including 0, use the fixed singular subfolder string, and counts of 2 or
     * more use the plural string. So 0 gives "0 " + the single text and 4 gives "4 " + the multi
     * text; no plural resource is involved.
     */
    public static String describeSubfolders(Context context, int count) {
        if (count < 2) {
            StringBuilder sb = new StringBuilder();
            sb.append(count);
            sb.append(" ");
            sb.append(context.getString(R.string.file_manager_single_subfolder));
            return sb.toString();
        }
        return count + " " + context.getString(R.string.file_manager_multi_subfolder);
    }

    /**
     * Black list-directory icon on light themes, the plain one otherwise.
     */
    public static int getListDirectoryIcon() {
        return ThemeManager.getInstance().getTheme().isLightTheme() ? R.drawable.vector_list_directory_black : R.drawable.vector_list_directory;
    }

    /**
     * Gift placeholder image, with the night variant when the theme is not light.
     */
    public static int getGiftDefaultIcon() {
        return ThemeManager.getInstance().getTheme().isLightTheme() ? R.drawable.gift_default_image : R.drawable.gift_default_image_night;
    }

    /**
     * folder is checked before square; when both are false, the frame icon is returned.
     */
    public static int getDefaultIcon(boolean folder, boolean square) {
        boolean totalSkinModel = ThemeManager.getInstance().getTheme().isLightTheme();
        if (folder) {
            return totalSkinModel ? R.drawable.vector_default_folder_icon : R.drawable.vector_default_folder_icon_night;
        } else if (square) {
            return totalSkinModel ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square;
        } else {
            return totalSkinModel ? R.drawable.vector_default_frame_icon_night : R.drawable.vector_default_frame_icon;
        }
    }

    /**
     * Same as getDefaultIcon, except that usb selects the USB default when neither folder nor square is set.
     */
    public static int getDefaultIconWithUsb(boolean folder, boolean square, boolean usb) {
        boolean totalSkinModel = ThemeManager.getInstance().getTheme().isLightTheme();
        if (folder) {
            return totalSkinModel ? R.drawable.vector_default_folder_icon : R.drawable.vector_default_folder_icon_night;
        } else if (square) {
            return totalSkinModel ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square;
        } else {
            // usb is checked only after folder and square, so getDefaultIconWithUsb(true, false,
            // true) still returns the folder icon.
            if (usb) {
                return totalSkinModel ? R.drawable.vector_usb_default : R.drawable.vector_usb_default_white;
            }
            return totalSkinModel ? R.drawable.vector_default_frame_icon_night : R.drawable.vector_default_frame_icon;
        }
    }

    /**
     * Same rule as describeSubfolders, using the video-file strings: 1 gives "1 " + the single
     * text and 7 gives "7 " + the multi text.
     */
    public static String describeVideoFiles(Context context, int count) {
        if (count < 2) {
            StringBuilder sb = new StringBuilder();
            sb.append(count);
            sb.append(" ");
            sb.append(context.getString(R.string.file_manager_single_video_file));
            return sb.toString();
        }
        return count + " " + context.getString(R.string.file_manager_multi_video_file);
    }

    /**
     * Reads back the keys toJson writes. Missing id, album_id, music_count and album_count become
     * 0, a missing name becomes "", and missing des and album_net_path become null. Malformed
     * input is logged and gives null instead of throwing, so callers must check the result.
     */
    public static MediaSet fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only these seven fields go through JSON; the media type and path that the factory
            // methods set are not restored.
            MediaSet mediaSet = new MediaSet(jsonObject.optInt("id"));
            mediaSet.setName(jsonObject.optString("name", ""));
            mediaSet.setDescription(jsonObject.optString("des", null));
            mediaSet.setAlbumId(jsonObject.optLong("album_id", 0));
            mediaSet.setCoverPath(jsonObject.optString("album_net_path", null));
            mediaSet.setCount(jsonObject.optInt("music_count", 0));
            mediaSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return mediaSet;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * Writes seven keys; JSONObject.put drops a key whose value is null, such as an absent
     * description, and fromJson then reads it back as null. Any exception, including one from a
     * null set, is logged and gives null.
     */
    public static String toJson(MediaSet set) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", set.getId());
            object.put("name", set.getName());
            object.put("des", set.getDescription());
            object.put("album_id", set.getAlbumId());
            object.put("album_net_path", set.getCoverPath());
            object.put("music_count", set.getCount());
            object.put("album_count", set.getAlbumCount());
            return object.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }
}
