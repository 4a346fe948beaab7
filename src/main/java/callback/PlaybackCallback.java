package callback;

import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The side that shows a playback notification: it is told when the artwork for an item is ready.
 */
public interface PlaybackCallback {

    void onArtworkLoaded(MediaItem mediaItem, Bitmap artwork);
}
