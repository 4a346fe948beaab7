package app.lyric;

import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.library.MediaLibrary;
import app.loader.SubtitleLoader;
import app.lrcsearch.LrcSearchManager;
import app.lrcsearch.LrcSearchRequest;
import app.player2.AudioController;
import app.thread.ThreadPool;

/**
 * Which lyric file (songs) or subtitle file (videos) belongs to which item: binds a file to an
 * item in the library and in the play queue, follows renamed and deleted files, and loads an
 * item's lyric into a lyric view. A lyric path "NONE" means the lyric was turned off.
 */
public class LyricFileStore {

    /** The lyric path of an item whose lyric was turned off. */
    public static final String LYRIC_NONE = "NONE";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LyricFileStore() {
    }

    /**
     * Shows the item's lyric in the view (looked up off the main thread).
     */
    public static void loadLyric(LyricView view, MediaItem item) {
        LrcSearchRequest request = new LrcSearchRequest(item == null ? null : item.copy());
        view.setRequest(request);
        LrcSearchManager.search(request, view);
    }

    /**
     * The file picked in the player's lyric list: bound to the item, shown at once (a video's
     * subtitle is loaded again for the player).
     */
    public static void selectLyric(MediaItem item, String path) {
        bind(item, path);
        if (item.isVideo()) {
            SubtitleLoader.loadSubtitle(item);
        }
    }

    /**
     * The file picked in a lyric list opened from the library: bound to the item, shown the next
     * time the item plays.
     */
    public static void selectLyricFromMain(MediaItem item, String path) {
        bind(item, path);
    }

    /**
     * A lyric just written for the item (edited or downloaded).
     */
    public static void saveLyricPath(MediaItem item, String path) {
        bind(item, path);
    }

    /**
     * Turns the item's lyric off; the callback (may be null) runs on the main thread afterwards.
     */
    public static void resetLyric(MediaItem item, Runnable callback) {
        bind(item, LYRIC_NONE);
        if (callback != null) {
            MAIN.post(callback);
        }
    }

    /**
     * A subtitle downloaded for the video at videoPath (null when the download failed).
     */
    public static void savePath(final String videoPath, final String subtitlePath) {
        if (videoPath == null || subtitlePath == null) {
            return;
        }
        for (MediaItem queued : AudioController.getInstance().getPlayList(false)) {
            if (videoPath.equals(queued.getPath())) {
                queued.setSubtitlePath(subtitlePath);
            }
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (MediaItem item : MediaLibrary.findItems(Collections.singletonList(videoPath))) {
                    MediaLibrary.updateSubtitle(item.getId(), subtitlePath);
                }
            }
        });
    }

    /**
     * A lyric (type 0) or subtitle (type 1) file was renamed to newPath, or deleted (newPath
     * null): the items bound to it follow. The callback runs on the main thread afterwards.
     */
    public static void updateLyricFile(final int type, final String oldPath, final String newPath, final Runnable callback) {
        for (MediaItem queued : AudioController.getInstance().getPlayList(false)) {
            if (type == 0 && oldPath.equals(queued.getLyricPath())) {
                queued.setLyricPath(newPath);
            } else if (type != 0 && oldPath.equals(queued.getSubtitlePath())) {
                queued.setSubtitlePath(newPath);
            }
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> changed = new ArrayList<>();
                for (MediaItem item : MediaLibrary.queryItems(type == 0 ? 0 : 1, null, false)) {
                    if (type == 0 && oldPath.equals(item.getLyricPath())) {
                        item.setLyricPath(newPath);
                        changed.add(item);
                    } else if (type != 0 && oldPath.equals(item.getSubtitlePath())) {
                        item.setSubtitlePath(newPath);
                        changed.add(item);
                    }
                }
                MediaLibrary.updateItems(changed);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0) {
                            LrcSearchManager.onLyricFileChanged(oldPath, newPath);
                        }
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the path to the item: the item itself, its copies in the play queue, the library, and
     * the lyric views showing it.
     */
    private static void bind(final MediaItem item, final String path) {
        final boolean video = item.isVideo();
        if (video) {
            item.setSubtitlePath(path);
        } else {
            item.setLyricPath(path);
        }
        List<MediaItem> queue = AudioController.getInstance().getPlayList(false);
        for (MediaItem queued : queue) {
            if (item.getPath() != null && item.getPath().equals(queued.getPath())) {
                if (video) {
                    queued.setSubtitlePath(path);
                } else {
                    queued.setLyricPath(path);
                }
            }
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (video) {
                    MediaLibrary.updateSubtitle(item.getId(), path);
                } else {
                    // The row is read again, so only the lyric path changes in it.
                    List<MediaItem> rows = item.getPath() == null ? new ArrayList<MediaItem>()
                            : MediaLibrary.findItems(Collections.singletonList(item.getPath()));
                    for (MediaItem row : rows) {
                        row.setLyricPath(path);
                    }
                    MediaLibrary.updateItems(rows);
                }
            }
        });
        if (!video) {
            LrcSearchManager.onLyricPathChanged(item.getPath(), path);
        }
    }
}
