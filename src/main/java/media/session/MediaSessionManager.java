/*
 * Keeps one process-wide Android media session in step with AudioController. The session is built
 * lazily on first use. Transport requests that arrive through it (play, pause, seek, skip, stop
 * and media buttons) are forwarded to AudioController, while the update and set methods publish
 * metadata and playback state back to the session. sessionState is 0 before creation or after
 * deactivate, 1 once the session is ready, and 2 after creation threw; publishing happens only at
 * 1. The play/pause flag and the audio and video speeds are cached in fields, so every published
 * state combines the latest of each, using the audio speed when mediaType is 0 and the video speed
 * otherwise.
 */
package media.session;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MediaButtonReceiver;

import java.lang.ref.SoftReference;

import icon.DefaultIconProvider;
import app.player2.AudioController;
import util.AppContext;
import util.Logger;

public class MediaSessionManager extends MediaSessionCompat.Callback {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed manager.
     */
    private static volatile MediaSessionManager instance;

    private MediaSessionCompat session;
    private int sessionState;

    private int playbackState;
    private float audioSpeed = 1.0f;
    private float videoSpeed = 1.0f;
    private SoftReference<Bitmap> defaultArtwork;

    private MediaSessionManager() {
    }

    /**
     * Re-checks sessionState under the class lock so that two racing callers cannot both build a
     * session. A null application leaves the state at 0, so a later call retries. An exception
     * sets the state to 2, and since only state 0 proceeds and deactivate resets only from 1,
     * creation is never attempted again after that.
     */
    private void initSession() {
        if (sessionState != 0) {
            return;
        }
        // Seeds the cached audio speed from AudioController's ratio for its current queue type
        // each time a new session is about to be built.
        audioSpeed = AudioController.getInstance().getVolumeRatio(AudioController.getInstance().getQueueType());
        synchronized (MediaSessionManager.class) {
            if (sessionState != 0) {
                return;
            }
            try {
                Application context = AppContext.getInstance().getApplication();
                if (context == null) {
                    return;
                }
                ComponentName mediaReceiver = new ComponentName(context, MediaButtonReceiver.class);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaReceiver);
                // Android requires an explicit mutability flag on PendingIntent for apps targeting
                // version 12 or later; FLAG_UPDATE_CURRENT replaces the extras of a matching
                // existing intent.
                PendingIntent mediaButtonReceiverIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                this.session = new MediaSessionCompat(context, context.getPackageName() + ".MUSIC", mediaReceiver, mediaButtonReceiverIntent);
                session.setCallback(this);
                session.setFlags(3);
                // Set last, after the callback and flags are in place, so isActive never reports a
                // session that is only partly configured.
                sessionState = 1;
            } catch (Exception e) {
                sessionState = 2;
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized(MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes the default artwork again only when the softly held copy has been reclaimed by the
     * garbage collector or recycled; this needs a non-null application.
     */
    private Bitmap loadDefaultArtwork() {
        Bitmap busy = defaultArtwork == null ? null : defaultArtwork.get();
        if (busy == null || busy.isRecycled()) {
            busy = BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), DefaultIconProvider.getDefaultArtworkRes());
            defaultArtwork = new SoftReference<>(busy);
        }
        return busy;
    }

    @Override
    public void onStop() {
        AudioController.getInstance().stopAndExit();
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        Application context = AppContext.getInstance().getApplication();
        if (context != null) {
            MediaButtonReceiver.handleMediaButton(context, intent);
        }
        return true;
    }

    /**
     * Both onPause and onPlay toggle, so they flip the current state rather than forcing play or
     * pause.
     */
    @Override
    public void onPause() {
        AudioController.getInstance().togglePlayPause();
    }

    @Override
    public void onPlay() {
        AudioController.getInstance().togglePlayPause();
    }

    @Override
    public void onSeekTo(long pos) {
        // The position is narrowed to int before seeking. The requested position is published
        // right away instead of waiting for the player to report it, and the current item must be
        // non-null.
        AudioController.getInstance().seekTo((int)pos, false);
        updatePlaybackState(AudioController.getInstance().getCurrentItem().getMediaType(), pos);
    }

    @Override
    public void onSkipToNext() {
        AudioController.getInstance().playNext();
    }

    @Override
    public void onSkipToPrevious() {
        AudioController.getInstance().playPrevious();
    }

    public MediaSessionCompat getSession() {
        initSession();
        return session;
    }

    /**
     * True once the session exists, which does not mean activate has been called.
     */
    public boolean isActive() {
        return sessionState == 1;
    }

    /**
     * Needs a non-null item. Video items get neither artwork nor genre but do get an album-artist
     * entry, and that branch has no try, so its exceptions reach the caller. Audio items fall back
     * to the default artwork and then drop any bitmap larger than RemoteImageTarget's limits. For
     * example, with a 720-pixel limit a 1000 by 500 bitmap is discarded, and the metadata then
     * carries no art at all rather than the default.
     */
    public void updateMetadata(MediaItem item, Bitmap artwork) {
        initSession();
        if (sessionState != 1) {
            return;
        }
        if (item.isVideo()) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, item.getArtist())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration());
            session.setMetadata(builder.build());
        } else {
            try {
                if (artwork == null) {
                    // Fall back to the default artwork
                    artwork = loadDefaultArtwork();
                }
                // Drop artwork larger than the allowed size
                if (artwork != null && !artwork.isRecycled() && (artwork.getWidth() > RemoteImageTarget.artworkWidth
                        || artwork.getHeight() > RemoteImageTarget.artworkHeight)) {
                    artwork = null;
                }
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration())
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, item.getGenre())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                        .build();
                session.setMetadata(metadata);
                if (Logger.DEBUG) {
                    Log.e("MediaSessionManager", "setRemote");
                }
            } catch (Exception e) {
                Logger.error(MediaSessionManager.class.getName(), e);
            }
        }
    }

    /**
     * Does not call initSession, so nothing is published until another method has created the
     * session; the position is used as given.
     */
    public void updatePlaybackState(int mediaType, long position) {
        if (sessionState != 1) {
            return;
        }
        try {
            // The local built state shadows the field of the same name, so the cached play/pause
            // value has to be read through this.playbackState.
            PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO)
                    .setState(this.playbackState, position, mediaType == 0 ? audioSpeed : videoSpeed).build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) { Logger.error(MediaSessionManager.class.getName(), e); }
    }

    /**
     * The speed is cached before the readiness check, so a value set while no session exists still
     * applies to later publications; the position comes from AudioController.
     */
    public void setPlaybackSpeed(int mediaType, float speed) {
        if(mediaType == 0) {
            audioSpeed = speed;
        } else {
            videoSpeed = speed;
        }
        if (sessionState != 1) {
            return;
        }
        try {
            PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO)
                    .setState(this.playbackState, AudioController.getInstance().getPlayPosition(), mediaType == 0 ? audioSpeed : videoSpeed)
                    .build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) { Logger.error(MediaSessionManager.class.getName(), e); }
    }

    public void setPlaying(int mediaType, boolean playing) {
        // Recorded before initSession so the flag survives, and is used later, even if the session
        // cannot be created now.
        playbackState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        initSession();
        if (sessionState != 1) {
            return;
        }
        try {
            PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO)
                    .setState(this.playbackState, AudioController.getInstance().getPlayPosition(), mediaType == 0 ? audioSpeed : videoSpeed)
                    .build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }

    public void activate() {
        initSession();
        if (sessionState != 1) {
            return;
        }
        try {
            session.setActive(true);
        } catch (Exception e) { Logger.error(MediaSessionManager.class.getName(), e); }
    }

    /**
     * The finally block returns sessionState to 0 even if release throws, so the next activate,
     * getSession, updateMetadata or setPlaying builds a fresh session.
     */
    public void deactivate() {
        if (sessionState != 1) {
            return;
        }
        try {
            session.setActive(false);
            session.release();
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        } finally {
            sessionState = 0;
        }
    }

}
