package lib.player.core.data.media;

/**
 * The counts of a finished scan: the media files found, the files new to the library and the
 * files dropped from it because they are gone.
 */
public class ScanResult {
    public int scannedCount;
    public int addedCount;
    public int removedCount;
}
