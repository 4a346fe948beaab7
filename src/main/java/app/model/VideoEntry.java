package app.model;

/**
 * One row of the file browser: a folder or a media file, inside its parent folder.
 */
public abstract class VideoEntry {

    private final VideoDirectory parent;

    protected VideoEntry(VideoDirectory parent) {
        this.parent = parent;
    }

    /**
     * The folder this entry lies in; null for the browser's root.
     */
    public VideoDirectory getParent() {
        return parent;
    }

    public abstract boolean isDirectory();

    public abstract String getName();
}
