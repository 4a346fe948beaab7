package app.lrcsearch;

import app.lrc.LyricInfo;

/**
 * Told, on the main thread, what a lyric lookup found, and later when the song's lyric changes or
 * is removed while the listener still waits on that song.
 */
public interface LrcSearchListener {

    /**
     * The lyric found for the request (TYPE_NONE when there is none).
     */
    void onLrcInfoChanged(LrcSearchRequest request, LyricInfo info);

    /**
     * The song's lyric was removed. LrcSearchManager reports a lyric turned off or deleted as
     * TYPE_NONE through onLrcInfoChanged instead, so that the search dialog can offer to add one.
     */
    void onLrcInfoRemoved(LrcSearchRequest request);

    /**
     * Asked before each report: false drops it (e.g. the listener moved on to another song).
     */
    boolean isLrcInfoAccepted(LrcSearchRequest request);
}
