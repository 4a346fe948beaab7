/*
 * Supplies the playback notification with the current item's texts, icons and play and favourite
 * state. It also gives one PendingIntent per control button, each built from the Context the
 * caller passes.
 */
package notifier;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

import callback.PlaybackCallback;

/**
 * What the playback notification shows and what its buttons send.
 */
public interface NotificationInfo {

    PendingIntent getContentIntent(Context context);

    int getSmallIcon();

    String getTitle();

    String getSubtitle();

    String getAlbum();

    boolean isPlaying();

    boolean showFavourite();

    boolean isFavourite();

    MediaItem getMediaItem();

    PlaybackCallback getCallback(int which);

    /**
     * Returns a drawable resource id used as the artwork fallback. Implementations may pick it by
     * the requested width and the dark flag.
     */
    int getDefaultArtwork(int width, boolean notifyDark);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getRandomIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getFavouriteIntent(Context context);

    PendingIntent getLyricLockIntent(Context context);

    PendingIntent getStopIntent(Context context);

    PendingIntent getVideoIntent(Context context);
}
