/*
 * Plays one media item at a time through a PlaybackEngine and a PlaybackController, and reports to
 * a single PlayerListener on the main thread. Engine callbacks count only for the item held in
 * playbackState. They become numbered PlayerHandler messages: 1 refreshes the playing state, 2
 * carries a message code, 3 reports progress, 4 completion, 5 preparation, and 6 restarts the
 * progress timer. playItem sets up the engine from its flag bits and then starts, pauses or only
 * refreshes. The async play, pause and resume methods run controller work on a TaskExecutor as
 * PriorityTasks, while a Timer posts progress at a rate scaled by the current speed.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import audio.AudioSessionManager;
import task.DelayedTask;
import event.MessageEvent;
import event.MusicProgressEvent;
import app.player2.AudioController;
import app.player2.MediaIdUtil;
import app.player2.PlaybackController;
import app.player2.VolumeHelper;
import app.settings.PlaybackSettings;
import app.settings.VideoSettings;
import app.task.PriorityTask;
import app.task.TaskExecutor;
import util.BitUtils;
import util.Logger;
import util.SelectionUtils;

public class AudioPlayer implements PlaybackController.Callback, PlaybackListener {

    /**
     * Bound to the main looper, so listener calls run there whichever thread sends the message.
     * playing keeps the last value seen by message 1 and decides whether message 6 restarts the
     * timer.
     */
    static class PlayerHandler extends Handler {
        AudioPlayer player;
        private Timer progressTimer;
        private boolean playing;
        PlayerListener listener;

        PlayerHandler(AudioPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        private void startTimer() {
            if (Logger.DEBUG)
                Log.v("BassPlayer2", "startTimer");
            // At most one timer runs. It fires at once, then every 1000 / effective speed ms: 2.0
            // gives 500 ms, 0.5 gives 2000 ms, and a non-positive value falls back to 1000 ms. The
            // period is fixed when scheduled, so a speed change needs message 6.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; sending through the handler moves the work to
                        // the main looper. The 0 payload is not read, since message 3 fetches the
                        // position itself.
                        obtainMessage(3, MusicProgressEvent.of(0)).sendToTarget();
                    }
                }, 0, player.getEffectiveVolume() > 0 ? (long) (1000 / player.getEffectiveVolume()) : 1000);
            }
        }

        private void stopTimer() {
            if (Logger.DEBUG)
                Log.v("BassPlayer2", "stopTimer");
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        public void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                int position = player.getPositionMillis();
                // While buffering, a position outside the controller's range jumps back to the
                // range start without starting playback. For example, with range 10000 to 20000
                // and position 20500, it seeks to 10000. Otherwise the position goes to the
                // listener.
                if (AudioController.getInstance().isBuffering() && (position > AudioController.getInstance().getRangeEnd() || position < AudioController.getInstance().getRangeStart())) {
                    player.seekTo(AudioController.getInstance().getRangeStart(), false);
                } else {
                    if (listener != null) {
                        listener.onPlayerEvent(MusicProgressEvent.of(position));
                    }
                }
            } else if (msg.what == 2) {
                if (listener != null)
                    listener.onMessage(MessageEvent.of(msg.arg1));
            } else if (msg.what == 1) {
                // An explicit Boolean payload wins; without one, the engine is asked.
                playing = msg.obj instanceof Boolean ? (Boolean) msg.obj : player.isEngineActive();
                if (playing) {
                    startTimer();
                } else {
                    stopTimer();
                }
                if (listener != null) {
                    listener.onPlayingChanged(playing);
                }
            } else if (msg.what == 4) {
                // Queues a playing-state refresh, which the handler processes only after
                // onCompleted returns.
                sendEmptyMessage(1);
                if (listener != null) {
                    listener.onCompleted((CompleteInfo) msg.obj);
                }
            } else if (msg.what == 5) {
                MediaItem mediaItem = (MediaItem) msg.obj;
                int isPlay = msg.arg1;
                if (listener != null) {
                    // arg1 holds the engine state, so isPlay is true only for state 1. The
                    // position follows so the listener has it right after preparation.
                    listener.onPrepared(mediaItem, isPlay == 1);
                    listener.onPlayerEvent(MusicProgressEvent.of(player.getPositionMillis()));
                }
            } else if (msg.what == 6) {
                // Always drops the old timer, but restarts it only while playing, so the new
                // period comes from the current speed.
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                if (playing) {
                    startTimer();
                }
            }
        }
    }

    /**
     * Replaced by a fresh lock in playItem when queued tasks are cancelled.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Holds the current item, pending seek position, loading flag, speed and player callback.
     * Engine callbacks for any other item are ignored.
     */
    private final PlaybackState playbackState = new PlaybackState();
    private final PlaybackEngine engine;
    private final PlaybackController controller;
    private final PlayerHandler handler = new PlayerHandler(this);
    private final TaskExecutor executor;
    /**
     * Recomputed by playItem for each new data source.
     */
    private boolean gapless = true;


    @Override
    public void play() {
        if (Logger.DEBUG)
            Log.e("BassPlayer2", "play");
        try {
            // playbackState.clear runs in finally, whether play succeeds, returns false or throws.
            // A refresh is sent on success and on exception.
            if (engine.play()) {
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            Logger.error("BassPlayer2", e);
            handler.sendEmptyMessage(1);
        } finally {
            playbackState.clear();
        }
    }

    @Override
    public void pause() {
        if (Logger.DEBUG)
            Log.e("BassPlayer2", "pause");
        try {
            // A refresh is sent whether pause succeeds or throws.
            engine.pause();
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error("BassPlayer2", e);
        } finally {
            playbackState.clear();
        }
    }

    @Override
    public void onItemChanged(MediaItem item) {
        // Drops the pending seek so getPositionMillis reads the engine again, then posts the
        // engine position.
        if (SelectionUtils.isSameItem(item, playbackState.getMediaItem())) {
            playbackState.setSeekPosition(-1);
            handler.obtainMessage(3, MusicProgressEvent.of(engine.getPosition())).sendToTarget();
        }
    }

    @Override
    public void onPlayCompleted(MediaItem item, int error) {
        if (Logger.DEBUG)
            Log.v(AudioPlayer.class.getSimpleName(), "onPlayCompleted:" + item.getPath() + " error:" + error);
        if (SelectionUtils.isSameItem(item, playbackState.getMediaItem())) {
            // A non-zero error marks the item unplayable. Progress is posted before completion,
            // and the handler processes them in order, so the listener sees the final position
            // first.
            if (error != 0) {
                playbackState.setPlayable(false);
            }
            handler.obtainMessage(3, MusicProgressEvent.of(engine.getPosition())).sendToTarget();
            handler.obtainMessage(4, CompleteInfo.create(item, engine.isPlaying(), error)).sendToTarget();
        }
    }

    @Override
    public void onPlayStarted(MediaItem item, int gaplessPlay) {
        if (SelectionUtils.isSameItem(item, playbackState.getMediaItem())) {
            // gaplessPlay travels in arg1 and reaches the listener as a MessageEvent code.
            handler.obtainMessage(2, gaplessPlay, 0).sendToTarget();
            playbackState.setLoading(false);
        }
    }

    @Override
    public void setSpeed(float speed) {
        engine.setVolumeScale(speed);
    }

    @Override
    public void onPlayStateChanged(MediaItem item, int state, int audioSessionId) {
        if (SelectionUtils.isSameItem(item, playbackState.getMediaItem())) {
            // State 2 records the audio session id and ends loading. Every state is still
            // forwarded as message 5, with the state in arg1.
            if (state == 2) {
                playbackState.setAudioSessionId(audioSessionId);
                playbackState.setLoading(false);
            }
            handler.obtainMessage(5, state, 0, item).sendToTarget();
        }
    }

    public void stopPlayback(boolean reset, Runnable onStoppedCallback) {
        if (Logger.DEBUG)
            Log.v("BassPlayer2", "stop");
        // State is cleared and the engine disabled before pausing. The refresh and the rewind to 0
        // happen only if pause reports it stopped. The callback is posted to the main-looper
        // handler, so it runs after any refresh queued just before it.
        playbackState.clear();
        engine.setEnabled(false);
        try {
            boolean stopped = engine.pause();
            if (stopped) {
                handler.sendEmptyMessage(1);
                if (reset)
                    engine.seekTo(0);
            }
            if (onStoppedCallback != null)
                handler.post(onStoppedCallback);
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error("Bas sPlayer2", e);
        }
    }

    public void playAsync() {
        // Cancels any scheduled next-item task, clears state and disables the engine, then queues
        // at priority 32 a task that runs updateControllerState. That method pauses the video or
        // audio controller.
        DelayedTask.cancel("TAG_PLAY_NEXT");
        playbackState.clear();
        engine.setEnabled(false);
        executor.execute(new PriorityTask(32) {
            @Override
            public void runTask() {
                updateControllerState();
            }
        });
    }


    public void pauseAsync() {
        DelayedTask.cancel("TAG_PLAY_NEXT");
        playbackState.clear();
        engine.setEnabled(false);
        // Same preparation as playAsync, but at priority 48, and it always calls the controller's
        // plain pause.
        executor.execute(new PriorityTask(48) {
            @Override
            public void runTask() {
                controller.pause();
            }
        });
    }

    public void resumeAsync() {
        // The engine is enabled before the task is queued, then applyPlayState(false) runs on the
        // executor.
        engine.setEnabled(true);
        playbackState.clear();
        executor.execute(new PriorityTask(32) {
            @Override
            public void runTask() {
                applyPlayState(false);
            }
        });
    }

    private void updateControllerState() {
        MediaItem mediaItem = playbackState.getMediaItem();
        // A video item uses pauseVideo; anything else, including no item, uses pause.
        if (mediaItem != null && mediaItem.isVideo()) {
            controller.pauseVideo();
        } else {
            controller.pause();
        }
    }

    private void applyPlayState(boolean renew) {
        ExoPlayerCallback playerCallback = AudioController.getInstance().getPlayState();
        // Counts as playing when the callback reports state 1 or 2. The controller pauses only
        // when neither this nor VolumeHelper reports playing. renew reaches only playVideo.
        boolean playing = playerCallback != null && (playerCallback.getState() == 1 || playerCallback.getState() == 2);
        if (!VolumeHelper.getInstance().isPlaying() && !playing) {
            controller.pause();
        } else {
            MediaItem mediaItem = playbackState.getMediaItem();
            if (mediaItem != null && mediaItem.isVideo()) {
                controller.playVideo(renew);
            } else {
                controller.play();

            }
        }
    }

    public void resetVolume() {
        playbackState.setSpeed(1);
    }

    public void seekTo(int position, boolean play) {
        // Enabling the engine first lets the later applyPlayState start playback. The seek target
        // is stored before the engine seek, so getPositionMillis reports it until onItemChanged
        // clears it. If the seek throws, a refresh is sent and play is still honoured.
        if (play) {
            engine.setEnabled(true);
        }
        playbackState.setSeekPosition(position);
        try {
            this.engine.seekTo(position);
            handler.obtainMessage(3, MusicProgressEvent.of(getPositionMillis())).sendToTarget();
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error("BassPlayer2", e);
        }
        // When play is true, playback is also started after the seek.
        if (play) {
            applyPlayState(false);
        }
    }

    public int getPositionMillis() {
        // A pending seek wins, then a cleared state reports 0, then the engine position floored at
        // 0. For example, a pending 45000 returns 45000 whatever the engine says, and an engine
        // value of -1 returns 0.
        int seekPosition = playbackState.getSeekPosition();
        if (seekPosition != -1) {
            return seekPosition;
        }
        if (playbackState.isCleared()) {
            return 0;
        }
        return Math.max(0, engine.getPosition());

    }

    public void setDisplayMode(int index) {
        // The renderer index is stored on the shared track info before the selection is applied. A
        // refresh is sent either way.
        engine.getAudioTrackInfo().setRendererIndex(index);
        try {
            this.engine.applyAudioTrackSelection();
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            if (Logger.DEBUG)
                Log.e("BassPlayer", "setDisplay failed:" + e);
        }
    }

    public void setHoldEnabled(boolean gaplessPlay) {
        controller.setHoldEnabled(gaplessPlay);
    }

    public void setGaplessMode(boolean gapless) {
        controller.setGapless(gapless);
    }

    public MediaItem getCurrentItem() {
        return playbackState.getMediaItem();
    }

    public float getSpeed() {
        return engine.getAudioSpeed();
    }


    public void playItem(MediaItem item, int flags) {
        DelayedTask.cancel("TAG_PLAY_NEXT");
        AudioController.getInstance().setBuffering(false);
        // The fourth argument is the saved play speed when saving is on. Otherwise it is the speed
        // kept in playbackState, which setPan sets and resetVolume returns to 1.
        engine.setPlaybackParams(PlaybackSettings.getInstance().getPitch(), 1, PlaybackSettings.getInstance().getSpeed(), VideoSettings.getInstance().isPlaySpeedSave() ? VideoSettings.getInstance().getPlaySpeed() : playbackState.getSpeed());
        boolean newDataSource;
        newDataSource = !MediaIdUtil.isSameMedia(playbackState.getMediaItem(), item);
        if (newDataSource) {
            MediaItem mediaItem = playbackState.getMediaItem();
            // Leaving an item with id -7 while the executor is busy cancels all queued tasks and
            // replaces the lock.
            if (mediaItem != null && mediaItem.getId() == -7) {
                if (executor.isBusy()) {
                    executor.cancelAll();
                    lock = new ReentrantLock();
                }
            }
        }

        if (newDataSource) {
            // Computed while playbackState still holds the previous item, so it compares previous
            // with next.
            gapless = MediaIdUtil.canPlayGapless(playbackState.getMediaItem(), item);
        }

        if (newDataSource) {
            playbackState.setMediaItem(item);
            // The duration rides in arg2, but message 3 ignores it and reads the position instead.
            handler.obtainMessage(3, 0, item.getDuration()).sendToTarget();
        }
        // An empty path stops with a rewind and returns, leaving the new item as current.
        if (TextUtils.isEmpty(item.getPath())) {
            stopPlayback(true, null);
            return;
        }
        PlaybackSettings.getInstance().saveProgress(item.getId(), 0);
        // Flag bits: 4 is reset, 1 is prepared, 8 is start and 2 is playing.
        boolean reset = BitUtils.hasFlag(flags, 4);
        boolean isPrepared = BitUtils.hasFlag(flags, 1);
        boolean isStart = BitUtils.hasFlag(flags, 8);
        boolean playing=BitUtils.hasFlag(flags, 2);
        BitUtils.hasFlag(flags, 16);
        try {
            boolean startPlay;
            boolean pausePlay;
            int state = engine.getState();
            // The same source with the engine in state 2 needs no reload. Flag 2 toggles: with
            // flags = 2 and the engine playing, it pauses. Flag 1 alone starts; neither flag
            // pauses. The engine is enabled only when starting.
            if (!newDataSource && state == 2) {
                if (SelectionUtils.isSameItem(item, playbackState.getMediaItem())) {
                    playbackState.setLoading(false);
                }
                if (playing) {
                    pausePlay = engine.isPlaying();
                    startPlay = !pausePlay;
                } else if (isPrepared) {
                    pausePlay = false;
                    startPlay = true;
                } else {
                    pausePlay = true;
                    startPlay = false;
                }
                engine.setEnabled(startPlay);
            } else {
                // A new source, or an engine not in state 2, is reloaded. If start is not
                // requested and the engine reaches state 2, it plays when flag 1 or 2 is set. For
                // example, flags 5 (1 | 4) starts and rewinds. Otherwise it pauses only when flag
                // 8 is set.
                engine.setEnabled(isPrepared || playing);
                engine.setMediaItem(item, flags, newDataSource);
                int state2 = engine.getState();
                if (!isStart && state2 == 2) {
                    startPlay = isPrepared || playing;
                    pausePlay = false;
                } else {
                    pausePlay = isStart;
                    startPlay = false;
                }
            }
            if (item.isVideo()) {
                // Unless the resume setting is 1, a video resumes from its saved position when not
                // reset and before the end. For example, position 30000 with duration 120000 seeks
                // to 30000. A reset, or a position at or past the duration, seeks to 0. Audio
                // seeks only on reset.
                if (VideoSettings.getInstance().getResumePlayVideo() != 1) {
                    seekTo(!reset && item.getPlayPosition() < item.getDuration() ? item.getPlayPosition() : 0, false);
                } else {
                    seekTo( 0, false);
                }
            } else {
                if (reset) {
                    seekTo(0, false);
                }
            }

            // renew is true for a reset or a new source. When neither start nor pause was chosen,
            // only a refresh is queued.
            if (startPlay) {
                applyPlayState(reset || newDataSource);
            } else if (pausePlay) {
                updateControllerState();
            } else {
                handler.obtainMessage(1).sendToTarget();
            }

            if (newDataSource && item.isVideo()) {
                PlaybackEngine playbackEngine = this.engine;
                // A new video on an engine at volume 0 outside gapless playback is unmuted through
                // AudioController.
                if (playbackEngine != null && playbackEngine.getVolume() == 0 && !gapless) {
                    AudioController.getInstance().setMuted(false, true);
                }
            }

        } catch (Exception e) {
            // Any failure while setting up the item ends in a playing-state refresh.
            handler.sendEmptyMessage(1);
            Logger.error("BassPlayer2", e);
            if (Logger.DEBUG)
                Log.e("BassPlayer", "setDataSource failed:" + e);
        }

    }

    public boolean isReady() {
        return engine.getState() == 1;
    }


    public void setVideoOutput(ExoPlayerCallback exoPlayer) {
        // Stored before attaching, so getActiveEngine returns it even if the attach throws.
        playbackState.setPlayerCallback(exoPlayer);
        try {
            this.engine.attachVideoOutput(exoPlayer);
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            if (Logger.DEBUG)
                Log.e("BassPlayer", "setDisplay failed:" + e);
        }
    }

    public ExoPlayerCallback getActiveEngine() {
        return playbackState.getPlayerCallback();
    }

    public void setPlayerListener(PlayerListener listener) {
        handler.setListener(listener);
    }

    public void setPlaybackSpeed(float speed) {
        try {
            // The speed goes in the first argument slot, which the constructor fills with the
            // pitch setting. The third slot gets -1 and the fourth the current video speed.
            engine.setPlaybackParams(speed, 1, -1, engine.getVideoSpeed());
        } catch (Exception e) {
            Logger.error("BassPlayer2", e);
        }
    }

    public AudioTrackInfo getTrackInfo() {
        return engine.getAudioTrackInfo();
    }

    public float getChannelVolume(int mediaType) {
        return engine.getPitch(mediaType);
    }

    public void setPan(int mediaType, float speed) {
        // Message 6 restarts the progress timer so its period is recomputed from
        // getEffectiveVolume. mediaType 0 sets the third argument and keeps the video speed. Any
        // other value stores the speed in playbackState and sets the fourth argument, keeping the
        // audio speed.
        handler.obtainMessage(6, MusicProgressEvent.of(getPositionMillis())).sendToTarget();
        try {
            if (mediaType == 0) {
                engine.setPlaybackParams(getChannelVolume(0), -1.0F, speed, getVolume());
            } else {
                playbackState.setSpeed(speed);
                engine.setPlaybackParams(getChannelVolume(0), -1.0F, getSpeed(), speed);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            Logger.error("BassPlayer2", e);
        }
    }

    public float getEffectiveVolume() {
        MediaItem mediaItem = engine.getMediaItem();
        // With no item, 1 is returned, so the progress timer ticks every 1000 ms.
        if (mediaItem == null) {
            return 1;
        }
        // Video uses getVolume, which returns the engine's video speed; anything else uses getSpeed,
        // the audio speed.
        return mediaItem.isVideo() ? getVolume() : getSpeed();
    }

    public boolean hasCurrentItem() {
        return playbackState.getMediaItem() != null;
    }

    public int getCurrentItemType() {
        MediaItem mediaItem = engine.getMediaItem();
        // Returns the item's height, or 0 when the engine has no item.
        return mediaItem == null ? 0 : mediaItem.getHeight();
    }

    public void setVolume(float volume, boolean fadeIn) {
        // With fadeIn, the engine volume change is bracketed by begin and end calls on
        // AudioSessionManager.
        if (fadeIn)
            AudioSessionManager.getInstance().beginVolumeChange();
        engine.setVolume(volume);
        if (fadeIn)
            AudioSessionManager.getInstance().endVolumeChange();
    }

    public int getCurrentItemIndex() {
        MediaItem mediaItem = engine.getMediaItem();
        // Returns the item's width, or 0 when the engine has no item.
        return mediaItem == null ? 0 : mediaItem.getWidth();
    }

    public boolean isEngineActive() {
        return engine.isPlaying();
    }

    public float getVolume() {
        return engine.getVideoSpeed();
    }

    public AudioPlayer(Context context) {
        // The handler field already exists when this runs, so the engine can post to it. Playback
        // params come from settings, with video speed 1 unless a saved speed is kept. Hold and
        // gapless come from settings, with gapless defaulting to true.
        engine = new MediaPlayerCore(context, handler);
        engine.setPlaybackListener(this);
        engine.setPlaybackParams(PlaybackSettings.getInstance().getPitch(), 1F, PlaybackSettings.getInstance().getSpeed(), VideoSettings.getInstance().isPlaySpeedSave() ? VideoSettings.getInstance().getPlaySpeed() : 1f);
        engine.setVolume(1);
        executor = new TaskExecutor();
        controller = new PlaybackController(this);
        controller.setHoldEnabled(PlaybackSettings.getInstance().isHoldEnabled());
        controller.setGapless(PlaybackSettings.getInstance().getBoolean("gapless_playback", true));
    }
}
