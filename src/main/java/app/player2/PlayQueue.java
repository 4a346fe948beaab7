/*
 * Holds the play list, the index of its current item (-1 when there is none) and the PlayMode that
 * steps between items. next() and previous() ask the mode for the new index and fail when it falls
 * outside the list. Each change to the list contents calls mode.reset(), so a shuffled order built
 * for the old list is dropped. Operations that do nothing return a successful Result with both
 * flags false, while failed() is kept for invalid input or a stop.
 */
package app.player2;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.player.PlayMode;
import util.SelectionUtils;

/**
 * The list that plays, with its current index and its play mode. Each change returns a Result
 * telling whether it worked and whether the list and/or the current item changed.
 */
public class PlayQueue<T extends MediaItem> {

    /**
     * Copies what is needed from source into the queue entry in place; the entry object itself
     * stays in the list.
     */
    public interface ItemUpdater<T> {
        void update(T queueItem, T source);
    }

    public interface ItemFilter<T> {
        /**
         * index is the entry's position before anything is removed.
         */
        boolean test(T item, int index);
    }

    public static class Result {
        /**
         * One shared instance; both of its change flags are false.
         */
        private static final Result FAILED = new Result(false, false, false);
        private final boolean success;
        private final boolean currentChanged;
        private final boolean listChanged;

        private Result(boolean success, boolean currentChanged, boolean listChanged) {
            this.success = success;
            this.currentChanged = currentChanged;
            this.listChanged = listChanged;
        }

        /**
         * Always a success; a no-op is expressed as create(false, false).
         */
        public static Result create(boolean currentChanged, boolean listChanged) {
            return new Result(true, currentChanged, listChanged);
        }

        static Result failed() {
            return FAILED;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isCurrentChanged() {
            return currentChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "Result{success=" + success + ", currentChanged=" + currentChanged + ", listChanged=" + listChanged + '}';
        }
    }

    private final List<T> items = new ArrayList<>();
    private int currentIndex = -1;
    private PlayMode mode;

    public PlayQueue(PlayMode mode) {
        this.mode = mode;
    }

    public PlayMode getMode() {
        return mode;
    }

    public void setMode(PlayMode mode) {
        this.mode = mode;
        // Reset so the new mode builds no order from an earlier list.
        mode.reset();
    }

    /**
     * The live list, not a copy: changing it directly skips the index and mode bookkeeping.
     */
    public List<T> list() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public T current() {
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /**
     * Makes index the current item. A valid index always counts as a change, so the caller
     * (re)starts that item.
     */
    public Result playAt(int index) {
        if (index < 0 || index >= items.size()) {
            return Result.failed();
        }
        currentIndex = index;
        return Result.create(true, false);
    }

    public Result setAndPlay(List<T> list, int index) {
        // Element-wise equals; passing the same items keeps the mode's order, because the mode is
        // not reset.
        boolean listChanged = !items.equals(list);
        if (listChanged) {
            items.clear();
            items.addAll(list);
            mode.reset();
        }
        // An out-of-range index falls back to the first item, e.g. index -1 with 3 items gives 0.
        // The current item counts as changed in both branches.
        if (index < 0 || index >= items.size()) {
            currentIndex = items.isEmpty() ? -1 : 0;
            return Result.create(true, listChanged);
        }
        currentIndex = index;
        return Result.create(true, listChanged);
    }

    /**
     * auto is true when the current item has ended: the loop mode decides, and the result fails
     * where playback stops. Otherwise (a "next" request) the queue wraps round.
     */
    public Result next(boolean auto) {
        if (items.isEmpty()) {
            return Result.failed();
        }
        // Example: index 4 of 5 with loop mode 2; getNext gives -1, so auto fails and playback
        // stops, while getNextLoop wraps to 0.
        int index = auto ? mode.getNext(currentIndex, items.size()) : mode.getNextLoop(currentIndex, items.size());
        if (index < 0 || index >= items.size()) {
            return Result.failed();
        }
        currentIndex = index;
        return Result.create(true, false);
    }

    public Result previous() {
        if (items.isEmpty()) {
            return Result.failed();
        }
        // Example: in the base mode, index 0 of 5 wraps to 4.
        int index = mode.getPrevious(currentIndex, items.size());
        if (index < 0 || index >= items.size()) {
            return Result.failed();
        }
        currentIndex = index;
        return Result.create(true, false);
    }

    public Result clear() {
        if (items.isEmpty()) {
            // Clearing an empty queue succeeds with no change.
            return Result.create(false, false);
        }
        items.clear();
        currentIndex = -1;
        mode.reset();
        return Result.create(true, true);
    }

    public Result move(int from, int to) {
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) {
            return Result.failed();
        }
        if (from == to) {
            return Result.create(false, false);
        }
        // The current item is found again after the move. Example: A B C with current 1 (B);
        // move(0, 2) gives B C A and current 0.
        T current = current();
        // to is a position in the list after the removal, so the moved entry ends up exactly at
        // to.
        items.add(to, items.remove(from));
        currentIndex = items.indexOf(current);
        return Result.create(false, true);
    }

