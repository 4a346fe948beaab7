package subtitleevents;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Result of a subtitle search: the request it answers and the subtitles found (never null).
 */
public class SubtitleListEvent {
    private final SubtitleRequest request;
    private final ArrayList<SubtitleInfo> results;

    public SubtitleListEvent(SubtitleRequest request, ArrayList<SubtitleInfo> results) {
        this.request = request;
        this.results = results;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public ArrayList<SubtitleInfo> getResults() {
        return results;
    }
}
