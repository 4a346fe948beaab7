package app.model;

/**
 * Posted when the resume-playback setting changes, so lists redraw their resume marks.
 */
public class ResumeStatusEvent {
}
