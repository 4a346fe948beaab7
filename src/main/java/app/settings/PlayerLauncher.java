package app.settings;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.util.List;

import app.player.PlayState;
import app.player2.AudioController;

/**
 * Starts playback of a list at one of its items: a video opens the video screen, music plays on
 * in the mini controller.
 */
public class PlayerLauncher {

    public static void play(Context context, List<MediaItem> list, MediaItem item) {
        if (item.isVideo()) {
            AudioController.getInstance().applyPlayState(PlayState.video(null));
            AudioController.getInstance().playItem(list, item);
            VideoPlayActivity.startVideo(context, true, false);
        } else {
            AudioController.getInstance().playItem(list, item);
        }
    }

    /**
     * Plays videos with the picture left out: the video controller in the launcher drives them.
     */
    public static void playAsAudio(Context context, List<MediaItem> list, MediaItem item) {
        AudioController.getInstance().playItem(list, item);
        AudioController.getInstance().applyPlayState(PlayState.videoInBackground());
    }
}
