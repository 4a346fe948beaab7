package icon;

import free.mediaplayer.hd.video.player.R;

/**
 * The pictures shown when a set or a song has none of its own.
 */
public class DefaultIconProvider {

    /**
     * By set id: artists, albums, folders (-6, and -17 the hidden folders), else a note.
     */
    public static int getDefaultIcon(int setId) {
        switch (setId) {
            case -4:
                return R.drawable.vector_icon_singer_day;
            case -5:
                return R.drawable.vector_icon_albums_day;
            case -6:
            case -17:
                return R.drawable.vector_white_folder;
            default:
                return R.drawable.vector_icon_music;
        }
    }

    public static int getFolderIcon() {
        return R.drawable.vector_white_folder;
    }

    /**
     * A bitmap resource (for the media session) standing for a song without artwork.
     */
    public static int getDefaultArtworkRes() {
        return R.drawable.default_musicplay_album;
    }
}
