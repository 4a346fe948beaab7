package app.player2;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers for finding and comparing media items.
 */
public class MediaIdUtil {

    /**
     * The index of item in list, or def when it is not there.
     */
    public static int findIndex(List<MediaItem> list, MediaItem item, int def) {
        if (list == null || item == null) {
            return def;
        }
        int index = list.indexOf(item);
        return index < 0 ? def : index;
    }

    /**
     * True when both items play the same source (the same path).
     */
    public static boolean isSameMedia(MediaItem a, MediaItem b) {
        return a != null && b != null && TextUtils.equals(a.getPath(), b.getPath());
    }

    /**
     * One music item follows another without a gap only when both are audio.
     */
    public static boolean canPlayGapless(MediaItem previous, MediaItem next) {
        return previous != null && next != null && previous.isAudio() && next.isAudio();
    }

    /**
     * The string resId with count as its argument.
     */
    public static String formatCount(Context context, int resId, int count) {
        return context.getString(resId, count);
    }

    public static List<MediaItem> toList(MediaItem item) {
        List<MediaItem> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }
}
