package app.model;

import android.net.Uri;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder in the file browser: a file system path, or a document tree URI for storage reached
 * through the storage access framework. Its children, counts and the scroll position shown for it
 * are kept here once loaded.
 */
public class VideoDirectory extends VideoEntry {

    private String path;
    private String title;
    private List<VideoEntry> children = Collections.emptyList();
    private int fileCount;
    private int subfolderCount;
    private boolean hasInfo;
    private volatile boolean loading;
    private int loadedGeneration = -1;
    private int scrollPosition;
    private int scrollOffset;

    public VideoDirectory(VideoDirectory parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A name to show instead of the folder's own, used for the root.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (path == null) {
            return "";
        }
        if (path.startsWith("content://")) {
            // A tree document id ends in "volume:dir/sub"; its last segment names the folder.
            String segment = Uri.decode(path);
            int cut = Math.max(segment.lastIndexOf('/'), segment.lastIndexOf(':'));
            return segment.substring(cut + 1);
        }
        return new File(path).getName();
    }

    /**
     * 0 for the browser's root, one more for each level below it.
     */
    public int getDepth() {
        return getParent() == null ? 0 : getParent().getDepth() + 1;
    }

    public List<VideoEntry> getChildren() {
        return children;
    }

    /**
     * Sets the loaded contents; folders are counted apart from files.
     */
    public void setChildren(List<VideoEntry> children, int generation) {
        int folders = 0;
        for (VideoEntry entry : children) {
            if (entry.isDirectory()) folders++;
        }
        this.children = children;
        this.subfolderCount = folders;
        this.fileCount = children.size() - folders;
        this.loadedGeneration = generation;
        this.hasInfo = true;
        this.loading = false;
    }

    public int getLoadedGeneration() {
        return loadedGeneration;
    }

    public boolean hasInfo() {
        return hasInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getSubfolderCount() {
        return subfolderCount;
    }

    /**
     * The folders from the root down to this one.
     */
    public List<VideoDirectory> getBreadcrumbs() {
        List<VideoDirectory> list = new ArrayList<>();
        for (VideoDirectory dir = this; dir != null; dir = dir.getParent()) {
            list.add(0, dir);
        }
        return list;
    }

    /**
     * The media items of this folder's files of the same kind (audio or video) as item, in list
     * order; all of them for a null item.
     */
    public List<MediaItem> getSiblingItems(MediaItem item) {
        ArrayList<MediaItem> list = new ArrayList<>();
        for (VideoEntry entry : children) {
            if (!entry.isDirectory()) {
                MediaItem media = ((VideoFile) entry).getMediaItem();
                if (item == null || media.getMediaType() == item.getMediaType()) {
                    list.add(media);
                }
            }
        }
        return list;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}
