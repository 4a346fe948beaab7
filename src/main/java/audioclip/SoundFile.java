/*
 * Loads a song once, through create, into per-frame loudness values and the facts needed to cut it
 * later. create uses readWav for names ending in .wav and decode otherwise. Both fill format,
 * sampleRate, channels and numSamples, and both feed 16-bit samples to a GainCounter whose finish
 * yields frameGains. readWav also sets pcmOffset. write uses pcmOffset to tell the two kinds
 * apart: WAV clips are copied as byte ranges, and other files are cut by time through the
 * ClipWriter.
 */
package audioclip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import util.Logger;
import writer.ClipWriter;

/**
 * A song read for the audio editor: its loudness in frames of SAMPLES_PER_FRAME samples (what the
 * wave view draws) and the way back to its data for writing a part of it. WAV files (16-bit PCM)
 * are read directly; AAC files (.m4a, .mp4) are decoded with MediaExtractor and MediaCodec.
 */
public class SoundFile {

    public static final int SAMPLES_PER_FRAME = 1024;
    private static final String[] SUPPORTED = {"wav", "m4a", "mp4"};

    private final String path;
    private MediaFormat format;
    private int sampleRate;
    private int channels;
    private int numSamples;
    private float[] frameGains;
    /** WAV only: where the PCM data starts in the file, -1 for compressed files. */
    private long pcmOffset = -1;

    private SoundFile(String path) {
        this.path = path;
    }

