package app.playlist;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.library.MediaLibrary;

/**
 * Saves the order of a playlist after the user dragged its items, off the main thread; the saves
 * run in the order they were asked for, so the last order wins.
 */
public class PlaylistOrderSaver {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void save(final List<MediaItem> items, final int setId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.savePlaylistOrder(setId, items);
            }
        });
    }
}
