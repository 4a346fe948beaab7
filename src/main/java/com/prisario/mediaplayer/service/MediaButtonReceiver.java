/*
 * Turns media button broadcasts into calls on the AudioController singleton; the static handler
 * can also be called directly with a media button intent. Only the key release is acted on, so a
 * single press, which sends a down and an up event, acts once.
 */
package com.prisario.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.player2.AudioController;

/**
 * Headset and Bluetooth media buttons: play/pause, next, previous and stop drive
 * AudioController.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaButton(context, intent);
        }
    }

    /**
     * Acts on the key-up of the button in intent; other events are ignored.
     */
    public static void handleMediaButton(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing key event extra is ignored just like a key-down.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        // Key codes not listed here fall through the switch and are ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                controller.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play and pause check the state first, so they never toggle: play while playing
                // or pause while paused does nothing, unlike the hook and play/pause keys.
                if (!controller.isPlaying()) {
                    controller.playOrStart();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (controller.isPlaying()) {
                    controller.pause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.playPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.stopAndExit();
                break;
        }
    }
}
