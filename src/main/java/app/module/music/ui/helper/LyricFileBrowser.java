package app.module.music.ui.helper;

import android.content.Context;

import com.lb.library.storage.StorageHelper;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lyric.LrcFileWriter;

/**
 * Walks the folders of the device to pick a lyric or subtitle file. The top level (depth 0)
 * lists the storage roots; below them a folder lists its folders, then its lyric (.lrc) and
 * subtitle (.srt, .vtt) files. Hidden entries are left out.
 */
public class LyricFileBrowser {

    private static final String[] EXTENSIONS = {".lrc", ".srt", ".vtt"};

    private final Context context;
    /** The open folders from the top level down; the last one is the current folder. */
    private final List<LyricFile> path = new ArrayList<>();
    private List<LyricFile> files = new ArrayList<>();

    /**
     * Opens the folder of the file at startPath (or the top level when it is on no storage root).
     */
    public LyricFileBrowser(Context context, String startPath) {
        this.context = context;
        LyricFile top = new LyricFile(new File("/"), null);
        path.add(top);
        if (startPath != null) {
            File folder = new File(startPath).getParentFile();
            for (String root : StorageHelper.getStoragePaths(context)) {
                if (folder != null && (folder.getAbsolutePath() + "/").startsWith(root + "/")) {
                    LyricFile current = new LyricFile(new File(root), top);
                    path.add(current);
                    String rest = folder.getAbsolutePath().substring(root.length());
                    File dir = new File(root);
                    for (String name : rest.split("/")) {
                        if (name.isEmpty()) {
                            continue;
                        }
                        dir = new File(dir, name);
                        current = new LyricFile(dir, current);
                        path.add(current);
                    }
                    break;
                }
            }
        }
        refresh();
    }

    public LyricFile getCurrent() {
        return path.get(path.size() - 1);
    }

    /**
     * The entries of the current folder: folders first, then files, each by name.
     */
    public List<LyricFile> getFiles() {
        return files;
    }

    /**
     * Opens a folder of the current listing; false when it is no readable folder.
     */
    public boolean enter(LyricFile folder) {
        if (!folder.isDirectory() || !new File(folder.getPath()).canRead()) {
            return false;
        }
        path.add(folder);
        refresh();
        return true;
    }

    /**
     * Goes up from the given folder to its parent; false at the top level.
     */
    public boolean goUp(LyricFile folder) {
        int index = path.indexOf(folder);
        if (index <= 0) {
            return false;
        }
        while (path.size() > index) {
            path.remove(path.size() - 1);
        }
        refresh();
        return true;
    }

    /**
     * Lists the current folder again.
     */
    public void refresh() {
        LyricFile current = getCurrent();
        List<LyricFile> list = new ArrayList<>();
        if (current.getDepth() == 0) {
            for (String root : StorageHelper.getStoragePaths(context)) {
                list.add(new LyricFile(new File(root), current));
            }
        } else {
            File[] children = new File(current.getPath()).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.getName().startsWith(".")
                            && (child.isDirectory() || LrcFileWriter.matches(child.getName(), EXTENSIONS))) {
                        list.add(new LyricFile(child, current));
                    }
                }
            }
            Collections.sort(list, new Comparator<LyricFile>() {
                @Override
                public int compare(LyricFile a, LyricFile b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        files = list;
    }
}
