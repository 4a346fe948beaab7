package app.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.subtitle.Subtitle;
import app.subtitle.SubtitleLoadEvent;
import app.thread.ThreadPool;
import util.Logger;

/**
 * Finds and reads the subtitle of a video off the main thread, then posts a SubtitleLoadEvent on
 * the main thread. The item's own subtitle path is tried first, then a .srt or .vtt file with the
 * video's name in the video's folder.
 */
public class SubtitleLoader {
    private static final String[] EXTENSIONS = {".srt", ".vtt"};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Clears what the view shows, then loads the item's subtitle for it.
     */
    public static void bindSubtitle(MediaItem item, SubtitleView view) {
        if (view != null) {
            view.setSubtitle(item, null);
        }
        loadSubtitle(item);
    }

    public static void loadSubtitle(final MediaItem item) {
        if (item == null) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Subtitle subtitle = null;
                File file = findFile(item);
                if (file != null) {
                    try {
                        subtitle = Subtitle.parse(file);
                    } catch (Exception e) {
                        Logger.error("SubtitleLoader", e);
                    }
                }
                final SubtitleLoadEvent event = new SubtitleLoadEvent(item, subtitle);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    private static File findFile(MediaItem item) {
        if (!TextUtils.isEmpty(item.getSubtitlePath())) {
            File file = new File(item.getSubtitlePath());
            if (file.isFile()) {
                return file;
            }
        }
        if (TextUtils.isEmpty(item.getPath())) {
            return null;
        }
        File video = new File(item.getPath());
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (String extension : EXTENSIONS) {
            File file = new File(video.getParentFile(), base + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
