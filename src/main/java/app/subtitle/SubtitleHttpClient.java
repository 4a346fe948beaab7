/*
 * Talks to an XML-RPC subtitle server and downloads subtitle files over HTTP. search checks
 * connectivity, logs in once for a session token, runs a hash search and then, only if that finds
 * nothing, a query search. It keeps only results whose ISO639 code is in the language filter, and
 * logs out when the last concurrent search ends. The client, the token and the active-search
 * counter are static and shared by all threads. downloadFile does not use the session: it fetches
 * a gzip-compressed file and stores it as UTF-8 inside the given directory.
 */
package app.subtitle;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import languages.LanguageFilter;
import app.util.FileNameUtil;
import util.IoUtils;
import util.AppContext;
import util.Logger;
import util.NetworkUtil;

class SubtitleHttpClient {
    /**
     * System property that points the client at another XML-RPC server (e.g. a local one for
     * tests). Read once, when the client is first created.
     */
    public static final String SERVER_URL_PROPERTY = "subtitle.xmlrpc.url";
    /**
     * Created lazily by getRpcClient and reused by every later call; volatile lets the
     * double-checked creation publish a fully configured client.
     */
    private static volatile XmlRpcClient rpcClient;
    /**
     * Session token from LogIn; null means logged out. search sends it as the first parameter of
     * both search calls.
     */
    private static volatile String token;
    /**
     * Counts searches that are between their login and their finally block; the search that brings
     * it to zero logs out.
     */
    private static final AtomicInteger searchCount = new AtomicInteger();

