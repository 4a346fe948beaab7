package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import app.model.BackgroundPlayEvent;

/**
 * Registered by the video player for CLOSE_SYSTEM_DIALOGS. When that broadcast comes from the home
 * or recents key, the player is told to go on in the background.
 */
public class HomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            EventBus.getDefault().post(new BackgroundPlayEvent());
        }
    }
}