    /**
     * Whether the editor can cut files with this extension (without its dot, any case).
     */
    public static boolean isSupported(String extension) {
        for (String supported : SUPPORTED) {
            if (supported.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file; null when it can't be read. Blocking: run it off the main thread.
     */
    public static SoundFile create(String path) {
        SoundFile file = new SoundFile(path);
        try {
            boolean ok = path.toLowerCase(Locale.ROOT).endsWith(".wav") ? file.readWav() : file.decode();
            // A file with a zero sample count is treated like one that failed to read.
            return ok && file.numSamples > 0 ? file : null;
        } catch (Exception e) {
            Logger.error("SoundFile", e);
            return null;
        }
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    /**
     * The loudness of each frame, 0 to 1.
     */
    public float[] getFrameGains() {
        return frameGains;
    }

    /**
     * The length in milliseconds.
     */
    public int getDuration() {
        // numSamples counts sample frames (one value per channel), so 441000 samples at 44100 Hz
        // give 10000 ms; the long product keeps long songs from overflowing int.
        return (int) (numSamples * 1000L / sampleRate);
    }

    /**
     * Writes numFrames frames from startFrame on: PCM as a WAV file, AAC into an MPEG-4 file.
     */
    public boolean write(ClipWriter writer, int startFrame, int numFrames) throws IOException {
        // Frames become samples by SAMPLES_PER_FRAME, and the end is clipped to the song:
        // startFrame 2 with numFrames 3 covers samples 2048 to 5120.
        long startSample = (long) startFrame * SAMPLES_PER_FRAME;
        long endSample = Math.min(numSamples, startSample + (long) numFrames * SAMPLES_PER_FRAME);
        // Nothing is written when the start is at or past the song's end or numFrames is not
        // positive.
        if (startSample >= endSample) {
            return false;
        }
        if (pcmOffset >= 0) {
            // Each WAV sample frame holds one 16-bit value per channel; in stereo (4 bytes) the
            // example above starts 8192 bytes into the data and is 12288 bytes long.
            int blockAlign = channels * 2;
            return writer.writeWav(new File(path), pcmOffset + startSample * blockAlign,
                    (endSample - startSample) * blockAlign, sampleRate, channels);
        }
        // Compressed files are cut by time in microseconds: sample 2048 at 44100 Hz becomes 46439
        // µs.
        return writer.writeSamples(path, startSample * 1000000L / sampleRate, endSample * 1000000L / sampleRate);
    }

    /**
     * Reads a RIFF/WAVE file of 16-bit PCM.
     */
    private boolean readWav() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[12];
            file.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return false;
            }
            int bits = 0;
            long dataSize = -1;
            byte[] chunk = new byte[8];
            // Chunks are walked by their 8-byte headers until the data chunk is found or fewer
            // than 8 bytes remain.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                ByteBuffer chunkHeader = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // The size field is an unsigned 32-bit little-endian value, hence the mask into a
                // long.
                long size = chunkHeader.getInt(4) & 0xFFFFFFFFL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    int audioFormat = b.getShort(0);
                    channels = b.getShort(2);
                    sampleRate = b.getInt(4);
                    bits = b.getShort(14);
                    // Only format code 1, uncompressed PCM, is accepted here; the bit depth is
                    // checked after the loop.
                    if (audioFormat != 1) {
                        return false;
                    }
                } else if ("data".equals(id)) {
                    pcmOffset = file.getFilePointer();
                    // A data chunk that claims more bytes than the file holds is cut to what is
                    // really there.
                    dataSize = Math.min(size, file.length() - pcmOffset);
                    break;
                } else {
                    // Other chunks are skipped, plus one pad byte when their size is odd, since
                    // RIFF chunks start on even offsets.
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            // Rejects files with no 16-bit fmt chunk or no data chunk; bits and channels stay 0
            // when fmt never appeared.
            if (bits != 16 || channels <= 0 || sampleRate <= 0 || dataSize < 0) {
                return false;
            }
            format = MediaFormat.createAudioFormat("audio/raw", sampleRate, channels);
            // Sample frames are two bytes per channel, so 176400 bytes of stereo data make 44100
            // samples.
            numSamples = (int) (dataSize / (channels * 2));
            GainCounter counter = new GainCounter(channels, numSamples);
            byte[] buffer = new byte[channels * 2 * SAMPLES_PER_FRAME * 16];
            long left = dataSize;
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n <= 0) {
                    break;
                }
                left -= n;
                // Only an even byte count is wrapped, so the short view never sees half a value.
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, n - n % 2).order(ByteOrder.LITTLE_ENDIAN);
                counter.add(b.asShortBuffer());
            }
            frameGains = counter.finish();
            return true;
        } finally {
            file.close();
        }
    }

    /**
     * Decodes the first audio track to 16-bit PCM, counting the loudness of each frame.
     */
    private boolean decode() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            // Only the first track whose MIME type starts with audio/ is decoded; files without
            // one are rejected.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // The duration, when the format has one, only presizes the gain array: 10 s at 44100
            // Hz gives 431 slots, and without a duration the counter starts at 16 and grows.
            GainCounter counter = new GainCounter(channels, (int) (durationUs * sampleRate / 1000000L));
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // Dequeue calls wait at most 10000 µs, so feeding input and draining output
                    // take turns in one loop.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(input, 0);
                        // When the extractor runs out, an empty buffer flagged end-of-stream tells
                        // the codec to drain, and no more input is fed.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outIndex);
                    // Only the valid region from offset to offset + size is counted, read as
                    // native-order 16-bit values.
                    if (output != null && info.size > 0) {
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        counter.add(output.slice().order(ByteOrder.nativeOrder()).asShortBuffer());
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when the codec returns the end-of-stream flag on an
                    // output buffer, after the last decoded data.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat output = codec.getOutputFormat();
                    sampleRate = output.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = output.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    counter.setChannels(channels);
                }
            }
            // numSamples comes from what was decoded, not from the container's duration.
            numSamples = counter.getSamples();
            frameGains = counter.finish();
            return true;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Adds up the loudness (root mean square of the channels' mix) of each frame.
     */
    private static class GainCounter {
        private int channels;
        private float[] gains;
        /**
         * frames counts the filled entries of gains, while inFrame and sum collect the frame in
         * progress.
         */
        private int frames;
        private double sum;
        private int inFrame;
        private int samples;

        GainCounter(int channels, int expectedSamples) {
            this.channels = Math.max(1, channels);
            // At least 16 slots, or one per expected frame plus one for a partial last frame.
            gains = new float[Math.max(16, expectedSamples / SAMPLES_PER_FRAME + 1)];
        }

        void setChannels(int channels) {
            this.channels = Math.max(1, channels);
        }

        void add(java.nio.ShortBuffer pcm) {
            // A sample frame is read only when all of its channels are present in the buffer.
            while (pcm.remaining() >= channels) {
                int mix = 0;
                for (int c = 0; c < channels; c++) {
                    mix += pcm.get();
                }
                // The channels are averaged and scaled to -1..1; stereo values 8192 and 8192 give
                // 0.25.
                double value = mix / (double) channels / 32768.0;
                sum += value * value;
                samples++;
                if (++inFrame == SAMPLES_PER_FRAME) {
                    closeFrame();
                }
            }
        }

        private void closeFrame() {
            if (frames == gains.length) {
                // The array doubles when full, so growth stays cheap when the expected size was
                // too small.
                gains = java.util.Arrays.copyOf(gains, gains.length * 2);
            }
            // The frame's root mean square is doubled and capped at 1: a steady level of 0.25
            // gives 0.5, and 0.5 or louder gives 1.
            gains[frames++] = (float) Math.min(1, Math.sqrt(sum / inFrame) * 2);
            sum = 0;
            inFrame = 0;
        }

        int getSamples() {
            return samples;
        }

        float[] finish() {
            // A partial last frame is averaged over its own sample count, and the result is
            // trimmed to the frames actually filled.
            if (inFrame > 0) {
                closeFrame();
            }
            return java.util.Arrays.copyOf(gains, frames);
        }
    }
}
