package app.subtitle;

/**
 * Posted when the timing of the shown subtitle changed, so the current line is looked up again.
 */
public class SubtitleOffsetEvent {
}
