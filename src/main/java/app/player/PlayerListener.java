package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import event.MessageEvent;
import event.MusicProgressEvent;

/**
 * What AudioPlayer reports to its owner, always on the main thread.
 */
public interface PlayerListener {

    /**
     * preparing is true while the engine is still preparing item, false once it is ready.
     */
    void onPrepared(MediaItem item, boolean preparing);

    void onCompleted(CompleteInfo info);

    void onPlayingChanged(boolean playing);

    void onPlayerEvent(MusicProgressEvent musicProgressEvent);

    void onMessage(MessageEvent event);
}
