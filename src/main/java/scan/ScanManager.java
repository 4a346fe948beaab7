package scan;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.ScanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.library.MediaLibrary;
import event.MusicListChangedEvent;
import lib.player.core.data.media.ScanResult;
import org.greenrobot.eventbus.EventBus;
import prefs.MusicPreferences;
import util.Logger;

/**
 * Searches the device's storage (or the folders chosen in the scan settings) for audio and video
 * files and brings the media library in line with them: new and changed files are read and saved,
 * files that are gone are dropped. One scan runs at a time, on its own thread; its state goes to
 * the listeners on the main thread (see {@link ScanListener}), and a MusicListChangedEvent is
 * posted when it is done so the lists reload.
 */
public class ScanManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SEARCHING = 1;
    public static final int STATE_READING = 2;
    public static final int STATE_WRITING = 3;
    public static final int STATE_DONE = 4;

    /** Audio shorter than this is left out when the first scan filter is on. */
    private static final int MIN_AUDIO_DURATION = 60 * 1000;
    /** Audio files smaller than this are left out when the second scan filter is on. */
    private static final long MIN_AUDIO_SIZE = 100 * 1024;

    private static final Set<String> AUDIO_TYPES = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "amr", "wma", "mid", "midi", "ape", "mka", "3ga"));
    private static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "mov", "3gp", "webm", "flv", "wmv", "m4v", "ts", "mpg", "mpeg", "rmvb", "rm",
            "vob", "m2ts", "asf", "f4v"));

    private static volatile ScanManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int state = STATE_IDLE;
    private volatile Object stateData;
    /** Counts the scans started and stopped; a scan whose number is no longer current stops. */
    private volatile int generation;
    private Thread thread;

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /** Starts a scan unless one is running. */
    public synchronized void scan() {
        if (isScanning()) {
            return;
        }
        final int scanNumber = ++generation;
        setState(STATE_SEARCHING, null);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runScan(scanNumber);
            }
        }, "MediaScan");
        thread.start();
    }

    /**
     * Stops a running scan; nothing of it is written and the state goes back to idle. A scan that
     * is already writing finishes.
     */
    public synchronized void stop() {
        if (isScanning() && state != STATE_WRITING) {
            generation++;
            setState(STATE_IDLE, null);
        }
    }

    public boolean isScanning() {
        return state == STATE_SEARCHING || state == STATE_READING || state == STATE_WRITING;
    }

    public int getState() {
        return state;
    }

    public Object getStateData() {
        return stateData;
    }

    /** Clears a finished scan's result (the state goes back to idle); a running scan goes on. */
    public void resetState() {
        if (state == STATE_DONE) {
            setState(STATE_IDLE, null);
        }
    }

    public void addListener(ScanListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    private void setState(final int newState, final Object data) {
        state = newState;
        stateData = data;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanListener listener : listeners) {
                    listener.onScanStateChanged(newState, data);
                }
            }
        });
    }

    /** Moves to a state of the running scan unless it was stopped. */
    private synchronized boolean report(int scanNumber, int newState, Object data) {
        if (scanNumber != generation) {
            return false;
        }
        setState(newState, data);
        return true;
    }

    /** The folders to search: those chosen in the scan settings, else the whole storage. */
    private static List<File> getRoots() {
        List<File> roots = new ArrayList<>();
        for (String path : MusicPreferences.getInstance().getScanFolders()) {
            roots.add(new File(path));
        }
        if (roots.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory());
        }
        return roots;
    }

    private void runScan(int scanNumber) {
        try {
            MusicPreferences prefs = MusicPreferences.getInstance();
            boolean skipShort = prefs.isFirstScanFilterEnabled();
            boolean skipSmall = prefs.isSecondScanFilterEnabled();
            boolean skipHidden = prefs.isThirdScanFilterEnabled();

            List<File> roots = getRoots();
            List<File> files = new ArrayList<>();
            for (File root : roots) {
                search(scanNumber, root, files, skipHidden);
            }
            // A chosen folder may lie inside another chosen folder: each file counts once.
            files = new ArrayList<>(new LinkedHashSet<>(files));
            if (scanNumber != generation) {
                return;
            }

            Map<String, Long> known = MediaLibrary.getFileDates(skipShort ? MIN_AUDIO_DURATION : 0);
            List<MediaItem> changed = new ArrayList<>();
            Set<String> found = new HashSet<>();
            int added = 0;
            int lastPercent = -1;
            for (int i = 0; i < files.size(); i++) {
                if (scanNumber != generation) {
                    return;
                }
                File file = files.get(i);
                int percent = (i + 1) * 100 / files.size();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(scanNumber, STATE_READING, percent);
                }
                boolean audio = AUDIO_TYPES.contains(getExtension(file.getName()));
                if (audio && skipSmall && file.length() < MIN_AUDIO_SIZE) {
                    continue;
                }
                String path = file.getAbsolutePath();
                Long date = known.get(path);
                if (date != null && date == file.lastModified()) {
                    found.add(path);
                    continue;
                }
                MediaItem item = readFile(file, audio ? 0 : 1);
                if (audio && skipShort && item.getDuration() > 0 && item.getDuration() < MIN_AUDIO_DURATION) {
                    continue;
                }
                found.add(path);
                changed.add(item);
                if (date == null) {
                    added++;
                }
            }

            List<String> gone = new ArrayList<>();
            for (String path : known.keySet()) {
                if (!found.contains(path) && (isUnder(path, roots) || !new File(path).exists())) {
                    gone.add(path);
                }
            }
            if (!report(scanNumber, STATE_WRITING, null)) {
                return;
            }
            MediaLibrary.applyScan(changed, gone);

            ScanResult result = new ScanResult();
            result.scannedCount = found.size();
            result.addedCount = added;
            result.removedCount = gone.size();
            if (report(scanNumber, STATE_DONE, result)) {
                mainHandler.post(() -> EventBus.getDefault().post(MusicListChangedEvent.create(-1, -1)));
            }
        } catch (RuntimeException e) {
            Logger.error("ScanManager", e);
            report(scanNumber, STATE_IDLE, null);
        }
    }

    private void search(int scanNumber, File dir, List<File> files, boolean skipHidden) {
        if (scanNumber != generation || dir == null || !dir.isDirectory() || !dir.canRead()) {
            return;
        }
        if (skipHidden && (dir.getName().startsWith(".") || new File(dir, ".nomedia").exists())) {
            return;
        }
        report(scanNumber, STATE_SEARCHING, dir.getAbsolutePath());
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                search(scanNumber, child, files, skipHidden);
            } else if (isMedia(child.getName()) && child.length() > 0) {
                files.add(child);
            }
        }
    }

    private static boolean isUnder(String path, List<File> roots) {
        for (File root : roots) {
            String rootPath = root.getAbsolutePath();
            if (path.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean isMedia(String name) {
        String extension = getExtension(name);
        return AUDIO_TYPES.contains(extension) || VIDEO_TYPES.contains(extension);
    }

    /**
     * Reads a file's tags where the platform can; what is missing comes from the file itself (the
     * title from its name, the date from its time).
     */
    static MediaItem readFile(File file, int mediaType) {
        MediaItem item = new MediaItem();
        item.setMediaType(mediaType);
        item.setPath(file.getAbsolutePath());
        item.setSize(file.length());
        item.setDateModified(file.lastModified());
        item.setDate(file.lastModified());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = null;
        String album = null;
        String genre = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String tagTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (!TextUtils.isEmpty(tagTitle) && mediaType == 0) {
                title = tagTitle;
            }
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            item.setDuration(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            item.setYear(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
            item.setTrack(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
            item.setWidth(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            item.setHeight(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (RuntimeException e) {
            // Not a file the platform can read: the file's own data stays.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more to free.
            }
        }
        item.setTitle(title);
        item.setArtist(TextUtils.isEmpty(artist) ? "<unknown>" : artist);
        item.setAlbum(TextUtils.isEmpty(album) ? "<unknown>" : album);
        item.setGenre(TextUtils.isEmpty(genre) ? "<unknown>" : genre);
        item.setAlbumId(item.getAlbum().hashCode() & 0x7fffffff);
        return item;
    }

    /** The leading number of a tag such as "3/12" or "2019-05-01"; 0 when there is none. */
    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(value.substring(0, Math.min(end, 9)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
