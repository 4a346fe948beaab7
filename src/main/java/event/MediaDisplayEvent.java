package event;

import app.player.PlayState;

/**
 * Posted when the display state of playback changes (stopped, video screen, floating window,
 * music, video in the background).
 */
public class MediaDisplayEvent {
    private final PlayState display;

    private MediaDisplayEvent(PlayState display) {
        this.display = display;
    }

    public static MediaDisplayEvent create(PlayState display) {
        return new MediaDisplayEvent(display);
    }

    public PlayState getDisplay() {
        return display;
    }
}
