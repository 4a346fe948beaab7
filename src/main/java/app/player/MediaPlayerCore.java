/*
 * Wraps one ExoPlayer behind PlaybackEngine, building it lazily on the first openMedia and turning
 * player and analytics callbacks into PlaybackListener calls. setMediaItem either swaps the source
 * on the live player or releases and opens a new one. Each load picks a DASH, SmoothStreaming, HLS
 * or progressive source from the URL, prepares it, then reapplies the shared audio session and the
 * stored speed and pitch. State changes are reposted to the handler: ready refreshes duration,
 * video size and track lists, buffering starts a 300 ms buffer poll, and end reports completion.
 * The playbackState field (0, 1, 2) gates when volume and speed reach the player.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.collect.ImmutableList;
import com.prisario.mediaplayer.entity.MediaItem;

import app.model.TextHolder;
import app.model.TextTrackChangedEvent;
import app.player2.AudioController;

import app.thread.ThreadPool;
import audio.AudioSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.common.BackgroundExecutor;
import util.ListUtils;
import util.Logger;

/**
 * Registers itself as both listener types in initializePlayer2 and unregisters in release2, so
 * callbacks stop before the player is released.
 */
public class MediaPlayerCore implements PlaybackEngine, Player.Listener, AnalyticsListener {
    private final Handler handler;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private final AudioTrackInfo trackSelection;
    /**
     * Milliseconds, taken from the player or from the item's stored duration in updateVideoSize,
     * and passed along in each onPlayStateChanged call.
     */
    private int duration;
    // 0 = released, 1 = initialized, 2 = prepared
    private int playbackState = 0;
    private Context context;
    /**
     * Replaced on every setMediaItem. Once posted on buffering, it reposts itself until the buffer
     * reaches 100 percent.
     */
    private Runnable bufferTask;
    private MediaItem mediaItem;
    /**
     * Last value given to setVolume. setVolumeScale multiplies it for the player but never stores
     * the product.
     */
    private float volume;
    private float pitch = 1.0f;
    /**
     * Both speeds start at 0 until setPlaybackParams sets them. Tempo is stored and compared but
     * never sent to the player.
     */
    private float videoSpeed;
    private float audioSpeed;
    private float tempo = 1.0f;
    private PlaybackListener listener;
    /**
     * Static, so every instance shares it. -1 means no session id has been captured yet.
     */
    private static int audioSessionId = -1;
    private boolean enabled;
    private ExoPlayerCallback videoOutput;

    public MediaPlayerCore(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        trackSelection = new AudioTrackInfo();
    }

    /**
     * Case-sensitive suffix test on the whole string, so a URL with a query after the extension,
     * or ".AAC", gives false. Null gives false.
     */
    private boolean isAudioOnly(String url) {
        return url != null && (url.endsWith(".aac") || url.endsWith(".amr"));
    }

