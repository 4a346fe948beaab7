/*
 * Builds a list from the task's item with MediaIdUtil.toList. If that list is empty it shows a
 * toast; otherwise PlayerLauncher plays the list, starting at the item, in the listener's
 * activity.
 */
package app.video.dialog;

import free.mediaplayer.hd.video.player.R;

import app.player2.MediaIdUtil;
import app.settings.PlayerLauncher;
import app.util.ToastUtil;

class PlayListTask implements Runnable {
    final PlayStreamTask task;

    PlayListTask(PlayStreamTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (MediaIdUtil.toList(this.task.item).isEmpty()) {
            ToastUtil.show(this.task.listener.activity, R.string.list_is_empty);
        } else {
            PlayerLauncher.play(this.task.listener.activity, MediaIdUtil.toList(this.task.item), this.task.item);
        }
    }
}
