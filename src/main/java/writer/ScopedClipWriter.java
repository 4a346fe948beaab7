/*
 * Decides on each call between a direct file write and the media store, by whether the clip's path
 * lies under the app's own external or internal data folder. For shared storage, the first open
 * inserts a pending audio row, and later opens reuse it through the cached uri. Finish then either
 * clears the pending flag to publish the row or deletes it. The muxer keeps its file descriptor
 * open until finish closes it.
 */
package writer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContext;
import util.IoUtils;
import util.Logger;

/**
 * Writes the clip under scoped storage (Android 11 and later). A clip in the app's own folders is
 * written straight to its path; one in shared storage goes through the media store: the file is
 * made pending in the folder of the clip's path, written, and published only when complete.
 */
@RequiresApi(api = Build.VERSION_CODES.R)
public class ScopedClipWriter extends LegacyClipWriter {

    /**
     * Only its MIME type matters here: "audio/raw" stores the row as audio/x-wav, and anything
     * else, null included, stores it as audio/mp4.
     */
    private final MediaFormat format;
    private Uri uri;
    private ParcelFileDescriptor descriptor;

    public ScopedClipWriter(MediaItem music, MediaFormat format) {
        super(music);
        this.format = format;
    }

    /**
     * Whether the clip goes to the app's own storage, which needs no media store.
     */
    private boolean isAppStorage() {
        Context context = AppContext.getInstance().getContext();
        File external = context.getExternalFilesDir(null);
        String path = music.getPath();
        // Compares against the parent of each app folder, so the whole app data folder counts, not
        // only its files subfolder.
        return (external != null && path.startsWith(external.getParentFile().getAbsolutePath()))
                || path.startsWith(context.getFilesDir().getParentFile().getAbsolutePath());
    }

    private ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }

    private Uri insert() throws IOException {
        if (uri != null) {
            return uri;
        }
        File file = new File(music.getPath());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String parent = file.getParent() + "/";
        // Example: with the root /storage/emulated/0/ and a clip at
        // /storage/emulated/0/Music/Clips/a.m4a, RELATIVE_PATH is Music/Clips/; a parent outside
        // that root falls back to the Music folder.
        String relativePath = parent.startsWith(root) ? parent.substring(root.length()) : Environment.DIRECTORY_MUSIC + "/";
        String mime = format != null && "audio/raw".equals(format.getString(MediaFormat.KEY_MIME)) ? "audio/x-wav" : "audio/mp4";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // The row stays pending, and so unpublished, until finish clears this flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        uri = resolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        // When the provider refuses, uri stays null, the open fails, and finish later returns
        // false without any row to delete.
        if (uri == null) {
            throw new IOException("The media store refused " + file);
        }
        return uri;
    }

    @Override
    protected OutputStream openStream() throws IOException {
        if (isAppStorage()) {
            return super.openStream();
        }
        OutputStream out = resolver().openOutputStream(insert(), "w");
        if (out == null) {
            throw new IOException("No stream for " + uri);
        }
        return out;
    }

    @Override
    protected MediaMuxer openMuxer() throws IOException {
        if (isAppStorage()) {
            return super.openMuxer();
        }
        // Kept in a field because the muxer writes through this descriptor until it is released;
        // finish closes it.
        descriptor = resolver().openFileDescriptor(insert(), "rw");
        if (descriptor == null) {
            throw new IOException("No file for " + uri);
        }
        return new MediaMuxer(descriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override
    protected boolean finish(boolean success) {
        if (isAppStorage()) {
            return super.finish(success);
        }
        // The base class has already released the muxer by this point, so closing the descriptor
        // here comes before publishing the row.
        IoUtils.closeQuietly(descriptor);
        descriptor = null;
        // Nothing was inserted, for example because the insert failed, so there is nothing to
        // publish or delete.
        if (uri == null) {
            return false;
        }
        try {
            if (success) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver().update(uri, values, null, null);
            } else {
                resolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            Logger.error("ScopedClipWriter", e);
            return false;
        }
        return success;
    }
}
