/*
 * Bundles the outcome of finished playback: the item, whether the engine was playing at
 * completion, and an error code where non-zero means failure.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

public class CompleteInfo {
    private boolean isPlayingWhenComplete;
    private int error;
    private MediaItem mMediaItem;

    public static CompleteInfo create(MediaItem item, boolean isPlayingWhenComplete, int error) {
        CompleteInfo completeInfo = new CompleteInfo();
        completeInfo.setPlayingWhenComplete(isPlayingWhenComplete);
        completeInfo.setError(error);
        completeInfo.setMediaItem(item);
        return completeInfo;
    }

    public int getError() {
        return error;
    }

    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return isPlayingWhenComplete;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    public void setPlayingWhenComplete(boolean playingWhenComplete) {
        isPlayingWhenComplete = playingWhenComplete;
    }

    @Override
    public String toString() {
        // Reads the item's path, so the item must be non-null.
        return "CompleteInfo{" +
                "isPlayingWhenComplete=" + isPlayingWhenComplete +
                ", error=" + error +
                ", mMediaItem=" + mMediaItem.getPath() +
                '}';
    }
}
