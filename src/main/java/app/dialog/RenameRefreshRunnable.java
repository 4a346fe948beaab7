/*
 * Runs after the lyric store accepts a rename: it confirms with a toast, updates the shared
 * LyricFile to the new name and path, and tells open lyric screens.
 */
package app.dialog;

import com.prisario.music.activity.music.ActivityLyricBrowser;
import com.prisario.music.activity.ActivityLyricList;

import free.mediaplayer.hd.video.player.R;

import app.base.Themeable;
import app.player2.AudioController;
import app.util.ToastUtil;

class RenameRefreshRunnable implements Runnable {
    final RenameCallback callback;

    RenameRefreshRunnable(RenameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.listener.dialog.activity, R.string.rename_success);
        // The LyricFile is updated in place, so later actions on the same object use the new file.
        callback.listener.lyricFile.setName(callback.newFile.getName());
        callback.listener.lyricFile.setPath(callback.newFile.getPath());
        // Lyric lists swap the old path for the new one and browsers reload; null entries and
        // other listener types are skipped.
        for (Themeable themeable : AudioController.getInstance().getListeners()) {
            if (themeable != null) {
                if (themeable instanceof ActivityLyricList) {
                    ActivityLyricList activity = (ActivityLyricList) themeable;
                    activity.updateLyric(callback.oldName, callback.listener.lyricFile.getPath());
                } else if (themeable instanceof ActivityLyricBrowser) {
                    ((ActivityLyricBrowser) themeable).refresh();
                }
            }
        }
    }
}
