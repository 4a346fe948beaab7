package app.model;

/**
 * Posted when the user leaves the app with the home key, so the video player can go on in the background.
 */
public class BackgroundPlayEvent {
}
