/*
 * Finishes a lyric rename once the file operation reports back. On at least one success, it moves
 * the store record from the old path to the new file's path, then runs RenameRefreshRunnable to
 * update the UI.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.item.OperationItem;
import app.lyric.LyricFileStore;
import app.operation.OperationListeners;
import app.operation.OperationResult;

class RenameCallback extends OperationListeners.OperationCallback {
    final RenameClickListener listener;
    final String oldName;
    final File newFile;

    RenameCallback(RenameClickListener listener, String oldName, File newFile) {
        this.listener = listener;
        this.oldName = oldName;
        this.newFile = newFile;
    }

    @Override
    public void onResult(List<OperationResult<? extends OperationItem>> result, int succeedCount) {
        if (succeedCount > 0) {
            LyricFileStore.updateLyricFile(listener.lyricFile.getType(), oldName, newFile.getPath(), new RenameRefreshRunnable(this));
        }
    }
}
