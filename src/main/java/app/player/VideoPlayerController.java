/*
 * Plays one video in a fresh ExoPlayer per item and keeps playback inside a left and a right time.
 * setMediaItem releases any earlier player, builds and prepares a new one, and the first READY
 * state fills in the right time from the duration and tells the listener. play() starts a task on
 * the main-thread handler that reports the position every 100 ms, pauses and rewinds to the left
 * time at the right time, and stops posting itself once playback is paused. Reaching the end of
 * the media also pauses and rewinds to the left time.
 */
package app.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import util.AppContext;
import util.Logger;

/**
 * A player of its own for previewing one video between two times (the cut screen): playback
 * stays between the left and the right time and goes back to the left time at the right one.
 */
public class VideoPlayerController implements Player.Listener {

    public interface PlayerListener {
        void onMediaPrepared(MediaItem item);

        void onPlayingChanged(boolean isPlaying);

        void onPositionChanged(int position);
    }

    /**
     * The right end can be overshot by up to this much before the task rewinds, and the listener
     * hears about ten positions a second.
     */
    private static final long POSITION_INTERVAL_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExoPlayer player;
    private PlayerListener listener;
    private MediaItem mediaItem;
    private boolean prepared;
    private int leftTime;
    /**
     * -1 means no right end yet. Any value of 0 or less turns off the right-end checks in
     * positionTask and play().
     */
    private int rightTime = -1;

    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            int position = (int) player.getCurrentPosition();
            // With no right end, playback runs to the end of the media, where
            // onPlaybackStateChanged rewinds instead.
            if (rightTime > 0 && position >= rightTime) {
                player.setPlayWhenReady(false);
                player.seekTo(leftTime);
                // The listener is given leftTime, so it shows the rewound point and not the one
                // past the right end.
                position = leftTime;
            }
            if (listener != null) {
                listener.onPositionChanged(position);
            }
            // Pausing, including the rewind above, ends the loop, so no polling runs while paused;
            // play() starts it again.
            if (player.getPlayWhenReady()) {
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setMediaItem(MediaItem item) {
        // Releasing first removes the old player's listener and any pending positionTask, so they
        // cannot act on the new item.
        release();
        mediaItem = item;
        prepared = false;
        leftTime = 0;
        rightTime = -1;
        // The player is built with the application context, and it starts with no video surface.
        player = new ExoPlayer.Builder(AppContext.getInstance().getContext()).build();
        player.addListener(this);
        String path = item.getPath();
        // A path that contains a scheme is parsed as a URI; anything else is treated as a file
        // path.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(uri));
        player.prepare();
    }

    /**
     * Each setMediaItem creates a new player without a surface, so this must be called again after
     * it to show the video.
     */
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    public int getLeftTime() {
        return leftTime;
    }

    /**
     * Moving the left end shows that frame.
     */
    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
        // play is false, so the frame is shown without starting playback.
        seekTo(leftTime, false);
    }

    public int getRightTime() {
        return rightTime;
    }

    public void setRightTime(int rightTime) {
        this.rightTime = rightTime;
    }

    public void seekTo(int position, boolean play) {
        if (player == null) {
            return;
        }
        player.seekTo(position);
        if (play) {
            play();
        }
    }

    /**
     * Starts from the left time when the position is outside the range.
     */
    public void play() {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        // Example: left 2000 and right 5000; position 1000 or 5000 seeks to 2000, and position
        // 3000 stays where it is.
        if (position < leftTime || (rightTime > 0 && position >= rightTime)) {
            player.seekTo(leftTime);
        }
        player.setPlayWhenReady(true);
        // Removing the task before posting it keeps repeated play() calls from running two polling
        // loops at once.
        handler.removeCallbacks(positionTask);
        handler.post(positionTask);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void toggleControls() {
        if (player != null && player.getPlayWhenReady()) {
            pause();
        } else {
            play();
        }
    }

    public void release() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // READY is reported again after seeks and buffering, so the flag limits this to once per
        // item.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            // A right time set before preparation is kept; only the unset -1 is replaced by the
            // duration.
            if (rightTime < 0) {
                rightTime = (int) player.getDuration();
            }
            if (listener != null) {
                listener.onMediaPrepared(mediaItem);
            }
        } else if (state == Player.STATE_ENDED) {
            // Reached when the right time lies at or past the end of the media, or when there is
            // no right end.
            player.setPlayWhenReady(false);
            player.seekTo(leftTime);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // This reports the play-when-ready wish, which can be true while the player is still
        // buffering.
        if (listener != null) {
            listener.onPlayingChanged(playWhenReady);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Logger.error("VideoPlayerController", error);
    }
}
