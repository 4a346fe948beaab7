/*
 * Keeps a queue of media items and media sets plus an enabled flag, reached through a lazily
 * created singleton. Only addItem and removeItem notify the listener. The bulk and set methods
 * change the lists silently, and getItems and getSets return the lists themselves, so changes made
 * through them are not reported either. reset clears both lists, turns the queue off and drops the
 * listener.
 */
package app.video.ui;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

public class PlayQueue {
    /**
     * volatile ensures that a thread passing the unsynchronized first check in getInstance sees a
     * fully built instance.
     */
    private static volatile PlayQueue instance;

    private List<MediaItem> items;
    private List<MediaSet> sets;
    private PlayQueueListener listener;
    private boolean enabled = false;

    private PlayQueue() {
        items = new ArrayList<>();
        sets = new ArrayList<>();
    }

    public static PlayQueue getInstance() {
        if (instance == null) {
            synchronized (PlayQueue.class) {
                if (instance == null) instance = new PlayQueue();
            }
        }
        return instance;
    }

    public void addItem(MediaItem item) {
        items.add(item);
        if (listener != null) listener.onItemAdded(item);
    }

    public void addItems(List<MediaItem> items) {
        this.items.addAll(items);
    }

    public void addSet(MediaSet set) {
        sets.add(set);
    }

    public void addSets(List<MediaSet> sets) {
        this.sets.addAll(sets);
    }

    /**
     * Sums item durations into a long, and an empty queue gives 0. Example: items of 60000 and
     * 90000 give 150000.
     */
    public long getTotalDuration() {
        long duration = 0;
        if (ListUtils.isEmpty(items)) {
            return 0;
        } else for (MediaItem item : items) {
            duration += item.getDuration();
        }
        return duration;
    }

    public void clearSets() {
        this.sets.clear();
    }

    public void clearItems() {
        this.items.clear();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaSet> getSets() {
        return sets;
    }

    public boolean isItemsEmpty() {
        return items.size() == 0;
    }

    public boolean isSetsEmpty() {
        return sets.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void removeItem(MediaItem item) {
        items.remove(item);
        if (listener != null) listener.onItemRemoved(item);
    }

    public void removeSet(MediaSet set) {
        sets.remove(set);
    }

    /**
     * After reset, a listener must be set again before adds and removes are reported.
     */
    public void reset() {
        enabled = false;
        items.clear();
        sets.clear();
        listener = null;
    }

    public void setListener(PlayQueueListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface PlayQueueListener {
        void onItemAdded(MediaItem mediaItem);

        void onItemRemoved(MediaItem item);
    }
}
