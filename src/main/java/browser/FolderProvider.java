package browser;

import android.content.Context;

import com.lb.library.storage.StorageHelper;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The folders shown by FolderNavigator: below the virtual top level the storage volumes
 * (internal storage first), below a folder its visible subfolders by name.
 */
public class FolderProvider {

    /**
     * The virtual top level (depth 0) above the storage volumes.
     */
    public LyricFile getRoot() {
        return new LyricFile(new File(File.separator), null);
    }

    public List<LyricFile> list(Context context, LyricFile parent) {
        List<LyricFile> result = new ArrayList<>();
        if (parent.getDepth() == 0) {
            List<String> paths = StorageHelper.getStoragePaths(context);
            for (String path : paths) {
                result.add(new LyricFile(new File(path), parent));
            }
            return result;
        }
        File[] children = new File(parent.getPath()).listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            if (child.isDirectory() && !child.getName().startsWith(".")) {
                result.add(new LyricFile(child, parent));
            }
        }
        Collections.sort(result, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return result;
    }
}
