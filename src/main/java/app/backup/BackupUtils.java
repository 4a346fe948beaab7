/*
 * Writes the playlists as one JSON array file in a backup folder, and merges such a file back into
 * the library. backup writes one object per playlist with its id, name and item paths;
 * getBackupFiles lists the files named like a backup; restore matches each object to list 1 or to
 * a list of the same name. A volatile running flag is raised for the span of either call and
 * cleared in finally, for isRunning to report.
 */
package app.backup;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.library.MediaLibrary;
import util.AppContext;
import util.Logger;

/**
 * Backs up the playlists (the favourites among them) to a file and brings them back: each list
 * by name with the paths of its items. One backup or restore runs at a time.
 */
public class BackupUtils {
    /**
     * File names are PREFIX, the current time in milliseconds, then SUFFIX; getBackupFiles keeps
     * only names with both ends.
     */
    private static final String PREFIX = "playlists_";
    private static final String SUFFIX = ".json";
    /**
     * Set for the duration of backup or restore; volatile so isRunning sees the value from another
     * thread.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    private static File getBackupFolder(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files dir is used then.
        File root = context.getExternalFilesDir(null);
        return new File(root != null ? root : context.getFilesDir(), "backup");
    }

    /** Writes a new backup file; true on success. */
    public static boolean backup(Context context) {
        running = true;
        try {
            JSONArray lists = new JSONArray();
            // Each list becomes an object with id, name and items, and items holds the paths in
            // the order getPlaylistItems returns them.
            for (MediaSet set : MediaLibrary.queryPlaylists(2, true, false)) {
                JSONObject list = new JSONObject();
                list.put("id", set.getId());
                list.put("name", set.getName());
                JSONArray paths = new JSONArray();
                for (MediaItem item : MediaLibrary.getPlaylistItems(set)) {
                    paths.put(item.getPath());
                }
                list.put("items", paths);
                lists.put(list);
            }
            File folder = getBackupFolder(context);
            // isDirectory is tested first because mkdirs returns false for a folder that already
            // exists.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return false;
            }
            File file = new File(folder, PREFIX + System.currentTimeMillis() + SUFFIX);
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole array is written as UTF-8 in one call, and restore decodes it with the
                // same charset.
                out.write(lists.toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException | JSONException e) {
            Logger.error("BackupUtils", e);
            return false;
        } finally {
            // Cleared on every exit, including the early false return and caught exceptions.
            running = false;
        }
    }

    /** The backup files, the newest first. */
    public static List<File> getBackupFiles() {
        File[] files = getBackupFolder(AppContext.getInstance().getContext()).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : Arrays.asList(files)) {
                if (file.getName().startsWith(PREFIX) && file.getName().endsWith(SUFFIX)) {
                    list.add(file);
                }
            }
        }
        // Newest first: comparing b to a reverses the lastModified order.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    /**
     * Brings the lists of a backup back: a list of the same name gets the items it misses, a
     * missing list is made again; items no longer in the library are left out. True on success.
     */
    public static boolean restore(Context context, File file) {
        running = true;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length; the loop keeps reading because one read may
            // return fewer bytes, and stops at end of stream so only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray lists = new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
            // Queried once, and lists created further down are not added to it, so a name that
            // appears twice in the backup and matches no existing list gets a new list each time.
            List<MediaSet> existing = MediaLibrary.queryPlaylists(2, true, false);
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                String name = list.getString("name");
                // A saved id of 1 maps straight to list 1 without name matching; any other id, or
                // none (optInt gives 0), is matched by name.
                int id = list.optInt("id") == 1 ? 1 : findPlaylist(existing, name);
                // findPlaylist gives 0 when no list of that name exists, so the list is created; a
                // failed create skips only this entry.
                if (id <= 0) {
                    MediaSet created = MediaLibrary.createPlaylist(name);
                    if (created == null) {
                        continue;
                    }
                    id = created.getId();
                }
                // getJSONArray throws when items is missing, which ends the restore with false.
                JSONArray items = list.getJSONArray("items");
                List<String> paths = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    paths.add(items.getString(j));
                }
                MediaLibrary.addToList(id, MediaLibrary.findItems(paths));
            }
            return true;
        } catch (IOException | JSONException e) {
            // Lists merged before the exception stay merged; nothing already done is undone.
            Logger.error("BackupUtils", e);
            return false;
        } finally {
            running = false;
        }
    }

    /**
     * Returns the first list with that name among ids above 1, so list 1 is never matched by name;
     * 0 means none.
     */
    private static int findPlaylist(List<MediaSet> sets, String name) {
        for (MediaSet set : sets) {
            if (set.getId() > 1 && name.equals(set.getName())) {
                return set.getId();
            }
        }
        return 0;
    }
}
