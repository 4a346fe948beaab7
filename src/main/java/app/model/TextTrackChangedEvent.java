package app.model;

/**
 * Told to AudioController's listeners when the player selects another text (subtitle) track.
 */
public class TextTrackChangedEvent {
}
