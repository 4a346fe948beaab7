/*
 * Plays a queue in a shuffled order. order is a permutation of queue indices, position is the
 * cursor into it, and startIndex is the queue index the permutation was built around, which stays
 * in its own slot. After the empty-queue check, each navigation method runs updateOrder.
 * updateOrder rebuilds the permutation only when forced or when its length no longer matches the
 * queue size. Reaching startIndex again marks a full pass and triggers a fresh shuffle.
 */
package app.playmode;

import app.player.PlayMode;
import app.player2.AudioController;
import utils.ArrayUtil;

import java.util.Random;

public class ShufflePlayMode extends PlayMode {

    private static final int[] EMPTY_ORDER = new int[0];
    private final Random random = new Random();
    private int[] order = EMPTY_ORDER;
    private int position;
    private int startIndex;

    public ShufflePlayMode(int loopMode) {
        super(0, loopMode);
    }

    /**
     * The passed index matters only when rebuilding: getNext(5, n) with an unchanged n ignores the
     * 5 and keeps the current position. An out-of-range index rebuilds around 0.
     */
    private void updateOrder(int startIndex, int queueSize, boolean force) {
        if (force || ArrayUtil.length(this.order) != queueSize) {
            if (startIndex < 0 || startIndex >= queueSize) {
                startIndex = 0;
            }
            position = startIndex;
            order = createShuffledOrder(startIndex, queueSize);
            this.startIndex = startIndex;
            return;
        }
        if (position >= queueSize) {
            position = 0;
        }
    }

    // 生成打乱的播放顺序，startIndex 位置上的元素保持不动
    private int[] createShuffledOrder(int startIndex, int queueSize) {
        int[] orders = new int[queueSize];
        if (queueSize == 0) {
            return orders;
        }
        for (int i = 0; i < queueSize; i++) {
            orders[i] = i;
        }
        // A backward Fisher–Yates pass that never moves slot startIndex. That slot is skipped as
        // the swap target; a random partner equal to it is redrawn once, and if drawn again the
        // swap is skipped. Since position starts at startIndex, the current track stays current.
        for (int swapEndExclusive = queueSize; swapEndExclusive > 1; swapEndExclusive--) {
            int last = swapEndExclusive - 1;
            if (last != startIndex) {
                int rnd = random.nextInt(swapEndExclusive);
                if (rnd == startIndex) {
                    rnd = random.nextInt(swapEndExclusive);
                }
                if (rnd != startIndex) {
                    swap(orders, last, rnd);
                }
            }
        }
        return orders;
    }

    private void swap(int[] arr, int i, int j) {
        int t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    @Override
    public int getCurrent(int index, int queueSize) {
        // Ignores its arguments and syncs with the controller's queue; -1 means the order is
        // empty.
        updateOrder(AudioController.getInstance().getQueueIndex(), AudioController.getInstance().getQueueCount(), false);
        if (ArrayUtil.length(order) > 0) {
            return order[position];
        }
        return -1;
    }

    @Override
    public int getNext(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        int mode = getLoopMode();
        switch (mode) {
            case 0:
                updateOrder(index, queueSize, false);
                // Loop mode 0 keeps the current index, repeating one track.
                return index;
            case 2:
                updateOrder(index, queueSize, false);
                int next = position + 1;
                if (next >= queueSize) {
                    next = 0;
                }
                // Coming back to startIndex means every entry has played, so the order is
                // reshuffled and -1 is returned. For example, with size 3, start 1, order [2,1,0]
                // and position 1, successive calls return 0, then 2, then -1.
                if (order[next] == startIndex) {
                    // 打乱整个列表
                    updateOrder(startIndex, queueSize, true);
                    return -1;
                }
                position = next;
                return order[next];
            default:
                return getNextLoop(index, queueSize);
        }
    }

    @Override
    public int getNextLoop(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        updateOrder(index, queueSize, false);
        int next = position + 1;
        if (next >= queueSize) {
            next = 0;
        }
        // Unlike loop mode 2 this keeps playing: after the reshuffle, position is startIndex, so
        // startIndex itself is returned.
        if (order[next] == startIndex) {
            // 打乱整个列表
            updateOrder(startIndex, queueSize, true);
        } else {
            position = next;
        }
        return order[position];
    }

    @Override
    public int getPrevious(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        updateOrder(index, queueSize, false);
        // Steps back with wraparound and never reshuffles.
        position--;
        if (position < 0) {
            position = queueSize - 1;
        }
        return order[position];
    }

    @Override
    public int[] getOrder() {
        updateOrder(AudioController.getInstance().getQueueIndex(), AudioController.getInstance().getQueueCount(), false);
        // Returns the internal array itself, not a copy.
        return order;
    }

    @Override
    public void reset() {
        // An empty order makes the next updateOrder rebuild for any non-empty queue.
        position = 0;
        order = EMPTY_ORDER;
    }
}
