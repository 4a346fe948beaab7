package com.prisario.mediaplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import scan.ScanManager;

/**
 * Runs a media scan (see {@link ScanManager}) while the screen that asked for it may go away; it
 * stops itself when the scan ends. The static members give the scan state to the scan screen.
 */
public class MediaScanService extends Service implements ScanListener {

    public static int getScanState() {
        return ScanManager.getInstance().getState();
    }

    /** Clears a finished scan's result so the scan screen starts from its first page. */
    public static void resetScanState() {
        ScanManager.getInstance().resetState();
    }

    public static boolean isScanning() {
        return ScanManager.getInstance().isScanning();
    }

    public static void addScanListener(ScanListener listener) {
        ScanManager.getInstance().addListener(listener);
    }

    public static void removeScanListener(ScanListener listener) {
        ScanManager.getInstance().removeListener(listener);
    }

    public static void stopScan(Context context) {
        ScanManager.getInstance().stop();
        context.stopService(new Intent(context, MediaScanService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScanManager.getInstance().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScanManager.getInstance().scan();
        return START_NOT_STICKY;
    }

    @Override
    public void onScanStateChanged(int state, Object data) {
        if (!ScanManager.getInstance().isScanning()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        ScanManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
