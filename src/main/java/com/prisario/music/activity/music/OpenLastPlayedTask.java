package com.prisario.music.activity.music;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import app.library.MediaLibrary;
import app.player2.AudioController;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Run off the main thread when play is pressed with an empty queue: plays the recently played
 * tracks (set -2), or all tracks when there is no history, from the first one.
 */
class OpenLastPlayedTask implements Runnable {
    private final Activity activity;

    OpenLastPlayedTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaSet set = new MediaSet(-2);
        List<MediaItem> items = MediaLibrary.queryItems(0, set, true);
        if (items.isEmpty()) {
            set = new MediaSet(-1);
            items = MediaLibrary.queryItems(0, set, true);
        }
        final MediaSet playSet = set;
        final List<MediaItem> playItems = items;
        // The player is driven from the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playItems.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    AudioController.getInstance().playFromSet(playSet, playItems, playItems.get(0), 2);
                }
            }
        });
    }
}
