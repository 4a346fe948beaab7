package app.subtitle;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import subtitleevents.SubtitleFileEvent;
import subtitleevents.SubtitleListEvent;

import java.util.ArrayList;

import executor.ThreadPool;
import events.EventHub;

/**
 * Runs subtitle search and download on the network executor and posts the outcome through
 * EventHub, so callers never block on the network.
 */
public class SubtitleDownloader {
    public static void searchSubtitles(final SubtitleRequest request) {
        ThreadPool.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SubtitleInfo> list = SubtitleHttpClient.search(request);
                EventHub.getInstance().post(new SubtitleListEvent(request, list));
            }
        });
    }

    public static void downloadSubtitle(final SubtitleRequest request, final SubtitleInfo info, final String dir) {
        ThreadPool.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The event is posted even on failure, with a null path, so listeners always get a
                // reply.
                String path = SubtitleHttpClient.downloadFile(info, dir);
                EventHub.getInstance().post(new SubtitleFileEvent(request, info, path));
            }
        });
    }
}
