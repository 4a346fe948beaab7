/*
 * Handles OK on the stream input dialog. It checks the typed text with VideoDialogs.isUrl and
 * checks the network state. It then builds a media item for the stream and hands it to the thread
 * pool inside a PlayStreamTask.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.prisario.mediaplayer.entity.MediaItem;

import free.mediaplayer.hd.video.player.R;

import util.NetworkUtil;
import app.thread.ThreadPool;
import app.util.FileNameUtil;
import app.util.ToastUtil;

class StreamInputListener implements DialogInterface.OnClickListener {
    final EditText text;
    final Activity activity;

    StreamInputListener(EditText text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = text.getText().toString();
        // Either failure, a malformed address or no connection, shows the same tip toast and
        // returns without dismissing.
        if (!VideoDialogs.isUrl(url) || !NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity, R.string.dialog_network_input_tips);
        } else {
            // The item's path is the text as typed and its title is the base name of that text.
            // The values 1 and -7 are fixed here.
            MediaItem item = MediaItem.createEmpty(1);
            item.setId(-7);
            item.setPath(text.getText().toString());
            item.setTitle(FileNameUtil.getBaseName(url));
            dialog.dismiss();
            ThreadPool.getExecutor().execute(new PlayStreamTask(this, item));
        }
    }
}
