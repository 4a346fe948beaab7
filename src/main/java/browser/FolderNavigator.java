package browser;

import android.content.Context;

import com.prisario.music.entity.LyricFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a folder tree one level at a time: the current folder and its contents, entering a
 * listed folder and going back up to the parent.
 */
public class FolderNavigator {

    private final Context context;
    private final FolderProvider provider;
    private LyricFile current;
    private List<LyricFile> files;
    /**
     * The folders above the current one, the top level first.
     */
    private final List<LyricFile> parents = new ArrayList<>();

    /**
     * @param mode the kind of entries listed besides folders; 0 lists folders only
     */
    public FolderNavigator(Context context, FolderProvider provider, int mode) {
        this.context = context.getApplicationContext();
        this.provider = provider;
        this.current = provider.getRoot();
        this.files = provider.list(context, current);
    }

    public LyricFile getCurrentFile() {
        return current;
    }

    public List<LyricFile> getFileList() {
        return files;
    }

    /**
     * Reads the current folder again, e.g. after a storage was mounted or removed.
     */
    public void refresh(Context context) {
        files = provider.list(context, current);
    }

    /**
     * Makes the folder current. A folder with nothing to list is only entered with force; false
     * means nothing changed.
     */
    public boolean enter(LyricFile folder, boolean force) {
        if (!folder.isDirectory()) {
            return false;
        }
        List<LyricFile> children = provider.list(context, folder);
        if (children.isEmpty() && !force) {
            return false;
        }
        parents.add(current);
        current = folder;
        files = children;
        return true;
    }

    /**
     * Goes up from the given folder to its parent; false at the top level.
     */
    public boolean back(LyricFile folder) {
        int index = parents.size() - 1;
        while (index >= 0 && parents.get(index).getDepth() >= folder.getDepth()) {
            index--;
        }
        if (index < 0) {
            return false;
        }
        current = parents.get(index);
        parents.subList(index, parents.size()).clear();
        files = provider.list(context, current);
        return true;
    }
}
