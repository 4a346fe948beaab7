package com.prisario.music.activity.music;

import android.view.View;

import com.prisario.music.activity.ScanSettingActivity;

import java.util.ArrayList;

import prefs.MusicPreferences;

/**
 * The settings button of the scan screen: opens the folder choice with the folders chosen so
 * far; the screen gets the new choice in onActivityResult.
 */
class SettingsClickListener implements View.OnClickListener {
    static final int REQUEST_SCAN_FOLDERS = 1;
    private final ScanMusicActivity activity;

    SettingsClickListener(ScanMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ScanSettingActivity.start(activity, new ArrayList<>(MusicPreferences.getInstance().getScanFolders()), REQUEST_SCAN_FOLDERS);
    }
}