    /**
     * Adds item at the end. When play is set, it becomes the current item.
     */
    public Result add(T item, boolean play) {
        items.add(item);
        // A queue with no current item takes the new entry as current even when play is false.
        if (play || currentIndex < 0) {
            currentIndex = items.size() - 1;
            return Result.create(true, true);
        }
        return Result.create(false, true);
    }

    public Result addAll(List<T> list, boolean play) {
        if (list.isEmpty()) {
            return Result.create(false, false);
        }
        // The first entry of the added block becomes current, e.g. 3 entries plus 2 gives index 3.
        int first = items.size();
        items.addAll(list);
        if (play || currentIndex < 0) {
            currentIndex = first;
            return Result.create(true, true);
        }
        return Result.create(false, true);
    }

    /**
     * Puts item right after the current item. When play is set, it becomes the current item.
     */
    public Result insertNext(T item, boolean play) {
        // With no current item the position is 0, so the item goes to the front.
        int position = currentIndex + 1;
        items.add(position, item);
        if (play || currentIndex < 0) {
            currentIndex = position;
            return Result.create(true, true);
        }
        return Result.create(false, true);
    }

    public Result insertAllNext(List<T> list, boolean play) {
        if (list.isEmpty()) {
            return Result.create(false, false);
        }
        int position = currentIndex + 1;
        // The block keeps its own order right after the current item.
        items.addAll(position, list);
        if (play || currentIndex < 0) {
            currentIndex = position;
            return Result.create(true, true);
        }
        return Result.create(false, true);
    }

    public Result removeAt(int index) {
        if (index < 0 || index >= items.size()) {
            return Result.failed();
        }
        items.remove(index);
        // Example: A B C D with current 2 (C); removeAt(0) moves current to 1 (still C), while
        // removeAt(2) keeps index 2, so D becomes current.
        return afterRemove(index < currentIndex ? 1 : 0, index == currentIndex);
    }

    public Result removeAll(Collection<? extends MediaItem> list) {
        return removeIf(new ItemFilter<T>() {
            @Override
            public boolean test(T item, int index) {
                for (MediaItem other : list) {
                    // Each queue entry is checked against every given item, so the cost is the
                    // queue size times the size of list.
                    if (SelectionUtils.isSameItem(item, other)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public Result removeIf(ItemFilter<T> filter) {
        // Counts the removed entries before the current one, so afterRemove can shift the index by
        // that many.
        int before = 0;
        boolean currentRemoved = false;
        // The kept entries are gathered in one pass, so the filter sees the original positions
        // while nothing has moved yet.
        List<T> kept = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (filter.test(item, i)) {
                if (i < currentIndex) {
                    before++;
                } else if (i == currentIndex) {
                    currentRemoved = true;
                }
            } else {
                kept.add(item);
            }
        }
        // Nothing matched: no change, and the mode keeps its order.
        if (kept.size() == items.size()) {
            return Result.create(false, false);
        }
        items.clear();
        items.addAll(kept);
        return afterRemove(before, currentRemoved);
    }

    /**
     * Moves the current index back by the number of items removed before it. When the current
     * item itself went, the item now at its place becomes current, or the first one when it was
     * the last.
     */
    private Result afterRemove(int removedBefore, boolean currentRemoved) {
        // Removals shift positions, so any order the mode built for them is dropped.
        mode.reset();
        currentIndex -= removedBefore;
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex >= items.size()) {
            // Example: A B C with current 2 (C); removing C leaves index 2 with size 2, so current
            // wraps to 0 (A).
            currentIndex = currentRemoved ? 0 : items.size() - 1;
        }
        // currentChanged is true only when the current entry itself was removed.
        return Result.create(currentRemoved, true);
    }

    /**
     * Runs updater on each queue entry that is the same item as source.
     */
    public Result update(T source, ItemUpdater<T> updater) {
        boolean changed = false;
        boolean currentChanged = false;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Every matching entry is updated, not just the first, so duplicates stay alike.
            if (matches(item, source)) {
                updater.update(item, source);
                changed = true;
                // Tells the caller that what is playing now was changed and may need refreshing.
                currentChanged |= i == currentIndex;
            }
        }
        return Result.create(currentChanged, changed);
    }

    public Result replaceAll(List<T> list, ItemUpdater<T> updater) {
        boolean changed = false;
        boolean currentChanged = false;
        for (T source : list) {
            // Each source runs its own pass over the whole queue, and the flags of all passes are
            // combined.
            Result result = update(source, updater);
            changed |= result.isListChanged();
            currentChanged |= result.isCurrentChanged();
        }
        return Result.create(currentChanged, changed);
    }

    /**
     * An entry matches the same item; a source without a path (an album holder) matches the
     * entries of its album and artist.
     */
    private boolean matches(T item, T source) {
        // Example: a source with album "X" and no artist matches every entry of album "X"; with an
        // artist set, only entries with that artist match.
        if (source.getPath() == null || source.getPath().isEmpty()) {
            return source.getAlbum() != null && source.getAlbum().equals(item.getAlbum())
                    && (source.getArtist() == null || source.getArtist().equals(item.getArtist()));
        }
        // A source with a path is matched entry by entry through SelectionUtils.isSameItem.
        return SelectionUtils.isSameItem(item, source);
    }
}
