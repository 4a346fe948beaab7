package app.cut;

/**
 * Listener of a VideoCutter, called on the main thread.
 */
public interface SubtitleDialog {

    /**
     * Part of the range written so far, 0 to 1.
     */
    void onProgress(float progress);

    /**
     * The path of the written file, or null when the cut failed.
     */
    void onCutResult(String fileName);
}
