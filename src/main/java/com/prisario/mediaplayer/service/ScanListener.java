package com.prisario.mediaplayer.service;

/**
 * Told on the main thread of each change of the scan state: 0 idle, 1 searching (data: the folder
 * being searched), 2 reading files (data: the percent done), 3 writing the database, 4 done
 * (data: the {@link lib.player.core.data.media.ScanResult}).
 */
public interface ScanListener {

    void onScanStateChanged(int state, Object data);
}
