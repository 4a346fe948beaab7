package app.subtitle;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import app.subtitle.SubtitleFileEvent;
import subtitleevents.SubtitleListEvent;

import java.util.ArrayList;

import app.common.BackgroundExecutor;
import app.thread.ThreadPool;
import org.greenrobot.eventbus.EventBus;

/**
 * Runs subtitle search and download on the network executor and posts the outcome through
 * EventBus on the main thread, where subscribers show it, so callers never block on the network.
 */
public class SubtitleDownloader {
    public static void searchSubtitles(final SubtitleRequest request) {
        ThreadPool.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SubtitleInfo> list = SubtitleHttpClient.search(request);
                postOnMain(new SubtitleListEvent(request, list));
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
                postOnMain(new SubtitleFileEvent(request, info, path));
            }
        });
    }

    private static void postOnMain(final Object event) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
