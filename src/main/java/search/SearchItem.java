package search;

/**
 * One result row of the music search: a track ({@link SearchSongItem}) or an album or artist
 * ({@link SearchAlbumItem}).
 */
public abstract class SearchItem {

    /**
     * True for a track, false for a set.
     */
    public abstract boolean isMusic();

    /**
     * The text the search filter is matched against (lower case).
     */
    abstract boolean matches(String filter);
}
