package app.filebrowser;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.library.MediaLibrary;
import app.model.VideoDirectory;
import app.model.VideoEntry;
import app.model.VideoFile;

/**
 * Reads the contents of the file browser's folders: subfolders and media files, folders first,
 * each group by name. A folder keeps what was read until invalidate() is called, for example after
 * the library changed. Files the library knows come with its item (id, duration, subtitle);
 * others get an item made from the file.
 */
public class VideoFileCache {

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "avi", "mov", "3gp", "webm", "flv", "wmv",
            "m4v", "ts", "mpg", "mpeg", "rmvb", "vob"};
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "flac", "ogg", "opus", "wma",
            "amr", "mid", "ape"};

    /**
     * Compared with each directory's loaded generation; one bump makes every folder reload on its
     * next loadInfo.
     */
    private static volatile int generation;
    /**
     * Document-tree folders met so far by URI, since a child folder's URI can't be opened on its
     * own with DocumentFile.
     */
    private static final Map<String, DocumentFile> documents = new ConcurrentHashMap<>();

    public static void invalidate() {
        generation++;
    }

    public static void loadInfo(Context context, VideoDirectory directory) {
        // Read once before listing, so an invalidate() during the listing leaves the directory
        // stored with the older number, and it reloads on the next call.
        int current = generation;
        // An already current folder, or one with no path, only has its loading flag cleared; its
        // children are left untouched.
        if (directory.getLoadedGeneration() == current || directory.getPath() == null) {
            directory.setLoading(false);
            return;
        }
        List<VideoEntry> children = directory.getPath().startsWith("content://")
                ? listDocuments(context, directory) : listFiles(directory);
        Collections.sort(children, new Comparator<VideoEntry>() {
            @Override
            public int compare(VideoEntry a, VideoEntry b) {
                // Directories first whatever their names; the name comparison only breaks ties
                // within a group.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        directory.setChildren(children, current);
    }

    private static List<VideoEntry> listFiles(VideoDirectory directory) {
        List<VideoEntry> children = new ArrayList<>();
        File[] files = new File(directory.getPath()).listFiles();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // folder.
        if (files == null) {
            return children;
        }
        // The library is queried lazily, once per folder and only when the first media file turns
        // up, so folders holding only subfolders or other files cost no query.
        Map<String, MediaItem> known = null;
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                VideoDirectory child = new VideoDirectory(directory);
                child.setPath(file.getAbsolutePath());
                children.add(child);
                continue;
            }
            int mediaType = getMediaType(file.getName());
            if (mediaType < 0) {
                continue;
            }
            if (known == null) {
                known = getLibraryItems(directory.getPath());
            }
            // The match is by exact absolute path, so a file the library stores under a different
            // path string gets a fresh item.
            MediaItem item = known.get(file.getAbsolutePath());
            if (item == null) {
                item = createItem(file.getAbsolutePath(), file.getName(), file.length(), file.lastModified(), mediaType);
            }
            children.add(new VideoFile(directory, file.getName(), item));
        }
        return children;
    }

    private static List<VideoEntry> listDocuments(Context context, VideoDirectory directory) {
        List<VideoEntry> children = new ArrayList<>();
        DocumentFile folder = documents.get(directory.getPath());
        // A URI not met before as a child is opened with fromTreeUri, which is how a tree's root
        // comes in.
        if (folder == null) {
            folder = DocumentFile.fromTreeUri(context, Uri.parse(directory.getPath()));
        }
        if (folder == null || !folder.isDirectory()) {
            return children;
        }
        for (DocumentFile document : folder.listFiles()) {
            String name = document.getName();
            if (name == null || name.startsWith(".")) {
                continue;
            }
            String uri = document.getUri().toString();
            if (document.isDirectory()) {
                // Stored so that loading this child later finds it here.
                documents.put(uri, document);
                VideoDirectory child = new VideoDirectory(directory);
                child.setPath(uri);
                child.setTitle(name);
                children.add(child);
                continue;
            }
            int mediaType = getMediaType(name);
            if (mediaType >= 0) {
                // Document files never get library items; every one is built from the document's
                // name, length and modified time.
                children.add(new VideoFile(directory, name, createItem(uri, name, document.length(), document.lastModified(), mediaType)));
            }
        }
        return children;
    }

    // The library's audio and video items in the folder, by path.
    private static Map<String, MediaItem> getLibraryItems(String folderPath) {
        Map<String, MediaItem> items = new HashMap<>();
        // Types 0 (audio) and 1 (video), the same numbers getMediaType returns.
        for (int type = 0; type <= 1; type++) {
            List<MediaItem> list = MediaLibrary.queryItems(type, new MediaSet(-6, folderPath, 0), false);
            if (list != null) {
                for (MediaItem item : list) {
                    // If both queries return the same path, the video item (type 1, queried
                    // second) replaces the audio one.
                    items.put(item.getPath(), item);
                }
            }
        }
        return items;
    }

    private static MediaItem createItem(String path, String name, long size, long modified, int mediaType) {
        MediaItem item = new MediaItem();
        item.setMediaType(mediaType);
        item.setPath(path);
        int dot = name.lastIndexOf('.');
        // "clip.final.mp4" becomes "clip.final", and a name without a dot is kept whole.
        item.setTitle(dot > 0 ? name.substring(0, dot) : name);
        item.setSize(size);
        item.setDateModified(modified);
        return item;
    }

    /**
     * 1 for a video file name, 0 for audio, -1 for anything else.
     */
    static int getMediaType(String name) {
        // For example, "Movie.MKV" gives "mkv" and 1, "song.mp3" gives 0, and "notes" or "name."
        // (empty extension) give -1.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return -1;
        }
        // Locale.US keeps the lower-casing independent of the device language, so letters like "I"
        // always map the same way.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(extension)) return 1;
        }
        for (String audio : AUDIO_EXTENSIONS) {
            if (audio.equals(extension)) return 0;
        }
        return -1;
    }
}
