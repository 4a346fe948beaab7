package app.lrcsearch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.lrc.LyricInfo;
import app.thread.ThreadPool;
import app.util.FileNameUtil;
import lyric.LrcFileWriter;
import util.IoUtils;
import util.Logger;

/**
 * Finds the lyric of a song: the file the song is bound to, else an .lrc file with the song's name
 * in its folder. A lyric path starting with "NONE" means the lyric was turned off. Listeners stay
 * registered (weakly) for their song, so they hear of a lyric chosen, saved or removed later.
 * Also searches the lyric site for the online search screen.
 */
public class LrcSearchManager {

    /**
     * System property that names the lyric site (e.g. the local site.LyricSiteServer); the code
     * names none, and without it an online search fails. Its value is the search address that the
     * URL-encoded query is appended to.
     */
    public static final String SEARCH_URL_PROPERTY = "lrc.search.url";
    private static final String DEFAULT_SEARCH_URL = "";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<LrcSearchListener, LrcSearchRequest> LISTENERS = new WeakHashMap<>();

    /**
     * A lyric found on the lyric site.
     */
    public static class NetLyric {
        private final String title;
        private final String artist;
        private final int duration;
        private final String lyric;

        public NetLyric(String title, String artist, int duration, String lyric) {
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.lyric = lyric;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        /** The song's length in ms, 0 when unknown. */
        public int getDuration() {
            return duration;
        }

        /** The lyric text: LRC when the site has timed lines, else plain lines. */
        public String getLyric() {
            return lyric;
        }
    }

    private LrcSearchManager() {
    }

    /**
     * Looks the lyric up off the main thread and reports it to the listener.
     */
    public static void search(final LrcSearchRequest request, final LrcSearchListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(listener, request);
        }
        lookup(request, listener);
    }

    private static void lookup(final LrcSearchRequest request, final LrcSearchListener listener) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final LyricInfo info = findLyric(request.getMediaItem());
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener.isLrcInfoAccepted(request)) {
                            listener.onLrcInfoChanged(request, info);
                        }
                    }
                });
            }
        });
    }

    /**
     * The song's lyric; TYPE_NONE when there is none or it was turned off.
     */
    static LyricInfo findLyric(MediaItem item) {
        String path = item == null ? null : item.getLyricPath();
        if (item == null || path != null && path.startsWith("NONE")) {
            return new LyricInfo(LyricInfo.TYPE_NONE, null);
        }
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if ((file == null || !file.isFile()) && item.getPath() != null) {
            file = null;
            String base = FileNameUtil.getBaseName(item.getPath());
            File folder = new File(item.getPath()).getParentFile();
            File[] files = folder == null ? null : folder.listFiles();
            if (files != null) {
                for (File candidate : files) {
                    if (candidate.isFile() && LrcFileWriter.matches(candidate.getName(), LrcFileWriter.getExtensions(item))
                            && FileNameUtil.getBaseName(candidate.getName()).equalsIgnoreCase(base)) {
                        file = candidate;
                        break;
                    }
                }
            }
        }
        if (file == null) {
            return new LyricInfo(LyricInfo.TYPE_NONE, null);
        }
        try {
            return LyricInfo.parse(readText(new FileInputStream(file)));
        } catch (IOException e) {
            Logger.error("LrcSearchManager", e);
            return new LyricInfo(LyricInfo.TYPE_NONE, null);
        }
    }

    /**
     * A song's lyric path changed (chosen, saved, renamed, removed or turned off): the listeners
     * waiting on that song take the new path and look again.
     */
    public static void onLyricPathChanged(String mediaPath, String lyricPath) {
        List<LrcSearchListener> listeners = new ArrayList<>();
        List<LrcSearchRequest> requests = new ArrayList<>();
        synchronized (LISTENERS) {
            for (Map.Entry<LrcSearchListener, LrcSearchRequest> entry : LISTENERS.entrySet()) {
                MediaItem item = entry.getValue().getMediaItem();
                if (item != null && mediaPath != null && mediaPath.equals(item.getPath())) {
                    item.setLyricPath(lyricPath);
                    listeners.add(entry.getKey());
                    requests.add(entry.getValue());
                }
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            lookup(requests.get(i), listeners.get(i));
        }
    }

    /**
     * A lyric file was renamed to newPath or deleted (newPath null): the songs bound to it follow,
     * and every waiting listener looks again (a song may have found the file by its name).
     */
    public static void onLyricFileChanged(String oldPath, String newPath) {
        List<LrcSearchListener> listeners = new ArrayList<>();
        List<LrcSearchRequest> requests = new ArrayList<>();
        synchronized (LISTENERS) {
            for (Map.Entry<LrcSearchListener, LrcSearchRequest> entry : LISTENERS.entrySet()) {
                MediaItem item = entry.getValue().getMediaItem();
                if (item != null && oldPath.equals(item.getLyricPath())) {
                    item.setLyricPath(newPath);
                }
                listeners.add(entry.getKey());
                requests.add(entry.getValue());
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            lookup(requests.get(i), listeners.get(i));
        }
    }

    /**
     * Asks the lyric site for lyrics matching the query. Blocking: run it off the main thread.
     * An unreachable site or a bad answer gives an IOException.
     */
    public static List<NetLyric> searchOnline(String query) throws IOException {
        String address = System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL)
                + URLEncoder.encode(query.trim(), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            String body = readText(conn.getInputStream());
            List<NetLyric> list = new ArrayList<>();
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String lyric = object.optString("syncedLyrics", "");
                if (lyric.isEmpty() || "null".equals(lyric)) {
                    lyric = object.optString("plainLyrics", "");
                }
                if (lyric.isEmpty() || "null".equals(lyric)) {
                    continue;
                }
                list.add(new NetLyric(object.optString("trackName", ""), object.optString("artistName", ""),
                        (int) Math.round(object.optDouble("duration", 0) * 1000), lyric));
            }
            return list;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads a stream as UTF-8 text (a byte order mark is dropped) and closes it.
     */
    static String readText(InputStream in) throws IOException {
        String text = IoUtils.readString(in);
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
