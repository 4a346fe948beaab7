/*
 * A started, unbound foreground service that mirrors the AudioController singleton in a
 * notification and in the media session. doAction sends each action as an intent to
 * onStartCommand, which posts the notification and then hands the action to the controller; an
 * exit action instead ends the foreground state and the service. Each notification update also
 * updates the session and, when the current item is not the one whose artwork is cached, starts
 * loading its artwork. onArtworkLoaded stores the result and rebuilds the notification if that
 * item is still current.
 */
package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.LockScreenActivity;

import app.permission.PermissionAdapter;
import app.player2.AudioController;
import app.playmode.PlayModeHelper;
import app.settings.PlaybackSettings;
import callback.PlaybackCallback;
import free.mediaplayer.hd.video.player.R;
import media.session.MediaSessionManager;
import media.session.RemoteImageTarget;
import notification.NowPlayingNotification;
import util.Logger;

/**
 * Keeps playback going in the background: a foreground service with the now-playing notification
 * and the media session. AudioController starts it with doAction; the notification's buttons come
 * back here as actions.
 */
public class MusicPlayService extends Service implements PlaybackCallback {
    /**
     * Used both to create the channel on Android 8 and later and to build each notification.
     */
    private static final String CHANNEL_ID = "music_playback";
    /**
     * Every startForeground call uses this same id, so each update replaces the one notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * True from onCreate to onDestroy; static so doAction can read it without a service instance.
     */
    private static boolean running;

    /**
     * Item that the bitmap in artwork belongs to; the bitmap is reused only while this item equals
     * the current one.
     */
    private MediaItem artworkItem;
    private Bitmap artwork;

    /**
     * The screen turns off while music plays: the lock screen shows it, while its setting is on
     * and the system lets the app show over the lock screen.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioController controller = AudioController.getInstance();
            if (PlaybackSettings.getInstance().isLockScreenEnabled() && controller.isPlaying()
                    && controller.getCurrentItem().isAudio()
                    && PermissionAdapter.create().checkPermission(context, 4).isGranted()) {
                LockScreenActivity.start(context);
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * Sends action to the service, starting it when needed. An exit for a service that is not
     * running is dropped.
     */
    public static void doAction(Context context, String action) {
        // An exit for a stopped service is dropped here, so the service is not created only to
        // stop again.
        if ("opraton_action_exit".equals(action) && !running) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            // From Android 8 a service that is not running must be started as a foreground
            // service, which then has to call startForeground; once it runs, a plain startService
            // delivers the action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !running) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // A failed start is logged and its action is lost.
            Logger.error("MusicPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the notification silent; creating a channel that already exists
            // changes nothing, so doing it on each onCreate is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        MediaSessionManager.getInstance().activate();
        // The screen-off broadcast reaches only receivers registered at runtime; this one is
        // unregistered in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which still posts the notification and matches none
        // of the branches.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if ("opraton_action_exit".equals(action)) {
            exit();
            return START_NOT_STICKY;
        }
        // The notification is posted first: a service started in the foreground must call
        // startForeground soon.
        updateNotification();
        if ("music_action_play_pause".equals(action)) {
            controller.togglePlayPause();
        } else if ("music_action_next".equals(action)) {
            controller.playNext();
        } else if ("music_action_previous".equals(action)) {
            controller.playPrevious();
        } else if ("music_action_random".equals(action)) {
            // The random action reapplies the mode returned by PlayModeHelper.getCurrentMode to
            // the queue.
            controller.setQueueConfig(PlayModeHelper.getCurrentMode());
        } else if ("opraton_action_change_favourite".equals(action)) {
            controller.toggleFavorite(controller.getCurrentItem());
            // Posted again after the toggle so the favourite button shows the new state; the post
            // before the action still showed the old one.
            updateNotification();
        } else if ("music_action_stop".equals(action)) {
            controller.stopAndExit();
        }
        return START_NOT_STICKY;
    }

    private void exit() {
        // STOP_FOREGROUND_REMOVE exists from Android 7; earlier versions take the boolean form,
        // where true also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    private void updateNotification() {
        AudioController controller = AudioController.getInstance();
        MediaItem item = controller.getCurrentItem();
        boolean playing = controller.isPlaying();
        NowPlayingNotification info = new NowPlayingNotification(item, playing, this);
        // Cached artwork is used only when it belongs to this item; otherwise, or when the item
        // has none, the default artwork resource for the item is decoded.
        Bitmap largeIcon = item.equals(artworkItem) ? artwork : null;
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(), info.getDefaultArtwork(RemoteImageTarget.artworkWidth, false));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(info.getSmallIcon())
                .setContentTitle(info.getTitle())
                .setContentText(info.getSubtitle())
                .setSubText(info.getAlbum())
                .setLargeIcon(largeIcon)
                .setContentIntent(item.isVideo() ? info.getVideoIntent(this) : info.getContentIntent(this))
                .setDeleteIntent(info.getStopIntent(this))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(R.drawable.notify_icon, getString(R.string.h6_previous), info.getPreviousIntent(this))
                .addAction(R.drawable.notify_icon, getString(playing ? R.string.h6_pause : R.string.h6_play), info.getPlayPauseIntent(this))
                .addAction(R.drawable.notify_icon, getString(R.string.h6_next), info.getNextIntent(this));
        if (info.showFavourite()) {
            builder.addAction(R.drawable.notify_icon, getString(info.isFavourite() ? R.string.h6_unfavourite : R.string.h6_favourite), info.getFavouriteIntent(this));
        }
        builder.addAction(R.drawable.notify_icon, getString(R.string.h7_close), info.getStopIntent(this));
        Notification notification = builder.build();
        // From Android 10 the media playback type is passed to startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        MediaSessionManager.getInstance().setPlaying(item.getMediaType(), playing);
        // The session gets the cached artwork or null, never the default bitmap the notification
        // uses.
        MediaSessionManager.getInstance().updateMetadata(item, item.equals(artworkItem) ? artwork : null);
        // Only a new item starts a load, so the update made from onArtworkLoaded for the same item
        // does not load again.
        if (!item.equals(artworkItem)) {
            loadArtwork(item);
        }
    }

    private void loadArtwork(MediaItem item) {
        // Album art first, then the video file itself, from which Glide can take a frame; an audio
        // item without album art has no source.
        String source = !TextUtils.isEmpty(item.getAlbumArt()) ? item.getAlbumArt() : item.isVideo() ? item.getPath() : null;
        if (source == null) {
            // A null result is recorded at once as this item's artwork, so the update it triggers
            // finds the item cached and does not try to load again.
            onArtworkLoaded(item, null);
            return;
        }
        try {
            // The target gets this service as its callback together with the item, so the result
            // can be matched to the item it was asked for.
            Glide.with(getApplicationContext()).asBitmap().load(source).into(new RemoteImageTarget(this, item));
        } catch (Exception e) {
            Logger.error("MusicPlayService", e);
        }
    }

    /**
     * The artwork for item is ready (null: it has none); the notification and session show it.
     */
    @Override
    public void onArtworkLoaded(MediaItem mediaItem, Bitmap artwork) {
        artworkItem = mediaItem;
        this.artwork = artwork;
        // A late result for an item no longer current is cached but does not rebuild the
        // notification.
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            updateNotification();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the next doAction starts the service anew, in the foreground on Android 8 and
        // later.
        running = false;
        unregisterReceiver(screenOffReceiver);
        MediaSessionManager.getInstance().deactivate();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