    /**
     * Returns the absolute path of the saved file, or null when the response is not 200, the name
     * resolves outside dir, nothing was written, the rename fails or any exception occurs.
     */
    public static String downloadFile(SubtitleInfo info, String dir) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            URL url = new URL(info.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String encoding = info.getEncoding() == null ? "utf-8" : info.getEncoding();
            // The body is read as gzip and decoded with the subtitle's own encoding, or UTF-8 when
            // it has none, then rewritten line by line as UTF-8 with CRLF endings.
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), encoding));
            // Writing goes to a ".tmp" sibling first, e.g. "movie.srt.tmp" for "movie.srt", so an
            // existing file is only replaced once the download has content.
            File tempPath = new File(dir, info.getFileName() + ".tmp");
            File dstPath = new File(dir, info.getFileName());
            if (!isInsideDir(dir, tempPath) || !isInsideDir(dir, dstPath)) {
                return null;
            }
            FileNameUtil.createFile(tempPath.getPath(), true);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempPath), "utf-8"));
            for (String temp; (temp = reader.readLine()) != null; ) {
                writer.write(temp + "\r\n");
            }
            writer.flush();
            // An empty download leaves any old file in place and falls through to return null.
            if (tempPath.length() > 0) {
                if (dstPath.exists()) {
                    dstPath.delete();
                }
                if (tempPath.renameTo(dstPath)) {
                    return dstPath.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Logger.error("SubtitleHttpClient", e);
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(writer);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static boolean isInsideDir(String dir, File file) throws IOException {
        // Canonical paths resolve ".." and links. With dir "/sdcard/subs", the name "../x.srt"
        // becomes "/sdcard/x.srt" and fails the prefix test. The separator is appended so that
        // "/sdcard/subs2/x.srt" does not count as inside "/sdcard/subs".
        String base = new File(dir, "").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * The user agent of the first call configures the shared client, and agents passed later are
     * ignored. The server URL comes from SERVER_URL_PROPERTY when that is set, otherwise from the
     * built-in default.
     */
    private static XmlRpcClient getRpcClient(String ua) {
        if (rpcClient == null) {
            synchronized (SubtitleHttpClient.class) {
                if (rpcClient == null) {
                    XmlRpcClient client = new XmlRpcClient();
                    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                    try {
                        config.setServerURL(new URL(System.getProperty(SERVER_URL_PROPERTY, "https://api.opensubtitles.org/xml-rpc")));
                        config.setUserAgent(ua);
                        config.setGzipCompressing(false);
                        config.setGzipRequesting(false);
                    } catch (Exception e) {
                        Logger.error("SubtitleHttpClient", e);
                    }
                    client.setConfig(config);
                    rpcClient = client;
                }
            }
        }
        return rpcClient;
    }

    /**
     * Returns true without a network call while a token is held. Otherwise it sends LogIn and
     * stores the token only when the status is exactly "200 OK" and the token is non-empty; any
     * other status, an empty token or an exception returns false.
     */
    public static boolean login(String ua) {
        if (token == null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "login");
            }
            Object[] myparams = new Object[]{"", "", "en", ua};
            try {
                HashMap<String, Object> map = (HashMap<String, Object>) getRpcClient(ua).execute("LogIn", myparams);
                if (Logger.DEBUG) {
                    // only the status is logged, the result also carries the session token
                    Log.e("SubtitleHttpClient", "login result:" + map.get("status"));
                }
                String status = (String) map.get("status");
                if ("200 OK".equals(status)) {
                    String temp = (String) map.get("token");
                    if (!TextUtils.isEmpty(temp)) {
                        token = temp;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                Logger.error("SubtitleHttpClient", e);
                return false;
            }
        }
        return true;
    }

    public static boolean logout(String ua) {
        if (token != null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "logout");
            }
            Object[] params = new Object[]{token};
            // The token is cleared before the LogOut call, so a failed call still leaves the
            // client logged out and the next search logs in again. The result is always true.
            token = null;
            try {
                getRpcClient(ua).execute("LogOut", params);
            } catch (Exception e) {
                Logger.error("SubtitleHttpClient", e);
            }
        }
        return true;
    }

    /**
     * Appends matching entries to list. A missing status throws here and is caught by search. An
     * entry that throws while being read, such as one with a non-numeric SubSize, is logged and
     * skipped on its own.
     */
    private static void parseSearchResults(List<SubtitleInfo> list, HashMap<String, Object> result) {
        String status = (String) result.get("status");
        if (status.equals("200 OK")) {//返回200成功，其他报错
            Object[] data = (Object[]) result.get("data");// 字幕列表
            if (data != null) {
                List<String> codeFilter = LanguageFilter.getLanguageCodes(false);

                for (int n = 0, len = data.length; n < len; n++) {
                    HashMap<String, String> entry = (HashMap<String, String>) data[n];
                    try {
                        SubtitleInfo subtitleInfo = new SubtitleInfo();
                        subtitleInfo.setId(entry.get("IDSubtitleFile"));
                        subtitleInfo.setFileName(entry.get("SubFileName"));
                        subtitleInfo.setEncoding(entry.get("SubEncoding"));
                        subtitleInfo.setFormat(entry.get("SubFormat"));
                        subtitleInfo.setIso639(entry.get("ISO639"));
                        subtitleInfo.setLanguageName(entry.get("LanguageName"));
                        subtitleInfo.setSize(Long.parseLong(entry.get("SubSize")));
                        subtitleInfo.setUrl(entry.get("SubDownloadLink"));
                        // The result's code is lowercased before the check, so "EN" is kept when
                        // the filter holds "en".
                        if (codeFilter.contains(subtitleInfo.getIso639().toLowerCase())) {
                            list.add(subtitleInfo);
                        }
                    } catch (Exception e) {
                        Logger.error("SubtitleHttpClient", e);
                    }
                }
            }
        }
    }

    public static ArrayList<SubtitleInfo> search(SubtitleRequest request) {
        ArrayList<SubtitleInfo> list = new ArrayList<>();
        // When offline, the empty list is returned without touching the counter or the session.
        if (!NetworkUtil.isConnected(AppContext.getInstance().getContext())) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "search: net connect failed");
            }
            return list;
        }
        // Counted before login and released in finally, so a parallel search cannot log out
        // the token while this one still uses it.
        searchCount.incrementAndGet();
        if (!login(request.getUserAgent())) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "search: login failed");
            }
            // Released here because the finally block below is not reached on this path.
            searchCount.decrementAndGet();
            return list;
        }

        Object[] hashParams = new Object[]{
                token,
                request.getMovieHash(),
                new Object[]{50}
        };
        Object[] tagParams = new Object[]{
                token,
                request.getQuery(),
                new Object[]{50}
        };

        try {
            HashMap<String, Object> result = (HashMap<String, Object>) getRpcClient(request.getUserAgent()).execute("SearchSubtitles", hashParams);
            parseSearchResults(list, result);
            // The query search runs when the hash search found nothing.
            if (list.isEmpty()) {
                parseSearchResults(list, (HashMap<String, Object>) getRpcClient(request.getUserAgent()).execute("SearchSubtitles", tagParams));
            }
        } catch (Exception e) {
            Logger.error("SubtitleHttpClient", e);
        } finally {
            // The last search to finish logs out, whether it succeeded or threw.
            if (searchCount.decrementAndGet() == 0) {
                logout(request.getUserAgent());
            }
        }
        return list;
    }
}
