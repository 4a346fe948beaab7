package scan;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Media files the tests write themselves, and waits for the app's background work. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A file under the external storage, with its folders made. */
    public static File file(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Writes a real WAV (8 kHz, mono, 16 bit, a quiet tone) of the given length. */
    public static File wav(String path, int seconds) throws IOException {
        File file = file(path);
        int dataSize = 8000 * 2 * seconds;
        byte[] data = new byte[44 + dataSize];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < dataSize / 2; i++) {
            b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 1000));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A "video": a file with a video extension (the scan decodes nothing of it). */
    public static File video(String path) throws IOException {
        File file = file(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    /** Runs the main looper and waits until the condition holds (background threads finish). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Lets the app's background queries and their hand-backs to the main thread finish. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs a scan (after any scan still running) and waits for its end. */
    public static void scan() {
        waitForScan();
        ScanManager.getInstance().scan();
        waitForScan();
    }

    /** Waits for the running scan to end. */
    public static void waitForScan() {
        waitFor(() -> !ScanManager.getInstance().isScanning());
    }

    /** The texts of the shown text views under a view, one a line. */
    public static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
