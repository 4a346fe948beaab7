/*
 * Coordinates playback for the app through one lazily created AudioPlayer and two PlayQueue
 * instances, a normal queue and a shuffle queue, with currentQueue pointing at whichever is
 * active. Public play, enqueue, remove and update calls change the active queue. The
 * PlayQueue.Result each one returns goes through handleResult, which posts EventBus events,
 * refreshes the notification and widget, and broadcasts track metadata. The controller is also the
 * player's PlayerListener: completion, preparation, progress and play-state callbacks come back
 * here to advance the queue, record history and handle errors. Sleep flags, previousPending, the
 * buffering range and the muted flag are shared across these paths. Many mutators must run where
 * ThreadPool.isMainThread() holds and otherwise re-post themselves to BackgroundExecutor.
 */
package app.player2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.MusicPlayService;

import audio.AudioSessionManager;
import audio.CallStateHelper;
import app.base.Themeable;
import org.greenrobot.eventbus.EventBus;
import app.library.MediaLibrary;
import event.BufferingEvent;
import event.MediaDisplayEvent;
import event.MediaPreparedEvent;
import event.MessageEvent;
import event.MusicProgressEvent;
import event.SpeedChangedEvent;
import events.PlayModeEvent;
import events.VideoStateEvent;
import media.MusicChangedEvent;
import event.MusicListChangedEvent;
import app.player.AudioPlayer;
import app.player.AudioTrackInfo;
import app.player.CompleteInfo;
import app.player.PlayMode;
import app.player.PlayState;
import app.player.PlayerListener;
import app.playmode.PlayModeHelper;
import app.settings.PlaybackSettings;
import app.settings.VideoSettings;
import speed.SpeedManager;
import task.DelayedTask;
import app.thread.ThreadPool;
import util.AppContext;
import util.BitUtils;
import app.util.FileNameUtil;
import util.ListUtils;
import util.Logger;
import app.common.BackgroundExecutor;
import util.SelectionUtils;
import playevent.PlayCompleteEvent;
import playevent.PlayStateEvent;
import app.util.ToastUtil;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 统一入口
 */
