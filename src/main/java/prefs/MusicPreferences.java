/*
 * Reads and writes the library settings in one private SharedPreferences file named
 * "music_preferences", which is opened once through the app-wide context. Each getter returns the
 * stored value or a fixed default. Each setter writes through apply(), which updates memory at
 * once and saves to disk in the background. A list's sort order is a type string plus a descending
 * flag, and settings for a single set add the set id to the key. The chosen scan folders are kept
 * as one newline-joined string.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppContext;

/**
 * The music library settings: the sort order of each list, the layout of the set lists, the scan
 * filters and the folders chosen for a scan.
 */
public class MusicPreferences {
    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a non-null instance before its prefs field is visible.
     */
    private static volatile MusicPreferences instance;
    private final SharedPreferences prefs;

    private MusicPreferences(Context context) {
        prefs = context.getSharedPreferences("music_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The first call builds the instance from AppContext, so AppContext must already hold its
     * context by then. Later calls return the same object without locking.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Each put opens its own editor and applies it, so two setter calls are two separate writes
     * and never one atomic change.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getAlbumSortType() {
        return getString("album_sort_type", "title");
    }

    public void setAlbumSortType(String type) {
        putString("album_sort_type", type);
    }

    public boolean isAlbumSortDescending() {
        return prefs.getBoolean("album_sort_descending", false);
    }

    public void setAlbumSortDescending(boolean descending) {
        putBoolean("album_sort_descending", descending);
    }

    public String getArtistSortType() {
        return getString("artist_sort_type", "title");
    }

    public void setArtistSortType(String type) {
        putString("artist_sort_type", type);
    }

    public boolean isArtistSortDescending() {
        return prefs.getBoolean("artist_sort_descending", false);
    }

    public void setArtistSortDescending(boolean descending) {
        putBoolean("artist_sort_descending", descending);
    }

    public String getGenreSortType() {
        return getString("genre_sort_type", "title");
    }

    public void setGenreSortType(String type) {
        putString("genre_sort_type", type);
    }

    public boolean isGenreSortDescending() {
        return prefs.getBoolean("genre_sort_descending", false);
    }

    public void setGenreSortDescending(boolean descending) {
        putBoolean("genre_sort_descending", descending);
    }

    public String getFolderSortType() {
        return getString("folder_sort_type", "title");
    }

    public void setFolderSortType(String type) {
        putString("folder_sort_type", type);
    }

    public boolean isFolderSortDescending() {
        return prefs.getBoolean("folder_sort_descending", false);
    }

    public void setFolderSortDescending(boolean descending) {
        putBoolean("folder_sort_descending", descending);
    }

    public String getPlaylistSortType() {
        // Playlists default to "sort", while every other list defaults to "title".
        return getString("playlist_sort_type", "sort");
    }

    public void setPlaylistSortType(String type) {
        putString("playlist_sort_type", type);
    }

    public boolean isPlaylistSortDescending() {
        return prefs.getBoolean("playlist_sort_descending", false);
    }

    public void setPlaylistSortDescending(boolean descending) {
        putBoolean("playlist_sort_descending", descending);
    }

    /** The item order of one list (by set id). */
    public String getItemSortType(int setId) {
        // The key ends with the set id, e.g. setId 12 gives "item_sort_type_12" and setId -5 gives
        // "item_sort_type_-5", so each set keeps its own order, "title" until set.
        return getString("item_sort_type_" + setId, "title");
    }

    public void setItemSortType(int setId, String type) {
        putString("item_sort_type_" + setId, type);
    }

    public boolean isItemSortDescending(int setId) {
        return prefs.getBoolean("item_sort_descending_" + setId, false);
    }

    public void setItemSortDescending(int setId, boolean descending) {
        putBoolean("item_sort_descending_" + setId, descending);
    }

    /** The layout of a set list: 0 grid (albums by default), 1 list. */
    public int getSetViewStyle(int setId) {
        // Only set id -5 defaults to grid: with nothing stored, setId -5 gives 0 and setId 3 gives
        // 1. A stored value is returned as it is, with no range check.
        return prefs.getInt("set_view_style_" + setId, setId == -5 ? 0 : 1);
    }

    public void setSetViewStyle(int setId, int style) {
        prefs.edit().putInt("set_view_style_" + setId, style).apply();
    }

    /** Scan filter: leave out audio shorter than 60 seconds. */
    public boolean isFirstScanFilterEnabled() {
        return prefs.getBoolean("scan_filter_short", true);
    }

    public void setFirstScanFilterEnabled(boolean enabled) {
        putBoolean("scan_filter_short", enabled);
    }

    /** Scan filter: leave out audio files under 100 KB. */
    public boolean isSecondScanFilterEnabled() {
        return prefs.getBoolean("scan_filter_small", true);
    }

    public void setSecondScanFilterEnabled(boolean enabled) {
        putBoolean("scan_filter_small", enabled);
    }

    /** Scan filter: leave out hidden folders (a name starting with a dot, or a .nomedia file). */
    public boolean isThirdScanFilterEnabled() {
        return prefs.getBoolean("scan_filter_hidden", true);
    }

    public void setThirdScanFilterEnabled(boolean enabled) {
        putBoolean("scan_filter_hidden", enabled);
    }

    /** The folders chosen for a scan; empty for the whole storage. */
    public List<String> getScanFolders() {
        // The empty default means no folders were chosen, which yields an empty list.
        String value = prefs.getString("scan_folders", "");
        // A new list is built on each call, so changing it does not write anything back.
        List<String> list = new ArrayList<>();
        if (!value.isEmpty()) {
            // String.split drops trailing empty strings, so "a\n" reads back as ["a"]. A path
            // comes back unchanged as long as it holds no newline.
            list.addAll(Arrays.asList(value.split("\n")));
        }
        return list;
    }

    public void setScanFolders(List<String> folders) {
        // A '\n' goes only between entries, e.g. ["/a", "/b"] gives "/a\n/b". An empty list stores
        // "", which reads back as an empty list and so means the whole storage.
        StringBuilder builder = new StringBuilder();
        for (String folder : folders) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(folder);
        }
        putString("scan_folders", builder.toString());
    }
}
