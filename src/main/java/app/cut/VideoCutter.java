/*
 * Copies a time range of one media file into a new MP4 without decoding: cut starts a worker
 * thread, and copyRange selects the video and audio tracks, seeks, and writes samples until every
 * track passes the end. Progress and the result are posted to the main thread through mainHandler.
 * The static running flag lets only one cut run across all instances, and release sets a
 * per-instance flag that ends the copy loop and silences callbacks still queued.
 */
package app.cut;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.nio.ByteBuffer;

import util.Logger;

/**
 * Copies a time range of a video file into a new MPEG-4 file without re-encoding: the samples of
 * its video and audio tracks are read with MediaExtractor and written with MediaMuxer. The range
 * starts at the key frame at or before its start. One cut runs at a time, on its own thread.
 */
public class VideoCutter {
    /**
     * Static, so shared by every instance; the worker thread clears it when it ends, whether the
     * cut succeeded or not.
     */
    private static volatile boolean running;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the worker loop and by the posted callbacks; nothing resets it, so an instance stays
     * stopped once released.
     */
    private volatile boolean released;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Cuts from startMs to endMs of the item into path (".mp4" is added when it has no
     * extension). The listener gets the progress and then the result.
     */
    public void cut(Context context, final MediaItem mediaItem, String path, final long startMs, final long endMs,
                    final SubtitleDialog listener) {
        if (running) {
            return;
        }
        running = true;
        // The extension test looks only at the file name, so a dot in a folder name does not
        // count: /a.b/clip becomes /a.b/clip.mp4.
        final String outPath = new File(path).getName().contains(".") ? path : path + ".mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // Milliseconds become microseconds, the unit of MediaExtractor times: 1500 ms
                    // becomes 1500000 us.
                    success = copyRange(mediaItem.getPath(), outPath, startMs * 1000, endMs * 1000, listener);
                } catch (Exception e) {
                    Logger.error("VideoCutter", e);
                }
                if (!success) {
                    // A failed or released cut leaves no partial file behind.
                    new File(outPath).delete();
                }
                running = false;
                // Cleared before the result is posted, so a new cut may start while the result is
                // still queued.
                final String result = success ? outPath : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            listener.onCutResult(result);
                        }
                    }
                });
            }
        }, "VideoCutter").start();
    }

    private boolean copyRange(String inPath, String outPath, long startUs, long endUs, final SubtitleDialog listener) throws Exception {
        File outFile = new File(outPath);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(inPath);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index; -1 marks a track that is
            // neither video nor audio and is skipped.
            int[] muxerTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE a selected track
            // reports, so one buffer can hold any sample.
            int bufferSize = 1024 * 1024;
            int selected = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                selected++;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                    // The rotation must be set before muxer.start; when several video tracks carry
                    // one, the last one wins.
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                }
            }
            // Returning here, before start, leaves started false, so the finally block skips stop
            // and only releases the muxer.
            if (selected == 0 || endUs <= startUs) {
                return false;
            }
            muxer.start();
            started = true;
            // Seeking to the previous sync frame keeps the first video frame decodable, so the
            // output may begin slightly before startMs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstTime = -1;
            float lastProgress = 0;
            while (!released) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                if (time > endUs) {
                    // This track is done; the others may still have samples inside the range.
                    extractor.unselectTrack(track);
                    // selected counts the tracks still being read, and the copy ends when it
                    // reaches 0.
                    if (--selected == 0) {
                        break;
                    }
                    continue;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // The first sample written sets time zero, e.g. a key frame at 4.8 s for a 5 s
                // start gives output times from 0.
                if (firstTime < 0) {
                    firstTime = time;
                }
                info.offset = 0;
                info.size = size;
                // The max keeps times non-negative for samples of another track that fall before
                // the first written one.
                info.presentationTimeUs = Math.max(0, time - firstTime);
                // The key frame flag is carried over so the output's sync samples are marked.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[track], buffer, info);
                // Based on sample time: for a 10 s range starting at 5 s, a sample at 7.5 s gives
                // 0.25, and samples before startMs clamp to 0.
                final float progress = Math.min(1f, Math.max(0f, (time - startUs) / (float) (endUs - startUs)));
                // Each post raises lastProgress by at least 0.01 up to 1, so at most 100 progress
                // calls reach the main thread.
                if (progress - lastProgress >= 0.01f) {
                    lastProgress = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                listener.onProgress(progress);
                            }
                        }
                    });
                }
                extractor.advance();
            }
            // False when released mid-copy or when no sample was written, so cut then deletes the
            // file.
            return !released && firstTime >= 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // stop is called only after start, because MediaMuxer.stop throws on a muxer
                    // that never started.
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    /**
     * Stops a running cut; its listener is not called any more and the partial file is deleted.
     */
    public void release() {
        // The worker notices the flag at its next loop turn, and running stays true until that
        // thread ends.
        released = true;
    }
}
