package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listener.Reloadable;
import util.AppContext;

/**
 * Stands in for the maker's shared library (com.lb.library): lists the storage roots (internal
 * storage, SD cards, USB drives) and tells listeners when a volume is mounted or removed.
 */
public class StorageHelper {

    private static final List<Reloadable> LISTENERS = new ArrayList<>();
    private static BroadcastReceiver receiver;

    /**
     * The root folder of every mounted storage volume the app can see, the primary one first.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.exists()) {
            paths.add(primary.getAbsolutePath());
        }
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            // The first app folder lies on the primary storage, already listed.
            for (int i = 1; i < appDirs.length; i++) {
                File dir = appDirs[i];
                if (dir == null) {
                    continue;
                }
                // An app folder is <root>/Android/data/<package>/files.
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root) && new File(root).exists()) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    public static synchronized void addListener(Reloadable listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (Reloadable reloadable : snapshot()) {
                        reloadable.refreshData();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");
            AppContext.getInstance().getApplication().registerReceiver(receiver, filter);
        }
    }

    public static synchronized void removeListener(Reloadable listener) {
        LISTENERS.remove(listener);
        if (LISTENERS.isEmpty() && receiver != null) {
            AppContext.getInstance().getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static synchronized List<Reloadable> snapshot() {
        return new ArrayList<>(LISTENERS);
    }
}
