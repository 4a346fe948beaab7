/*
 * This is the first hop when an entered stream is played: run on the thread pool, it only posts a
 * PlayListTask, which reads this task's listener and item, to the BackgroundExecutor.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;

import app.common.BackgroundExecutor;

class PlayStreamTask implements Runnable {
    final StreamInputListener listener;
    final MediaItem item;

    PlayStreamTask(StreamInputListener listener, MediaItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void run() {
        BackgroundExecutor.getInstance().post(new PlayListTask(this));
    }
}
