package app.player2;

import com.prisario.mediaplayer.entity.MediaItem;

import app.library.MediaLibrary;

/**
 * Records what was played: the play count and last play time (the recent play list) and the
 * position each item was left at (where it resumes), in the library.
 */
public class PlayHistory {
    private MediaItem current;

    /**
     * item has started playing; its last play time is already stamped. Several callers report the
     * same start, so the play count goes up only when another item than the last one starts.
     */
    public void add(MediaItem item) {
        if (item == null) {
            return;
        }
        if (!item.equals(current)) {
            item.setPlayCount(item.getPlayCount() + 1);
        }
        current = item;
        MediaLibrary.updateItem(item);
    }

    /**
     * Keeps the in-memory position of the item playing now up to date (the queue's current item:
     * the last item added may be the one just left, whose saved position must stay).
     */
    public void onProgress(int position) {
        AudioController.getInstance().getCurrentItem().setPlayPosition(position);
    }

    public void savePosition(MediaItem item, int position) {
        if (item == null) {
            return;
        }
        item.setPlayPosition(position);
        MediaLibrary.updateItem(item);
    }
}
