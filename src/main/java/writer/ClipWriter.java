package writer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import util.IoUtils;
import util.Logger;

/**
 * Writes a cut part of a song to the clip's file (the path of the clip item): PCM as a WAV file,
 * AAC samples into an MPEG-4 file with MediaMuxer. Subclasses open the file in the way the
 * Android version allows.
 */
public abstract class ClipWriter {

    protected final MediaItem music;

    protected ClipWriter(MediaItem music) {
        this.music = music;
    }

    /**
     * Opens the clip's file for the WAV bytes.
     */
    protected abstract OutputStream openStream() throws IOException;

    /**
     * Opens the clip's file as an MPEG-4 muxer.
     */
    protected abstract MediaMuxer openMuxer() throws IOException;

    /**
     * Ends the write; a failed one leaves no file. True when the clip's file is in place.
     */
    protected abstract boolean finish(boolean success);

    /**
     * Copies length bytes of 16-bit PCM from offset in the source file into a WAV file.
     */
    public boolean writeWav(File source, long offset, long length, int sampleRate, int channels) {
        boolean success = false;
        OutputStream out = null;
        RandomAccessFile in = null;
        try {
            out = openStream();
            out.write(createWavHeader(length, sampleRate, channels));
            in = new RandomAccessFile(source, "r");
            in.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
            success = left == 0;
        } catch (IOException e) {
            Logger.error("ClipWriter", e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return finish(success);
    }

    /**
     * Copies the samples of the source's audio track from startUs (inclusive) to endUs
     * (exclusive) into an MPEG-4 file, the first copied sample at time 0.
     */
    public boolean writeSamples(String sourcePath, long startUs, long endUs) {
        boolean success = false;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return finish(false);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = openMuxer();
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstTime = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time >= endUs) {
                    break;
                }
                if (time >= startUs || firstTime < 0) {
                    if (firstTime < 0) {
                        firstTime = time;
                    }
                    info.set(0, size, time - firstTime, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            success = firstTime >= 0;
        } catch (Exception e) {
            Logger.error("ClipWriter", e);
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    Logger.error("ClipWriter", e);
                }
            }
            extractor.release();
        }
        return finish(success);
    }

    private static byte[] createWavHeader(long dataLength, int sampleRate, int channels) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        header.putInt((int) (36 + dataLength));
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(sampleRate * channels * 2);
        header.putShort((short) (channels * 2));
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) dataLength);
        return header.array();
    }
}