public class AudioController implements PlayerListener {
    /**
     * The single controller built by getInstance; volatile so the double-checked lock there
     * publishes a fully constructed object to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AudioController instance;
    /**
     * Written only by setMuted; isMuted reads it only while the queue type is 1.
     */
    private boolean muted;
    /**
     * The one playback engine; the constructor registers this controller as its listener, so
     * onPrepared, onCompleted, onPlayingChanged, onPlayerEvent and onMessage all arrive here.
     */
    private AudioPlayer player;
    /**
     * Set by playPrevious when the queue actually moved back, and cleared by clearPreviousFlag on
     * every forward move, replacement or clean completion. The delayed error handler in
     * onCompleted reads it to step backward instead of forward after a failed item.
     */
    private boolean previousPending;
    /**
     * Created on the first showFloating call; toggleFloating, pauseFloating and resumeFloating do
     * nothing until then.
     */
    private VideoFloatingHelper floatingHelper;
    /**
     * One shared Runnable, so scheduleAutoPlay and pause can remove a pending post by identity
     * before posting again or pausing.
     */
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            playOrStart();
        }
    };
    /**
     * Reported as queue type 0. Several methods (playSetNow, addPlayingSongs, removeInFolders,
     * setAllLiked and the error handler in onCompleted) act on this queue directly, whichever
     * queue is current.
     */
    private final PlayQueue<MediaItem> normalQueue;
    /**
     * Reported as queue type 1 whenever it is current; switchQueueType moves here for any nonzero
     * type.
     */
    private final PlayQueue<MediaItem> shuffleQueue;
    /**
     * Tied to sleep type 0. It is set by setSleepPending(true), and cleared by closeSleepTimer,
     * cancelSleep or the next completion in onCompleted.
     */
    private boolean sleepTimerEnabled;
    /**
     * Tied to every sleep type other than 0; set by setSleepPending(false) and cleared along the
     * same paths as the flag above.
     */
    private boolean sleepAfterListEnabled;
    /**
     * Used for broadcasts, toasts, string resources and MusicPlayService actions.
     */
    private Context context = AppContext.getInstance().getContext();
    /**
     * Receivers for notifyListeners; addListener skips entries already present by equals, so each
     * listener is called once per notification.
     */
    private final List<Themeable> listeners = new LinkedList<>();

    /**
     * Always the same object as normalQueue or shuffleQueue; getQueueType compares by reference,
     * so it must never point at any other queue.
     */
    private PlayQueue<MediaItem> currentQueue;
    private PlayHistory playHistory;
    /**
     * Only stored and returned here; the constructor starts it as an empty string.
     */
    private String playSource = "";
    /**
     * Lower bound for isInRange, inclusive; reset to 0 by setBuffering(false).
     */
    private int rangeStart;
    /**
     * Upper bound for isInRange, inclusive. With start 1000 and end 5000, positions 1000 and 5000
     * are in range and 5001 is not. After a reset to 0 and 0 only position 0 matches.
     */
    private int rangeEnd;
    /**
     * Mirrors the last setBuffering call; setBuffering also posts it as a BufferingEvent.
     */
    private boolean buffering;

    /**
     * Starts on the normal queue, so getQueueType reports 0 until a switch. The listener is
     * attached right after the player is built, so any callback already finds both queues and
     * currentQueue set.
     */
    private AudioController() {
        normalQueue = new PlayQueue<>(PlayModeHelper.getVideoMode());
        shuffleQueue = new PlayQueue<>(PlayModeHelper.getAudioMode());
        currentQueue = normalQueue;
        player = new AudioPlayer(context);
        player.setPlayerListener(this);
        playHistory = new PlayHistory();
        setPlaySource("");
    }

    /**
     * Any nonzero queueType selects the shuffle queue (playShuffled passes 2). The queue being left is
     * always cleared. A switch to 1 returns early, while every call with 0 ends by applying the
     * audio play state, even when already on the normal queue.
     */
    private void switchQueueType(int queueType) {
        if (queueType != getQueueType()) {
            if (queueType != 0) {
                currentQueue.clear();
                currentQueue = shuffleQueue;
                return;
            }
            currentQueue.clear();
            currentQueue = normalQueue;
        } else if (queueType != 0) {
            return;
        }
        applyPlayState(PlayState.audio());
    }

    /**
     * Nothing is posted unless the result succeeded and changed either the list or the current
     * item. A list-only change posts the list event and refreshes the widget. A current-item
     * change forces no notification, posts the music-changed event and sends the metadata
     * broadcast. When both changed, notifyMusicChanged already schedules the widget update, which
     * is why the list branch skips it.
     */
    private void handleResult(PlayQueue.Result result) {
        if (Logger.DEBUG) {
            Log.v("AudioController", result.toString());
        }
        if (result.isSuccess() && (result.isListChanged() || result.isCurrentChanged())) {
            if (result.isListChanged()) {
                notifyListChanged();
                if (!result.isCurrentChanged()) {
                    updateWidget();
                }
            }
            if (result.isCurrentChanged()) {
                // getCurrentItem never returns null, so the broadcast and event below always get
                // an item, possibly an empty placeholder.
                MediaItem currentItem = getCurrentItem();
                updateNotification(false);
                notifyMusicChanged(currentItem);
                sendMetaChangedBroadcast(currentItem);
            }
        }
    }


    /**
     * Only audio items are broadcast; for videos nothing is sent. Extras carry the item's id,
     * title, album, artist, duration and this app's package name.
     */
    private void sendMetaChangedBroadcast(MediaItem mediaItem) {
        if (mediaItem.isAudio()) {
            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("id", mediaItem.getId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }


    /**
     * Same extras as the metadata broadcast plus the playing flag; again sent only for audio
     * items.
     */
    private void sendPlayStateBroadcast(MediaItem mediaItem, boolean playing) {
        if (mediaItem.isAudio()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", mediaItem.getId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", playing);
            context.sendBroadcast(intent);
        }
    }


    /**
     * Posts the active queue's mode, then schedules a widget refresh so it shows the new mode.
     */
    private void notifyModeChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyModeChanged");
        }
        EventBus.getDefault().post(PlayModeEvent.of(getQueueConfig()));
        updateWidget();
    }


    /**
     * The library is queried only on queue type 0; on type 1 an empty list comes back. A null set
     * becomes MediaSet(-1), and the third query argument is true exactly when the set id is
     * negative. For example, id -1 passes true and id 5 passes false.
     */
    private List<MediaItem> getSetItems(MediaSet mediaSet) {
        if (getQueueType() == 0) {
            if (mediaSet == null) {
                mediaSet = new MediaSet(-1);
            }
            return MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0);
        }
        return new ArrayList<>(0);
    }

    /**
     * Refills an empty active queue from MediaSet(-1) and starts at index 0. On queue type 1 that
     * list is empty, so the queue stays empty. Off the main thread playInternal re-posts itself,
     * so the queue can still be empty when this returns, which playOrStart checks afterwards.
     */
    private void ensureQueueLoaded() {
        if (currentQueue.getCount() == 0) {
            playList(getSetItems(null), 0);
        }
    }

    private void clearPreviousFlag() {
        if (previousPending) {
            previousPending = false;
        }
    }

    /**
     * The first call builds both queues and the player; later calls skip the lock once instance is
     * set.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }


    public AudioTrackInfo getPlayerStatus() {
        return player.getTrackInfo();
    }


    public void setPlaybackMode(int trackId) {
        player.setDisplayMode(trackId);
    }


    /**
     * When the queue has no current entry, a fresh empty placeholder of the active queue type is
     * built on every call. Callers may therefore read fields without a null check, but changes to
     * that placeholder are not kept.
     */
    public MediaItem getCurrentItem() {
        MediaItem current = currentQueue.current();
        return current == null ? MediaItem.createEmpty(getQueueType()) : current;
    }


    public void setPlayerOption(boolean gapless) {
        player.setGaplessMode(gapless);
    }


    /**
     * live true hands back the queue's own list as returned by list(). Otherwise a new ArrayList
     * is built from it, so callers may change the result without touching the queue.
     */
    public List<MediaItem> getPlayList(boolean live) {
        if (live) {
            return currentQueue.list();
        }
        return new ArrayList<>(currentQueue.list());
    }


    public int getQueueIndex() {
        return currentQueue.getCurrentIndex();
    }


    /**
     * State 0 first saves the player's position and then runs stopCurrent, which clears the active
     * queue and may hand the player a new item with mode 8. Speed goes back to 1.0 for a video
     * unless VideoSettings keeps it, and the volume is reset. Every state then reaches the
     * player's video output, a forced notification update and a MediaDisplayEvent.
     */
    public void applyPlayState(PlayState playState) {
        if (playState.getState() == 0) {
            recordHistory(getPlayPosition());
            stopCurrent();
            if (getCurrentItem() != null && getCurrentItem().isVideo() && !VideoSettings.getInstance().isPlaySpeedSave()) {
                setSpeedAndPitch(1, 1.0f, false);
            }
            player.resetVolume();
        }
        player.setVideoOutput(playState);
        updateNotification(true);
        EventBus.getDefault().post(MediaDisplayEvent.create(playState));
    }


    public int getPlayPosition() {
        return player.getPositionMillis();
    }


    public void setPlayerFlag(boolean holdEnabled) {
        player.setHoldEnabled(holdEnabled);
    }


    /**
     * The active engine is cast to PlayState; with no engine the stopped state is returned instead
     * of null.
     */
    public PlayState getPlayState() {
        PlayState engineState = (PlayState) player.getActiveEngine();
        return engineState == null ? PlayState.stopped() : engineState;
    }


    /**
     * Sets type 1 to 2.0 on the player and posts the speed event. Unlike setSpeedAndPitch it does
     * not update SpeedManager, settings or the registered listeners.
     */
    public void setDoubleSpeed() {
        player.setPan(1, 2.0f);
        EventBus.getDefault().post(SpeedChangedEvent.of(2.0f));
    }


    public int getRangeEnd() {
        return rangeEnd;
    }


    public void setRangeEnd(int end) {
        rangeEnd = end;
    }


    public int getRangeStart() {
        return rangeStart;
    }


    public void setRangeStart(int start) {
        rangeStart = start;
    }


    public List<Themeable> getListeners() {
        return listeners;
    }


    /**
     * A null list is rebuilt from the set via getSetItems, which yields an empty list on queue
     * type 1. The item's index is then found in whichever list is used.
     */
    public void playFromSet(MediaSet mediaSet, List<MediaItem> list, MediaItem mediaItem, int flags) {
        if (list == null) {
            list = getSetItems(mediaSet);
        }
        playItemWithMode(list, mediaItem, flags);
    }


    public float getVolumeLevel(int mediaType) {
        return player.getChannelVolume(mediaType);
    }


    /**
     * Plays with flags 2 and closes any running sleep timer if the current item changes.
     */
    public void playList(List<MediaItem> list, int index) {
        playListFrom(list, index, 2);
    }


    public String getPlaySource() {
        return playSource;
    }


    public void playListFrom(final List<MediaItem> list, final int index, final int flags) {
        playInternal(list, index, flags, false);
    }


    public int getQueueCount() {
        return currentQueue.getCount();
    }


    /**
     * The main-thread path does the work; any other thread re-posts the same arguments to
     * BackgroundExecutor. The queue switch comes first because the loop rewrite below reads
     * getQueueType after it. On queue type 0 with looping enabled, flag 2 is removed before flag 4
     * is set if it was present; otherwise flag 4 is added to the existing flags.
     */
    public void playInternal(final List<MediaItem> list, final int index, int flags, final boolean keepSleepTimer) {
        if (ThreadPool.isMainThread()) {
            if (list != null && !list.isEmpty()) {
                // When the list is non-empty, index must be valid in it. The type of that item
                // decides which queue is used, and switching clears the queue that is left.
                switchQueueType(list.get(index).getMediaType());
            }
            if (getQueueType() == 0 && PlaybackSettings.getInstance().isLoopEnabled()) {
                if (BitUtils.hasFlag(flags, 2)) {
                    flags = BitUtils.setFlag(BitUtils.removeFlag(flags, 2), 4, 1);
                } else {
                    flags = BitUtils.addFlag(flags, 4);
                }
            }
            PlayQueue.Result playAt;
            // A null list plays that index of the existing queue. A non-null list replaces the queue
            // contents first.
            if (list == null) {
                playAt = currentQueue.playAt(index);
            } else {
                playAt = currentQueue.setAndPlay(list, index);
            }
            // On a change of current item, recordHistory must run before playItem, because it
            // saves the position against the item the player still holds. keepSleepTimer is true
            // only from queueItem, which lets a running sleep timer survive the change.
            if (playAt.isCurrentChanged()) {
                clearPreviousFlag();
                if (!keepSleepTimer) {
                    closeSleepTimer(getCurrentItem().getMediaType());
                }
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), flags);
            }
            // Called even when nothing moved; handleResult itself filters out results with no
            // change.
            handleResult(playAt);
            return;
        }
        // flags is reassigned above, so it is not effectively final. This copy is what the anonymous
        // Runnable can capture.
        final int finalFlags = flags;
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                playInternal(list, index, finalFlags, keepSleepTimer);
            }
        });
    }


    /**
     * Returns only 0 or 1, while switchQueueType treats any nonzero value as the shuffle queue.
     */
    public int getQueueType() {
        return currentQueue == normalQueue ? 0 : 1;
    }


    /**
     * Like playList, but locates mediaItem in the given list, or in the current queue when list is
     * null.
     */
    public void playItem(List<MediaItem> list, MediaItem mediaItem) {
        playItemWithMode(list, mediaItem, 2);
    }


    /**
     * Type 0 reads the player's speed and any other type its volume; a negative reading is
     * reported as 1.0. For example, -1.0 becomes 1.0 and 0.8 stays 0.8.
     */
    public float getVolumeRatio(int mediaType) {
        float speed;
        if (mediaType == 0) {
            speed = player.getSpeed();
        } else {
            speed = player.getVolume();
        }
        return speed < 0.0f ? 1.0f : speed;
    }


    /**
     * A null list means the item is looked up in the current queue, and playInternal then plays
     * that index of the existing queue without replacing its contents.
     */
    public void playItemWithMode(List<MediaItem> list, MediaItem mediaItem, int flags) {
        playListFrom(list, list == null ? MediaIdUtil.findIndex(currentQueue.list(), mediaItem, 0) : MediaIdUtil.findIndex(list, mediaItem, 0), flags);
    }


    public int getPlayMode() {
        return player.getCurrentItemType();
    }


    /**
     * Same lookup as playItemWithMode, but passes keepSleepTimer true so a running sleep timer is
     * not closed when the current item changes.
     */
    public void queueItem(List<MediaItem> list, MediaItem mediaItem, int flags) {
        int findIndexAfter;
        if (list == null) {
            findIndexAfter = MediaIdUtil.findIndex(currentQueue.list(), mediaItem, 0);
        } else {
            findIndexAfter = MediaIdUtil.findIndex(list, mediaItem, 0);
        }
        playInternal(list, findIndexAfter, flags, true);
    }


    public int getAudioSession() {
        return player.getCurrentItemIndex();
    }


    /**
     * muted true mutes to 0 and marks the controller muted. Unmuting restores the system volume
     * only when it is 0 and keepSystemVolume is false. When the session manager is enabled, its temporary and stored
     * volume are both set to 0.5 before its volume is read back.
     */
    public void setMuted(boolean muted, boolean keepSystemVolume) {
        // Muting always goes to volume 0. Unmuting takes whatever AudioSessionManager reports
        // after the adjustments below, and setVolume applies either value with a fade.
        float volume;
        this.muted = muted;
        if (muted) {
            volume = 0.0f;
        } else {
            if (VolumeHelper.getInstance().getVolume() == 0 && !keepSystemVolume) {
                VolumeHelper.getInstance().setVolumeMute(false);
            }
            if (AudioSessionManager.getInstance().isEnabled()) {
                AudioSessionManager.getInstance().setTempVolume(0.5f, true);
                AudioSessionManager.getInstance().setVolume(0.5f, true);
            }
            volume = AudioSessionManager.getInstance().getVolume();
        }
        setVolume(volume);
    }


    /**
     * The pitch argument is handed to the player's playback speed and, when save is true, stored
     * as the audio pitch. Listeners get tag 1, with pitch progress from this value and speed
     * progress from getVolumeRatio(mediaType).
     */
    public void setSpeedValue(int mediaType, float pitch, boolean save) {
        player.setPlaybackSpeed(pitch);
        if (save) {
            PlaybackSettings.getInstance().setAudioPitch(pitch);
        }
        notifyListeners(new PlayerUtils.PlayerStateListener(PlayerUtils.pitchToProgress(pitch), PlayerUtils.speedToProgress(getVolumeRatio(mediaType)), 1));
    }


    /**
     * Both bounds are inclusive; see the worked range on the rangeEnd field.
     */
    public boolean isInRange(int position) {
        return position >= rangeStart && position <= rangeEnd;
    }


    public void setPlaySource(String source) {
        playSource = source;
    }


    /**
     * Compares against the main Looper's thread directly, whereas the other methods here test
     * ThreadPool.isMainThread().
     */
    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


    /**
     * Turning buffering off resets the range to 0..0 before the flag changes and the event is
     * posted.
     */
    public void setBuffering(boolean buffering) {
        if (!buffering) {
            rangeEnd = 0;
            rangeStart = 0;
        }
        this.buffering = buffering;
        EventBus.getDefault().post(BufferingEvent.create(buffering));
    }


    public boolean isPlaying() {
        return player.isEngineActive();
    }


    /**
     * Only ever turns a flag on: true arms the timer flag and false arms the after-list flag.
     * Clearing is left to closeSleepTimer, cancelSleep and onCompleted.
     */
    public void setSleepPending(boolean timer) {
        if (timer) {
            sleepTimerEnabled = true;
        } else {
            sleepAfterListEnabled = true;
        }
    }


    public boolean isPrepared() {
        return player.isReady();
    }


    /**
     * The value is persisted only when save is true: mediaType of 0 saves to audio settings and mediaType of 1 to
     * video settings. Other values of mediaType change the player without saving.
     */
    public void setSpeedAndPitch(int mediaType, float speed, boolean save) {
        player.setPan(mediaType, speed);
        SpeedManager.getInstance().setSpeed(mediaType, speed);
        if (save && mediaType == 0) {
            PlaybackSettings.getInstance().setAudioSpeed(speed);
        } else if (save && mediaType == 1) {
            VideoSettings.getInstance().setPlaySpeed(speed);
        }
        // The event and the listener update go out whether or not the value was saved. Listeners
        // get tag 2, with pitch progress from getVolumeLevel(mediaType) and speed progress from
        // the new speed.
        EventBus.getDefault().post(SpeedChangedEvent.of(speed));
        notifyListeners(new PlayerUtils.PlayerStateListener(PlayerUtils.pitchToProgress(getVolumeLevel(mediaType)), PlayerUtils.speedToProgress(speed), 2));
    }


    public boolean isBuffering() {
        return buffering;
    }


    /**
     * Always applies with fading on; use applyVolume to choose.
     */
    public void setVolume(float volume) {
        applyVolume(volume, true);
    }


    /**
     * Type 0 reads the timer flag and every other type reads the after-list flag, matching
     * closeSleepTimer and cancelSleep.
     */
    public boolean isSleepEnabled(int type) {
        if (type == 0) {
            return sleepTimerEnabled;
        }
        return sleepAfterListEnabled;
    }

    public void applyVolume(float volume, boolean fadeIn) {
        player.setVolume(volume, fadeIn);
    }


    /**
     * True when the volume level is 0, the session manager is enabled, or the queue of type 1 is
     * current while muted.
     */
    public boolean isMuted() {
        return VolumeHelper.getInstance().getVolume() == 0 || AudioSessionManager.getInstance().isEnabled()
                || (getQueueType() == 1 && muted);
    }


    /**
     * The helper is created once and reused, so later calls only show it again with the new
     * showByUser value.
     */
    public void showFloating(boolean showByUser) {
        if (floatingHelper == null) {
            floatingHelper = new VideoFloatingHelper();
        }
        floatingHelper.show(showByUser);
    }


    /**
     * Advances without the auto flag. On a move it closes a type-0 sleep timer and saves the old
     * item's position before the player changes. The current item is handed to the player even
     * when the queue did not move, with flags 5 for audio and 1 for video. handleResult runs only
     * if the current item changed.
     */
    public void playNext() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueueLoaded();
        PlayQueue.Result next = currentQueue.next(false);
        if (next.isCurrentChanged()) {
            clearPreviousFlag();
            if (getQueueType() == 0) {
                closeSleepTimer(getCurrentItem().getMediaType());
            }
            recordHistory(getPlayPosition());
        }
        AudioPlayer audioPlayer;
        MediaItem currentItem;
        int flags;
        if (getCurrentItem().isAudio()) {
            audioPlayer = player;
            currentItem = getCurrentItem();
            flags = 5;
        } else {
            audioPlayer = player;
            currentItem = getCurrentItem();
            flags = 1;
        }
        audioPlayer.playItem(currentItem, flags);
        if (next.isCurrentChanged()) {
            handleResult(next);
        }
    }


    /**
     * A null set is ignored. Playback is forced onto the normal queue, and the queue contents are
     * replaced only when they differ from items, so an identical list keeps its position before
     * next(false) advances one step. An empty items list is refilled from MediaSet(-1) by
     * ensureQueueLoaded.
     */
    public void playSetNow(MediaSet set, List<MediaItem> items) {
        if (set == null) {
            return;
        }
        if (getQueueType() != 0) {
            switchQueueType(0);
        }
        if (items == null) {
            items = getSetItems(set);
        }
        if (!getQueueConfig().isShuffle()) {
            setQueueConfig(PlayMode.of(0, 1));
        }
        boolean listChanged = !ListUtils.isSameList(normalQueue.list(), items);
        if (listChanged) {
            normalQueue.setAndPlay(items, 0);
        }
        ensureQueueLoaded();
        PlayQueue.Result next = normalQueue.next(false);
        // setAndPlay's own result is not kept, so a list replacement is folded back in here to
        // make handleResult post the list event.
        if (listChanged) {
            next = PlayQueue.Result.create(next.isCurrentChanged(), true);
        }
        if (next.isCurrentChanged()) {
            clearPreviousFlag();
            closeSleepTimer(getCurrentItem().getMediaType());
        }
        // Flags 5 with looping enabled and 1 without it.
        if (PlaybackSettings.getInstance().isLoopEnabled()) {
            player.playItem(getCurrentItem(), 5);
        } else {
            player.playItem(getCurrentItem(), 1);
        }
        // After the forced switch above the queue type is 0 at this point, so the audio play state
        // is applied here.
        if (getQueueType() == 0) {
            applyPlayState(PlayState.audio());
        }
        handleResult(next);
    }


    /**
     * Like playNext, but passes auto to the queue, saves position 0 for the item being left and
     * always plays with flags 5.
     */
    public void playNextCycled(boolean auto) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueueLoaded();
        PlayQueue.Result next = currentQueue.next(auto);
        if (next.isCurrentChanged()) {
            clearPreviousFlag();
            if (getQueueType() == 0) {
                closeSleepTimer(getCurrentItem().getMediaType());
            }
            recordHistory(0);
        }
        player.playItem(getCurrentItem(), 5);
        if (next.isCurrentChanged()) {
            handleResult(next);
        }
    }


    /**
     * Switching to type 2 selects the shuffle queue and clears the normal queue if it was active.
     * The contents are replaced only when they differ from items. The play state is applied by the
     * current item's type unless the state is already 2, and the item is always played with flags
     * 1.
     */
    public void playShuffled(List<MediaItem> items) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        switchQueueType(2);
        boolean listChanged = !ListUtils.isSameList(currentQueue.list(), items);
        if (listChanged) {
            currentQueue.setAndPlay(items, 0);
        }
        if (!getQueueConfig().isShuffle()) {
            setQueueConfig(PlayMode.of(0, 1));
        }
        ensureQueueLoaded();
        PlayQueue.Result next = currentQueue.next(false);
        if (getInstance().getPlayState().getState() != 2) {
            applyPlayState(getCurrentItem().isAudio() ? PlayState.audio() : PlayState.video(null));
        }
        if (listChanged) {
            next = PlayQueue.Result.create(next.isCurrentChanged(), true);
        }
        if (next.isCurrentChanged()) {
            clearPreviousFlag();
            closeSleepTimer(getCurrentItem().getMediaType());
        }
        player.playItem(getCurrentItem(), 1);
        handleResult(next);
    }


    /**
     * The prepared event is posted for every call, before the history check below.
     */
    @Override
    public void onPrepared(MediaItem mediaItem, boolean preparing) {
        if (Logger.DEBUG) {
            Log.e("AudioController", "onPrepared:" + mediaItem.getTitle() + " preparing:" + preparing);
        }
        EventBus.getDefault().post(MediaPreparedEvent.create(mediaItem, preparing));
        // History is added here only when preparing is true and the engine is already playing.
        if (preparing && isPlaying()) {
            mediaItem.setLastPlayTime(System.currentTimeMillis());
            playHistory.add(mediaItem);
        }
    }


    /**
     * Saves the position, closes the sleep timer for the current type and disables VolumeHelper.
     * The exit action goes to MusicPlayService only from the stop callback, so it follows the
     * player's stop.
     */
    public void stopAndExit() {
        recordHistory(getPlayPosition());
        closeSleepTimer(getCurrentItem().getMediaType());
        VolumeHelper.getInstance().setVolumeEnabled(false);
        player.stopPlayback(false, new Runnable() {
            @Override
            public void run() {
                MusicPlayService.doAction(context, "opraton_action_exit");
            }
        });
    }


    /**
     * Decides what follows a finished item. A pending sleep flag wins and stops playback.
     * Otherwise the same item is replayed, playback stays on a finished video, the queue advances,
     * or the error path reports the failure and schedules a retry.
     */
    @Override
    public void onCompleted(final CompleteInfo info) {
        if (Logger.DEBUG) {
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + info.toString());
        }
        // A clean finish records the full duration as the saved position and clears
        // previousPending, so a later error does not step backward.
        if (!info.hasError()) {
            recordHistory(getCurrentItem().getDuration());
            clearPreviousFlag();
        }
        // Only one sleep flag is consumed per completion; the timer flag is checked first. The
        // position returns to 0 without playing and the queue does not advance.
        if (sleepTimerEnabled) {
            sleepTimerEnabled = false;
            seekTo(0, false);
            EventBusHelper.getInstance().stop();
        } else if (sleepAfterListEnabled) {
            sleepAfterListEnabled = false;
            seekTo(0, false);
            EventBusHelper.getInstance().stop();
        } else {
            // Replays the same item with flags 12 when it is a video in play state 0, or when the
            // mode index is 4. A synthetic current-changed result then refreshes the notification
            // and listeners.
            boolean replay = (getCurrentItem().isVideo() && getPlayState().getState() == 0) || PlayModeHelper.getModeIndex(getQueueConfig()) == 4;
            if (replay) {
                player.playItem(getCurrentItem(), 12);
                handleResult(PlayQueue.Result.create(true, false));
            } else if (getCurrentItem().isVideo() && PlayModeHelper.getModeIndex(getQueueConfig()) == 1 && !VideoSettings.getInstance().isAutoPlayNext()) {
                EventBus.getDefault().post(new PlayCompleteEvent(false));
                recordHistory(getCurrentItem().getDuration());
            } else if (!info.hasError()) {
                MediaItem currentItem = getCurrentItem();
                // The item before and after next(true) is compared. When it changed, state 4 moves
                // to the audio state if the new item has type 0, and state 3 moves to the video
                // state otherwise.
                PlayQueue.Result next = currentQueue.next(true);
                MediaItem currentItem2 = getCurrentItem();
                if (!(SelectionUtils.isSameItem(currentItem, currentItem2) || currentItem2 == null)) {
                    PlayState playState = getPlayState();
                    if (currentItem2.getMediaType() == 0) {
                        if (playState != null && playState.getState() == 4) {
                            getInstance().applyPlayState(PlayState.audio());
                        }
                    } else if (playState != null && playState.getState() == 3) {
                        getInstance().applyPlayState(PlayState.video(null));
                    }
                }
                // A successful advance plays audio with flags 5 and video with flags 1. A failed
                // advance replays the current item with flags 12 and reports a current change.
                if (next.isSuccess()) {
                    if (getCurrentItem().isAudio()) {
                        player.playItem(getCurrentItem(), 5);
                    } else {
                        player.playItem(getCurrentItem(), 1);
                    }
                    handleResult(next);
                    return;
                }
                player.playItem(getCurrentItem(), 12);
                handleResult(PlayQueue.Result.create(true, false));
            } else {
                final MediaItem media = info.getMediaItem();
                // No toast is shown for an item with an empty title. Error 2 and error 1 get their
                // own messages, and every other code gets the generic one.
                if (!TextUtils.isEmpty(media.getTitle())) {
                    if (info.getError() == 2) {
                        ToastUtil.show(context, context.getString(R.string.invalid_music_format, media.getTitle()));
                    } else if (info.getError() == 1) {
                        ToastUtil.show(context, context.getString(R.string.invalid_music_not_exists, media.getTitle()));
                    } else {
                        ToastUtil.show(context, context.getString(R.string.invalid_music, media.getTitle()));
                    }
                }
                // A retry is scheduled only if the item was playing when it completed, 2000 ms
                // later under the tag TAG_PLAY_NEXT, and the conditions below are read at that
                // time.
                if (info.isPlayingWhenComplete()) {
                    DelayedTask.schedule("TAG_PLAY_NEXT", new Runnable() {
                        @Override
                        public void run() {
                            PlayQueue.Result removeItem;
                            // A failed video saves position 0. In state 1, a single-item queue
                            // with a nonzero loop mode posts PlayCompleteEvent(true); otherwise it
                            // advances. State 4 advances when there is more than one item or the
                            // loop mode is 0. For example, one item with loop mode 0 in state 4
                            // still advances.
                            if (info.hasError() && media.isVideo()) {
                                recordHistory(0);
                                if (getPlayState().getState() == 1) {
                                    if (getQueueCount() <= 1 && getQueueConfig().getLoopMode() != 0) {
                                        EventBus.getDefault().post(new PlayCompleteEvent(true));
                                    } else {
                                        playNextCycled(true);
                                    }
                                }
                                if (getPlayState().getState() == 4 && (getQueueCount() > 1 || getQueueConfig().getLoopMode() == 0)) {
                                    playNextCycled(true);
                                }
                            } else if (info.getError() == 3) {
                                player.playItem(getCurrentItem(), 5);
                            } else {
                                // Moves on normalQueue, whichever queue is active: back after
                                // playPrevious, otherwise forward. previousPending is not cleared
                                // here, so a run of failing items after playPrevious keeps
                                // stepping backward.
                                if (previousPending) {
                                    removeItem = normalQueue.previous();
                                } else {
                                    removeItem = normalQueue.next(true);
                                }
                                if (Logger.DEBUG) {
                                    Log.e("AudioController", "onError:" + removeItem.toString());
                                }
                                MediaItem currentItem = getCurrentItem();
                                // If the move failed or landed on the same failed media, that item
                                // is handed back with flags 12 and nothing is reported. Otherwise
                                // the new item plays with flags 5 and the change is reported.
                                if (!removeItem.isSuccess() || SelectionUtils.isSameItem(currentItem, media)) {
                                    player.playItem(currentItem, 12);
                                } else {
                                    player.playItem(currentItem, 5);
                                    handleResult(removeItem);
                                }
                            }
                        }
                    }, 2000L);
                }
            }
        }
    }


    /**
     * Reordering may change the list and the current index; handleResult posts whatever changed.
     */
    public void moveItem(int from, int to) {
        handleResult(currentQueue.move(from, to));
    }

    /**
     * On the main thread it updates the call-state helper, forces a notification update, refreshes
     * the widget, posts VideoStateEvent and sends the play-state broadcast (audio only). Any other
     * thread re-posts the same value.
     */
    @Override
    public void onPlayingChanged(final boolean playing) {
        if (ThreadPool.isMainThread()) {
            CallStateHelper.setCallState(playing);
            updateNotification(true);
            updateWidget();
            EventBus.getDefault().post(VideoStateEvent.of(playing));
            sendPlayStateBroadcast(getCurrentItem(), playing);
            return;
        }
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onPlayingChanged(playing);
            }
        });
    }


    /**
     * Runs on the calling thread, unlike updateItemAndNotify. The updater copies all fields via
     * updateFrom from the passed item into each queue entry PlayQueue matches, and the result is
     * returned as well as handled.
     */
    public PlayQueue.Result updateItemField(final MediaItem mediaItem) {
        PlayQueue.Result result = currentQueue.update(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.updateFrom(mediaItem2);
            }
        });
        handleResult(result);
        return result;
    }


    /**
     * Each progress event is forwarded on the bus and fed to the history. A last play time of 0 or
     * -1 marks an item not yet stamped, so only the first tick while playing stamps it and adds it
     * to the history.
     */
    @Override
    public void onPlayerEvent(MusicProgressEvent musicProgressEvent) {
        EventBus.getDefault().post(musicProgressEvent);
        playHistory.onProgress(musicProgressEvent.getProgress());
        if ((getCurrentItem().getLastPlayTime() == 0L || getCurrentItem().getLastPlayTime() == -1L) && isPlaying()) {
            getCurrentItem().setLastPlayTime(System.currentTimeMillis());
            playHistory.add(getCurrentItem());
        }
    }


    /**
     * Posts the changed-item event, then schedules the widget refresh that handleResult relies on
     * for current-item changes.
     */
    public void notifyMusicChanged(MediaItem item) {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicChanged");
        }
        EventBus.getDefault().post(MusicChangedEvent.create(item));
        updateWidget();
    }

    /**
     * Applies on the main thread; other threads re-post the same item and updater.
     */
    public void updateItemAndNotify(final MediaItem item, final PlayQueue.ItemUpdater<MediaItem> itemUpdater) {
        if (ThreadPool.isMainThread()) {
            handleResult(currentQueue.update(item, itemUpdater));
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateItemAndNotify(item, itemUpdater);
                }
            });
        }
    }

    /**
     * Player messages are re-posted unchanged on the default bus.
     */
    @Override
    public void onMessage(MessageEvent event) {
        EventBus.getDefault().post(event);
    }


    public void notifyListChanged() {
        if (!ThreadPool.isMainThread()) {
            // Many callers finish a database change on a worker thread, while the subscribers
            // touch views: the event goes out on the main thread.
            BackgroundExecutor.getInstance().post(this::notifyListChanged);
            return;
        }
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicListChanged");
        }
        EventBus.getDefault().post(MusicListChangedEvent.create(-1, -1));
    }


    /**
     * Every matching queue entry takes all fields from its counterpart via updateFrom.
     */
    public void updateList(List<MediaItem> list) {
        updateListAndNotify(list, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.updateFrom(mediaItem2);
            }
        });
    }


    /**
     * The broadcast goes out under the tag "updateWidget" 50 ms after the call. It is limited to
     * this package, and flag 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "updateWidget");
        }
        DelayedTask.schedule("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Log.v("AudioController", "updateWidget2");
                }
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setPackage(context.getPackageName());
                intent.setFlags(32);
                context.sendBroadcast(intent);
            }
        }, 50L);
    }


    /**
     * Applies replaceAll on the main thread; other threads re-post the same list and updater.
     */
    public void updateListAndNotify(final List<MediaItem> list, final PlayQueue.ItemUpdater<MediaItem> itemUpdater) {
        if (ThreadPool.isMainThread()) {
            handleResult(currentQueue.replaceAll(list, itemUpdater));
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateListAndNotify(list, itemUpdater);
                }
            });
        }
    }


    /**
     * A pending auto-play is removed first, so a scheduled playOrStart cannot restart playback
     * after the pause. A type-0 sleep timer is closed before the player pauses and
     * PlayStateEvent(false) is posted.
     */
    public void pause() {
        BackgroundExecutor.getInstance().remove(autoPlayTask);
        if (getQueueType() == 0) {
            closeSleepTimer(getCurrentItem().getMediaType());
        }
        player.pause();
        EventBus.getDefault().post(new PlayStateEvent(false));
    }


    /**
     * Builds a probe item holding only album, artist and album art; PlayQueue decides which
     * entries match it, and the updater copies only the art.
     */
    public void updateAlbum(AlbumData data) {
        MediaItem item = new MediaItem();
        item.setAlbum(data.getName());
        item.setArtist(data.getArtist());
        item.setAlbumArt(data.getAlbumArt());
        updateItemAndNotify(item, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.setAlbumArt(mediaItem2.getAlbumArt());
            }
        });
    }


    /**
     * Closes a type-0 sleep timer, then resumes the player without touching the queue.
     */
    public void resume() {
        if (getQueueType() == 0) {
            closeSleepTimer(getCurrentItem().getMediaType());
        }
        player.resumeAsync();
    }


    /**
     * The updater ignores its second argument and gives every entry PlayQueue matches the art from
     * album.
     */
    public void setAlbumForList(List<MediaItem> list, final AlbumData album) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateListAndNotify(list, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.setAlbumArt(album.getAlbumArt());
            }
        });
    }

    /**
     * Closes a type-0 sleep timer, loads the queue if it is empty, and stops with a toast when the
     * queue is still empty or the current item has no path. The player resumes when it already
     * holds the same item; otherwise the item starts with flags 1. The history stamp runs on the
     * ThreadPool executor, and PlayStateEvent(true) is posted.
     */
    public void playOrStart() {
        if (getQueueType() == 0) {
            closeSleepTimer(getCurrentItem().getMediaType());
        }
        ensureQueueLoaded();
        if (currentQueue.getCount() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        MediaItem currentItem = getCurrentItem();
        if (TextUtils.isEmpty(currentItem.getPath())) {
            ToastUtil.show(context, context.getString(R.string.invalid_music, currentItem.getTitle()));
            return;
        }
        if (player.hasCurrentItem() && currentItem.equals(player.getCurrentItem())) {
            player.resumeAsync();
        } else {
            player.playItem(currentItem, 1);
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getCurrentItem().setLastPlayTime(System.currentTimeMillis());
                AudioController.this.playHistory.add(getCurrentItem());
            }
        });
        EventBus.getDefault().post(new PlayStateEvent(true));
    }


    /**
     * force makes the update even when the service is not running. On the shuffle queue in states 0,
     * 1 or 2, no notification is posted. A running service is told to exit instead.
     */
    public void updateNotification(boolean force) {
        if (force || MusicPlayService.isRunning()) {
            if (getQueueType() == 1) {
                int state = getPlayState().getState();
                if (state == 1 || state == 0 || state == 2) {
                    if (MusicPlayService.isRunning()) {
                        MusicPlayService.doAction(context, "opraton_action_exit");
                        return;
                    }
                    return;
                }
            }
            MusicPlayService.doAction(context, "ACTION_UPDATE_NOTIFICATION");
        }
    }


    /**
     * Any earlier pending auto-play is removed first, so only the latest delay counts. Calling
     * with 3000 and then 1000 runs playOrStart once, about 1000 ms after the second call.
     */
    public void scheduleAutoPlay(long delay) {
        BackgroundExecutor.getInstance().remove(autoPlayTask);
        BackgroundExecutor.getInstance().postDelayed(autoPlayTask, delay);
    }


    public void toggleFloating(boolean keepScreenOn) {
        VideoFloatingHelper videoFloatingHelper = floatingHelper;
        if (videoFloatingHelper != null) {
            videoFloatingHelper.update(keepScreenOn);
        }
    }


    /**
     * Chooses by the player's engine state: pause when active, otherwise playOrStart with its
     * empty-queue and empty-path checks.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            playOrStart();
        }
    }

    public void addListener(Themeable themeable) {
        if (!listeners.contains(themeable)) {
            listeners.add(themeable);
        }
    }

    /**
     * Each listener gets value through onThemeChanged on the main thread; other threads re-post
     * the value. Listeners must not add or remove listeners inside onThemeChanged, because the
     * LinkedList iterator fails fast on changes made during the loop.
     */
    public void notifyListeners(final Object value) {
        if (ThreadPool.isMainThread()) {
            for (Themeable themeable : listeners) {
                themeable.onThemeChanged(value);
            }
            return;
        }
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(value);
            }
        });
    }


    /**
     * An item of the active queue's type is only appended. An item of the other type switches
     * queues, which clears the old one, and the second add argument is true, so it may become
     * current and start with flags 5. The queue gets item.copy(), not the caller's object, and the
     * count toast shows 1 before the add.
     */
    public void enqueueItemAfter(MediaItem item) {
        if (item != null) {
            int type = item.getMediaType();
            int queueType = getQueueType();
            boolean queueOnly = type == queueType;
            if (!queueOnly) {
                switchQueueType(item.getMediaType());
            }
            ToastUtil.show(context, MediaIdUtil.formatCount(context, R.string.enqueue_msg_count, 1));
            PlayQueue.Result result = currentQueue.add(item.copy(), !queueOnly);
            if (!queueOnly && result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), 5);
            }
            handleResult(result);
        }
    }


    /**
     * previousPending is set only when the queue really moved back; the error path in onCompleted
     * reads it. Audio plays with flags 5 and video with flags 1, even when the queue did not move.
     */
    public void playPrevious() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        ensureQueueLoaded();
        PlayQueue.Result previous = currentQueue.previous();
        if (previous.isCurrentChanged()) {
            previousPending = true;
            if (getQueueType() == 0) {
                closeSleepTimer(getCurrentItem().getMediaType());
            }
            recordHistory(getPlayPosition());
        }
        if (getCurrentItem().isAudio()) {
            player.playItem(getCurrentItem(), 5);
        } else {
            player.playItem(getCurrentItem(), 1);
        }
        if (previous.isCurrentChanged()) {
            handleResult(previous);
        }
    }


    /**
     * An empty list does nothing, and the first item's type alone decides whether queues switch.
     * Copies of every item are added, and the toast shows the number of copies.
     */
    public void enqueueItems(List<MediaItem> list) {
        if (!list.isEmpty()) {
            boolean queueOnly = list.get(0).getMediaType() == getQueueType();
            if (!queueOnly) {
                switchQueueType(list.get(0).getMediaType());
            }
            List<MediaItem> copies = new ArrayList<>(list.size());
            for (MediaItem item : list) {
                copies.add(item.copy());
            }
            ToastUtil.show(context, MediaIdUtil.formatCount(context, R.string.enqueue_msg_count, copies.size()));
            PlayQueue.Result result = currentQueue.addAll(copies, !queueOnly);
            if (!queueOnly && result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), 5);
            }
            handleResult(result);
        }
    }


    /**
     * wasEmpty is true when the queue was empty. queueOnly is true only for a same-type item going into a
     * non-empty queue. An empty queue therefore always goes through switchQueueType and starts the
     * item with mode 12.
     */
    public void enqueueItemAt(MediaItem item) {
        if (item != null) {
            int type = item.getMediaType();
            int queueType = getQueueType();
            boolean wasEmpty = true;
            boolean queueOnly = type == queueType && getQueueCount() != 0;
            if (getQueueCount() != 0) {
                wasEmpty = false;
            }
            if (!queueOnly) {
                switchQueueType(item.getMediaType());
            }
            ToastUtil.show(context, MediaIdUtil.formatCount(context, R.string.enqueue_msg_count, 1));
            PlayQueue.Result result = currentQueue.insertNext(item.copy(), !queueOnly);
            if (!queueOnly && result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), wasEmpty ? 12 : 5);
            }
            handleResult(result);
        }
    }


    /**
     * When the current item is removed, its position is saved and the new current item gets flags
     * 1 if playing, else 8. If the queue is then empty, stopAndExit runs before handleResult
     * reports the removal.
     */
    public PlayQueue.Result removeAt(int index) {
        PlayQueue.Result result = currentQueue.removeAt(index);
        if (result.isCurrentChanged()) {
            clearPreviousFlag();
            closeSleepTimer(getCurrentItem().getMediaType());
            recordHistory(getPlayPosition());
            player.playItem(getCurrentItem(), isPlaying() ? 1 : 8);
            if (currentQueue.getCount() == 0) {
                stopAndExit();
            }
        }
        handleResult(result);
        return result;
    }


    /**
     * Like enqueueItemAt for a list. The first item's type decides the switch, and an empty queue
     * starts the new current item with flags 12.
     */
    public void enqueueListAt(List<MediaItem> list) {
        if (!list.isEmpty()) {
            int type = list.get(0).getMediaType();
            int queueType = getQueueType();
            boolean wasEmpty = true;
            boolean queueOnly = type == queueType && getQueueCount() != 0;
            if (getQueueCount() != 0) {
                wasEmpty = false;
            }
            if (!queueOnly) {
                switchQueueType(list.get(0).getMediaType());
            }
            List<MediaItem> copies = new ArrayList<>(list.size());
            for (MediaItem item : list) {
                copies.add(item.copy());
            }
            ToastUtil.show(context, MediaIdUtil.formatCount(context, R.string.enqueue_msg_count, copies.size()));
            PlayQueue.Result result = currentQueue.insertAllNext(copies, !queueOnly);
            if (!queueOnly && result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), wasEmpty ? 12 : 5);
            }
            handleResult(result);
        }
    }


    /**
     * The index is looked up in the current queue with -1 passed to findIndex, and removeAt
     * handles whatever index comes back.
     */
    public PlayQueue.Result removeItem(MediaItem item) {
        return removeAt(MediaIdUtil.findIndex(currentQueue.list(), item, -1));
    }


    /**
     * Type 0 targets the timer flag and other types the after-list flag. An unset flag returns
     * early, so the sleep-closed toast appears only when a timer was actually cancelled through
     * EventBusHelper.cancel.
     */
    public void closeSleepTimer(int type) {
        if (type == 0) {
            if (!sleepTimerEnabled) {
                return;
            }
            sleepTimerEnabled = false;
            EventBusHelper.getInstance().cancel();
        } else {
            if (!sleepAfterListEnabled) {
                return;
            }
            sleepAfterListEnabled = false;
            EventBusHelper.getInstance().cancel();
        }
        ToastUtil.show(context, R.string.sleep_close);
    }


    /**
     * On the main thread the items are removed. An emptied queue applies the stopped state, and a
     * new current item gets flags 1 only while playing with an id other than -1, else 8. The list
     * event is posted even if the list did not change. Other threads re-post the call and get null
     * back, so callers must allow for null.
     */
    public PlayQueue.Result removeItems(final List<MediaItem> list) {
        if (ThreadPool.isMainThread()) {
            PlayQueue.Result result = currentQueue.removeAll(list);
            if (currentQueue.getCount() == 0) {
                applyPlayState(PlayState.stopped());
            }
            if (result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                recordHistory(getPlayPosition());
                player.playItem(getCurrentItem(), isPlaying() && getCurrentItem().getId() != -1 ? 1 : 8);
            }
            handleResult(result);
            if (!result.isListChanged()) {
                notifyListChanged();
            }
            return result;
        }
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                removeItems(list);
            }
        });
        return null;
    }


    /**
     * Appends the current queue's selected entries to the caller's list, changing that list, and
     * then removes all of them from normalQueue. A change of current item is played with (1 or 8)
     * | 4: while playing, 1 | 4 = 5; otherwise 8 | 4 = 12.
     */
    public void addPlayingSongs(final List<MediaItem> list) {
        if (ThreadPool.isMainThread()) {
            if (list != null) {
                for (MediaItem mediaItem : currentQueue.list()) {
                    if (mediaItem.isSelected()) {
                        list.add(mediaItem);
                    }
                }
            }
            boolean isPlaying = isPlaying();
            PlayQueue.Result result = normalQueue.removeAll(list);
            if (result.isCurrentChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                player.playItem(getCurrentItem(), (isPlaying ? 1 : 8) | 4);
            }
            handleResult(result);
            if (!result.isListChanged()) {
                notifyListChanged();
                return;
            }
            return;
        }
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addPlayingSongs(list);
            }
        });
    }


    public void removeListener(Themeable themeable) {
        listeners.remove(themeable);
    }


    /**
     * The folder string is split by ListUtils.splitString and each part is matched against item
     * parent paths.
     */
    public void removeFolder(String folders) {
        removeInFolders(ListUtils.splitString(folders));
    }


    /**
     * Clears the queue matching getQueueType, which is always currentQueue, after closing the
     * sleep timer. If that changes the current item, the player is handed the empty placeholder
     * with flags 8.
     */
    public void stopCurrent() {
        clearPreviousFlag();
        closeSleepTimer(getCurrentItem().getMediaType());
        PlayQueue.Result result = (getQueueType() == 0 ? normalQueue : shuffleQueue).clear();
        if (result.isCurrentChanged()) {
            player.playItem(getCurrentItem(), 8);
        }
        handleResult(result);
    }


    /**
     * Removes from normalQueue every item whose parent path equals one of the given strings
     * exactly. Unlike removeItems, no position is saved before a new current item is handed to the
     * player.
     */
    public void removeInFolders(final List<String> list) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (ThreadPool.isMainThread()) {
            PlayQueue.Result result = normalQueue.removeIf(new PlayQueue.ItemFilter<MediaItem>() {
                @Override
                public boolean test(MediaItem mediaItem, int index) {
                    return list.contains(FileNameUtil.getParentPath(mediaItem.getPath()));
                }
            });
            if (result.isCurrentChanged()) {
                clearPreviousFlag();
                closeSleepTimer(getCurrentItem().getMediaType());
                player.playItem(getCurrentItem(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isListChanged()) {
                notifyListChanged();
                return;
            }
            return;
        }
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                removeInFolders(list);
            }
        });
    }


    public void pauseFloating() {
        VideoFloatingHelper videoFloatingHelper = floatingHelper;
        if (videoFloatingHelper != null) {
            videoFloatingHelper.onPause();
        }
    }


    public void resumeFloating() {
        VideoFloatingHelper videoFloatingHelper = floatingHelper;
        if (videoFloatingHelper != null) {
            videoFloatingHelper.onResume();
        }
    }


    /**
     * Clears the matching flag and stops through EventBusHelper.stop without a toast, while
     * closeSleepTimer uses cancel and shows one.
     */
    public void cancelSleep(int type) {
        if (type == 0) {
            if (sleepTimerEnabled) {
                sleepTimerEnabled = false;
                EventBusHelper.getInstance().stop();
            }
        } else if (sleepAfterListEnabled) {
            sleepAfterListEnabled = false;
            EventBusHelper.getInstance().stop();
        }
    }


    /**
     * A null item or an id of -1 is rejected with the list-empty toast. The favorite flag is
     * flipped on item itself: becoming a favorite goes through setLikedById with 1, and losing it
     * writes the whole item with updateItem. Matching queue entries then take the new flag and the
     * list event is posted.
     */
    public boolean toggleFavorite(MediaItem item) {
        if (item == null || item.getId() == -1) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }
        item.setFavorite(!item.isFavorite());
        if (item.isFavorite()) {
            MediaLibrary.setLikedById(item.getId(), 1);
        } else {
            MediaLibrary.updateItem(item);
        }
        updateItemAndNotify(item, new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.setFavorite(mediaItem2.isFavorite());
            }
        });
        notifyListChanged();
        return true;
    }


    /**
     * Saves against the player's current item, not the queue's, so callers must call this before
     * handing the player a new item.
     */
    public void recordHistory(int position) {
        playHistory.savePosition(player.getCurrentItem(), position);
    }


    /**
     * The current item's change is detected before the loop, because when the normal queue is
     * active its current entry is in the list and would already carry the new value. Only
     * normalQueue entries are changed.
     */
    public void setAllLiked(boolean favorite) {
        List<MediaItem> list = normalQueue.list();
        boolean isFavorite = getCurrentItem().isFavorite() != favorite;
        for (MediaItem mediaItem : list) {
            if (mediaItem.isFavorite() != favorite) {
                mediaItem.setFavorite(favorite);
            }
        }
        if (isFavorite) {
            notifyMusicChanged(getCurrentItem());
        }
        notifyListChanged();
    }


    public void seekTo(int position, boolean play) {
        player.seekTo(position, play);
    }


    /**
     * Only negative results are clamped to 0. For example, position 3000 with offset -5000 seeks
     * to 0; there is no upper bound check here.
     */
    public void seekBy(int offset, boolean play) {
        int positionMillis = player.getPositionMillis() + offset;
        if (positionMillis < 0) {
            positionMillis = 0;
        }
        if (Logger.DEBUG) {
            Log.e("devlog", "seekBy :" + positionMillis);
        }
        player.seekTo(positionMillis, play);
    }


    public PlayMode getQueueConfig() {
        return currentQueue.getMode();
    }


    /**
     * Sets the mode on the active queue only, persists it through PlayModeHelper, then updates the
     * notification and posts the mode event with a widget refresh.
     */
    public void setQueueConfig(PlayMode queueMode) {
        currentQueue.setMode(queueMode);
        PlayModeHelper.setMode(queueMode);
        updateNotification(false);
        notifyModeChanged();
    }


}
