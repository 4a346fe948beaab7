package lyric;

import android.content.Context;
import android.os.Environment;

import com.lb.library.storage.StorageHelper;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.util.FileNameUtil;
import util.IoUtils;
import util.Logger;

/**
 * Finds the lyric files (.lrc for songs) and subtitle files (.srt, .vtt for videos) on storage,
 * and writes lyric text to a file.
 */
public class LrcFileWriter {

    private static final String[] LYRIC_EXTENSIONS = {".lrc"};
    private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".vtt"};
    /** How deep below a storage root the device scan looks. */
    private static final int MAX_SCAN_DEPTH = 8;

    private LrcFileWriter() {
    }

    /**
     * Where the lyric of a song is written: an .lrc file with the song's name beside the song,
     * or in Music/Lyrics on the primary storage when the song's folder can't be written.
     */
    public static String getLyricPath(MediaItem item, String mediaPath) {
        String base = FileNameUtil.getBaseName(mediaPath != null ? mediaPath : item.getTitle());
        File parent = mediaPath == null ? null : new File(mediaPath).getParentFile();
        if (parent == null || !parent.canWrite()) {
            parent = new File(Environment.getExternalStorageDirectory(), "Music/Lyrics");
        }
        return new File(parent, base + ".lrc").getAbsolutePath();
    }

    /**
     * Writes the text (UTF-8) to the path, creating its folder; false on any failure.
     */
    public static boolean writeLyric(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error("LrcFileWriter", e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The lyric files (songs) or subtitle files (videos) in the item's folder, those named like
     * the item first, then by name.
     */
    public static List<LyricFile> findLyricFiles(MediaItem item) {
        List<LyricFile> list = new ArrayList<>();
        if (item == null || item.getPath() == null) {
            return list;
        }
        File folder = new File(item.getPath()).getParentFile();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return list;
        }
        String[] extensions = getExtensions(item);
        for (File file : files) {
            if (file.isFile() && matches(file.getName(), extensions)) {
                list.add(new LyricFile(file, null));
            }
        }
        final String base = FileNameUtil.getBaseName(item.getPath()).toLowerCase(Locale.ROOT);
        Collections.sort(list, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                boolean aMatch = FileNameUtil.getBaseName(a.getPath()).toLowerCase(Locale.ROOT).equals(base);
                boolean bMatch = FileNameUtil.getBaseName(b.getPath()).toLowerCase(Locale.ROOT).equals(base);
                if (aMatch != bMatch) {
                    return aMatch ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    /**
     * Every lyric file (songs) or subtitle file (videos) on the device's storage, by name. Hidden
     * folders and the apps' private folders are skipped.
     */
    public static List<LyricFile> scanLyricFiles(Context context, MediaItem item) {
        List<LyricFile> list = new ArrayList<>();
        String[] extensions = getExtensions(item);
        for (String root : StorageHelper.getStoragePaths(context)) {
            scan(new File(root), extensions, 0, list);
        }
        Collections.sort(list, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    private static void scan(File folder, String[] extensions, int depth, List<LyricFile> out) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_SCAN_DEPTH && !(depth == 0 && file.getName().equals("Android"))) {
                    scan(file, extensions, depth + 1, out);
                }
            } else if (matches(file.getName(), extensions)) {
                out.add(new LyricFile(file, null));
            }
        }
    }

    /**
     * The extensions listed for the item: lyrics for songs, subtitles for videos.
     */
    public static String[] getExtensions(MediaItem item) {
        return item != null && item.isVideo() ? SUBTITLE_EXTENSIONS : LYRIC_EXTENSIONS;
    }

    public static boolean matches(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
