package app.dialog.binding;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import app.library.MediaLibrary;
import app.player2.AudioController;
import app.thread.ThreadPool;
import app.util.ToastUtil;
import operation.MediaOperator;
import request.DeleteRequestBuilder;

/**
 * The texts and the OK action of a CommonDialog, by mode: 1 deletes the request's items (or the
 * items of its set) from the library and, while the check box is on, their files from the
 * device; 3 deletes the playlist; 4 empties the list (recent plays, most played, a playlist or
 * the play queue).
 */
public class DialogPresenter {

    private final int mode;
    private final DeleteRequestBuilder data;

    private DialogPresenter(int mode, DeleteRequestBuilder data) {
        this.mode = mode;
        this.data = data;
    }

    /**
     * The presenter for the mode, or null without data or for an unknown mode.
     */
    public static DialogPresenter create(int mode, DeleteRequestBuilder data) {
        if (data == null || (mode != 1 && mode != 3 && mode != 4)) {
            return null;
        }
        if ((mode == 3 || mode == 4) && data.getMediaSet() == null) {
            return null;
        }
        return new DialogPresenter(mode, data);
    }

    public void bind(CommonDialog dialog) {
        Activity activity = dialog.getHostActivity();
        MediaSet set = data.getMediaSet();
        // The play queue (-9) has no name of its own.
        String setName = set == null ? "" : set.getId() == -9
                ? activity.getString(R.string.h8_play_queue) : set.getDisplayName();
        if (mode == 1) {
            dialog.setTitleRes(R.string.video_delete);
            dialog.setMessageText(set == null
                    ? activity.getString(R.string.h2_delete_items_message, data.getItems().size())
                    : activity.getString(R.string.h2_delete_set_message, setName));
            dialog.setOkButtonRes(R.string.video_delete);
            dialog.setExtraLayoutVisible(true);
            dialog.getDeleteSelect().setSelected(true);
        } else if (mode == 3) {
            dialog.setTitleRes(R.string.video_delete);
            dialog.setMessageText(activity.getString(R.string.h2_delete_playlist_message, setName));
            dialog.setOkButtonRes(R.string.video_delete);
        } else {
            dialog.setTitleRes(R.string.clear);
            dialog.setMessageText(activity.getString(R.string.h2_clear_list_message, setName));
            dialog.setOkButtonRes(R.string.clear);
        }
    }

    public void unbind(CommonDialog dialog) {
        // nothing is held
    }

    /**
     * Closes the dialog and does the work off the main thread.
     */
    public void onConfirm(CommonDialog dialog) {
        final Activity activity = dialog.getHostActivity();
        final boolean deleteFiles = dialog.isExtraLayoutVisible() && dialog.getDeleteSelect().isSelected();
        dialog.dismiss();
        final MediaSet set = data.getMediaSet();
        if (mode == 4 && set.getId() == -9) {
            AudioController.getInstance().stopCurrent();
            ToastUtil.show(activity, R.string.remove_success);
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mode == 3) {
                    List<MediaSet> sets = new ArrayList<>();
                    sets.add(set);
                    MediaLibrary.deletePlaylists(sets);
                    ToastUtil.show(activity, R.string.delete_success);
                } else {
                    List<MediaItem> items = set == null ? data.getItems()
                            : MediaLibrary.queryItems(set.getMediaType(), set, false);
                    if (mode == 1) {
                        int type = items.isEmpty() ? 0 : items.get(0).getMediaType();
                        MediaOperator.deleteItems(activity, items, type, !deleteFiles, true);
                    } else {
                        boolean removed = MediaLibrary.removeFromList(set.getId(), items);
                        ToastUtil.show(activity, removed ? R.string.remove_success : R.string.remove_fail);
                    }
                }
                AudioController.getInstance().notifyListChanged();
            }
        });
    }
}
