/*
 * Holds one process-wide list of media items, reached through the singleton that getInstance
 * creates on first use; callers add, remove and clear entries on that single shared list.
 */
package app.video;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享的媒体列表
 */
public class PlayQueue {

    private static volatile PlayQueue instance;
    private List<MediaItem> items = new ArrayList<>();

    public static PlayQueue getInstance() {
        if (instance == null) {
            synchronized (PlayQueue.class) {
                // The second null check inside the lock, together with the volatile field, means
                // two threads calling at once still create only one instance.
                if (instance == null) {
                    instance = new PlayQueue();
                }
            }
        }
        return instance;
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }

    public void addItems(List<MediaItem> newItems) {
        items.addAll(newItems);
    }

    public List<MediaItem> getItems() {
        // Returns the backing list itself, so edits made through it change the queue.
        return items;
    }

    public void removeItem(MediaItem item) {
        items.remove(item);
    }

    public void removeItems(List<MediaItem> removeItems) {
        items.removeAll(removeItems);
    }

    public void clearItems() {
        items.clear();
    }

}
