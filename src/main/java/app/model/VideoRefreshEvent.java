package app.model;

/**
 * Posted on the event bus when the user asks the video lists to refresh (scan again).
 */
public class VideoRefreshEvent {
}
