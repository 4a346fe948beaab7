package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The engine that AudioPlayer drives; MediaPlayerCore implements it with ExoPlayer.
 */
public interface PlaybackEngine {

    /**
     * A negative value keeps the current one.
     */
    void setPlaybackParams(float pitch, float tempo, float audioSpeed, float videoSpeed);

    void setMediaItem(MediaItem mediaItem, int overrideSeekId, boolean forBack);

    float getPitch(int channel);

    /**
     * Whether playback should go on once the item is ready (the play-when-ready wish).
     */
    void setEnabled(boolean enabled);

    boolean isEnabled();

    float getAudioSpeed();

    float getVideoSpeed();

    void seekTo(int position);

    MediaItem getMediaItem();

    int getPosition();

    float getVolume();

    /**
     * 0 released, 1 initialized, 2 prepared.
     */
    int getState();

    void attachVideoOutput(ExoPlayerCallback exoPlayerCallback);

    boolean isPlaying();

    void setPlaybackListener(PlaybackListener playbackListener);

    void setVolumeScale(float multiplier);

    AudioTrackInfo getAudioTrackInfo();

    void applyAudioTrackSelection();

    boolean pause();

    boolean play();

    void setVolume(float volume);
}
