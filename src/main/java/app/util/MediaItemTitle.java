/*
 * Builds the title shown for a media item, adding the extension taken from its path when
 * VideoSettings has suffixes switched on.
 */
package app.util;

import com.prisario.mediaplayer.entity.MediaItem;

import app.util.FileNameUtil;
import app.settings.VideoSettings;

public class MediaItemTitle {

    /**
     * @return 不带后缀的标题，加上后缀
     */
    public static String getDisplayTitle(MediaItem mediaItem) {
        // A null item shows as the literal "unknown".
        if (mediaItem == null) {
            return "unknown";
        }
        if (VideoSettings.getInstance().isShowSuffix()) {
            String suffix = mediaItem.getPath();
            return mediaItem.getTitle() + FileNameUtil.getExtension(suffix, true);
        } else {
            return mediaItem.getTitle();
        }
    }
}
