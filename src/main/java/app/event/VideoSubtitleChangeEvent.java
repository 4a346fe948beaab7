package app.event;

/**
 * Posted when a subtitle file was added to the storage, so video lists reload.
 */
public class VideoSubtitleChangeEvent {
}
