package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the music player screen once the check in {@link MusicPlayActivity#start} lets it.
 */
class PlayCallback implements Runnable {
    private final Context context;

    PlayCallback(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.startActivity(new Intent(context, MusicPlayActivity.class));
    }
}
