package app.model;

/**
 * Passed to the audio controller's listeners when the lyric look (size, colour) changed, so the
 * lyric views redraw.
 */
public class ThemeChangedEvent {
}
