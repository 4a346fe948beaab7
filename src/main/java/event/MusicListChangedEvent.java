package event;

/**
 * Posted on the event bus when a media list changed (a scan, a playlist edit, a hide, a new sort
 * order...). The media type is 0 audio, 1 video, 2 playlists or -1 any; the set id names the list
 * that changed (-9 the play queue) or is -1 for every list.
 */
public class MusicListChangedEvent {
    private final int mediaType;
    private final int setId;

    private MusicListChangedEvent(int mediaType, int setId) {
        this.mediaType = mediaType;
        this.setId = setId;
    }

    public static MusicListChangedEvent create(int mediaType, int setId) {
        return new MusicListChangedEvent(mediaType, setId);
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getSetId() {
        return setId;
    }

    /**
     * Every posted event reports a change; subscribers narrow it with {@link #matchesSet(int)} and
     * {@link #isVideoList()}.
     */
    public boolean isChanged() {
        return true;
    }

    /** True when the list with this set id is among the changed ones. */
    public boolean matchesSet(int id) {
        return setId == -1 || setId == id;
    }

    /** True when video lists changed. */
    public boolean isVideoList() {
        return mediaType == 1 || mediaType == -1;
    }
}
