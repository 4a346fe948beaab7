package app.subtitle;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Result of a subtitle download. The path is that of the saved file, or null when it failed.
 */
public class SubtitleFileEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo subtitleInfo;
    private final String path;

    public SubtitleFileEvent(SubtitleRequest request, SubtitleInfo subtitleInfo, String path) {
        this.request = request;
        this.subtitleInfo = subtitleInfo;
        this.path = path;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getSubtitleInfo() {
        return subtitleInfo;
    }

    public String getPath() {
        return path;
    }
}
