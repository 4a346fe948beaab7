package app.bookmark;

import android.text.TextUtils;

/**
 * A named position in one video, kept by the library under the video's path. Two bookmarks are
 * equal when they mark the same position of the same file at the same creation time, so a
 * bookmark reloaded from the database matches the instance it was saved from.
 */
public class Bookmark {
    private long id;
    private String path;
    private String title;
    private int position;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Position in the video, in milliseconds.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Creation time, in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bookmark)) return false;
        Bookmark other = (Bookmark) o;
        return position == other.position && time == other.time && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return (path == null ? 0 : path.hashCode()) * 31 + position;
    }
}
