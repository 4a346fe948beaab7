package app.privacy;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import app.library.MediaLibrary;

/**
 * Reads the private videos, the set with id -14.
 */
public class PrivacyHelper {

    public static List<MediaItem> getPrivateVideos(boolean sorted) {
        return MediaLibrary.queryItems(1, new MediaSet(-14), sorted);
    }
}
