package app.player;

import app.playmode.ShufflePlayMode;

/**
 * How the queue moves on: in order (1) or shuffled (0), with a loop mode: 0 repeats the current
 * item, 1 loops the list, 3 stops after the current item, any other value (2, -1) plays the list
 * once. This base class walks the queue in order; ShufflePlayMode walks a shuffled order.
 */
public class PlayMode {
    private final int order;
    private final int loopMode;

    public PlayMode(int order, int loopMode) {
        this.order = order;
        this.loopMode = loopMode;
    }

    public static PlayMode of(int order, int loopMode) {
        return order == 0 ? new ShufflePlayMode(loopMode) : new PlayMode(order, loopMode);
    }

    public boolean isShuffle() {
        return order == 0;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getCurrent(int index, int queueSize) {
        return index;
    }

    /**
     * The index that plays when the current item ends, or -1 when playback stops there.
     */
    public int getNext(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        if (loopMode == 0) {
            return index;
        }
        if (loopMode == 1) {
            return getNextLoop(index, queueSize);
        }
        return index + 1 < queueSize ? index + 1 : -1;
    }

    /**
     * The index that a "next" request moves to; wraps from the last item to the first.
     */
    public int getNextLoop(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        return (index + 1) % queueSize;
    }

    public int getPrevious(int index, int queueSize) {
        if (queueSize == 0) {
            return index;
        }
        return index - 1 < 0 ? queueSize - 1 : index - 1;
    }

    /**
     * The play order as queue indexes, or null when the queue plays in its own order.
     */
    public int[] getOrder() {
        return null;
    }

    /**
     * Forgets any order built for the previous list.
     */
    public void reset() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayMode)) {
            return false;
        }
        PlayMode other = (PlayMode) o;
        return order == other.order && loopMode == other.loopMode;
    }

    @Override
    public int hashCode() {
        return order * 31 + loopMode;
    }

    @Override
    public String toString() {
        return "PlayMode{order=" + order + ", loopMode=" + loopMode + '}';
    }
}