    /**
     * Runs on the handler's thread, reposted from onPlaybackStateChanged. Ready always marks the
     * engine prepared and refreshes size and tracks, but the message and the listener call only
     * happen while play is requested.
     */
    private void handlePlaybackState(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                handler.post(bufferTask);
                break;
            case Player.STATE_READY:
                playbackState = 2;
                updateVideoSize();
                updateTrackSelection();
                if (isPlaying()) {
                    handler.sendEmptyMessage(1);
                    if (listener != null) {
                        listener.onPlayStateChanged(mediaItem, playbackState, duration);
                    }
                }
                break;
            case Player.STATE_ENDED:
                notifyEnded();
                break;
        }
    }

    /**
     * Reuses the first captured session id on every later player. If none exists yet, or setting
     * it throws, this player's own id is captured and published instead. Example: the first player
     * reports 42, which is stored, and each later player is set to 42.
     */
    private void applyAudioSession() {
        if (audioSessionId != -1) {
            try {
                player.setAudioSessionId(audioSessionId);
                return;
            } catch (Exception e) {
                Logger.error("MediaPlayerCore", e);
            }
        }
        audioSessionId = player.getAudioSessionId();
        AudioSessionManager.getInstance().setAudioSessionId(audioSessionId);
    }

    /**
     * Util.inferContentType classifies the URL by its extension, such as .mpd, .ism or .m3u8. The
     * three streaming types get a fresh HTTP-only data source factory. Progressive media uses the
     * context-based factory, which also reads local files and content URIs.
     */
    private MediaSource createMediaSource2(String url) {
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, "VideoTab");
        int type = Util.inferContentType(url);
        return switch (type) {
            case C.TYPE_DASH ->
                    new DashMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url));
            case C.TYPE_SS ->
                    new SsMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url));
            case C.TYPE_HLS ->
                    new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url));
            default -> {
                if (isAudioOnly(url)) {
                    DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                    // Lets the extractor seek by assuming a constant bitrate, for AAC and AMR
                    // files that carry no seek index.
                    defaultExtractorsFactory.setConstantBitrateSeekingEnabled(true);
                    yield new ProgressiveMediaSource.Factory(defaultDataSourceFactory, defaultExtractorsFactory)
                            .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url));
                } else {
                    yield new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                            .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url));
                }
            }
        };
    }

    /**
     * Sets state 1, builds a fresh track selector and a renderers factory whose audio sink runs
     * the balance processor, then registers listeners. It reports state 1 with this.mediaItem
     * rather than the parameter.
     */
    private void initializePlayer2(Context context, MediaItem mediaItem) {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "initializePlayer()");
        playbackState = 1;
        trackSelector = new DefaultTrackSelector(this.context);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
                // As the default sink, plus the channel balance of the sound effects.
                return new DefaultAudioSink.Builder(context)
                        .setEnableFloatOutput(enableFloatOutput)
                        .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                        .setOffloadMode(enableOffload ? DefaultAudioSink.OFFLOAD_MODE_ENABLED_GAPLESS_REQUIRED : DefaultAudioSink.OFFLOAD_MODE_DISABLED)
                        .setAudioProcessors(new AudioProcessor[]{new AudioSessionManager.BalanceProcessor()})
                        .build();
            }
        };
        // The builder and track selector use the field context; the renderers factory uses the
        // parameter.
        player = new ExoPlayer.Builder(this.context)
                .setTrackSelector(trackSelector)
                .setRenderersFactory(renderersFactory)
                .build();
        player.addAnalyticsListener(this);
        player.addListener(this);

        if (listener != null) {
            listener.onPlayStateChanged(this.mediaItem, playbackState, duration);
        }
    }

    /**
     * Tolerance 0.0001: 1.00005 versus 1.0 counts as equal, so tiny changes are ignored.
     */
    private boolean isSameFloat(float v1, float v2) {
        return Math.abs(v1 - v2) < 0.0001f;
    }

    public boolean isPrepared() {
        return playbackState == 2;
    }

    public void notifyEnded() {
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPlayCompleted(mediaItem, 0);
        }
    }

    /**
     * State 2 is set right after prepare, before STATE_READY arrives, so isPrepared turns true
     * while loading and applyPlaybackParams can run at once. Any exception, including a null item,
     * releases the player and leaves state 0.
     */
    public void openMedia(final MediaItem mediaItem) {
        try {
            if (player == null) {
                initializePlayer2(context, mediaItem);
            }
            MediaSource mediaSource = createMediaSource2(mediaItem.getPath());
            player.setMediaSource(mediaSource);
            player.prepare();
            playbackState = 2;
            applyAudioSession();
            applyPlaybackParams();
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
            release2();
        }
    }

    /**
     * State drops to 0 first. Listeners are removed before release so the dying player sends no
     * callbacks. The video output gets the released instance. The finally clears the field even if
     * release throws, so the next openMedia builds a new player.
     */
    public void release2() {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "release()");
        playbackState = 0;
        if (player != null) {
            try {
                player.removeAnalyticsListener(this);
                player.removeListener(this);
                player.release();

                if (videoOutput != null) {
                    videoOutput.onPlayerReleased(player);
                }
            } catch (Exception e) {
                Logger.error("MediaPlayerCore", e);
            } finally {
                player = null;
            }
        }
    }

    /**
     * Needs a non-null mediaItem. A player duration is adopted and persisted only if it beats the
     * stored one and exceeds 1000 ms. Example: player 183000 against stored 0 adopts 183000; a
     * player value of 800 keeps the stored one. An unknown duration ends up 1000 or less after the
     * int cast.
     */
    public void updateVideoSize() {
        if (player != null) {
            Format videoFormat = player.getVideoFormat();
            duration = (int) player.getDuration();
            if (duration > mediaItem.getDuration() && duration > 1000) {
                int totalDuration = duration;
                mediaItem.setDuration(totalDuration);
                AudioController.getInstance().updateItemField(mediaItem);
            } else {
                duration = mediaItem.getDuration();
            }

            // Size is only updated for items whose media type is 1 and that have a known video
            // format.
            if (videoFormat == null || mediaItem.getMediaType() != 1) {
                return;
            }
            int width = videoFormat.width;
            int height = videoFormat.height;
            int rotationDegrees = videoFormat.rotationDegrees;

            if (width > 0 && height > 0) {
                // A quarter-turn swaps the sides: 1920x1080 rotated 90 degrees is stored as width
                // 1080 and height 1920.
                boolean rotateVideo = rotationDegrees == 90 || rotationDegrees == 270;
                if (rotateVideo) {
                    mediaItem.setWidth(height);
                    mediaItem.setHeight(width);
                } else {
                    mediaItem.setWidth(width);
                    mediaItem.setHeight(height);
                }
            }
        }
    }

    void applyPlaybackParams() {
        // Skipped below API 23, before the engine is prepared, and with no player or item.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isPrepared() || player == null || mediaItem == null) {
            return;
        }

        float audioSpeed, pitch;
        // Audio items use the audio speed and stored pitch. Everything else uses the video speed
        // with pitch fixed at 1.
        if (mediaItem.isAudio()) {
            audioSpeed = this.audioSpeed;
            pitch = this.pitch;
        } else {
            audioSpeed = videoSpeed;
            pitch = 1f;
        }

        PlaybackParameters playbackParams = player.getPlaybackParameters();
        // Exact comparison with the player's current parameters, so setting the same values again
        // does nothing.
        boolean needApply = playbackParams.speed != audioSpeed || playbackParams.pitch != pitch;

        if (needApply) {
            PlaybackParameters parameters = new PlaybackParameters(audioSpeed, pitch);
            player.setPlaybackParameters(parameters);
        }
    }

    @Override
    public void setPlaybackParams(float pitch, float tempo, float audioSpeed, float videoSpeed) {
        if (Logger.DEBUG) {
            Log.d("MediaPlayerCore", "setPlaybackParams() called with: pitch = [" + pitch + "], audioSpeed = [" + audioSpeed + "], videoSpeed = [" + videoSpeed + "]");
            Log.d("MediaPlayerCore", "setPlaybackParams: mAudioSpeed =====" + this.audioSpeed +
                    ", mVideoSpeed====" + this.videoSpeed
                    + ", mediaitem====" + this.mediaItem);
        }

        if (pitch < 0) {
            pitch = this.pitch;
        }
        if (audioSpeed < 0) {
            audioSpeed = this.audioSpeed;
        }
        if (tempo < 0) {
            tempo = this.tempo;
        }
        if (videoSpeed < 0) {
            videoSpeed = this.videoSpeed;
        }


        if (isSameFloat(this.audioSpeed, audioSpeed) && isSameFloat(this.pitch, pitch) && isSameFloat(this.tempo, tempo) && isSameFloat(this.videoSpeed, videoSpeed)) {
            return;
        }
        this.audioSpeed = audioSpeed;
        this.videoSpeed = videoSpeed;
        this.pitch = pitch;
        this.tempo = tempo;
        applyPlaybackParams();
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, int overrideSeekId, boolean forBack) {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "set:" + mediaItem.getPath());
        bufferTask = new BufferProgressTask();
        this.mediaItem = mediaItem;
        if (player != null) {
            changeMediaSource2(mediaItem);
        } else {
            release2();
            openMedia(mediaItem);
        }
    }

    @Override
    public float getPitch(int channel) {
        // Only channel 0 reports the stored pitch; any other channel reports 1.0.
        return channel == 0 ? pitch : 1.0f;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public float getAudioSpeed() {
        return audioSpeed;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void seekTo(final int position) {
        if (!ThreadPool.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    seekTo(position);
                }
            });
            return;
        }

        Player player = this.player;
        if (player == null) return;
        player.seekTo(position);

        PlaybackListener listener = this.listener;
        if (listener == null) return;
        // Sent after every seek, even when the item has not changed.
        listener.onItemChanged(mediaItem);
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public int getPosition() {
        if (!ThreadPool.isMainThread()) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    getPosition();
                }
            });
            return 0;
        }

        Player player = this.player;
        if (player == null) return 0;

        try {
            return (int) player.getCurrentPosition();
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
        return 0;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public int getState() {
        return playbackState;
    }

    @Override
    public void attachVideoOutput(ExoPlayerCallback exoPlayerCallback) {
        // The callback is kept for release2. Applying it is skipped with no callback or before a
        // player exists. Modes 1 and 2 attach the player; any other mode removes the video surface.
        videoOutput = exoPlayerCallback;
        if (exoPlayerCallback == null || player == null) {
            return;
        }
        if (exoPlayerCallback.getState() == 1
                || exoPlayerCallback.getState() == 2) {
            exoPlayerCallback.onPlayerPrepared(player);
        } else {
            player.setVideoSurface(null);
        }
    }

    @Override
    public boolean isPlaying() {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "isPlaying()");
        try {
            return player != null && player.getPlayWhenReady();
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
        return false;
    }

    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.listener = playbackListener;
    }

    @Override
    public void setVolumeScale(final float multiplier) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                float realVolume = volume * multiplier;
                if (isPrepared() && player != null) {
                    player.setVolume(realVolume);
                }
            }
        });
    }

    @Override
    public AudioTrackInfo getAudioTrackInfo() {
        return trackSelection;
    }

    @Override
    public float getVideoSpeed() {
        return videoSpeed;
    }

    @Override
    public void applyAudioTrackSelection() {

        try {
            if (player == null || mediaItem == null || !mediaItem.isVideo())
                return;
            AudioTrackInfo trackInfo = trackSelection;

            if (trackInfo.getSelectedTrackId() == trackInfo.getRendererIndex()) return;

            TrackSelectionParameters.Builder myTrackSelectionOverridesBuilder = null;
            // With a renderer index, the override selects every track of that group. With -1, an
            // empty track list for the selected group deselects that group. setOverrideForType
            // replaces any earlier override of the same type.
            if (trackInfo.getRendererIndex() != -1) {
                myTrackSelectionOverridesBuilder = player.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(
                                new TrackSelectionOverride(
                                        trackInfo.getTrackGroup2(trackInfo.getRendererIndex()), allTracks(trackInfo.getTrackGroup2(trackInfo.getRendererIndex()))
                                )
                        );
            } else {
                myTrackSelectionOverridesBuilder = player.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(
                                new TrackSelectionOverride(
                                        trackInfo.getTrackGroup2(trackInfo.getSelectedIndex()), ImmutableList.of())
                        );
            }

            player.setTrackSelectionParameters(myTrackSelectionOverridesBuilder.build());
            // Recorded only after the parameters were applied, so a failure above leaves the old
            // id.
            trackInfo.setSelectedTrackId(trackInfo.getRendererIndex());
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    @Override
    public void onCues(List<Cue> list) {
        MediaItem item = this.mediaItem;
        if (item != null && TextUtils.isEmpty(item.getSubtitlePath())) {
            if (ListUtils.size(list) == 0) {
                AudioController.getInstance().notifyListeners(new TextHolder(null));
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Cue cue = list.get(i);
                    AudioController.getInstance().notifyListeners(new TextHolder(cue.text));
                }
            }
        }
    }

    @Override
    public boolean pause() {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "pause()");
        if (player == null) {
            return false;
        }
        player.setPlayWhenReady(false);
        return true;
    }

    @Override
    public boolean play() {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "play()");
        if (player == null) {
            return false;
        }
        player.setPlayWhenReady(true);
        return true;
    }

    @Override
    public void setVolume(float volume) {
        if (isSameFloat(this.volume, volume)) {
            return;
        }
        this.volume = volume;
        if (isPrepared() && player != null) {
            player.setVolume(this.volume);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "onPlayerStateChanged -----------------------" + state);
        handler.post(() -> handlePlaybackState(state));
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "onPlayerError--------" + error.getErrorCodeName());
        playbackState = 0;
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPlayCompleted(mediaItem, error.errorCode);
        }
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    /**
     * Tells the listener state 1 with the previous duration before loading, but leaves
     * playbackState as it was.
     */
    public void changeMediaSource2(MediaItem mediaItem) {
        if (Logger.DEBUG) Log.e("MediaPlayerCore", "changeMediaSource()");

        this.mediaItem = mediaItem;

        if (listener != null)
            listener.onPlayStateChanged(mediaItem, 1, duration);

        if (player != null) {
            MediaSource mediaSource = createMediaSource2(mediaItem.getPath());
            player.setMediaSource(mediaSource);

            AudioTrackInfo trackInfo = trackSelection;

            TrackGroup mTrackGroup = trackInfo.getTrackGroup2(trackInfo.getSelectedIndex());
            // Overrides are cleared only when a group exists at the selected index, so an earlier
            // audio choice does not carry over to the new item.
            if (mTrackGroup != null) {
                TrackSelectionParameters.Builder trackSelectionOverridesBuilder = player.getTrackSelectionParameters().buildUpon().clearOverrides();

                player.setTrackSelectionParameters(trackSelectionOverridesBuilder.build());
            }
            player.prepare();
            applyAudioSession();
            applyPlaybackParams();
        }
    }

    /**
     * Runs for video items only. It walks every track group in order and collects the audio
     * groups. rendererIndex becomes the position, in that list, of the last audio group with a
     * selected supported track. Example: [video, audio A, audio B selected, text] gives list [A,
     * B] and index 1.
     */
    public void updateTrackSelection() {
        if (player == null) {
            return;
        }
        try {
            if (mediaItem == null || !mediaItem.isVideo())
                return;
            Tracks tracksInfo = player.getCurrentTracks();
            int rendererIndex = -1;
            List<Tracks.Group> trackGroupInfoList = new ArrayList<>();
            if (tracksInfo != null) {
                for (int rendererIndex1 = 0; rendererIndex1 < tracksInfo.getGroups().size(); rendererIndex1++) {
                    Tracks.Group trackGroupInfo0 = tracksInfo.getGroups().get(rendererIndex1);

                    int trackType = trackGroupInfo0.getType();
                    if (trackType == C.TRACK_TYPE_AUDIO) {
                        trackGroupInfoList.add(trackGroupInfo0);

                        TrackGroup mtrackGroup = trackGroupInfo0.getMediaTrackGroup();
                        for (int j = 0; j < mtrackGroup.length; j++) {
                            boolean isSupport = trackGroupInfo0.isTrackSupported(j);
                            if (trackGroupInfo0.isTrackSelected(j) && isSupport) {
                                rendererIndex = trackGroupInfoList.indexOf(trackGroupInfo0);
                            }
                        }

                        // Called after each audio group with the list built so far; the call after
                        // the loop covers the case where no audio group is selected.
                        trackSelection.setTrackInfo(trackGroupInfoList, rendererIndex);

                    } else if (trackType == C.TRACK_TYPE_TEXT) {
                        TrackGroup textTrackGroupInfo = trackGroupInfo0.getMediaTrackGroup();
                        for (int j = 0; j < textTrackGroupInfo.length; j++) {
                            boolean isSupport = trackGroupInfo0.isTrackSupported(j);
                            if (trackGroupInfo0.isTrackSelected(j) && isSupport) {
                                if (mediaItem != null) {
                                    // The label comes from the group's first format, not from
                                    // track j, and one event fires per selected supported track.
                                    mediaItem.setSubtitleLabel(textTrackGroupInfo.getFormat(0).label);
                                    AudioController.getInstance().notifyListeners(new TextTrackChangedEvent());
                                }
                            }
                        }
                    }
                }
            }
            if (rendererIndex == -1) {
                trackSelection.setTrackInfo(trackGroupInfoList, rendererIndex);
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    /**
     * Indexes 0..length-1, so an override selects every track of the group.
     */
    private static List<Integer> allTracks(TrackGroup trackGroup) {
        // Sized to the group length up front; an empty group gives an empty list.
        List<Integer> indexes = new ArrayList<>(trackGroup.length);
        for (int i = 0; i < trackGroup.length; i++) {
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * Reads the outer player, listener and handler fields. Every STATE_BUFFERING posts it again.
     */
    private class BufferProgressTask implements Runnable {
        @Override
        public void run() {
            if (player != null) {
                int percent = player.getBufferedPercentage();

                if (listener != null)
                    listener.onPlayStarted(mediaItem, percent);

                // Reposts the current bufferTask field, which may be a newer task after
                // setMediaItem. At 100 percent every queued copy of that task is removed; with no
                // player it simply stops.
                if (percent < 100) {
                    handler.postDelayed(bufferTask, 300);
                } else {
                    handler.removeCallbacks(bufferTask);
                }
            }
        }
    }
}
