package events;

import app.player.PlayMode;

/**
 * Posted when the queue's play mode (order, shuffle, loop) changes.
 */
public class PlayModeEvent {
    private final PlayMode playMode;

    private PlayModeEvent(PlayMode playMode) {
        this.playMode = playMode;
    }

    public static PlayModeEvent of(PlayMode playMode) {
        return new PlayModeEvent(playMode);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }
}
