/*
 * Runs lyric and subtitle file deletes and renames on ThreadPool, then report wraps the LyricFile
 * and its outcome in a one-element result list. That list is posted to the callback through a
 * Handler on the main looper.
 */
package app.fileop;

import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.item.OperationItem;
import app.operation.OperationListeners;
import app.operation.OperationResult;
import app.thread.ThreadPool;

/**
 * Deletes and renames lyric and subtitle files off the main thread; the callback hears the result
 * on the main thread.
 */
public class LyricFileOperator {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LyricFileOperator() {
    }

    public static void deleteLyric(final LyricFile lyricFile, final OperationListeners.OperationCallback callback) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(lyricFile.getPath());
                // A delete that fails still counts as success when the file no longer exists, for
                // example when it was already gone.
                report(lyricFile, file.delete() || !file.exists(), callback);
            }
        });
    }

    /**
     * Renames the file to newPath. The LyricFile itself is left as it is; the caller updates it.
     */
    public static void renameLyric(final LyricFile lyricFile, final String newPath, final OperationListeners.OperationCallback callback) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(newPath);
                // An existing target is never overwritten: renameTo is not attempted and the
                // result is failure.
                boolean success = !target.exists() && new File(lyricFile.getPath()).renameTo(target);
                report(lyricFile, success, callback);
            }
        });
    }

    private static void report(LyricFile lyricFile, final boolean success, final OperationListeners.OperationCallback callback) {
        final List<OperationResult<? extends OperationItem>> results = new ArrayList<>();
        results.add(new OperationResult<>(lyricFile, success));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The second argument is 1 on success and 0 otherwise, matching the single
                    // result in the list.
                    callback.onResult(results, success ? 1 : 0);
                }
            }
        });
    }
}
