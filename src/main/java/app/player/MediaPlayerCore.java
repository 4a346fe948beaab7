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
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.n1_2;
import com.google.android.exoplayer2.audio.AudioAttributes;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.u1_2;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.v1_2;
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
 * A PlaybackEngine backed by one ExoPlayer. The player is created on first open and reused for
 * later items until release2.
 */
public class MediaPlayerCore implements PlaybackEngine, Player.Listener, AnalyticsListener {
    private final Handler handler;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private final AudioTrackInfo trackSelection;
    /**
     * Duration in milliseconds, taken from the player or the media item.
     */
    private int duration;
    // 0 = released, 1 = initialized, 2 = prepared
    private int playbackState = 0;
    private Context context;
    private Runnable bufferTask;
    private MediaItem mediaItem;
    private float volume;
    private float pitch = 1.0f;
    private float videoSpeed;
    private float audioSpeed;
    private float tempo = 1.0f;
    private PlaybackListener listener;
    /**
     * -1 means no session id has been adopted yet. The field is static, so all instances share it.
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

    private boolean isAudioOnly(String url) {
        // The extension match is case-sensitive, and a null URL gives false.
        return url != null && (url.endsWith(".aac") || url.endsWith(".amr"));
    }

    /**
     * This runs on the handler's thread because onPlaybackStateChanged posts it there. Every
     * READY, including one after buffering, marks the player prepared and refreshes duration, size
     * and tracks. Message 1 and onStateChanged go out only when playWhenReady is set.
     */
    private void handlePlaybackState(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                // This starts buffer polling; BufferProgressTask reposts itself until the buffer
                // reaches 100 percent.
                handler.post(bufferTask);
                break;
            case Player.STATE_READY:
                playbackState = 2;
                updateVideoSize();
                updateTrackSelection();
                if (isPlaying()) {
                    handler.sendEmptyMessage(1);
                    if (listener != null) {
                        listener.onStateChanged(mediaItem, playbackState, duration);
                    }
                }
                break;
            case Player.STATE_ENDED:
                // End of media is reported as a stop with code 0.
                notifyEnded();
                break;
        }
    }

    /**
     * The session id is static and shared by every instance. The first player publishes its own id
     * to AudioSessionManager, and later players adopt that id. If adopting throws, the current
     * player's id replaces it and is published again.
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
     * The content type is inferred from the URL's form. DASH, SmoothStreaming and HLS go through
     * an HTTP-only data source. Everything else uses DefaultDataSourceFactory, which also reads
     * local files and content URIs.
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
                    // Constant-bitrate seeking lets .aac and .amr sources seek by estimating
                    // position from bitrate.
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
     * This is called only when there is no player. It sets state 1 and registers this object as
     * both player listener and analytics listener.
     */
    private void initializePlayer2(Context context, MediaItem mediaItem) {
        if (Logger.debug) Log.e("MediaPlayerCore", "initializePlayer()");
        playbackState = 1;
        trackSelector = new DefaultTrackSelector(this.context);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        player = new ExoPlayer.Builder(this.context)
                .setTrackSelector(trackSelector)
                .setRenderersFactory(renderersFactory)
                .build();
        player.addAnalyticsListener(this);
        player.addListener(this);

        if (listener != null) {
            listener.onStateChanged(this.mediaItem, playbackState, duration);
        }
    }

    /**
     * The tolerance is 0.0001: 1.00005 against 1.0 counts as equal, 1.0002 against 1.0 does not.
     */
    private boolean isSameFloat(float v1, float v2) {
        return Math.abs(v1 - v2) < 0.0001f;
    }

    public boolean isPrepared() {
        return playbackState == 2;
    }

    public void notifyEnded() {
        listener.onPlaybackStopped(mediaItem, 0);
    }

    public void openMedia(final MediaItem mediaItem) {
        try {
            if (player == null) {
                initializePlayer2(context, mediaItem);
            }
            MediaSource mediaSource = createMediaSource2(mediaItem.getPath());
            player.setMediaSource(mediaSource);
            player.prepare();
            // This is set before the player reaches READY because applyPlaybackParams requires
            // isPrepared(). isPrepared() is therefore true from prepare() on, not only from READY.
            playbackState = 2;
            applyAudioSession();
            applyPlaybackParams();
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
            // Any failure while opening tears the player down, leaving state 0 and a null player,
            // so the next open builds a fresh one.
            release2();
        }
    }

    public void release2() {
        if (Logger.debug) Log.e("MediaPlayerCore", "release()");
        // The state resets to 0 even when there is no player.
        playbackState = 0;
        if (player != null) {
            try {
                // Listeners are removed before release so teardown callbacks don't reach this
                // object.
                player.removeAnalyticsListener(this);
                player.removeListener(this);
                player.release();

                if (videoOutput != null) {
                    // videoOutput receives the instance that has just been released.
                    videoOutput.onPlayerReleased(player);
                }
            } catch (Exception e) {
                Logger.error("MediaPlayerCore", e);
            } finally {
                // The field is cleared even when release throws, so the next open builds a new
                // player.
                player = null;
            }
        }
    }

    public void updateVideoSize() {
        Format videoFormat = player.getVideoFormat();
        if (player != null) {
            duration = (int) player.getDuration();
            // The player's duration replaces the stored one only when it is longer and above 1000
            // ms; otherwise the stored duration is used. For example, player 95000 against stored
            // 90000 writes 95000 back and updates AudioController, while player 800 keeps 90000.
            if (duration > mediaItem.getDuration() && duration > 1000) {
                int totalDuration = duration;
                mediaItem.setDuration(totalDuration);
                AudioController.getInstance().updateMediaItem(mediaItem);
            } else {
                duration = mediaItem.getDuration();
            }

            // Size is recorded only for media type 1 with a known video format.
            if (videoFormat == null || mediaItem.getMediaType() != 1) {
                return;
            }
            int width = videoFormat.width;
            int height = videoFormat.height;
            int rotationDegrees = videoFormat.rotationDegrees;

            if (width > 0 && height > 0) {
                // Width and height are swapped for 90 and 270 degrees so the stored size matches
                // the displayed orientation: 1920x1080 at 90 is stored as 1080x1920. A
                // non-positive width or height leaves the item unchanged.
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

    /**
     * Nothing is applied below API 23, before prepare, or without a media item. Audio items use
     * audioSpeed and pitch. Other items use videoSpeed at pitch 1, so pitch never changes video
     * playback. tempo is stored but not used here.
     */
    void applyPlaybackParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isPrepared() || player == null || mediaItem == null) {
            return;
        }

        float audioSpeed, pitch;
        if (mediaItem.isAudio()) {
            audioSpeed = this.audioSpeed;
            pitch = this.pitch;
        } else {
            audioSpeed = videoSpeed;
            pitch = 1f;
        }

        PlaybackParameters playbackParams = player.getPlaybackParameters();
        // This is an exact comparison, unlike isSameFloat, so any stored difference that reaches
        // here is pushed to the player.
        boolean needApply = playbackParams.speed != audioSpeed || playbackParams.pitch != pitch;

        if (needApply) {
            PlaybackParameters parameters = new PlaybackParameters(audioSpeed, pitch);
            player.setPlaybackParameters(parameters);
        }
    }

    @Override
    public void setPlaybackParams(float pitch, float tempo, float audioSpeed, float videoSpeed) {
        if (Logger.debug) {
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
        if (Logger.debug) Log.e("MediaPlayerCore", "set:" + mediaItem.getPath());
        // Each item gets a new BufferProgressTask, and the handler uses the current one.
        bufferTask = new BufferProgressTask();
        this.mediaItem = mediaItem;
        // With an existing player, the source is swapped on the same instance. Without one, a full
        // open runs; release2 then only resets the state.
        if (player != null) {
            changeMediaSource2(mediaItem);
        } else {
            release2();
            openMedia(mediaItem);
        }
    }

    @Override
    public float getPitch(int channel) {
        // Only channel 0 carries a pitch; other channels report 1.0.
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
        // Off the main thread, the call goes to BackgroundExecutor and returns at once. The seek
        // itself runs only where ThreadPool.isMainThread() holds.
        if (!ThreadPool.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    seekTo(position);
                }
            });
            return;
        }

        // Fields are copied into locals so the null check and the call use the same reference.
        Player player = this.player;
        if (player == null) return;
        player.seekTo(position);

        PlaybackListener listener = this.listener;
        if (listener == null) return;
        listener.onSeekTo(mediaItem);
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public int getPosition() {
        // Callers off the main thread always get 0.
        if (!ThreadPool.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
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
        // This is ignored with no callback or before a player exists. Modes 1 and 2 attach the
        // player; any other mode removes the video surface.
        if (exoPlayerCallback == null || player == null) {
            return;
        }
        if (exoPlayerCallback.getMode() == 1
                || exoPlayerCallback.getMode() == 2) {
            exoPlayerCallback.attach(player);
        } else {
            player.setVideoSurface(null);
        }
    }

    @Override
    public boolean isPlaying() {
        if (Logger.debug) Log.e("MediaPlayerCore", "isPlaying()");
        try {
            // This reflects playWhenReady, so it is also true while buffering.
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
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The multiplier scales the stored volume but is not stored itself: volume 0.8
                // with multiplier 0.5 sends 0.4 while getVolume still returns 0.8. The step is
                // skipped when not prepared.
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
            if (player == null || mediaItem == null || !mediaItem.supportsTrackSelection())
                return;
            AudioTrackInfo trackInfo = trackSelection;

            // Nothing happens when the target already equals the current index.
            if (trackInfo.getCurrentIndex() == trackInfo.getTargetIndex()) return;

            TrackSelectionOverrides.Builder myTrackSelectionOverridesBuilder = null;
            // A target of -1 overrides the current group with an empty track list, so no track
            // from that group plays. Otherwise every track of the target group is selected.
            // setOverrideForType drops any other override of the same track type.
            if (trackInfo.getTargetIndex() != -1) {
                myTrackSelectionOverridesBuilder = new TrackSelectionOverrides.Builder()
                        .setOverrideForType(
                                new TrackSelectionOverrides.TrackSelectionOverride(
                                        trackInfo.getTrackGroup(trackInfo.getTargetIndex())
                                )
                        );
            } else {
                myTrackSelectionOverridesBuilder = new TrackSelectionOverrides.Builder()
                        .setOverrideForType(
                                new TrackSelectionOverrides.TrackSelectionOverride(
                                        trackInfo.getTrackGroup(trackInfo.getCurrentIndex()), ImmutableList.of())
                        );
            }

            TrackSelectionOverrides myTrackSelectionOverrides = myTrackSelectionOverridesBuilder.build();
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .setTrackSelectionOverrides(myTrackSelectionOverrides)
                    .build());
            // The current index moves only after the parameters are set. If an exception is
            // thrown, it stays unchanged and the next call tries again.
            trackInfo.setCurrentIndex(trackInfo.getTargetIndex());
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        n1_2.a(this, eventTime, audioAttributes);
    }


    @Override
    public void onAudioCodecError(EventTime eventTime, Exception e) {
        n1_2.b(this, eventTime, e);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String s, long l) {
        n1_2.c(this, eventTime, s, l);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String s, long l, long l1) {
        n1_2.d(this, eventTime, s, l, l1);
    }

    @Override
    public void onAudioDecoderReleased(EventTime eventTime, String s) {
        n1_2.e(this, eventTime, s);
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        n1_2.f(this, eventTime, decoderCounters);
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        n1_2.g(this, eventTime, decoderCounters);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        n1_2.h(this, eventTime, format);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        n1_2.i(this, eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long l) {
        n1_2.j(this, eventTime, l);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        v1_2.b(this, audioSessionId);
    }

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int i) {
        n1_2.k(this, eventTime, i);
    }

    @Override
    public void onAudioSinkError(EventTime eventTime, Exception e) {
        n1_2.l(this, eventTime, e);
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int i, long l, long l1) {
        n1_2.m(this, eventTime, i, l, l1);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        v1_2.c(this, commands);
    }

    @Override
    public void onAvailableCommandsChanged(EventTime eventTime, Player.Commands commands) {
        n1_2.n(this, eventTime, commands);
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int i, long l, long l1) {
        n1_2.o(this, eventTime, i, l, l1);
    }

    @Override
    public void onCues(List<Cue> list) {
        MediaItem item = this.mediaItem;
        // Only embedded cues are forwarded, and only when the item has no subtitle path. An empty
        // cue list sends TextHolder(null); otherwise one event goes out per cue.
        if (item != null && TextUtils.isEmpty(item.getSubtitlePath())) {
            if (ListUtils.getSize(list) == 0) {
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
    public void onDecoderDisabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {
        n1_2.p(this, eventTime, i, decoderCounters);
    }

    @Override
    public void onDecoderEnabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {
        n1_2.q(this, eventTime, i, decoderCounters);
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime, int i, String s, long l) {
        n1_2.r(this, eventTime, i, s, l);
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int i, Format format) {
        n1_2.s(this, eventTime, i, format);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        v1_2.e(this, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        v1_2.f(this, volume, muted);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        n1_2.t(this, eventTime, mediaLoadData);
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        n1_2.u(this, eventTime);
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        n1_2.v(this, eventTime);
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        n1_2.w(this, eventTime);
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        n1_2.x(this, eventTime);
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime, int i) {
        n1_2.y(this, eventTime, i);
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception e) {
        n1_2.z(this, eventTime, e);
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        n1_2.A(this, eventTime);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int i, long l) {
        n1_2.B(this, eventTime, i, l);
    }

    @Override
    public void onEvents(Player player, AnalyticsListener.Events events) {
        n1_2.C(this, player, events);
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        n1_2.D(this, eventTime, isLoading);
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        n1_2.E(this, eventTime, isPlaying);
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        n1_2.F(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        n1_2.G(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException ioException, boolean wasCanceled) {
        n1_2.H(this, eventTime, loadEventInfo, mediaLoadData, ioException, wasCanceled);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        n1_2.I(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        n1_2.J(this, eventTime, isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long maxSeekToPreviousPositionMs) {
        n1_2.K(this, eventTime, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(EventTime eventTime, com.google.android.exoplayer2.MediaItem mediaItem, int reason) {
        n1_2.L(this, eventTime, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        n1_2.M(this, eventTime, mediaMetadata);
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        n1_2.N(this, eventTime, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        n1_2.O(this, eventTime, playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        n1_2.P(this, eventTime, playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        n1_2.Q(this, eventTime, state);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
        n1_2.R(this, eventTime, playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        n1_2.S(this, eventTime, error);
    }

    @Override
    public void onPlayerReleased(EventTime eventTime) {
        n1_2.T(this, eventTime);
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        n1_2.U(this, eventTime, playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        n1_2.V(this, eventTime, mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        n1_2.W(this, eventTime, reason);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        n1_2.X(this, eventTime, oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        n1_2.Y(this, eventTime, output, renderTimeMs);
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        n1_2.Z(this, eventTime, repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(EventTime eventTime, long seekBackIncrementMs) {
        n1_2.a0(this, eventTime, seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(EventTime eventTime, long seekForwardIncrementMs) {
        n1_2.b0(this, eventTime, seekForwardIncrementMs);
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        n1_2.c0(this, eventTime);
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        n1_2.d0(this, eventTime);
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        n1_2.e0(this, eventTime, shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        n1_2.f0(this, eventTime, skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        n1_2.g0(this, eventTime, width, height);
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        n1_2.h0(this, eventTime, reason);
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        n1_2.i0(this, eventTime, trackGroups, trackSelections);
    }

    @Override
    public void onTracksInfoChanged(EventTime eventTime, TracksInfo tracksInfo) {
        n1_2.j0(this, eventTime, tracksInfo);
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        n1_2.k0(this, eventTime, mediaLoadData);
    }

    @Override
    public void onVideoCodecError(EventTime eventTime, Exception error) {
        n1_2.l0(this, eventTime, error);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs) {
        n1_2.m0(this, eventTime, decoderName, initializedTimestampMs);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        n1_2.n0(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
        n1_2.o0(this, eventTime, decoderName);
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        n1_2.p0(this, eventTime, decoderCounters);
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        n1_2.q0(this, eventTime, decoderCounters);
    }

    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        n1_2.r0(this, eventTime, totalProcessingOffsetUs, frameCount);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        n1_2.s0(this, eventTime, format);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        n1_2.t0(this, eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        n1_2.u0(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        n1_2.v0(this, eventTime, videoSize);
    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        n1_2.w0(this, eventTime, volume);
    }

    @Override
    public boolean pause() {
        if (Logger.debug) Log.e("MediaPlayerCore", "pause()");
        if (player == null) {
            return false;
        }
        player.setPlayWhenReady(false);
        return true;
    }

    @Override
    public boolean play() {
        if (Logger.debug) Log.e("MediaPlayerCore", "play()");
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
        // The value is stored even when the player is not prepared. The player receives it only
        // here or through setVolumeScale.
        this.volume = volume;
        if (isPrepared() && player != null) {
            player.setVolume(this.volume);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        v1_2.l(this, metadata);
    }

    @Override
    public void onVolumeChanged(float volume) {
        v1_2.E(this, volume);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        v1_2.i(this, isPlaying);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        v1_2.h(this, isLoading);
    }

    @Override
    public void onPlayerErrorChanged(final PlaybackException error) {
        v1_2.r(this, error);
    }

    @Override
    public void onTracksInfoChanged(TracksInfo tracksInfo) {
        v1_2.C(this, tracksInfo);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        v1_2.g(this, player, events);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        v1_2.s(this, mediaMetadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        v1_2.m(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (Logger.debug) Log.e("MediaPlayerCore", "onPlayerStateChanged -----------------------" + state);
        // The callback is moved onto handler so all state handling runs on one thread.
        handler.post(() -> handlePlaybackState(state));
    }

    /**
     * This marks the state released without releasing the player. The listener gets ExoPlayer's
     * error code, which differs from the 0 sent at end of media.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (Logger.debug) Log.e("MediaPlayerCore", "onPlayerError--------" + error.getErrorCodeName());
        playbackState = 0;
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onPlaybackStopped(mediaItem, error.errorCode);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        v1_2.t(this, oldPosition, newPosition, reason);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        v1_2.D(this, videoSize);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        v1_2.y(this, shuffleModeEnabled);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        v1_2.a(this, audioAttributes);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        v1_2.w(this, seekBackIncrementMs);
    }


    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        v1_2.z(this, skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        v1_2.A(this, width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        v1_2.B(this, timeline, reason);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        v1_2.x(this, seekForwardIncrementMs);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        v1_2.n(this, playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        v1_2.p(this, playbackSuppressionReason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        u1_2.q(this, reason);
    }

    @Override
    public void onSeekProcessed() {
        u1_2.v(this);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        u1_2.z(this, trackGroups, trackSelections);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        u1_2.e(this, isLoading);
    }

    @Override
    public void onMediaItemTransition(com.google.android.exoplayer2.MediaItem mediaItem, int reason) {
        v1_2.j(this, mediaItem, reason);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        u1_2.f(this, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        u1_2.y(this, trackSelectionParameters);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        v1_2.v(this, repeatMode);
    }

    @Override
    public void onRenderedFirstFrame() {
        v1_2.u(this);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        u1_2.o(this, playWhenReady, playbackState);
    }

    public void changeMediaSource2(MediaItem mediaItem) {
        if (Logger.debug) Log.e("MediaPlayerCore", "changeMediaSource()");

        this.mediaItem = mediaItem;

        // Listeners see state 1 for the new item before its source is swapped.
        if (listener != null)
            listener.onStateChanged(mediaItem, 1, duration);

        if (player != null) {
            MediaSource mediaSource = createMediaSource2(mediaItem.getPath());
            player.setMediaSource(mediaSource);

            AudioTrackInfo trackInfo = trackSelection;

            TrackGroup mTrackGroup = trackInfo.getTrackGroup(trackInfo.getCurrentIndex());
            if (mTrackGroup != null) {
                // The overrides built here are empty, so setting them drops every override carried
                // over from the previous item and the new item starts with default audio
                // selection. This step is skipped when there is no current audio group.
                TrackSelectionOverrides.Builder trackSelectionOverridesBuilder = new TrackSelectionOverrides.Builder().clearOverride(mTrackGroup);

                TrackSelectionOverrides myTrackSelectionOverrides = trackSelectionOverridesBuilder.build();
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .setTrackSelectionOverrides(myTrackSelectionOverrides)
                        .build());
            }
            // The order matches openMedia: prepare, then the audio session, then speed and pitch.
            player.prepare();
            applyAudioSession();
            applyPlaybackParams();
        }
    }

    public void updateTrackSelection() {
        if (player == null) {
            return;
        }
        try {
            if (mediaItem == null || !mediaItem.supportsTrackSelection())
                return;
            TracksInfo tracksInfo = player.getCurrentTracksInfo();
            int rendererIndex = -1;
            List<TracksInfo.TrackGroupInfo> trackGroupInfoList = new ArrayList<>();
            if (tracksInfo != null) {
                for (int rendererIndex1 = 0; rendererIndex1 < tracksInfo.getTrackGroupInfos().size(); rendererIndex1++) {
                    TracksInfo.TrackGroupInfo trackGroupInfo0 = tracksInfo.getTrackGroupInfos().get(rendererIndex1);

                    int trackType = trackGroupInfo0.getTrackType();
                    if (trackType == C.TRACK_TYPE_AUDIO) {
                        trackGroupInfoList.add(trackGroupInfo0);

                        TrackGroup mtrackGroup = trackGroupInfo0.getTrackGroup();
                        for (int j = 0; j < mtrackGroup.length; j++) {
                            boolean isSupport = trackGroupInfo0.isTrackSupported(j);
                            if (trackGroupInfo0.isTrackSelected(j) && isSupport) {
                                // rendererIndex is a position in the audio-only list, not a
                                // renderer or group index. For example, groups video, audio A,
                                // text, audio B with a track of B selected give the list [A, B]
                                // and index 1.
                                rendererIndex = trackGroupInfoList.indexOf(trackGroupInfo0);
                            }
                        }

                        // This runs once per audio group with the list built so far, so the last
                        // call carries every audio group. An index found in an earlier group is
                        // kept as later groups are added.
                        trackSelection.setTrackInfo(trackGroupInfoList, rendererIndex);

                    } else if (trackType == C.TRACK_TYPE_TEXT) {
                        TrackGroup textTrackGroupInfo = trackGroupInfo0.getTrackGroup();
                        for (int j = 0; j < textTrackGroupInfo.length; j++) {
                            boolean isSupport = trackGroupInfo0.isTrackSupported(j);
                            if (trackGroupInfo0.isTrackSelected(j) && isSupport) {
                                if (mediaItem != null) {
                                    // The label always comes from the first format of the selected
                                    // text group, whichever track in it was selected. Listeners
                                    // are notified once per selected track.
                                    mediaItem.setSubtitleLabel(textTrackGroupInfo.getFormat(0).label);
                                    AudioController.getInstance().notifyListeners(new TextTrackChangedEvent());
                                }
                            }
                        }
                    }
                }
            }
            // When no supported audio track is selected, the full list is still published with -1.
            // Media with no audio group publishes an empty list this way.
            if (rendererIndex == -1) {
                trackSelection.setTrackInfo(trackGroupInfoList, rendererIndex);
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    /**
     * This polls the buffered percentage every 300 ms and reports each reading. It stops on its
     * own only at 100 percent or when the player is gone.
     */
    private class BufferProgressTask implements Runnable {
        @Override
        public void run() {
            if (player != null) {
                int percent = player.getBufferedPercentage();

                if (listener != null)
                    listener.onBufferingUpdate(mediaItem, percent);

                if (percent < 100) {
                    handler.postDelayed(bufferTask, 300);
                } else {
                    handler.removeCallbacks(bufferTask);
                }
            }
        }
    }
}
