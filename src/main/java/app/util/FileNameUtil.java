package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * File path and name helpers: name parts, parent, existence, creation, unique names.
 */
public class FileNameUtil {

    /**
     * The last path segment, e.g. "/a/b/song.mp3" gives "song.mp3"; "" for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        return index >= 0 ? p.substring(index + 1) : p;
    }

    /**
     * The file name without its extension, e.g. "/a/b/song.mp3" gives "song".
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, with its dot when withDot is set: ".mp3" or "mp3"; "" when
     * the name has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * Everything before the last "/", e.g. "/a/b/song.mp3" gives "/a/b"; "/" for a file in the
     * root and "" for a bare name.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        return index == 0 ? "/" : path.substring(0, index);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A path that can be opened as a file path: it exists and can be read.
     */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the file and its missing parent folders. With replace set, an existing file is
     * deleted first, so the result is an empty file. True when the file exists afterwards.
     */
    public static boolean createFile(String path, boolean replace) {
        File file = new File(path);
        if (file.exists()) {
            if (!replace) {
                return true;
            }
            delete(file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The path with suffix added to its base name, numbered from 1 when that file already
     * exists: "/a/song.mp3" with "_clip" gives "/a/song_clip.mp3", then "/a/song_clip1.mp3"...
     */
    public static String getUniquePath(String path, String suffix) {
        String extension = getExtension(path, true);
        String basePath = path.substring(0, path.length() - extension.length()) + (suffix == null ? "" : suffix);
        String candidate = basePath + extension;
        for (int i = 1; exists(candidate); i++) {
            candidate = basePath + i + extension;
        }
        return candidate;
    }
}
