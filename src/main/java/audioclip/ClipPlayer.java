/*
 * Plays only the span from clipStart to clipEnd of one song through a MediaPlayer. prepare must
 * succeed first; until then the getters return 0, -1 or false and the controls do nothing.
 * togglePlay starts playback and posts progressTask on a main-looper handler, which reports the
 * position every PROGRESS_INTERVAL ms and stops at clipEnd by pausing and seeking back to
 * clipStart. pause, the completion callback and release each remove that task, and notifyState
 * passes play state changes to the listener.
 */
package audioclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import util.Logger;

/**
 * Plays a part of a song for the audio editor: from the clip start to the clip end, where it
 * stops and goes back to the start. The listener hears when playing starts or stops and the
 * position while it plays.
 */
public class ClipPlayer {

    public interface OnPlayStateListener {
        /**
         * @param isSeeking true while the clip plays
         */
        void onSeekModeChanged(boolean isSeeking);

        void onProgress(int milliseconds);
    }

    private static final int PROGRESS_INTERVAL = 50;
    /** How far rewind and fast forward move. */
    private static final int STEP = 500;

    private final String path;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnPlayStateListener listener;
    private boolean prepared;
    private int clipStart;
    /**
     * Integer.MAX_VALUE leaves the clip open until setClipEnd is called, so the song plays to its
     * end and the completion listener takes over.
     */
    private int clipEnd = Integer.MAX_VALUE;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = getPosition();
            // Reaching the end stops the loop instead of rescheduling it: pause clears the task
            // and reports false, then the player is parked at clipStart and that start is
            // reported, e.g. clip 3000..8000 at position 8020 gives onProgress(3000).
            if (position >= clipEnd) {
                pause();
                seekTo(clipStart);
                position = clipStart;
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
            if (listener != null) {
                listener.onProgress(position);
            }
        }
    };

    public ClipPlayer(String path) {
        this.path = path;
    }

    public void setListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the song; false when it can't be played.
     */
    public boolean prepare() {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // Covers the song ending before clipEnd: the loop stops and the player goes back to
            // clipStart, as it does on reaching clipEnd.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progressTask);
                    seekTo(clipStart);
                    notifyState(false);
                }
            });
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Logger.error("ClipPlayer", e);
            prepared = false;
        }
        return prepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void setClipStart(int milliseconds) {
        clipStart = Math.max(0, milliseconds);
    }

    public void setClipEnd(int milliseconds) {
        clipEnd = milliseconds;
    }

    public void seekTo(int milliseconds) {
        if (prepared) {
            player.seekTo(Math.max(0, milliseconds));
        }
    }

    /**
     * Plays from the clip start (or where it paused inside the clip), or pauses.
     */
    public void togglePlay() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = getPosition();
        // Outside the clip, e.g. clip 3000..8000 and paused at 8000, play restarts at 3000; inside
        // it, play resumes where it paused.
        if (position < clipStart || position >= clipEnd) {
            seekTo(clipStart);
        }
        player.start();
        notifyState(true);
        // Removing first keeps a single progress loop even if a task is still queued.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            notifyState(false);
        }
    }

    public void rewind() {
        // Clamped to the clip start: at 3400 with clipStart 3000 the step lands on 3000, not 2900.
        seekTo(Math.max(clipStart, getPosition() - STEP));
    }

    public void fastForward() {
        // Clamped to clipEnd; landing there while playing makes the next progress tick rewind to
        // clipStart.
        seekTo(Math.min(clipEnd, getPosition() + STEP));
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        // After release, prepare has to run again before any control works.
        prepared = false;
    }

    private void notifyState(boolean playing) {
        if (listener != null) {
            listener.onSeekModeChanged(playing);
        }
    }
}
