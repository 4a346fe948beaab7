package operation;

import android.app.Activity;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.LockActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.library.MediaLibrary;
import app.player2.AudioController;
import app.settings.RequestCodes;
import app.util.LockStateUtil;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * The user's operations on media files: moving them into and out of the privacy space, deleting
 * and renaming. The file work runs off the main thread; the lists are told when it is done.
 */
public class MediaOperator {

    private static void runInBackground(Runnable runnable) {
        new Thread(runnable, "MediaOperator").start();
    }

    private static void finish(final Activity activity, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudioController.getInstance().notifyListChanged();
                if (message != 0) {
                    ToastUtil.show(activity, message);
                }
            }
        });
    }

    /**
     * Moves items (media type 0 music, 1 video) into the privacy space. Without a privacy
     * password the user sets one first (LockActivity), which then moves them with
     * {@link #openItems(Activity, List, int, boolean)}. isLocked: the caller is inside the
     * unlocked privacy space, so no password needs to be set first.
     */
    public static void hideItems(Activity activity, List<MediaItem> items, int type, boolean isLocked) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (!isLocked && !LockStateUtil.isPasswordSet()) {
            Intent intent = new Intent(activity, LockActivity.class);
            intent.putParcelableArrayListExtra(RequestCodes.EXTRA_MEDIA_LIST, new ArrayList<>(items));
            activity.startActivity(intent);
            return;
        }
        openItems(activity, items, items.get(0).getId(), isLocked);
    }

    /**
     * Moves items into the privacy space now that the lock is passed; they leave the play queue.
     * id is the item the user acted on (the first of the list).
     */
    public static void openItems(final Activity activity, final List<MediaItem> items, int id, boolean isLocked) {
        final List<MediaItem> list = new ArrayList<>(items);
        AudioController.getInstance().removeItems(list);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                int count = MediaLibrary.addToList(-14, list);
                finish(activity, count > 0 ? R.string.h3_hide_success : 0);
            }
        });
    }

    /** Moves items out of the privacy space back into the lists. */
    public static void unhideItems(final Activity activity, List<MediaItem> items, int type) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final List<MediaItem> list = new ArrayList<>(items);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean done = MediaLibrary.removeFromList(-14, list);
                finish(activity, done ? R.string.h3_unhide_success : 0);
            }
        });
    }

    /**
     * Deletes items from the library and, unless libraryOnly, their files from the device; they
     * leave the play queue.
     */
    public static void deleteItems(final Activity activity, List<MediaItem> items, int type,
                                   final boolean libraryOnly, final boolean showToast) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final List<MediaItem> list = new ArrayList<>(items);
        AudioController.getInstance().removeItems(list);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                boolean failed = false;
                for (MediaItem item : list) {
                    File file = new File(item.getPath());
                    if (libraryOnly || !file.exists() || file.delete()) {
                        paths.add(item.getPath());
                    } else {
                        failed = true;
                    }
                }
                MediaLibrary.applyScan(new ArrayList<MediaItem>(), paths);
                finish(activity, !showToast ? 0 : failed ? R.string.h3_delete_fail : R.string.delete_success);
            }
        });
    }

    /** Renames a folder on the device; its items follow it in the library. */
    public static void renameFolder(final Activity activity, List<MediaItem> items, final String oldPath, final String newPath) {
        final List<MediaItem> list = new ArrayList<>(items);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!new File(oldPath).renameTo(new File(newPath))) {
                    finish(activity, R.string.h3_rename_fail);
                    return;
                }
                for (MediaItem item : list) {
                    MediaLibrary.moveItem(item, newPath + item.getPath().substring(oldPath.length()));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateList(list);
                    }
                });
                finish(activity, R.string.rename_success);
            }
        });
    }

    /** Renames an item's file on the device; the library and the play queue follow. */
    public static void renameItem(final Activity activity, final MediaItem item, final String newPath) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!new File(item.getPath()).renameTo(new File(newPath))) {
                    finish(activity, R.string.h3_rename_fail);
                    return;
                }
                if (!MediaLibrary.moveItem(item, newPath)) {
                    item.setPath(newPath);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateItemField(item);
                    }
                });
                finish(activity, R.string.rename_success);
            }
        });
    }
}
