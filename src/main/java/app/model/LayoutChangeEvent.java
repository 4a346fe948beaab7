package app.model;

/**
 * Posted when a list layout is picked from a "view as" menu. The display style is 0 grid, 1 list
 * or 2 full title; folder events come from the folder tab's menu and carry the folder style.
 */
public class LayoutChangeEvent {
    private final int mediaType;
    private final int displayStyle;
    private final boolean folder;

    public LayoutChangeEvent(int mediaType, int displayStyle, boolean folder) {
        this.mediaType = mediaType;
        this.displayStyle = displayStyle;
        this.folder = folder;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public boolean isFolder() {
        return folder;
    }
}
