package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copy, read as text, close without throwing.
 */
public class IoUtils {

    /**
     * Progress of {@link #copy}: bytes copied so far.
     */
    public interface CopyListener {
        void onProgress(long copied);
    }

    /**
     * Copies the input to the output through the given buffer (a 8 KB one when null) and tells
     * the listener, if any, after each chunk. Returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out, byte[] buffer, CopyListener listener) throws IOException {
        if (buffer == null || buffer.length == 0) {
            buffer = new byte[8192];
        }
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
            if (listener != null) {
                listener.onProgress(total);
            }
        }
        out.flush();
        return total;
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is closed afterwards.
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, null);
            return out.toString("UTF-8");
        } finally {
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
