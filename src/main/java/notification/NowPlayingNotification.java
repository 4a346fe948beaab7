/*
 * Adapts one MediaItem and its play state to the NotificationInfo interface that a notification
 * builder reads: text fields, icons, artwork choice and the PendingIntents behind each button.
 * Button intents target MusicPlayService with an action string and the app's own package, while
 * content and video taps open an activity in a new task. Every PendingIntent uses the current time
 * cast to int as its request code and is immutable with FLAG_UPDATE_CURRENT. Every value is fixed
 * at construction apart from isFavourite and the item fields, which are read from the item on each
 * call.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.music.MusicPlayActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import notifier.NotificationInfo;

import free.mediaplayer.hd.video.player.R;

import app.settings.FormatUtil;
import settings.PendingIntentHelper;
import app.settings.PlaybackSettings;

import callback.PlaybackCallback;

public class NowPlayingNotification implements NotificationInfo {
    private MediaItem mediaItem;
    private boolean favourite;
    private boolean playing;
    private PlaybackCallback callback;

    /**
     * The favourite button is shown only when both the notification-favourite setting and the
     * favourite feature are enabled.
     */
    public NowPlayingNotification(MediaItem mediaItem, boolean playing, PlaybackCallback callback) {
        this(mediaItem, playing, PlaybackSettings.getInstance().isFavouriteInNotification()
                && PlaybackSettings.getInstance().isFavouriteFeatureEnabled(), callback);
    }

    /**
     * playing and favourite are snapshots with no setters, so a change in play state needs a new
     * instance.
     */
    public NowPlayingNotification(MediaItem mediaItem, boolean playing, boolean favourite, PlaybackCallback callback) {
        this.mediaItem = mediaItem;
        this.playing = playing;
        this.favourite = favourite;
        this.callback = callback;
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is System.currentTimeMillis() cut to its low 32 bits, so intents built
        // in different milliseconds get different codes.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notify_icon;
    }

    @Override
    public String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    public String getSubtitle() {
        // Audio items show the artist; any other item shows its formatted duration instead.
        if (mediaItem.isAudio()) {
            return mediaItem.getArtist();
        } else {
            return FormatUtil.formatDuration(mediaItem.getDuration());
        }
    }

    @Override
    public String getAlbum() {
        return mediaItem.getAlbum();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean showFavourite() {
        return favourite;
    }

    @Override
    public boolean isFavourite() {
        // Read from the item on each call, unlike playing and favourite, which are fixed at
        // construction.
        return mediaItem.isFavorite();
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public PlaybackCallback getCallback(int w) {
        return callback;
    }

    @Override
    public int getDefaultArtwork(int width, boolean notifyDark) {
        // Audio items pick a night or day album placeholder by notifyDark; any other item uses the
        // generic notification icon.
        if (mediaItem.isAudio()) {
            return notifyDark ? R.drawable.notify_default_album_night : R.drawable.notify_default_album;
        } else {
            return R.drawable.ic_notify_default;
        }
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_play_pause");
        // setPackage limits delivery to this app; setFlags replaces the intent's flags rather than
        // adding to them.
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getRandomIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_random");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getFavouriteIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getLyricLockIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("ACTION_DESK_LRC_LOCK");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntentHelper.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getVideoIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // Opens the video screen with KEY_AUTO_PLAY set to false, in a new task because the caller
        // may not be an activity.
        intent.putExtra("KEY_AUTO_PLAY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
