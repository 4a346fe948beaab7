package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Finds the removable storages (a USB drive, an SD card) that are mounted, and their space.
 */
public final class FolderPathHelper {

    private FolderPathHelper() {
    }

    /**
     * The root path of a mounted removable storage: a USB drive when usb is set, else an SD card;
     * "" when there is none.
     */
    public static String getStoragePath(Context context, boolean usb) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "";
        }
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) {
            return "";
        }
        List<StorageVolume> volumes = manager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            File directory = volume.getDirectory();
            if (!volume.isRemovable() || directory == null || !"mounted".equals(volume.getState())) {
                continue;
            }
            String description = volume.getDescription(context);
            boolean isUsb = description != null && description.toUpperCase(Locale.ROOT).contains("USB");
            if (isUsb == usb) {
                return directory.getAbsolutePath();
            }
        }
        return "";
    }

    /** The used and the total bytes of that storage; zeros when there is none. */
    public static long[] getStorageStats(Context context, boolean usb) {
        long[] stats = new long[2];
        String path = getStoragePath(context, usb);
        if (path.isEmpty()) {
            return stats;
        }
        try {
            StatFs statFs = new StatFs(path);
            stats[1] = statFs.getTotalBytes();
            stats[0] = stats[1] - statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // Unmounted meanwhile: no space to show.
        }
        return stats;
    }

    /** "used / total", e.g. "1.2 GB / 16 GB". */
    public static String formatStorageStats(Context context, long[] stats) {
        return Formatter.formatFileSize(context, stats[0]) + " / " + Formatter.formatFileSize(context, stats[1]);
    }
}
