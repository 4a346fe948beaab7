/*
 * Measures the strip after layout, then on a pool thread reads one frame from the middle of each
 * equal slice of the video, scales it to the strip's height and posts it to the main thread with
 * its index. The released flag, set by release, is checked between frames and again before each
 * delivery, so nothing reaches a listener after release.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;

import app.thread.ThreadPool;

/**
 * Takes evenly spaced frames of a video for a strip view (one frame per square of the view's
 * height) off the main thread, handing each to the listener on the main thread in order.
 */
public class ThumbnailLoader {

    public interface ThumbnailListener {
        void onThumbnailLoaded(int index, MediaItem item, Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ThumbnailListener listener;
    /**
     * Volatile because the pool thread reads it while the main thread sets it.
     */
    private volatile boolean released;

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Starts when the view has its size.
     */
    public void load(final View stripView, final MediaItem item) {
        stripView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so width and height are laid out; a strip 600 wide and 100 high gives six
                // frames 100 pixels high, and a zero height counts as 1 so the division is safe.
                int height = Math.max(1, stripView.getHeight());
                int count = Math.max(1, stripView.getWidth() / height);
                start(item, count, height);
            }
        });
    }

    private void start(final MediaItem item, final int count, final int size) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(item.getPath());
                    long durationUs = item.getDuration() * 1000L;
                    for (int i = 0; i < count && !released; i++) {
                        // Middle of slice i: for six frames of a 60 s video (durationUs
                        // 60,000,000), frame 0 is at 5 s and frame 5 at 55 s.
                        long timeUs = durationUs * (2L * i + 1) / (2L * count);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        // Keeps the frame's proportions at the strip's height: a 1920x1080 frame
                        // at size 100 gives width 177.
                        int width = Math.max(1, size * frame.getWidth() / Math.max(1, frame.getHeight()));
                        final Bitmap scaled = Bitmap.createScaledBitmap(frame, width, size, true);
                        final int index = i;
                        // Posts arrive in index order; a frame that could not be read leaves its
                        // index out.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!released && listener != null) {
                                    listener.onThumbnailLoaded(index, item, scaled);
                                }
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // not a readable video: no frames
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // already released
                    }
                }
            }
        });
    }

    /**
     * Stops the frames still to come.
     */
    public void release() {
        released = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
